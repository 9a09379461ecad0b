package com.lanrevo.novaChat.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker type: GUIListener identifies the colour menu by an instanceof check on this holder. It
 * also keeps the colour each menu slot applies.
 */
public class ColorGUIHolder implements InventoryHolder {
    private final Map<Integer, String> colors = new HashMap<>();

    public void setColor(int slot, String color) {
        colors.put(slot, color);
    }

    /**
     * Null for a slot without a colour.
     */
    public String getColor(int slot) {
        return colors.get(slot);
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
