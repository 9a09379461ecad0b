// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
