// Stand-in for Minecraft's ParticleTypes: only the particles this mod uses.
package net.minecraft.core.particles;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import standin.Ids;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType SPLASH = register("splash");

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String name) {
        // Unlike the game's, this type takes no override-limiter flag.
        SimpleParticleType type = new SimpleParticleType();
        Ids.put(Registries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
