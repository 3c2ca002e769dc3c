// Stand-in for FML's FMLEnvironment: which physical side this process plays; the start may change it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // One process holds both sides (integrated play), so the client side is present by default.
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
