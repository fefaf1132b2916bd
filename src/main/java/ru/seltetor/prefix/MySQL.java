/*
 * Keeps each player's prefix and suffix in two static maps keyed by the lower-cased player name,
 * and mirrors them to a MySQL table whose primary key is the name. Load_ps reads a row on an async
 * task and fills the maps. Save_ps updates the maps at once and then upserts the row
 * asynchronously, and Reset drops a player's entries. The single instance held in PrefixSQL.mysql
 * owns the JDBC connection: connect opens it and creates the table on an async task, and
 * getConnection reopens it on demand. Host, credentials and table name come from MainConfig, so
 * its fields must be loaded before the constructor runs.
 */
package ru.seltetor.prefix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class MySQL {
    
    /**
     * Written by the connect task and by getConnection, and read by every query through
     * getConnection. It stays null until the first successful open.
     */
    private Connection connection = null;
    // Async loads and chat reach the caches from other threads than the main one, so each is synchronized.
    private static Map<String, String> prefix = Collections.synchronizedMap( new HashMap<>() );
    private static Map<String, String> suffix = Collections.synchronizedMap( new HashMap<>() );
    
    
    /**
     * Returns before the connection exists, because connect only schedules the work.
     */
    public MySQL () {
        connect();
    }
    
    
    // Get
    public static String GetPrefix ( Player player ) {
        // Returns "" instead of null for a player with no cached entry, so callers can join the
        // result straight into chat text.
        if ( prefix.containsKey(player.getName().toLowerCase()) )   return prefix.get(player.getName().toLowerCase());
        else return "";
    }
    
    public static String GetSuffix ( Player player ) {
        if ( suffix.containsKey(player.getName().toLowerCase()) )   return suffix.get(player.getName().toLowerCase());
        else return "";
    }
    
    
    // Load/Save
    
    public static void Load_ps (Player player) {
        // The query runs off the main thread. When no row exists for the name, the maps stay
        // unchanged and the getters keep returning "".
        new BukkitRunnable() {
            @Override public void run() {
                try {
                    // The name is matched exactly, so '_' or '%' in a name match only themselves;
                    // LIMIT 1 keeps at most one row.
                    try ( PreparedStatement stmt = PrefixSQL.mysql.getConnection().prepareStatement("SELECT * FROM `"+MainConfig.table+"` WHERE `name` = ? LIMIT 1" ) ) {
                        stmt.setString(1, player.getName());
                        try ( ResultSet rs = stmt.executeQuery() ) {

                            while (rs.next()) {
                                // The table keeps the name as typed, while Set stores it under the
                                // lower-cased key.
                                MySQL.Set( player, rs.getString("prefix"), rs.getString("suffix") );
                            }
                        }
                    }
                    
                } catch (SQLException e) {
                    PrefixSQL.log("§4Can not load data for " + player.getName() + " !");
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(PrefixSQL.instance);
    }
    
    
    
    public static void Save_ps ( Player player, String newPrefix, String newSuffix ) {
        // The cache is updated before the write is scheduled, so chat shows the new value at once
        // and keeps it even if the database write later fails.
        Set( player, newPrefix, newSuffix );
        new BukkitRunnable() {
            @Override public void run() {
                try {
                    try ( PreparedStatement stmt = PrefixSQL.mysql.getConnection().prepareStatement(
                             "INSERT INTO `"+MainConfig.table+"` (`name`, `prefix`, `suffix`) VALUES "
                                +"(?,?,?)"
                                +"ON DUPLICATE KEY UPDATE `prefix`=?,`suffix`=? "
                        ) ) {
                        // Parameters 1 to 3 fill the insert. Parameters 4 and 5 repeat the new
                        // values for the update branch, which is taken when the name primary key
                        // already holds a row for this player.
                        stmt.setString(1, player.getName());
                        stmt.setString(2, newPrefix);
                        stmt.setString(3, newSuffix);
                        stmt.setString(4, newPrefix);
                        stmt.setString(5, newSuffix);
                        stmt.executeUpdate();
                    }

                } catch (SQLException e) {
                    PrefixSQL.log("§4Can not save data for " + player.getName() + " !");
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(PrefixSQL.instance);
    }
    
    
    private static void Set (Player player, String prefixValue, String suffixValue) {
        // Lower-casing makes "Steve" and "steve" share one entry.
        prefix.put(player.getName().toLowerCase(), prefixValue );
        suffix.put(player.getName().toLowerCase(), suffixValue );
    }
    
    
    /**
     * Called on quit, so the player's values are read from the table again on the next join.
     */
    public static void Reset (Player player) {
        if ( prefix.containsKey(player.getName().toLowerCase()) )   prefix.remove( player.getName().toLowerCase() );
        if ( suffix.containsKey(player.getName().toLowerCase()) )   suffix.remove( player.getName().toLowerCase() );
    }

    
    
    
    
    /**
     * A failed open is only logged. The connection stays null and the next getConnection call
     * tries again.
     */
    public void connect() {
        new BukkitRunnable() {
            @Override public void run() {
                try { 
                    connection = DriverManager.getConnection(MainConfig.host+"?useUnicode=true&characterEncoding=utf-8", MainConfig.user, MainConfig.passw);
                    // Runs only after a successful open, since it issues its statement through
                    // getConnection.
                    setupTable();
                    PrefixSQL.log("§2MySql: connect to DB!");
                } catch(SQLException e) {
                    PrefixSQL.log("§4MySql: ERROR connect to DB !");
                    e.printStackTrace();
                }
            }
        }.runTaskAsynchronously(PrefixSQL.instance);
    }
    
    
    /**
     * The name primary key is what Save_ps relies on for ON DUPLICATE KEY UPDATE. Both text
     * columns default to '' and hold at most 64 characters.
     */
    public void setupTable() {
        try {
            getConnection().createStatement().executeUpdate(
                "create table if not exists " + MainConfig.table + "( `name` varchar(32) PRIMARY KEY ,"
                +"  `prefix` varchar(64) NOT NULL DEFAULT ''," 
                +"  `suffix` varchar(64) NOT NULL DEFAULT '' )"
            );
        } catch(SQLException e) {
            PrefixSQL.log("§4MySql: ERROR create table " + MainConfig.table + " !");
            e.printStackTrace();
        }
    }
    
    
    
    public Connection getConnection() throws SQLException {
        // connect() only schedules a task, so a connection that is still null or closed is opened
        // here, on the caller's thread; when that fails, the caller gets the SQLException.
        if (connection == null || connection.isClosed() ) {
            PrefixSQL.log("§6MySQL connection timeout, reconnect..");
                // Times the reconnect, so the logged number is how many milliseconds it took.
                long startTime = System.currentTimeMillis();
            connection = DriverManager.getConnection(MainConfig.host+"?useUnicode=true&characterEncoding=utf-8", MainConfig.user, MainConfig.passw);
                PrefixSQL.log("§2MySQL connection restored at " + (System.currentTimeMillis() - startTime) );
        }
        return connection;
    }
    
    
    public void disconnect () {
        // The connection is still null when no open ever succeeded, so the close is skipped in
        // that case.
        try  {   if (connection != null) connection.close();  } 
        catch (SQLException e)  { e.printStackTrace(); }
    }
}
