/*
 * Handles a private-message command and does the delivery. onCommand checks that the sender is a
 * player with permission, finds the online target by name, and refuses when either side ignores
 * the other. It then joins the remaining arguments into one message and passes it to
 * sendPrivateMessage. That static method can be called without an instance. It sends formatted
 * copies to both parties, records each as the other's reply target in the shared static map,
 * copies the message to social spies and logs it to the database.
 */
package com.lanrevo.novaChat.commands;

import com.lanrevo.novaChat.NovaChat;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MsgCommand implements CommandExecutor {

    private final NovaChat plugin;
    /**
     * Static and shared by every instance: it maps a player's UUID to the UUID of their latest
     * conversation partner, and the concurrent map needs no extra locking across threads.
     */
    private static final ConcurrentHashMap<UUID, UUID> replyMap = new ConcurrentHashMap<>();

    public MsgCommand(NovaChat plugin) {
        this.plugin = plugin;
    }

    public static UUID getReplyTarget(UUID player) {
        // Returns null for a player who has neither sent nor received a private message through
        // sendPrivateMessage.
        return replyMap.get(player);
    }

    public static void setReplyTarget(UUID player, UUID target) {
        // A player holds one target, so each call overwrites the previous one.
        replyMap.put(player, target);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders only get the only-players message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("only-players")));
            return true;
        }

        if (!player.hasPermission("novachat.msg")) {
            player.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        // Needs the target name plus at least one word, so "/msg Bob" alone gets the usage
        // message.
        if (args.length < 2) {
            player.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("msg-usage")));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // Unknown or offline names get player-not-found, with {player} replaced by the name
        // exactly as typed.
        if (target == null || !target.isOnline()) {
            player.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("player-not-found")
                            .replace("{player}", args[0])));
            return true;
        }

        // The sender ignoring the target is checked before the target ignoring the sender; both
        // replies are fixed text rather than config keys.
        if (plugin.getIgnoreManager().isIgnoring(player.getUniqueId(), target.getUniqueId())) {
            player.sendMessage(plugin.getMessageManager()
                    .parse("<red>Вы игнорируете этого игрока!</red>"));
            return true;
        }
        if (plugin.getIgnoreManager().isIgnoring(target.getUniqueId(), player.getUniqueId())) {
            player.sendMessage(plugin.getMessageManager()
                    .parse("<red>Этот игрок добавил вас в черный список.</red>"));
            return true;
        }

        StringBuilder sb = new StringBuilder();
        // Starts at 1 to skip the target name: ["Bob","hi","there"] builds "hi there " and the
        // trim makes it "hi there".
        for (int i = 1; i < args.length; i++) {
            sb.append(args[i]).append(" ");
        }
        String rawMsg = sb.toString().trim();

        sendPrivateMessage(plugin, player, target, rawMsg);
        return true;
    }

    public static void sendPrivateMessage(NovaChat plugin, Player sender, Player receiver, String message) {
        // Each template has a built-in default that is used when its config key is absent.
        String incomingFmt = plugin.getConfig().getString("msg.incoming-format", "<gray>[{sender} -> Я]</gray> {message}");
        String outgoingFmt = plugin.getConfig().getString("msg.outgoing-format", "<gray>[Я -> {receiver}]</gray> {message}");

        // Both copies use the sender as the formatting player and the receiver's name; only the
        // template differs.
        Component receiverComponent = plugin.getMessageManager().formatPrivateMessage(sender, incomingFmt, message, receiver.getName());
        Component senderComponent = plugin.getMessageManager().formatPrivateMessage(sender, outgoingFmt, message, receiver.getName());

        receiver.sendMessage(receiverComponent);
        sender.sendMessage(senderComponent);

        // Both directions are set, so after A writes to B, B's reply goes to A and A's reply goes
        // to B.
        setReplyTarget(receiver.getUniqueId(), sender.getUniqueId());
        setReplyTarget(sender.getUniqueId(), receiver.getUniqueId());

        String spyFmt = plugin.getConfig().getString("msg.social-spy-format", "<dark_gray>[Spy] [{sender} -> {receiver}]</dark_gray> {message}");
        Component spyComponent = plugin.getMessageManager().formatPrivateMessage(sender, spyFmt, message, receiver.getName());

        for (Player online : Bukkit.getOnlinePlayers()) {
            if (plugin.getSocialSpyManager().isSpying(online.getUniqueId())) {
                // Spies who are the sender or receiver are skipped because they already got their
                // own copy.
                if (!online.getUniqueId().equals(sender.getUniqueId()) && !online.getUniqueId().equals(receiver.getUniqueId())) {
                    online.sendMessage(spyComponent);
                }
            }
        }

        // Stores names, not UUIDs, and the logged text first passes through the censor with the
        // sender.
        plugin.getDatabaseManager().logPrivateMessage(sender.getName(), receiver.getName(), plugin.getCensorManager().censor(message, sender));
    }
}
