/*
 * Serves as the plugin entry point. onLoad publishes the instance that the other classes reach
 * statically, and onEnable loads settings, creates the MySQL holder and registers PrefixListener.
 * onDisable closes the connection, and commands are passed to Commands.handleCommand. Static
 * getters expose the cached prefix and suffix.
 */
package ru.seltetor.prefix;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PrefixSQL extends JavaPlugin implements Listener {

    public static PrefixSQL instance;
    public static final Logger log = Bukkit.getLogger();
    public static MySQL mysql;
    public static boolean ostrov = false;
    
    @Override
    public void onLoad () {
        // Set in onLoad so that it exists before onEnable, where MainConfig.Load and the async
        // tasks in MySQL use it.
        instance = this;
    }
    
    @Override
    public void onEnable () {
        // On first run the folder is created first; the settings are loaded on every start.
        if (!getDataFolder().exists())              getDataFolder().mkdir();
        else if ( getConfig() == null )         saveDefaultConfig();
        // Settings must be loaded before new MySQL(), because the connection reads host, user,
        // password and table from MainConfig.
        MainConfig.Load();
        
        log("Try connect to MySQL:");
        mysql = new MySQL();
        log("MySQL connected!");
        Bukkit.getPluginManager().registerEvents(new PrefixListener(), this);
        if ( Bukkit.getPluginManager().isPluginEnabled("Ostrov") ) {
            ostrov = true;
            log("Ostrov found! Developer plugin!");
        }
        log("§6Prefix loaded!");
    }
    
    @Override
    public void onDisable () {
        mysql.disconnect();
        log("§6Prefix unloaded!");
    }
    
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return Commands.handleCommand(sender, command, label, args);
    }
    
    
    
    public static PrefixSQL GetInstance() {
        return instance;
    }

    public static void log (String message) {
        Bukkit.getConsoleSender().sendMessage( "§6Prefix §f" + message);
    }
    

    /**
     * Matching is exact, so any other value of what, including "Prefix", returns "".
     */
    public static String getPrefixSuffix( Player p, String what ) {
        if ( what.equals("prefix" ) ) return MySQL.GetPrefix(p);
        if ( what.equals("suffix" ) ) return MySQL.GetSuffix(p);
        return "";
    }
    
    public static String getPrefix ( Player player ) {
        return MySQL.GetPrefix( player );
    }
    
    public static String getSuffix ( Player player ) {
        return MySQL.GetSuffix( player );
    }
    
    
    
}
