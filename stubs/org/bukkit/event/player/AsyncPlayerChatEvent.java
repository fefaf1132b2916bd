// Stand-in for the Bukkit server API: a player chats; the format decides how the line is printed.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

    private final String message;
    // A server's default format: the name, then the message.
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent( Player player, String message ) {
        super( player );
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat( String format ) {
        // Unchecked here; Bukkit tests the format.
        this.format = format;
    }
}
