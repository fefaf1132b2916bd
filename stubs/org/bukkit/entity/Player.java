// Stand-in for the Bukkit server API: a player who is online.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final Set<String> permissions;

    public Player( String name, boolean op, Set<String> permissions ) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    // An op has every permission; anyone else only those given.
    public boolean hasPermission( String permission ) {
        return op || permissions.contains( permission );
    }

    @Override
    public void sendMessage( String message ) {
        System.out.println( "to " + name + ": " + message );
    }
}
