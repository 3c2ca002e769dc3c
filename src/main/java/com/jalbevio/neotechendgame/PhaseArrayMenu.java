/*
 * Server and client menu for the array controller, with no item slots. It carries integer values
 * synced from the controller and turns menu button clicks into controller changes. On the client,
 * the controller position is read from the opening buffer and the values fill an empty local data
 * container as the server syncs them. On the server, the controller supplies the data and its
 * dimension is kept so the menu can find the controller block entity in that dimension. The
 * accessor methods decode fixed indices 0 to 6 of that data.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PhaseArrayMenu extends AbstractContainerMenu {
    /**
     * These ids are the numbers sent on a menu button click and checked in clickMenuButton.
     */
    public static final int BUTTON_MODE = 0;
    public static final int BUTTON_POWER = 1;
    public static final int BUTTON_TARGET_ENEMIES = 2;
    public static final int BUTTON_TARGET_FRIENDLY = 3;
    public static final int BUTTON_TARGET_PLAYERS = 4;

    private final ResourceKey<Level> controllerDimension;
    private final BlockPos controllerPos;
    private final Inventory inventory;
    private final ContainerData data;

    public PhaseArrayMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        // The client constructor relies on the opening buffer starting with the controller
        // position. The local data starts empty and is filled by slot sync.
        this(containerId, inventory, buffer.readBlockPos(), new SimpleContainerData(PhaseArrayControllerBlockEntity.MENU_DATA_COUNT));
    }

    public PhaseArrayMenu(int containerId, Inventory inventory, BlockPos controllerPos, ContainerData data) {
        // This constructor takes the controller's dimension from the player's current level, so it
        // assumes the menu opens in the controller's own dimension.
        this(containerId, inventory, inventory.player.level().dimension(), controllerPos, data);
    }

    public PhaseArrayMenu(int containerId, Inventory inventory, ResourceKey<Level> controllerDimension, BlockPos controllerPos, ContainerData data) {
        super(NeoTechEndgame.PHASE_ARRAY_MENU.get(), containerId);
        this.controllerDimension = controllerDimension;
        this.inventory = inventory;
        this.controllerPos = controllerPos;
        this.data = data;
        // NeoForge from 20.4.155 syncs these values to the client as whole ints.
        addDataSlots(data);
    }

    @Override
    public boolean stillValid(Player player) {
        Level level = levelFor(player);
        // The menu closes as soon as that level can't be found or no controller block entity
        // remains at the stored position.
        return level != null && level.getBlockEntity(controllerPos) instanceof PhaseArrayControllerBlockEntity;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // If the controller's level can't be resolved, the click changes nothing and reports
        // false.
        Level level = levelFor(player);
        if (level == null) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(controllerPos);
        if (blockEntity instanceof PhaseArrayControllerBlockEntity controller) {
            if (id == BUTTON_MODE) {
                controller.cycleMode();
                return true;
            }
            if (id == BUTTON_POWER) {
                controller.toggleEnabled();
                return true;
            }
            // Target groups are bit flags: 1 = enemy mobs, 2 = friendly mobs, 4 = players.
            if (id == BUTTON_TARGET_ENEMIES) {
                controller.toggleTargetGroup(PhaseArrayControllerBlockEntity.TARGET_ENEMY_MOBS);
                return true;
            }
            if (id == BUTTON_TARGET_FRIENDLY) {
                controller.toggleTargetGroup(PhaseArrayControllerBlockEntity.TARGET_FRIENDLY_MOBS);
                return true;
            }
            if (id == BUTTON_TARGET_PLAYERS) {
                controller.toggleTargetGroup(PhaseArrayControllerBlockEntity.TARGET_PLAYERS);
                return true;
            }
        }

        // Unknown ids, and a position with no controller on it, both end here as unhandled.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots to move between, shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    public int energy() {
        return data.get(0);
    }

    public int capacity() {
        // The result is never below 1, so a zero or not-yet-synced capacity can't lead to a
        // division by zero in a ratio such as energy over capacity.
        return Math.max(1, data.get(1));
    }

    public PhaseArrayControllerBlockEntity.FireMode mode() {
        return PhaseArrayControllerBlockEntity.FireMode.byIndex(data.get(2));
    }

    public boolean enabled() {
        return data.get(3) != 0;
    }

    public boolean formed() {
        return data.get(4) != 0;
    }

    public int shotCost() {
        return data.get(5);
    }

    public boolean targetsEnemyMobs() {
        return targets(PhaseArrayControllerBlockEntity.TARGET_ENEMY_MOBS);
    }

    public boolean targetsFriendlyMobs() {
        return targets(PhaseArrayControllerBlockEntity.TARGET_FRIENDLY_MOBS);
    }

    public boolean targetsPlayers() {
        return targets(PhaseArrayControllerBlockEntity.TARGET_PLAYERS);
    }

    private boolean targets(int targetGroup) {
        // For example, a value of 5 (1 plus 4) reports enemy mobs and players as targeted but not
        // friendly mobs.
        return (data.get(6) & targetGroup) != 0;
    }

    private Level levelFor(Player player) {
        // When the player stands in the controller's dimension, their own level is used on either
        // side.
        if (player.level().dimension().equals(controllerDimension)) {
            return player.level();
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // On the server, a player in another dimension still reaches the controller through
            // the server's level for that dimension.
            return serverPlayer.server.getLevel(controllerDimension);
        }

        // A client player in another dimension has no way to reach the controller's level, so null
        // here makes stillValid fail.
        return null;
    }
}
