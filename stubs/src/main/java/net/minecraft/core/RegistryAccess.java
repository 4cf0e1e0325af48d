// Stand-in for the game's RegistryAccess: registries need no context here, so the ops are used as they are.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public final class RegistryAccess {
    public <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
        return ops;
    }
}
