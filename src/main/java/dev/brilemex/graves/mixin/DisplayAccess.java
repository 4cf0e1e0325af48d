/*
 * Casting a display entity to this interface exposes four of its setters, for transformation,
 * brightness override, view range and glow colour. Each method forwards to the Display method
 * named in its @Invoker annotation.
 */
package dev.brilemex.graves.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokers for Display's non-public setters.
 */
@Mixin(Display.class)
public interface DisplayAccess {
    @Invoker("setTransformation")
    void brilemexGraves$setTransformation(Transformation transformation);

    @Invoker("setBrightnessOverride")
    void brilemexGraves$setBrightnessOverride(Brightness brightness);

    @Invoker("setViewRange")
    void brilemexGraves$setViewRange(float viewRange);

    @Invoker("setGlowColorOverride")
    void brilemexGraves$setGlowColorOverride(int color);
}
