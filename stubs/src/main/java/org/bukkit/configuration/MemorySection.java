// Stand-in for the Bukkit API (not the real Bukkit): a section of a configuration held in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys keep their insertion (file) order. A dotted path walks nested sections. Getters without
 * a default fall back to the value at the same path in the root's defaults.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String fullPath;

    protected MemorySection(MemoryConfiguration root, String fullPath) {
        this.root = root == null ? (MemoryConfiguration) this : root;
        this.fullPath = fullPath;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section) {
                section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaultOf(path));
    }

    @Override
    public Object get(String path, Object def) {
        MemorySection section = parent(path, false);
        Object value = section == null ? null : section.map.get(last(path));
        return value == null ? def : value;
    }

    /** A null value removes the key; missing sections on the way are created. */
    @Override
    public void set(String path, Object value) {
        MemorySection section = parent(path, value != null);
        if (section == null) return;
        String key = last(path);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            section.child(key).replaceWith(values);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, defaultOf(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, defaultOf(path) instanceof Number n ? n.longValue() : 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, defaultOf(path) instanceof Number n ? n.doubleValue() : 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, defaultOf(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, defaultOf(path) instanceof List<?> list ? list : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, null) instanceof List<?> list ? list : def;
    }

    /** Strings, numbers and booleans of the list as text; empty when there is no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        return parent(path, true).child(last(path));
    }

    /** Replaces this section's content with a parsed YAML map; nested maps become sections. */
    protected void replaceWith(Map<?, ?> values) {
        map.clear();
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) {
                child(String.valueOf(key)).replaceWith(nested);
            } else {
                map.put(String.valueOf(key), value);
            }
        });
    }

    /**
     * This section as plain nested maps for writing out. With defaults, keys found only in the
     * defaults (and in their own defaults) are added after this section's keys.
     */
    protected Map<String, Object> plain(boolean withDefaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) ->
                out.put(key, value instanceof MemorySection section ? section.plain(withDefaults) : value));
        Configuration defaults = withDefaults ? root.getDefaults() : null;
        Object section = defaults == null || fullPath.isEmpty() ? defaults : defaults.get(fullPath);
        if (section instanceof MemorySection memory) {
            memory.plain(true).forEach(out::putIfAbsent);
        }
        return out;
    }

    private Object defaultOf(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    /** The section holding the last key of path, or null when it is missing and create is false. */
    private MemorySection parent(String path, boolean create) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof MemorySection next) {
                section = next;
            } else if (create) {
                section = section.child(parts[i]);
            } else {
                return null;
            }
        }
        return section;
    }

    private MemorySection child(String key) {
        MemorySection section = new MemorySection(root, fullPath.isEmpty() ? key : fullPath + "." + key);
        map.put(key, section);
        return section;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
