// Stand-in for the Bukkit server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

    private final String name;
    private final File dataFolder;
    private FileConfiguration config = null;

    public JavaPlugin() {
        // The name comes from the plugin.yml beside the plug-in's classes.
        Map<String, Object> description = new Yaml().load( getClass().getClassLoader().getResourceAsStream( "plugin.yml" ) );
        name = (String) description.get( "name" );
        dataFolder = new File( "plugins", name );
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand( CommandSender sender, Command command, String label, String[] args ) {
        return false;
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    // config.yml in the data folder, read once.
    public FileConfiguration getConfig() {
        // Bukkit also takes the plug-in's own config.yml as defaults; this reads the data folder's
        // file only.
        if ( config == null ) config = new FileConfiguration( new File( dataFolder, "config.yml" ) );
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    // Writes the config.yml that the plug-in carries, where the data folder has none yet.
    public void saveDefaultConfig() {
        File file = new File( dataFolder, "config.yml" );
        try ( InputStream in = getClass().getClassLoader().getResourceAsStream( "config.yml" ) ) {
            if ( in != null && !file.exists() ) Files.copy( in, file.toPath() );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
