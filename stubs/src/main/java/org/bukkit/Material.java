// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, DIAMOND_SWORD, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    BLACK_STAINED_GLASS_PANE, FIREWORK_STAR, RED_DYE, ORANGE_DYE, YELLOW_DYE, GREEN_DYE, LIGHT_BLUE_DYE,
    BLUE_DYE, PINK_DYE, PURPLE_DYE, WHITE_DYE, BARRIER, REDSTONE_BLOCK, REPEATING_COMMAND_BLOCK;

    /** Accepts "minecraft:red_dye", "RED_DYE" or "red dye"; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase().replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
