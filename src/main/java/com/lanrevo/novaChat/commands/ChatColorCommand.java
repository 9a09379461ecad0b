/*
 * Handles the player command that opens a nick-colour picker: console senders and players without
 * the colour permission get a configured message instead. The menu is an inventory owned by a
 * ColorGUIHolder, framed with blank black glass panes, then filled either from the
 * chatcolor.gui.items config section or, when that section is absent, from a fixed set of dye,
 * gradient and reset items. For each colour item placed, the holder records per slot the colour
 * string that slot stands for.
 */
package com.lanrevo.novaChat.commands;

import com.lanrevo.novaChat.NovaChat;
import com.lanrevo.novaChat.gui.ColorGUIHolder;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ChatColorCommand implements CommandExecutor {

    private final NovaChat plugin;

    public ChatColorCommand(NovaChat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so Bukkit never prints the command's usage text, even on
        // rejection.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("only-players")));
            return true;
        }

        if (!player.hasPermission("novachat.color")) {
            player.sendMessage(plugin.getMessageManager().parse(plugin.getConfigManager().getMessageWithPrefix("no-permission")));
            return true;
        }

        openColorGUI(player);
        return true;
    }

    private void openColorGUI(Player player) {
        boolean isRu = plugin.getConfigManager().getLang().equals("ru");
        String titlePath = isRu ? "chatcolor.gui.title-ru" : "chatcolor.gui.title-en";
        String title = plugin.getConfig().getString(titlePath, isRu ? "Выбор цвета ник-нейма" : "Select Nick Color");
        // Any language other than "ru" uses the English title, name and lore keys. Size defaults
        // to 45 (five rows); the border arithmetic below assumes whole rows of 9.
        int size = plugin.getConfig().getInt("chatcolor.gui.size", 45);

        ColorGUIHolder holder = new ColorGUIHolder();
        // Attaching the holder here is what lets addGuiItem find it later through inv.getHolder()
        // and record the colours.
        Inventory inv = Bukkit.createInventory(holder, size, plugin.getMessageManager().parse(title));

        // Fill border with glass panes
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.displayName(plugin.getMessageManager().parse(" "));
        border.setItemMeta(borderMeta);

        for (int i = 0; i < size; i++) {
            // A slot is border when it lies in the first row, the last row, column 0 or column 8;
            // with size 45 that frames 24 slots and leaves 10-16, 19-25 and 28-34 free. The same
            // ItemStack is placed in every border slot.
            if (i < 9 || i >= size - 9 || i % 9 == 0 || (i + 1) % 9 == 0) {
                inv.setItem(i, border);
            }
        }

        // Add items from config
        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("chatcolor.gui.items");
        // Configured items are placed after the border, so a configured slot on the frame replaces
        // the pane there.
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                String matStr = itemsSection.getString(key + ".material", "FIREWORK_STAR");
                Material material = Material.matchMaterial(matStr);
                // An unknown or misspelled material falls back to a firework star instead of
                // dropping the item.
                if (material == null) material = Material.FIREWORK_STAR;

                int slot = itemsSection.getInt(key + ".slot", -1);
                // An item with no slot (default -1) or a slot outside the inventory is skipped
                // without any message.
                if (slot < 0 || slot >= size) continue;

                String namePath = isRu ? key + ".name-ru" : key + ".name-en";
                // Without a language-specific name, the colour value followed by the key is used,
                // e.g. colour "<red>" and key "red" give "<red>red"; with neither set it is just
                // the key.
                String name = itemsSection.getString(namePath, itemsSection.getString(key + ".color", "") + key);
                String lorePath = isRu ? key + ".lore-ru" : key + ".lore-en";
                String loreLine = itemsSection.getString(lorePath, "");

                // setColor runs after addGuiItem, so the configured colour replaces whatever was
                // recorded from the name, and an item with no colour key records an empty string.
                addGuiItem(inv, slot, material, name, loreLine);
                // A configured item applies its own colour, not the tag its name opens with.
                holder.setColor(slot, itemsSection.getString(key + ".color", ""));
            }
        } else {
            // Built-in fallback items if config section is missing
            addGuiItem(inv, 10, Material.RED_DYE, "<red>Красный</red>", "<gray>Нажмите, чтобы сделать ник красным</gray>");
            // These fallback slots (10-16, 28-32 and 34) all sit inside the border of the default
            // 45-slot layout; their texts are fixed and ignore the language setting.
            addGuiItem(inv, 11, Material.ORANGE_DYE, "<gold>Золотой</gold>", "<gray>Нажмите, чтобы сделать ник золотым</gray>");
            addGuiItem(inv, 12, Material.YELLOW_DYE, "<yellow>Желтый</yellow>", "<gray>Нажмите, чтобы сделать ник желтым</gray>");
            addGuiItem(inv, 13, Material.GREEN_DYE, "<green>Зеленый</green>", "<gray>Нажмите, чтобы сделать ник зеленым</gray>");
            addGuiItem(inv, 14, Material.LIGHT_BLUE_DYE, "<aqua>Голубой</aqua>", "<gray>Нажмите, чтобы сделать ник голубым</gray>");
            addGuiItem(inv, 15, Material.BLUE_DYE, "<blue>Синий</blue>", "<gray>Нажмите, чтобы сделать ник синим</gray>");
            addGuiItem(inv, 16, Material.PINK_DYE, "<light_purple>Розовый</light_purple>", "<gray>Нажмите, чтобы сделать ник розовым</gray>");

            addGuiItem(inv, 28, Material.FIREWORK_STAR, "<gradient:#ff6b6b:#ff8787>Огненный градиент</gradient>", "<gray>Применить красивый огненный эффект</gray>");
            addGuiItem(inv, 29, Material.FIREWORK_STAR, "<gradient:#4dadf7:#339af0>Ледяной градиент</gradient>", "<gray>Применить морозный ледяной эффект</gray>");
            addGuiItem(inv, 30, Material.FIREWORK_STAR, "<gradient:#37b24d:#4fbc62>Лесной градиент</gradient>", "<gray>Применить природный зеленый эффект</gray>");
            addGuiItem(inv, 31, Material.FIREWORK_STAR, "<gradient:#f59f00:#fcc419>Солнечный градиент</gradient>", "<gray>Применить яркий солнечный эффект</gray>");
            addGuiItem(inv, 32, Material.FIREWORK_STAR, "<gradient:#9c36b5:#b197fc>Аметистовый градиент</gradient>", "<gray>Применить волшебный фиолетовый эффект</gray>");

            addGuiItem(inv, 34, Material.BARRIER, "<red>Сбросить цвет</red>", "<gray>Вернуть стандартный белый ник</gray>");
        }

        player.openInventory(inv);
    }

    /**
     * Builds the item with a parsed display name and exactly one parsed lore line, places it in
     * the slot, and records a colour only when the inventory belongs to a ColorGUIHolder and the
     * name starts with '<'.
     */
    private void addGuiItem(Inventory inv, int slot, Material material, String name, String loreLine) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.getMessageManager().parse(name));
        List<Component> lore = new ArrayList<>();
        lore.add(plugin.getMessageManager().parse(loreLine));
        meta.lore(lore);
        item.setItemMeta(meta);
        inv.setItem(slot, item);
        // A built-in item applies the tag its name opens with, e.g. "<red>" or "<gradient:...>".
        if (inv.getHolder() instanceof ColorGUIHolder holder && name.startsWith("<")) {
            // The substring ends at the first '>', so "<gradient:#4dadf7:#339af0>" is recorded
            // whole; a name starting with '<' but holding no '>' gives indexOf -1 and records an
            // empty string.
            holder.setColor(slot, name.substring(0, name.indexOf('>') + 1));
        }
    }
}
