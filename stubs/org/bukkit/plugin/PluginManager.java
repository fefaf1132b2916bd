// Stand-in for the Bukkit server API: enables and disables plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<String> enabled = new HashSet<>();

    public void registerEvents( Listener listener, JavaPlugin plugin ) {
        listeners.add( listener );
    }

    // Calls each @EventHandler method of the listeners whose parameter takes the event.
    public void callEvent( PlayerEvent event ) {
        for ( Listener listener : listeners ) {
            for ( Method method : listener.getClass().getMethods() ) {
                if ( !method.isAnnotationPresent( EventHandler.class ) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance( event ) ) continue;
                try {
                    method.invoke( listener, event );
                } catch ( ReflectiveOperationException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void enablePlugin( JavaPlugin plugin ) {
        plugin.onEnable();
        // Bukkit counts it enabled during onEnable; here only after.
        enabled.add( plugin.getName() );
    }

    // As a server does, an error in onDisable is printed and the stop goes on.
    public void disablePlugin( JavaPlugin plugin ) {
        enabled.remove( plugin.getName() );
        try {
            plugin.onDisable();
        } catch ( RuntimeException e ) {
            System.out.println( "Error occurred while disabling " + plugin.getName() );
            e.printStackTrace();
        }
        // All listeners go; Bukkit drops only this plug-in's.
        listeners.clear();
    }

    public boolean isPluginEnabled( String name ) {
        return enabled.contains( name );
    }
}
