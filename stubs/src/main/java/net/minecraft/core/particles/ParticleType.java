// Stand-in for Minecraft's ParticleType: the registry type of particles; named by its registry id.
package net.minecraft.core.particles;

import standin.Ids;

public abstract class ParticleType<T extends ParticleOptions> {
    @Override
    public String toString() {
        Object id = Ids.idOf(this);
        return id == null ? super.toString() : id.toString();
    }
}
