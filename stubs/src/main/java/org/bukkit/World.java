// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit;

/** A world is known by its name; the server keeps one instance per name. */
public class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
}
