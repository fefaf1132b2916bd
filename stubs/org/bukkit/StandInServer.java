// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names the way a server does, then
// reads typed lines until "stop" or the end of input:
//   join NAME [op] [PERMISSION...]        the player joins
//   quit NAME                             the player leaves
//   NAME /COMMAND ARGS...                 the player, or console, runs a command of plugin.yml
//   NAME TEXT...                          the player chats
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;
    private final Map<String, Player> players = new HashMap<>();

    @SuppressWarnings( "unchecked" )
    public StandInServer() throws Exception {
        Map<String, Object> description = new Yaml().load( StandInServer.class.getClassLoader().getResourceAsStream( "plugin.yml" ) );
        commands = (Map<String, Map<String, String>>) description.get( "commands" );
        new File( "plugins" ).mkdirs();
        Bukkit.pluginManager = new PluginManager();
        plugin = (JavaPlugin) Class.forName( (String) description.get( "main" ) ).getDeclaredConstructor().newInstance();
        plugin.onLoad();
        Bukkit.getPluginManager().enablePlugin( plugin );
        BukkitRunnable.waitForTasks();
    }

    // Handles one typed line, then waits for the tasks it queued so that what they print comes in order.
    public void handle( String line ) throws InterruptedException {
        String[] words = line.trim().split( " +" );
        if ( words[0].equals( "join" ) && words.length > 1 ) {
            Set<String> permissions = new HashSet<>( Arrays.asList( words ).subList( 2, words.length ) );
            Player player = new Player( words[1], permissions.remove( "op" ), permissions );
            players.put( words[1], player );
            Bukkit.getPluginManager().callEvent( new PlayerJoinEvent( player ) );
        } else if ( words[0].equals( "quit" ) && words.length > 1 ) {
            if ( players.containsKey( words[1] ) ) Bukkit.getPluginManager().callEvent( new PlayerQuitEvent( players.remove( words[1] ) ) );
            else System.out.println( words[1] + " is not online" );
        } else if ( !line.isBlank() ) {
            CommandSender sender = words[0].equals( "console" ) ? Bukkit.getConsoleSender() : players.get( words[0] );
            if ( sender == null ) System.out.println( words[0] + " is not online" );
            else if ( words.length > 1 && words[1].startsWith( "/" ) ) command( sender, words[1].substring( 1 ), Arrays.copyOfRange( words, 2, words.length ) );
            else if ( sender instanceof Player player ) chat( player, line.trim().substring( words[0].length() ).trim() );
        }
        BukkitRunnable.waitForTasks();
    }

    // When the plug-in returns false, the sender is sent the command's usage line.
    private void command( CommandSender sender, String label, String[] args ) {
        // Unlike Bukkit, the plugin.yml permission is not checked and <command> in the usage is
        // not replaced.
        Map<String, String> command = commands.get( label.toLowerCase() );
        if ( command == null ) sender.sendMessage( "Unknown command /" + label );
        else if ( !plugin.onCommand( sender, new Command( label.toLowerCase() ), label, args ) ) sender.sendMessage( command.get( "usage" ) );
    }

    private void chat( Player player, String message ) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent( player, message );
        Bukkit.getPluginManager().callEvent( event );
        System.out.println( String.format( event.getFormat(), player.getName(), event.getMessage() ) );
    }

    public void stop() throws InterruptedException {
        Bukkit.getPluginManager().disablePlugin( plugin );
        BukkitRunnable.waitForTasks();
    }

    public static void main( String[] args ) throws Exception {
        StandInServer server = new StandInServer();
        BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
        for ( String line = in.readLine(); line != null && !line.trim().equals( "stop" ); line = in.readLine() ) server.handle( line );
        server.stop();
    }
}
