/*
 * The immutable outcome of a moderation check, built only through the static factories. Each
 * result pairs a blocked flag, the text to use, a reason, a remaining cooldown and an action name.
 * Only block sets blocked, and it leaves the message null, so callers must check isBlocked before
 * reading getModifiedMessage.
 */
package mc.miro.plugins.scribe.filter;

public class ModerationResult {
    private final boolean blocked;
    private final String modifiedMessage;
    private final Reason reason;
    private final double remainingCooldown;
    /**
     * Names the factory that built the result: "none" from allowed, and "block", "replace", "warn"
     * or "log" from the factory of that name.
     */
    private final String action; // "warn", "log", "block", "replace", "none"

    public enum Reason {
        COOLDOWN, DUPLICATE, SPAM, LINKS, CAPS, FILTERED, MUTE, NONE
    }

    private ModerationResult(boolean blocked, String modifiedMessage, Reason reason, double remainingCooldown,
            String action) {
        this.blocked = blocked;
        this.modifiedMessage = modifiedMessage;
        this.reason = reason;
        this.remainingCooldown = remainingCooldown;
        this.action = action;
    }

    public static ModerationResult allowed(String originalMessage) {
        return new ModerationResult(false, originalMessage, Reason.NONE, 0, "none");
    }

    public static ModerationResult block(Reason reason, double remainingCooldown) {
        return new ModerationResult(true, null, reason, remainingCooldown, "block");
    }

    public static ModerationResult replace(String newMessage, Reason reason) {
        return new ModerationResult(false, newMessage, reason, 0, "replace");
    }

    public static ModerationResult warn(String originalMessage, Reason reason) {
        return new ModerationResult(false, originalMessage, reason, 0, "warn");
    }

    public static ModerationResult log(String originalMessage, Reason reason) {
        return new ModerationResult(false, originalMessage, reason, 0, "log");
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getModifiedMessage() {
        return modifiedMessage;
    }

    public Reason getReason() {
        return reason;
    }

    /**
     * Seconds left on a cooldown. It is 0 for every result except block, where ModerationManager
     * passes the computed remainder or 0.
     */
    public double getRemainingCooldown() {
        return remainingCooldown;
    }

    public String getAction() {
        return action;
    }
}
