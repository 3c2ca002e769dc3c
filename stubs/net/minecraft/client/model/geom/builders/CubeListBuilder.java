// Stand-in for Minecraft's CubeListBuilder: collects model boxes with their texture offset and mirror flag.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<Cube> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    // Stays on for every box added afterwards.
    public CubeListBuilder mirror() {
        mirror = true;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubes.add(new Cube(u, v, x, y, z, width, height, depth, deformation, mirror));
        return this;
    }

    public List<Cube> getCubes() {
        return List.copyOf(cubes);
    }

    /**
     * Takes the place of the game's CubeDefinition but keeps no texture scale.
     */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth, CubeDeformation deformation, boolean mirror) {
    }
}
