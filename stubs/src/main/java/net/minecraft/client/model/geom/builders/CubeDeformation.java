// Stand-in for Minecraft's CubeDeformation: only what this mod calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    /** How far each face of the box is pushed out, in model units. */
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
