// Stand-in for AE2's content: the item the mod names and one block with a block entity and a menu, the ME chest, registered by the start.
package appeng.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public final class AE2Content {
    public static final MenuType<AbstractContainerMenu> CHEST_MENU = new MenuType<>((id, inventory, data) -> chestMenu(id, null, null));
    private static BlockEntityType<?> chestType;

    private AE2Content() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        ResourceLocation id = new ResourceLocation("ae2", "quantum_entangled_singularity");
        if (BuiltInRegistries.ITEM.containsKey(id)) {
            return;
        }
        Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        ResourceLocation chest = new ResourceLocation("ae2", "chest");
        Block block = Registry.register(BuiltInRegistries.BLOCK, chest, new ChestBlock());
        // The chest's block entity here is empty, with no cell, storage or grid node, unlike AE2's
        // chest.
        chestType = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, chest, BlockEntityType.Builder.of(
                (pos, state) -> new BlockEntity(chestType, pos, state) {
                }, block).build(null));
        Registry.register(BuiltInRegistries.MENU, chest, CHEST_MENU);
        Registry.register(BuiltInRegistries.ITEM, chest, new BlockItem(block, new Item.Properties()));
    }

    // The chest's menu stays usable while its block entity stands (the client's has no block to check).
    private static AbstractContainerMenu chestMenu(int id, @Nullable Level level, @Nullable BlockPos pos) {
        // This menu has no slots and shift-click moves nothing, while AE2's chest menu holds the
        // chest's cell slot.
        return new AbstractContainerMenu(CHEST_MENU, id) {
            @Override
            public ItemStack quickMoveStack(Player player, int index) {
                return ItemStack.EMPTY;
            }

            @Override
            public boolean stillValid(Player player) {
                return level == null || level.getBlockEntity(pos) != null;
            }
        };
    }

    // Used, the chest opens its own menu, as AE2's blocks with a screen do.
    private static final class ChestBlock extends Block implements EntityBlock {
        private ChestBlock() {
            super(BlockBehaviour.Properties.of().strength(2.2F, 11.0F));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return chestType.create(pos, state);
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.isClientSide) {
                player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> chestMenu(id, level, pos), Component.literal("ME Chest")), buffer -> {
                });
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
