// Stand-in for Modern Industrialization's content: the blocks, block entities, items and fluids the mod names or fills it from, registered by the start, and their capabilities.
package aztech.modern_industrialization;

import java.util.List;
import java.util.function.Supplier;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.items.ContainerItem;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.blockentities.hatches.EnergyHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.FluidHatch;
import aztech.modern_industrialization.machines.blockentities.hatches.ItemHatch;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import org.jetbrains.annotations.Nullable;

public final class MIContent {
    public static final String ID = "modern_industrialization";
    // MI registers its capabilities on its own listener of this event; the stand-in does so when it registers its content.
    private static final RegisterCapabilitiesEvent CAPABILITIES = new RegisterCapabilitiesEvent();

    private MIContent() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        if (BuiltInRegistries.BLOCK.containsKey(id("nuke"))) {
            return;
        }
        for (String fluid : new String[] {"uu_matter", "cryofluid"}) {
            Registry.register(BuiltInRegistries.FLUID, id(fluid), new Fluid());
        }
        // A filled bucket gets NeoForge's bucket fluid handler, as every bucket does in the game.
        Item bucket = Registry.register(BuiltInRegistries.ITEM, id("uu_matter_bucket"),
                new BucketItem(() -> BuiltInRegistries.FLUID.get(id("uu_matter")), new Item.Properties().stacksTo(1)));
        CAPABILITIES.registerItem(Capabilities.FluidHandler.ITEM, (stack, side) -> new FluidBucketWrapper(stack), bucket);
        Registry.register(BuiltInRegistries.ITEM, id("steel_tank"), new TankItem());
        for (String block : new String[] {"lead_block", "quantum_machine_casing", "superconductor_cable"}) {
            block(block);
        }
        for (String explosive : new String[] {"nuke", "industrial_tnt"}) {
            Registry.register(BuiltInRegistries.ITEM, id(explosive), new BlockItem(block(explosive), new Item.Properties()));
        }
        // MI's quantum sword strikes to kill: each hit it lands follows with generic-kill damage from its wielder.
        Registry.register(BuiltInRegistries.ITEM, id("quantum_sword"), new QuantumItem(EquipmentSlot.MAINHAND, Attributes.ATTACK_DAMAGE) {
            @Override
            public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                return target.hurt(attacker.damageSources().source(DamageTypes.GENERIC_KILL, attacker, attacker), Float.MAX_VALUE);
            }
        });
        Registry.register(BuiltInRegistries.ITEM, id("singularity"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("quantum_helmet"), new QuantumItem(EquipmentSlot.HEAD, Attributes.ARMOR));
        Registry.register(BuiltInRegistries.ITEM, id("quantum_chestplate"), new QuantumItem(EquipmentSlot.CHEST, Attributes.ARMOR));
        Registry.register(BuiltInRegistries.ITEM, id("quantum_leggings"), new QuantumItem(EquipmentSlot.LEGS, Attributes.ARMOR));
        Registry.register(BuiltInRegistries.ITEM, id("quantum_boots"), new QuantumItem(EquipmentSlot.FEET, Attributes.ARMOR));
        // The hatches the multiblocks of this mod are built with; "highly advanced" hatches are large.
        hatch("superconductor_energy_input_hatch", (type, pos, state) -> new EnergyHatch(type, pos, state, 1L << 30));
        hatch("highly_advanced_item_input_hatch", (type, pos, state) -> new ItemHatch(type, pos, state, 16));
        hatch("highly_advanced_item_output_hatch", (type, pos, state) -> new ItemHatch(type, pos, state, 16));
        BlockEntityType<?> fluidHatch = hatch("highly_advanced_fluid_input_hatch", (type, pos, state) -> new FluidHatch(type, pos, state, 4, 256_000L));
        // MI's hatches expose their fluid slots as tanks through NeoForge's fluid-handler capability.
        CAPABILITIES.registerBlockEntity(Capabilities.FluidHandler.BLOCK, fluidHatch,
                (hatch, side) -> new Tanks(((MachineBlockEntity) hatch).getInventory().getFluidStacks()));
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation(ID, path);
    }

    private static Block block(String path) {
        return Registry.register(BuiltInRegistries.BLOCK, id(path), new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F)));
    }

    private static BlockEntityType<?> hatch(String path, HatchFactory factory) {
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        Block block = Registry.register(BuiltInRegistries.BLOCK, id(path), new MachineBlock(() -> type[0]));
        type[0] = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(path),
                BlockEntityType.Builder.of((pos, state) -> factory.create(type[0], pos, state), block).build(null));
        Registry.register(BuiltInRegistries.ITEM, id(path), new BlockItem(block, new Item.Properties()));
        return type[0];
    }

    // Fluid slots as tanks: draining takes from the first slot that holds the fluid asked for (any, by amount alone).
    private record Tanks(List<ConfigurableFluidStack> slots) implements IFluidHandler {
        @Override
        public int getTanks() {
            return slots.size();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            ConfigurableFluidStack slot = slots.get(tank);
            return slot.isResourceBlank() ? FluidStack.EMPTY
                    : new FluidStack(slot.getVariant().getFluid(), (int) Math.min(Integer.MAX_VALUE, slot.getAmount()));
        }

        /**
         * Only reporting and draining is shown here; MI's fluid input hatches also accept fluid
         * piped in.
         */
        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return resource.isEmpty() ? FluidStack.EMPTY : drain(resource.getFluid(), resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return drain(null, maxDrain, action);
        }

        private FluidStack drain(@Nullable Fluid fluid, int maxDrain, FluidAction action) {
            for (int tank = 0; tank < slots.size(); tank++) {
                FluidStack contents = getFluidInTank(tank);
                if (!contents.isEmpty() && (fluid == null || contents.is(fluid))) {
                    int drained = Math.min(maxDrain, contents.getAmount());
                    if (drained > 0 && action.execute()) {
                        slots.get(tank).decrement(drained);
                    }
                    return drained > 0 ? new FluidStack(contents.getFluid(), drained) : FluidStack.EMPTY;
                }
            }
            return FluidStack.EMPTY;
        }
    }

    // MI's quantum gear: its tooltip shows its unbounded attribute in the game's attribute-block form, a blank line, the
    // slot's header and a "+∞" line.
    private static class QuantumItem extends Item {
        private final EquipmentSlot slot;
        private final Attribute attribute;

        private QuantumItem(EquipmentSlot slot, Attribute attribute) {
            super(new Item.Properties());
            this.slot = slot;
            this.attribute = attribute;
        }

        @Override
        public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.empty());
            lines.add(Component.translatable("item.modifiers." + slot.getName()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("attribute.modifier.plus.0", "\u221E", Component.translatable(attribute.getDescriptionId()))
                    .withStyle(ChatFormatting.BLUE));
        }
    }

    // A tank item: the fluid and its amount are kept on the stack.
    private static final class TankItem extends Item implements ContainerItem<FluidVariant> {
        /**
         * No capacity is kept or checked here, while MI's tank items hold a fixed capacity per
         * tank tier.
         */
        private TankItem() {
            super(new Item.Properties().stacksTo(1));
        }

        @Override
        public FluidVariant getResource(ItemStack stack) {
            String fluid = stack.getOrCreateTag().getString("fluid");
            return fluid.isEmpty() ? FluidVariant.blank() : FluidVariant.of(BuiltInRegistries.FLUID.get(new ResourceLocation(fluid)));
        }

        @Override
        public void setResource(ItemStack stack, FluidVariant resource) {
            stack.getOrCreateTag().putString("fluid", resource.isBlank() ? "" : BuiltInRegistries.FLUID.getKey(resource.getFluid()).toString());
        }

        @Override
        public long getAmount(ItemStack stack) {
            return stack.getOrCreateTag().getLong("amount");
        }

        @Override
        public void setAmount(ItemStack stack, long amount) {
            stack.getOrCreateTag().putLong("amount", amount);
        }
    }

    private interface HatchFactory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    // A machine block: placing it creates its block entity.
    private static final class MachineBlock extends Block implements EntityBlock {
        private final Supplier<BlockEntityType<?>> type;

        /**
         * Only strength is set here; MI's machine blocks also take a facing and open their menu
         * when used.
         */
        private MachineBlock(Supplier<BlockEntityType<?>> type) {
            super(BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
            this.type = type;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }
    }
}
