// Stand-in for the Bukkit server API: colour and format codes in text.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    // The given char before a colour or format code (0-9, a-f, k-o, r, either case) becomes '§' and
    // the code.
    public static String translateAlternateColorCodes( char altColorChar, String text ) {
        // Case kept; Bukkit lowers it.
        return text.replaceAll( "(?i)" + Pattern.quote( String.valueOf( altColorChar ) ) + "([0-9a-fk-or])", "§$1" );
    }
}
