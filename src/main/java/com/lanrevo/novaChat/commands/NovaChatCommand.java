/*
 * Runs the admin command and builds the admin panel. Senders without novachat.admin are refused.
 * The "reload" argument reloads the configuration for any sender, including the console. With any
 * other arguments, a player gets a six-row chest with two buttons. The chest is tagged with an
 * AdminGUIHolder so the click listener can recognise it. That listener acts on the slot numbers 30
 * and 32, so the slots used here must match it. All text is Russian when the configured language
 * is "ru" and English otherwise.
 */
package com.lanrevo.novaChat.commands;

import com.lanrevo.novaChat.NovaChat;
import com.lanrevo.novaChat.gui.AdminGUIHolder;
import com.lanrevo.novaChat.listeners.ChatListener;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NovaChatCommand implements CommandExecutor {

    private final NovaChat plugin;

    public NovaChatCommand(NovaChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("novachat.admin")) {
            sender.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        // Reload is handled before the player check so the console can use it; any other first
        // argument falls through to opening the panel.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            plugin.getConfigManager().reload();
            sender.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("plugin-reloaded")));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("only-players")));
            return true;
        }

        openAdminGUI(player);
        return true;
    }

    public void openAdminGUI(Player player) {
        // Only the exact value "ru" selects Russian; every other language gets English.
        boolean isRu = plugin.getConfigManager().getLang().equals("ru");
        String title = isRu ? "<dark_gray>Панель администратора NovaChat</dark_gray>" : "<dark_gray>NovaChat Admin Panel</dark_gray>";
        
        // 54 slots make six rows, and each opening gets a new holder.
        Inventory inv = Bukkit.createInventory(new AdminGUIHolder(), 54, plugin.getMessageManager().parse(title));

        // The status is read once, when the panel is built; after a toggle the listener reopens
        // the panel so this text is rebuilt.
        String chatMuteState = ChatListener.isChatMuted() 
                ? (isRu ? "<red>Текущее состояние: Заблокирован</red>" : "<red>Current Status: Muted</red>")
                : (isRu ? "<green>Текущее состояние: Активен</green>" : "<green>Current Status: Active</green>");

        // Кнопка 1: Блокировка всего общего чата
        addGuiItem(inv, 30, Material.REDSTONE_BLOCK,
                isRu ? "<red>Блокировка общего чата</red>" : "<red>Mute Server Chat</red>",
                isRu ? "<gray>Запретить всем писать в чат</gray>\n \n" + chatMuteState + "\n \n<yellow>▶ Нажмите для переключения</yellow>" 
                     : "<gray>Prevent everyone from chatting</gray>\n \n" + chatMuteState + "\n \n<yellow>▶ Click to toggle</yellow>");

        // Кнопка 2: Перезагрузка плагина
        addGuiItem(inv, 32, Material.REPEATING_COMMAND_BLOCK,
                isRu ? "<green>Перезагрузить плагин</green>" : "<green>Reload Plugin</green>",
                isRu ? "<gray>Перезагрузить файлы конфигурации</gray>\n \n<yellow>▶ Нажмите для перезагрузки</yellow>" 
                     : "<gray>Reload plugin configuration files</gray>\n \n<yellow>▶ Click to reload</yellow>");

        player.openInventory(inv);
    }

    /**
     * If the item has no meta, it is placed without a name or lore.
     */
    private void addGuiItem(Inventory inv, int slot, Material material, String name, String loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(plugin.getMessageManager().parse(name));
            List<Component> lore = new ArrayList<>();
            // A null or empty lore string gives an empty lore list.
            if (loreLines != null && !loreLines.isEmpty()) {
                // Each piece is parsed on its own: "<gray>A</gray>\n \n<red>B</red>" gives three
                // lines, and the middle one is a single space that shows as a blank spacer line.
                for (String line : loreLines.split("\n")) {
                    lore.add(plugin.getMessageManager().parse(line));
                }
            }
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }
}
