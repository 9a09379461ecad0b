// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/** Slot 0 is the main hand, 36 to 39 boots, leggings, chestplate and helmet. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 41, Component.text("Inventory"));
    }

    private ItemStack orAir(int slot) {
        ItemStack item = getItem(slot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public ItemStack getItemInMainHand() { return orAir(0); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getBoots() { return getItem(36); }
    public ItemStack getLeggings() { return getItem(37); }
    public ItemStack getChestplate() { return getItem(38); }
    public ItemStack getHelmet() { return getItem(39); }
}
