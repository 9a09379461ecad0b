// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** The join message is broadcast after the handlers ran; null broadcasts nothing. */
public class PlayerJoinEvent extends Event {
    private final Player player;
    private Component joinMessage;

    public PlayerJoinEvent(Player player, Component joinMessage) {
        this.player = player;
        this.joinMessage = joinMessage;
    }

    public Player getPlayer() { return player; }
    public Component joinMessage() { return joinMessage; }
    public void joinMessage(Component message) { this.joinMessage = message; }
}
