// Stand-in for Minecraft's BlockBehaviour: block settings, overridable block callbacks and the state base.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.jalbevio.neotechendgame.MIExplosiveRetune;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * Several state queries here are answered from the Properties flags alone, where the game also
 * consults collision shapes, the block's own callbacks or loaded loot data.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    // Codecs only serve data-driven block loading, which the stand-in does not do.
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return null;
    }

    protected abstract MapCodec<? extends Block> codec();

    public abstract Item asItem();

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    // Replaceable blocks (air, grass, fluids) give way unless the player holds this very block.
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        return properties.replaceable && (held.isEmpty() || !held.is(asItem()));
    }

    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    // By default a block that goes away takes its block entity with it.
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    // A block drops what its loot table file says, nothing without one. The stand-in ships no loot tables of the game or
    // of the other mods (no loot_tables folder of their namespace), so their blocks drop their own item once.
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey((Block) this);
        LootTable table = properties.noLootTable ? null : LootTable.load(new ResourceLocation(id.getNamespace(), "blocks/" + id.getPath()));
        if (table != null) {
            return table.getRandomItems(state);
        }
        boolean ownTables = BlockBehaviour.class.getResource("/data/" + id.getNamespace() + "/loot_tables") != null;
        // The params builder is never read, so the tool, its enchantments and an explosion change
        // nothing about the drops here, unlike the game's loot tables.
        return properties.noLootTable || ownTables || new ItemStack(asItem()).isEmpty() ? List.of() : List.of(new ItemStack(asItem()));
    }

    public boolean isSignalSource(BlockState state) {
        return false;
    }

    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean noLootTable;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private Map<Map<Property<?>, Comparable<?>>, BlockState> table;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        void bindTable(Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
            this.table = table;
        }

        private BlockState self() {
            return (BlockState) this;
        }

        private Properties settings() {
            return ((BlockBehaviour) owner).properties;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public boolean isAir() {
            return settings().isAir;
        }

        public boolean requiresCorrectToolForDrops() {
            return settings().requiresCorrectToolForDrops;
        }

        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            @SuppressWarnings("unchecked")
            T typed = (T) value;
            return typed;
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            }
            if (!property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            }
            Map<Property<?>, Comparable<?>> wanted = new java.util.LinkedHashMap<>(values);
            wanted.put(property, value);
            return table.get(wanted);
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return settings().destroyTime;
        }

        public FluidState getFluidState() {
            // Every state of a liquid block reports a source fluid here, while the game asks the
            // block, whose level property can make it a flowing fluid.
            return settings().liquid ? FluidState.SOURCE : FluidState.EMPTY;
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        // Solid, opaque, colliding blocks carry redstone power, as in the game.
        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            Properties settings = settings();
            // The game tests whether the collision shape fills the whole cube; this reads only the
            // flags, so a colliding, occluding block with an overridden smaller shape still
            // conducts.
            return settings.hasCollision && settings.canOcclude && !settings.isAir && !isSignalSource();
        }

        public boolean blocksMotion() {
            Properties settings = settings();
            return settings.hasCollision && !settings.isAir;
        }

        public boolean isSignalSource() {
            return owner.isSignalSource(self());
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(self(), level, pos, direction);
        }

        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getDirectSignal(self(), level, pos, direction);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(self(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(self(), level, pos, CollisionContext.empty());
        }

        public boolean canBeReplaced() {
            return settings().replaceable;
        }

        public boolean canBeReplaced(BlockPlaceContext context) {
            return owner.canBeReplaced(self(), context);
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(self());
        }

        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.use(self(), level, hit.getBlockPos(), player, hand, hit);
        }

        // The mod's ExplosiveBlockStateMixin cannot be applied here, so its TAIL hook is called directly.
        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(self(), level, pos, oldState, movedByPiston);
            MIExplosiveRetune.tryPrimeFromBlockStateCallback(level, pos, self());
        }

        public void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            owner.neighborChanged(self(), level, pos, neighborBlock, neighborPos, movedByPiston);
            // As in onPlace, the retune hook runs after the block's own neighbour callback,
            // standing in for the mixin.
            MIExplosiveRetune.tryPrimeFromBlockStateCallback(level, pos, self());
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.onRemove(self(), level, pos, newState, movedByPiston);
        }

        public List<ItemStack> getDrops(LootParams.Builder params) {
            return owner.getDrops(self(), params);
        }

        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
            return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, self(), type) : null;
        }

        @Override
        public String toString() {
            return owner + (values.isEmpty() ? "" : values.toString());
        }
    }
}
