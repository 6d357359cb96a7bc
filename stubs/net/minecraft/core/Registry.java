// Stand-in for the game's Registry: values by id and ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public <V extends T> V register(String path, V value) {
        ResourceLocation key = new ResourceLocation("minecraft", path);
        byKey.put(key, value);
        keys.put(value, key);
        return value;
    }

    public ResourceLocation m_7981_(T value) {
        return keys.get(value);
    }

    public T get(ResourceLocation key) {
        // Unknown ids give null, where the game's defaulted registries give defaults.
        return byKey.get(key);
    }
}
