/*
 * Holds the plugin settings as static fields that the other classes read directly. Load takes the
 * plugin's config, registers default values, writes any missing keys back to the file, and then
 * copies each value into the fields through LoadConfigVars. PrefixSQL.instance must already be
 * set, because Load calls GetInstance.
 */
package ru.seltetor.prefix;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class MainConfig {

    public static File folder = null;
    public static FileConfiguration config = null;

    public static String host, user, passw, table;
    public static int pr_len, su_len;
    public static String p_n, n_s, s_m;
    public static boolean block_all_code;

    /**
     * Starts empty, so nothing is blocked until LoadConfigVars fills it.
     */
    public static List<String> blocked_chars = new ArrayList<>();

    public static void Load() {

        folder = PrefixSQL.GetInstance().getDataFolder();
        config = PrefixSQL.GetInstance().getConfig();

        config.options().header( " --- Prefix --- ");

        config.addDefault( "host", "jdbc:mysql://127.0.0.1/prefix" );
        config.addDefault( "user", "user" );
        config.addDefault( "passw", "pass" );
        config.addDefault( "table", "prefixSQL" );

        config.addDefault( "prefix_lenght", 10 );
        config.addDefault( "suffix_lenght", 10 );

        config.addDefault("prefix_name_space", "§2 ");
        config.addDefault("name_suffix_space", "§7 ");
        config.addDefault("suffix_message_space", "§7§o≫ §7");

        config.addDefault("block_all_code", false);
        config.addDefault("blocked_chars", Arrays.asList("&o", "&u") );

        // With copyDefaults on, saveConfig writes the defaults for keys absent from the file and
        // leaves keys already set untouched.
        config.options().copyDefaults( true );
        PrefixSQL.GetInstance().saveConfig();
        
        LoadConfigVars();
    }
    

    public static void LoadConfigVars () {

        host = config.getString("host");
        user = config.getString("user");
        passw = config.getString("passw");
        table = config.getString("table");
        pr_len = config.getInt("prefix_lenght");
        su_len = config.getInt("suffix_lenght");
        p_n = config.getString("prefix_name_space");
        n_s = config.getString("name_suffix_space");
        s_m = config.getString("suffix_message_space");
        block_all_code = config.getBoolean("block_all_code");
        // An empty list in the file leaves the current entries in place. On the first load that
        // means nothing is blocked; on a later call the previous entries stay.
        if ( config.getStringList("blocked_chars").size() >= 1 ) {
            blocked_chars.clear();
            blocked_chars.addAll( config.getStringList("blocked_chars") );
        }
        // Falls back to the default name when the "table" value is empty, so the SQL statements
        // still have a table to name.
        if ( table.isEmpty() ) table = "prefixSQL";
    }

}
