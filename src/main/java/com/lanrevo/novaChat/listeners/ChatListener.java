package com.lanrevo.novaChat.listeners;

import com.lanrevo.novaChat.NovaChat;
import com.lanrevo.novaChat.managers.TempMuteManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Handles public chat. Every message that gets past the checks is cancelled and delivered here to
 * global or local recipients.
 */
public class ChatListener implements Listener {

    private final NovaChat plugin;
    /**
     * Static so the admin panel can toggle it without a listener reference. Volatile, since chat
     * events read it off the main thread.
     */
    private static volatile boolean globalChatMuted = false;

    public ChatListener(NovaChat plugin) {
        this.plugin = plugin;
        // Building a listener overwrites any runtime toggle with the config default.
        globalChatMuted = plugin.getConfig().getBoolean("mute.enabled-by-default", false);
    }

    public static boolean isChatMuted() {
        return globalChatMuted;
    }

    public static void setChatMuted(boolean state) {
        globalChatMuted = state;
    }

    /**
     * ignoreCancelled skips messages already cancelled by earlier handlers.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // 1. Проверка на мут игрока
        if (plugin.getTempMuteManager().isMuted(uuid)) {
            event.setCancelled(true);
            long remaining = plugin.getTempMuteManager().getRemainingMuteTime(uuid);
            String reason = plugin.getTempMuteManager().getMuteReason(uuid);

            player.sendMessage(plugin.getMessageManager().parse(
                    plugin.getConfigManager().getMessage("player-muted")
                            .replace("{time}", TempMuteManager.formatRemainingTime(remaining))
                            .replace("{reason}", reason)
            ));
            return;
        }

        // 2. Глобальная блокировка чата
        if (globalChatMuted && !player.hasPermission("novachat.bypass")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("chat-muted")));
            return;
        }

        // 3. Античат-проверка спама
        if (plugin.getSpamManager().checkSpam(player)) {
            event.setCancelled(true);
            return;
        }

        // originalMessage is the text as the player sent it, unaffected by other listeners' edits.
        // Serializing to plain text drops any formatting.
        String plainMessage = PlainTextComponentSerializer.plainText().serialize(event.originalMessage());
        // Game answers below are matched against the text as typed, before caps and smart format.
        String typedMessage = plainMessage;

        // 4. Фильтруем и препроцессируем заглавные буквы и текст
        plainMessage = plugin.getSpamManager().processCaps(player, plainMessage);
        plainMessage = plugin.getSpamManager().formatSmartText(player, plainMessage);

        // 5. Проверка на наличие правильного ответа в мини-играх чата
        if (plugin.getChatGameManager().checkAnswer(player, typedMessage)) {
            event.setCancelled(true);
            return;
        }

        // 6. Проверка на идентификатор канала (например, ! перед сообщением)
        String symbol = plugin.getConfig().getString("channels.global.symbol", "!");
        boolean isForcedGlobal = false;

        // E.g. "!hello" with symbol "!" is sent as "hello" to global, whatever the player's
        // channel.
        if (plainMessage.startsWith(symbol)) {
            isForcedGlobal = true;
        }

        // Определяем, в каком канале отправлено сообщение
        String currentChannel = plugin.getPlayerChannel(uuid);
        String messageContent = plainMessage;
        // Any channel name other than "global" (case-insensitive) is treated as local.
        boolean globalMessage = currentChannel.equalsIgnoreCase("global");

        if (isForcedGlobal) {
            globalMessage = true;
            messageContent = plainMessage.substring(symbol.length()).trim();
        }

        // A bare symbol such as "!" leaves nothing to send, so the message is dropped.
        if (messageContent.isEmpty()) {
            event.setCancelled(true);
            return;
        }

        // 7. Уведомления об упоминаниях игроков (@Имя)
        handleMentions(player, messageContent);

        // 8. Получаем шаблон формата
        String format;
        if (globalMessage) {
            format = plugin.getConfig().getString("channels.global.format", "<gold>[G]</gold> {player} » {message}");
        } else {
            format = plugin.getConfig().getString("channels.local.format", "<green>[L]</green> {player} » {message}");
        }

        // Получаем кастомный цвет игрока
        String playerColor = plugin.getColorManager().getPlayerColor(uuid);

        // Форматируем Component
        Component finalChatComponent = plugin.getMessageManager().formatMessage(
                player, format, messageContent, playerColor
        );

        // Логгируем в историю чата
        plugin.getHistoryManager().addMessage(finalChatComponent);

        // 9. Отменяем событие и рассылаем сообщение получателям вручную
        event.setCancelled(true);

        // The event is already cancelled, so this loop is the only delivery. The sender is among
        // the online players and also receives it.
        if (globalMessage) {
            // Отправляем всем, кроме игроков, которые игнорируют отправителя
            for (Player recipient : Bukkit.getOnlinePlayers()) {
                if (!plugin.getIgnoreManager().isIgnoring(recipient.getUniqueId(), uuid)) {
                    recipient.sendMessage(finalChatComponent);
                }
            }
        } else {
            // Отправляем только рядом стоящим (в указанном радиусе)
            double radius = plugin.getConfig().getDouble("channels.local.radius", 50.0);
            // The sender is counted too, since their distance to themselves is 0.
            int countRecipients = 0;

            for (Player recipient : Bukkit.getOnlinePlayers()) {
                // Location.distance throws for locations in different worlds, so other worlds are
                // skipped first.
                if (!recipient.getWorld().equals(player.getWorld())) continue;

                double dist = recipient.getLocation().distance(player.getLocation());
                if (dist <= radius) {
                    if (!plugin.getIgnoreManager().isIgnoring(recipient.getUniqueId(), uuid)) {
                        recipient.sendMessage(finalChatComponent);
                        countRecipients++;
                    }
                }
            }

            // Если нет других игроков рядом - сообщить об этом отправителю
            if (countRecipients <= 1) {
                // A count of 1 means only the sender heard it. The radius is truncated for
                // display, e.g. 12.7 shows as 12.
                player.sendMessage(plugin.getMessageManager().parse(
                        "<gray>Вас никто не услышал... (в радиусе " + (int) radius + " блоков)</gray>"));
            }
        }

        // 10. Увеличиваем счетчик сообщений в БД и пишем сообщение в лог
        plugin.getDatabaseManager().incrementMessageCount(uuid, player.getName());
        // Logs the content after any channel symbol was stripped.
        plugin.getLogManager().log(player.getName(), player.getWorld().getName(), globalMessage ? "GLOBAL" : "LOCAL", messageContent);
    }

    /**
     * Ищет упоминания @Имя и @everyone в сообщении и уведомляет упомянутых игроков
     */
    private void handleMentions(Player sender, String message) {
        String soundName = plugin.getConfig().getString("mention.sound", "entity.experience_orb.pickup");
        String notification = plugin.getConfig().getString("mention.notification", "<yellow>Вас упомянул <gold>{player}</gold> в чате!</yellow>");

        Sound sound;
        try {
            // A config name like "entity.experience_orb.pickup" becomes
            // ENTITY_EXPERIENCE_ORB_PICKUP. An unknown name falls back to that sound.
            sound = Sound.valueOf(soundName.toUpperCase().replace(".", "_"));
        } catch (Exception e) {
            sound = Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
        }

        // Просматриваем упоминание @everyone
        if (message.contains("@everyone") && (sender.hasPermission("novachat.mention.everyone") || sender.isOp())) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getUniqueId().equals(sender.getUniqueId())) continue;

                online.sendActionBar(plugin.getMessageManager().parse(notification.replace("{player}", sender.getName())));
                online.playSound(online.getLocation(), sound, 1.0f, 1.0f);
            }
            // Returning here stops anyone getting a second notification for a named mention. A
            // sender without the @everyone right falls through to named mentions.
            return;
        }

        if (sender.hasPermission("novachat.mention") || sender.isOp()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getUniqueId().equals(sender.getUniqueId())) continue;

                // Case-insensitive match on "@" plus the player's whole name, so "@Alice" does not
                // mention "Al".
                if (Pattern.compile("@" + Pattern.quote(online.getName()) + "\\b", Pattern.CASE_INSENSITIVE).matcher(message).find()) {
                    // Рассылаем уведомление (Action Bar)
                    online.sendActionBar(plugin.getMessageManager().parse(notification.replace("{player}", sender.getName())));
                    // Проигрываем звук
                    online.playSound(online.getLocation(), sound, 1.0f, 1.0f);
                }
            }
        }
    }
}
