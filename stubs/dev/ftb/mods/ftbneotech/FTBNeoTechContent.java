// Stand-in for the FTB NeoTech modpack mod's content: the item the mod names, registered by the start.
package dev.ftb.mods.ftbneotech;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class FTBNeoTechContent {
    private FTBNeoTechContent() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        ResourceLocation id = new ResourceLocation("ftbneotech", "ultimate_singularity");
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
    }
}
