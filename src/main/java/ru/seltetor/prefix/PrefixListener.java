/*
 * Ties the MySQL cache to player events: a join loads the player's row, a quit drops it, and each
 * chat message is rebuilt as prefix, spacer, name, spacer, suffix, spacer and message.
 */
package ru.seltetor.prefix;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PrefixListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        
        // Players with neither permission who are not op are never loaded, so their prefix and
        // suffix read as "".
        if ( e.getPlayer().hasPermission("prefix.prefix") || e.getPlayer().hasPermission("prefix.suffix") || e.getPlayer().isOp() )   
            MySQL.Load_ps(e.getPlayer());
        
    }
    
    @EventHandler
    public void PlayerQuit (PlayerQuitEvent e) {
        MySQL.Reset( e.getPlayer() );
    }

    @EventHandler
    public void onChat (AsyncPlayerChatEvent event) {
        // With the default spacers, prefix "&c[VIP]", name Steve, no suffix and message "hi" give
        // "&c[VIP]§2 Steve§7 §7§o≫ §7hi" before colors are replaced.
        String format = MySQL.GetPrefix( event.getPlayer() ) + MainConfig.p_n + event.getPlayer().getName() + MainConfig.n_s + MySQL.GetSuffix( event.getPlayer() ) + MainConfig.s_m + event.getMessage();
        format = replaceColours( format );
        // the format is passed to String.format, so literal percent signs must be escaped
        format = format.replace( "%", "%%" );
        event.setFormat( format );
        
    }
    
    protected String replaceColours(String message) {
        // Only codes 0-9 and a-f, in either case, become section signs. Codes such as "&o" stay as
        // typed, and a player's own "&c" in the message is colored too.
        return message.replaceAll("(?i)&([a-f0-9])", "§$1");
    }
    
    
}
