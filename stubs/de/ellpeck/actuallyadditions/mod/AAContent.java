// Stand-in for Actually Additions' content: the energizer block and its block entity, registered by the start.
package de.ellpeck.actuallyadditions.mod;

import de.ellpeck.actuallyadditions.mod.tile.TileEntityEnergizer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AAContent {
    private static final ResourceLocation ENERGIZER = new ResourceLocation("actuallyadditions", "energizer");

    private static Block energizer;
    private static BlockEntityType<TileEntityEnergizer> energizerType;

    private AAContent() {
    }

    // Registering twice (a second start in one process) is skipped.
    public static void register() {
        if (BuiltInRegistries.BLOCK.containsKey(ENERGIZER)) {
            return;
        }
        energizer = Registry.register(BuiltInRegistries.BLOCK, ENERGIZER, new EnergizerBlock());
        energizerType = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ENERGIZER,
                BlockEntityType.Builder.of((pos, state) -> new TileEntityEnergizer(energizerType, pos, state), energizer).build(null));
    }

    private static final class EnergizerBlock extends Block implements EntityBlock {
        private EnergizerBlock() {
            super(BlockBehaviour.Properties.of().strength(1.5F, 10.0F));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return energizerType.create(pos, state);
        }
    }
}
