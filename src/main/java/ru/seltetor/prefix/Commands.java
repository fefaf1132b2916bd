/*
 * Handles the /prefix and /suffix commands from players: once the player, argument count,
 * permission and content checks pass, the new value goes to MySQL.Save_ps together with the other
 * half read from the cache, so one command never clears the other field. The limits come from the
 * static fields of MainConfig, so MainConfig.Load must have run first.
 */
package ru.seltetor.prefix;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Commands extends JavaPlugin {

    /**
     * Returns true only when a value was stored. Every rejection sends the player a reason and
     * returns false, which Bukkit answers by showing the command's usage text.
     */
    public static boolean handleCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if ( !( sender instanceof Player ) ) {
            sender.sendMessage( "Not console commad!" );
            return false;
        }

        if ( !cmd.getName().equalsIgnoreCase("prefix") && !cmd.getName().equalsIgnoreCase("suffix") ) return false;

        Player p = ( Player ) sender;

        // Bukkit splits arguments on spaces, so a value with a space arrives as two arguments and
        // the player gets the help text instead.
        if ( args.length != 1 ) {
            Help(p);
            return false;
        }

        if ( cmd.getName().equalsIgnoreCase("prefix") ) {

            if ( ! p.hasPermission("prefix.prefix")  ) {
                p.sendMessage("Permissions prefix.prefix required!");
                return false;
            }

            // The length counts raw characters, color codes included: "&cVIP" is 5 characters
            // against the default limit of 10.
            if ( args[0].length() > MainConfig.pr_len ) {
                p.sendMessage("prefix - max "+MainConfig.pr_len+" chars!");
                return false;
            }

            if ( MainConfig.block_all_code && ( args[0].contains( "&" ) || args[0].contains( "§" ) ) ) {
                p.sendMessage("All color code is not allowed in prefix!");
                return false;
            }

            // Each blocked entry is matched as a case-sensitive substring, so with the default
            // "&o" a value such as "&oX" is rejected.
            for ( String block : MainConfig.blocked_chars ) {
                if ( args[0].contains( block ) ) {
                    p.sendMessage( block + " code is not allowed in prefix!" );
                    return false;
                }
            }

            // The suffix comes from the cache. When none was loaded it is "", and that "" is
            // written to the row as well.
            MySQL.Save_ps(p, args[0], MySQL.GetSuffix(p) );
            // The & codes are translated only in this message. The stored value keeps its & form.
            p.sendMessage("You set new prefix: " + ChatColor.translateAlternateColorCodes('&', args[0] ) );
        }



        if ( cmd.getName().equalsIgnoreCase("suffix") ) {

            if ( ! p.hasPermission("prefix.suffix")  ) {
                p.sendMessage("Permissions prefix.suffix required!");
                return false;
            }

            if ( args[0].length() > MainConfig.su_len ) {
                p.sendMessage("suffix - max "+MainConfig.su_len+" chars!");
                return false;
            }

            if ( MainConfig.block_all_code && ( args[0].contains( "&" ) || args[0].contains( "§" ) ) ) {
                p.sendMessage("All color code is not allowed in suffix!");
                return false;
            }

            for ( String block : MainConfig.blocked_chars ) {
                if ( args[0].contains( block ) ) {
                    p.sendMessage( block + " code is not allowed in suffix!" );
                    return false;
                }
            }

            // This mirrors the prefix branch: the cached prefix, or "" if none, is written again
            // unchanged.
            MySQL.Save_ps(p, MySQL.GetPrefix(p), args[0] );
            p.sendMessage("You set new suffix: " + ChatColor.translateAlternateColorCodes('&', args[0] ) );
        }

        return true;
    }

    private static void Help (Player p) {
        p.sendMessage("§a-- Prefix/Suffix §acommands help --");
        p.sendMessage("§6/prefix <String> §f- set prefix");
        p.sendMessage("§6/suffix <String> §f- set suffix");
    }
}
