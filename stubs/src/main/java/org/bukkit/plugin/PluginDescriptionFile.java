// Stand-in for the Paper/Bukkit host API, not the real one: only the members NovaChat calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plugin.yml declares. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> loaded = new Yaml().load(pluginYml);
        this.yaml = loaded == null ? new LinkedHashMap<>() : loaded;
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }

    /** Command name to its settings (usage, aliases, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Permission node to its settings (default, description, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Map<String, Map<String, Object>> map = new LinkedHashMap<>();
        if (yaml.get(key) instanceof Map<?, ?> raw) {
            raw.forEach((name, value) -> map.put(String.valueOf(name), value instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
        return map;
    }
}
