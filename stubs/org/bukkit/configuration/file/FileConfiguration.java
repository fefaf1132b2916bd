// Stand-in for the Bukkit server API: a plug-in's settings in a YAML file, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();
    private String header = "";
    private boolean copyDefaults = false;

    public class Options {

        public Options header( String text ) {
            header = text;
            return this;
        }

        public Options copyDefaults( boolean copy ) {
            copyDefaults = copy;
            return this;
        }
    }

    public FileConfiguration( File file ) {
        this.file = file;
        if ( !file.exists() ) return;
        try ( Reader in = Files.newBufferedReader( file.toPath(), StandardCharsets.UTF_8 ) ) {
            Map<String, Object> loaded = new Yaml().load( in );
            if ( loaded != null ) values.putAll( loaded );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public Options options() {
        return options;
    }

    public void addDefault( String path, Object value ) {
        defaults.put( path, value );
    }

    // A key missing from the file falls back to its default.
    private Object get( String path ) {
        // A path is looked up as one flat key, unlike Bukkit, where dots in a path reach into
        // nested sections.
        return values.containsKey( path ) ? values.get( path ) : defaults.get( path );
    }

    public String getString( String path ) {
        Object value = get( path );
        return value == null ? null : value.toString();
    }

    public int getInt( String path ) {
        return get( path ) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean( String path ) {
        return Boolean.TRUE.equals( get( path ) );
    }

    public List<String> getStringList( String path ) {
        List<String> list = new ArrayList<>();
        if ( get( path ) instanceof List<?> items ) for ( Object item : items ) list.add( String.valueOf( item ) );
        return list;
    }

    // The header is written as comment lines; with copyDefaults, every missing key with its default.
    public void save() throws IOException {
        if ( copyDefaults ) defaults.forEach( values::putIfAbsent );
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle( DumperOptions.FlowStyle.BLOCK );
        StringBuilder text = new StringBuilder();
        for ( String line : header.split( "\n" ) ) text.append( "#" ).append( line ).append( "\n" );
        Files.writeString( file.toPath(), text + new Yaml( dumper ).dump( values ), StandardCharsets.UTF_8 );
    }
}
