// Stand-in for AE2's content: the items the mod names, registered by the start.
package appeng.core;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AE2Content {
    private AE2Content() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        ResourceLocation id = new ResourceLocation("ae2", "quantum_entangled_singularity");
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
    }
}
