/*
 * Marks the admin panel inventory so GUIListener can detect it with instanceof.
 */
package com.lanrevo.novaChat.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminGUIHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}
