// Stand-in for Minecraft's CreativeModeTabs: the vanilla tab key this mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = ResourceKey.create(Registries.CREATIVE_MODE_TAB, new ResourceLocation("combat"));

    private CreativeModeTabs() {
    }
}
