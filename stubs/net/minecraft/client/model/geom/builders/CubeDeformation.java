// Stand-in for Minecraft's CubeDeformation: how far a model box is grown on every side.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    private final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    public float grow() {
        return grow;
    }

    public CubeDeformation extend(float amount) {
        return new CubeDeformation(grow + amount);
    }
}
