package mc.miro.plugins.scribe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.regex.Pattern;

/** ServerTestBase plus checks on the lines one player received. */
public abstract class ScribeTest extends ServerTestBase {

    protected static void heard(List<String> out, String name, String part) {
        assertEquals(true, got(out, name, Pattern.quote(part)), name + " lacks <" + part + "> in " + out);
    }

    protected static void notHeard(List<String> out, String name, String part) {
        assertEquals(false, got(out, name, Pattern.quote(part)), name + " got <" + part + "> in " + out);
    }

    /** Like heard, with a regular expression found in the line. */
    protected static void heardLike(List<String> out, String name, String regex) {
        assertEquals(true, got(out, name, regex), name + " lacks /" + regex + "/ in " + out);
    }

    private static boolean got(List<String> out, String name, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return out.stream().anyMatch(l -> l.startsWith("[" + name + "] ") && pattern.matcher(l).find());
    }
}
