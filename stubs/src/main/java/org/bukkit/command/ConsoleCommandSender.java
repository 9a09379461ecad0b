// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/** The server console: every permission, output printed as "[console] text". */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(Component message) { server.print("[console] " + server.render(message)); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
}
