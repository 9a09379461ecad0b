package com.lanrevo.novaChat.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker type: GUIListener identifies the colour menu by an instanceof check on this holder.
 */
public class ColorGUIHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}
