// Stand-in for Minecraft's ClipContext: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    final Vec3 from;
    final Vec3 to;
    final CollisionContext context;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.context = context;
    }

    /** Which block shape stops the ray; the stand-in knows the visual one. */
    public enum Block {
        VISUAL
    }

    /** Which fluids stop the ray; the stand-in's fluids never do. */
    public enum Fluid {
        NONE
    }
}
