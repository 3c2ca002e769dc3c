// Stand-in for Minecraft's CollisionContext: who asks for a shape; the stand-in's shapes ignore it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    enum Empty implements CollisionContext {
        INSTANCE
    }
}
