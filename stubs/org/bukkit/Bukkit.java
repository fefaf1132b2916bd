// Stand-in for the Bukkit server API: the server's static entry point, set up by StandInServer.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static final Logger logger = Logger.getLogger( "Server" );
    // The console prints each message on standard output.
    private static final CommandSender console = message -> System.out.println( message );
    static PluginManager pluginManager = new PluginManager();

    public static Logger getLogger() {
        return logger;
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
