package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.ConfigManager;

/**
 * Sends admin chat to every online player with scribe.adminchat or scribe.admin, the way
 * StaffChatCommand does for staff.
 */
public class AdminChatCommand extends StaffChatCommand {
  
  public AdminChatCommand(ScribePlugin plugin) {
    super(plugin, "admin", "Admin", ConfigManager::getFormatAdmin);
  }
}
