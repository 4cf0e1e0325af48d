// Stand-in for the game's particle types: names only, there is no renderer.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions END_ROD = new ParticleOptions("end_rod");
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions("large_smoke");

    private ParticleTypes() {}
}
