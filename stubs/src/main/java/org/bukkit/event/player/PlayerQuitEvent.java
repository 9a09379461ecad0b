// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** The quit message is broadcast after the handlers ran; null broadcasts nothing. */
public class PlayerQuitEvent extends Event {
    private final Player player;
    private Component quitMessage;

    public PlayerQuitEvent(Player player, Component quitMessage) {
        this.player = player;
        this.quitMessage = quitMessage;
    }

    public Player getPlayer() { return player; }
    public Component quitMessage() { return quitMessage; }
    public void quitMessage(Component message) { this.quitMessage = message; }
}
