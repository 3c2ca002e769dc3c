// Stand-in for Minecraft's BuiltInRegistries: the registries this mod reads or fills, in the order the game fills them.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    // Every registry below, by its key; iterating it gives the order in which RegisterEvents are posted.
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("root")));

    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedRegistry<>("empty", Registries.FLUID));
    public static final Registry<MobEffect> MOB_EFFECT = add(new Registry<>(Registries.MOB_EFFECT));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedRegistry<>("air", Registries.BLOCK));
    public static final Registry<Enchantment> ENCHANTMENT = add(new Registry<>(Registries.ENCHANTMENT));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedRegistry<>("air", Registries.ITEM));
    public static final Registry<Attribute> ATTRIBUTE = add(new Registry<>(Registries.ATTRIBUTE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));

    static {
        // The vanilla content classes register themselves when loaded; load the ones that hold the defaults.
        for (String name : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.item.enchantment.Enchantments"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // The other mods' blocks, block entities, items and fluids that the mod names by id.
        aztech.modern_industrialization.MIContent.register();
        dev.ftb.mods.ftbneotech.FTBNeoTechContent.register();
        appeng.core.AE2Content.register();
        de.ellpeck.actuallyadditions.mod.AAContent.register();
        mekanism.common.MekanismContent.register();
    }

    private BuiltInRegistries() {
    }

    private static <R extends Registry<?>> R add(R registry) {
        return Registry.register(REGISTRY, registry.key().location(), registry);
    }
}
