/*
 * Handles clicks in the plugin's two menus, which it recognises by the holder type of the open
 * inventory. In either menu every click is cancelled so items can't be taken or moved. It then
 * acts only on non-empty slots in the top inventory. In the colour menu, a barrier resets the
 * colour, a slot with a stored colour sets that colour, and a firework star just closes the menu.
 * In the admin menu, slot 30 toggles the global chat mute and broadcasts the change, and slot 32
 * reloads the config. Both admin actions reopen the panel on a later tick through the registered
 * novachat executor, so its status lore is rebuilt.
 */
package com.lanrevo.novaChat.listeners;

import com.lanrevo.novaChat.NovaChat;
import com.lanrevo.novaChat.commands.NovaChatCommand;
import com.lanrevo.novaChat.gui.AdminGUIHolder;
import com.lanrevo.novaChat.gui.ColorGUIHolder;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class GUIListener implements Listener {

    private final NovaChat plugin;

    public GUIListener(NovaChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getClickedInventory() == null) return;

        // Uses the view's top inventory, not the clicked one, so clicks in the player's own
        // inventory while a menu is open are still caught.
        InventoryHolder holder = event.getInventory().getHolder();
        boolean isColorGUI = holder instanceof ColorGUIHolder;
        boolean isAdminGUI = holder instanceof AdminGUIHolder;

        if (!isColorGUI && !isAdminGUI) return;

        // Cancels before the top-inventory check, so clicks in the bottom inventory, such as
        // shift-clicks, are blocked too.
        event.setCancelled(true);

        // Клик должен быть в верхнем инвентаре (интерфейсе меню)
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        Player player = (Player) event.getWhoClicked();

        // 1. Обработка нажатий в меню смены цвета/ника
        if (isColorGUI) {
            handleColorClick(player, clicked, event);
        } 
        // 2. Обработка нажатий в меню администратора
        else if (isAdminGUI) {
            handleAdminClick(player, event.getSlot());
        }
    }

    private void handleColorClick(Player player, ItemStack clicked, InventoryClickEvent event) {
        UUID uuid = player.getUniqueId();
        // Looks up the colour stored for this slot in the holder; slots without a colour give
        // null.
        String color = ((ColorGUIHolder) event.getInventory().getHolder()).getColor(event.getSlot());

        // Сброс цвета игрока по клику на Barrier
        if (clicked.getType() == Material.BARRIER) {
            // The barrier is checked first, so it resets the colour even if its slot has a stored
            // colour; null is passed as the reset value.
            plugin.getColorManager().setPlayerColor(uuid, null);
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("nick-reset")));
            player.closeInventory();
        } else if (color != null && !color.isEmpty()) {
            plugin.getColorManager().setPlayerColor(uuid, color);
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("color-set")));
            player.closeInventory();
        } else if (clicked.getType() == Material.FIREWORK_STAR) {
            // Нажатие на звезду фейерверка просто закрывает меню
            player.closeInventory();
        }
    }

    private void handleAdminClick(Player player, int slot) {
        boolean needsReopen = false;
        // The case labels must match the slots used in openAdminGUI; any other slot leaves
        // needsReopen false and closes the menu.
        switch (slot) {
            // Блокировка общего чата
            case 30:
                // Reads the old state before flipping it; the broadcast key follows the new state,
                // so an unmuted chat becomes muted and sends chat-muted-broadcast.
                boolean chatMuted = ChatListener.isChatMuted();
                ChatListener.setChatMuted(!chatMuted);
                String msgKey = !chatMuted ? "chat-muted-broadcast" : "chat-unmuted-broadcast";
                
                Bukkit.broadcast(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix(msgKey)));
                needsReopen = true;
                break;

            // Перезагрузка плагина
            case 32:
                plugin.getConfigManager().reload();
                player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("plugin-reloaded")));
                needsReopen = true;
                break;
        }

        if (needsReopen) {
            // Чтобы предметы в меню тоже обновились
            Bukkit.getScheduler().runTask(plugin, () -> {
                CommandExecutor exec = plugin.getCommand("novachat").getExecutor();
                // The panel is only rebuilt if the registered executor is a NovaChatCommand;
                // otherwise nothing reopens.
                if (exec instanceof NovaChatCommand novaChatCommand) {
                    novaChatCommand.openAdminGUI(player);
                }
            });
        } else {
            player.closeInventory();
        }
    }
}
