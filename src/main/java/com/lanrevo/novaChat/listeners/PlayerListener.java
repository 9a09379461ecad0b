/*
 * Handles player join and quit events for the chat plugin. On join it applies the saved name color
 * to the tab list and display name. When the database and nicknames are enabled, it then loads a
 * stored nickname through a callback that may overwrite both names. It also replaces the join
 * message and schedules a delayed random tip and, for admins, an update notice. On quit it
 * replaces the leave message and clears the player's spam-tracking state, while the delayed tasks
 * and the callback each recheck that the player is still online because they run after the event
 * has finished.
 */
package com.lanrevo.novaChat.listeners;

import com.lanrevo.novaChat.NovaChat;

import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final NovaChat plugin;
    /**
     * Shared by all joins; it is only used to pick a tip index.
     */
    private final Random random;

    public PlayerListener(NovaChat plugin) {
        this.plugin = plugin;
        this.random = new Random();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // 1. Update player tab list and display names with custom colors if saved
        plugin.getColorManager().updatePlayerTabName(player);

        // 2. Load saved nickname from database if enabled
        if (plugin.getDatabaseManager().isEnabled() && plugin.getConfig().getBoolean("nick.enabled", true)) {
            // The callback runs whenever the database layer delivers the result, which can be
            // after the player has left, so isOnline is checked again; a null or empty nickname
            // leaves the color-based names from step 1 in place.
            plugin.getDatabaseManager().loadNickname(player.getUniqueId(), nickname -> {
                if (player.isOnline() && nickname != null && !nickname.isEmpty()) {
                    Component customNick = plugin.getMessageManager().formatNickname(player, nickname);
                    player.displayName(customNick);
                    // Show the nickname in the tab list too
                    player.playerListName(customNick);
                }
            });
        }

        // 3. Custom join message
        if (plugin.getConfig().getBoolean("join.enabled", true)) {
            String msg;
            // hasPlayedBefore is false only on the player's first join, which selects the
            // first-join template instead of the normal one.
            if (!player.hasPlayedBefore()) {
                msg = plugin.getConfig().getString("join.first-join", "<gold>Приветствуем нового игрока {player} впервые на сервере!</gold>");
            } else {
                msg = plugin.getConfig().getString("join.message", "<gray>[+] {player} вошел в игру.</gray>");
            }
            // Only the literal {player} placeholder is substituted, with the account name rather
            // than any nickname, before the text is parsed into a component.
            Component joinMessage = plugin.getMessageManager().parse(msg.replace("{player}", player.getName()));
            event.joinMessage(joinMessage);
        } else {
            // Passing null suppresses the join broadcast entirely instead of falling back to the
            // server's default message.
            event.joinMessage(null);
        }

        // 4. Schedule a random tip
        if (plugin.getConfig().getBoolean("tips.enabled", true)) {
            List<String> tips = plugin.getConfig().getStringList("tips.messages");
            // A missing or empty list schedules nothing, which also keeps nextInt from ever
            // receiving a zero bound.
            if (tips != null && !tips.isEmpty()) {
                // Delay tip by 2 seconds (40 ticks)
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        // Each tip is equally likely; with three tips, nextInt(3) yields an index
                        // from 0 to 2.
                        String randomTip = tips.get(random.nextInt(tips.size()));
                        player.sendMessage(plugin.getMessageManager().parse(randomTip));
                    }
                }, 40L);
            }
        }

        // 5. Check and notify admins of updates
        if (player.hasPermission("novachat.admin") || player.isOp()) {
            // Both the update flag and a non-null version string are required, since the version
            // is concatenated into the notice.
            if (plugin.isUpdateAvailable() && plugin.getLatestVersion() != null) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (player.isOnline()) {
                        player.sendMessage(plugin.getMessageManager().parse("<gold>[NovaChat]</gold> <yellow>Доступно новое обновление: <green>v" + plugin.getLatestVersion() + "</green>! Пожалуйста, обновите плагин на Modrinth.</yellow>"));
                    }
                }, 60L); // 3 seconds delay
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // 1. Custom leave message
        if (plugin.getConfig().getBoolean("quit.enabled", true)) {
            String msg = plugin.getConfig().getString("quit.message", "<gray>[-] {player} покинул игру.</gray>");
            Component quitMessage = plugin.getMessageManager().parse(msg.replace("{player}", player.getName()));
            event.quitMessage(quitMessage);
        } else {
            event.quitMessage(null);
        }

        // 2. Clean user spam-trap history to free memory
        plugin.getSpamManager().cleanPlayer(player.getUniqueId());
    }
}
