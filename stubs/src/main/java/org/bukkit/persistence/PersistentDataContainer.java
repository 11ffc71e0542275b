// Stand-in for the Bukkit API (not the real Bukkit): typed values stored under namespaced keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when key holds a value of the given type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    boolean has(NamespacedKey key);

    /** The value, or null when key holds none of that type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
