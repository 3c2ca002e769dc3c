/*
 * A slot-less container menu that lets a player switch which target groups a held item affects
 * and, for some items, switch a visual effect. The server builds the menu with StackData, which
 * reads live values from the held stack. The client builds it from the buffer that open writes, in
 * this order: the hand, then the target mask, then the visual state. Two data slots keep the
 * client's copy in step. Button presses reach clickMenuButton on the server as ids. Each press
 * acts only while the same stack instance is still in that hand.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemTargetingMenu extends AbstractContainerMenu {
	/**
	 * These ids must match the ones the screen sends, because clickMenuButton dispatches on them.
	 */
	public static final int BUTTON_TARGET_ENEMIES = 0;
	public static final int BUTTON_TARGET_PLAYERS = 1;
	public static final int BUTTON_TARGET_FRIENDLY = 2;
	public static final int BUTTON_VISUALS = 3;

	/**
	 * Index 0 holds the target mask and index 1 holds the visual state (-1, 0 or 1).
	 */
	private static final int DATA_COUNT = 2;

	private final InteractionHand hand;
	private final ItemStack targetStack;
	private final ContainerData data;

	/**
	 * This client-side constructor reads the fields in the same order open writes them. Reordering
	 * either side would misread the mask as the visual state.
	 */
	public ItemTargetingMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
		this(containerId, inventory, buffer.readEnum(InteractionHand.class), readInitialData(buffer));
	}

	private ItemTargetingMenu(int containerId, Inventory inventory, InteractionHand hand, ContainerData data) {
		// The client resolves the stack from its own player's hand, since the buffer carries only
		// the hand.
		this(containerId, inventory, hand, inventory.player.getItemInHand(hand), data);
	}

	public ItemTargetingMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack targetStack) {
		// The server-side data is computed from the stack on every read, so each sync sends the
		// stack's current values.
		this(containerId, inventory, hand, targetStack, new StackData(targetStack));
	}

	private ItemTargetingMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack targetStack, ContainerData data) {
		super(NeoTechEndgame.ITEM_TARGETING_MENU.get(), containerId);
		this.hand = hand;
		this.targetStack = targetStack;
		this.data = data;
		// Registering the data lets the server's values be copied into the client's
		// SimpleContainerData.
		addDataSlots(data);
	}

	public static void open(Level level, Player player, InteractionHand hand, ItemStack stack, Component title) {
		// On the client this returns without opening anything.
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return;
		}

		// The lambda builds the server menu, and the buffer writer supplies the client's initial
		// values.
		serverPlayer.openMenu(
				new SimpleMenuProvider((containerId, inventory, unused) -> new ItemTargetingMenu(containerId, inventory, hand, stack), title),
				buffer -> {
					buffer.writeEnum(hand);
					buffer.writeInt(targetMask(stack));
					buffer.writeInt(visualData(stack));
				}
		);
	}

	@Override
	public boolean stillValid(Player player) {
		// The identity check (==) ends the menu once the hand holds a different stack instance,
		// even one equal in content.
		return player.getItemInHand(hand) == targetStack && supportsTargeting(targetStack);
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		ItemStack currentStack = player.getItemInHand(hand);
		// The same check rejects clicks that arrive after the held stack was swapped.
		if (currentStack != targetStack || !supportsTargeting(currentStack)) {
			return false;
		}

		if (id == BUTTON_TARGET_ENEMIES) {
			toggleTargetGroup(currentStack, TargetingGroups.ENEMY_MOBS);
			// The stack was changed in place, so the inventory is marked changed.
			player.getInventory().setChanged();
			return true;
		}

		if (id == BUTTON_TARGET_PLAYERS) {
			toggleTargetGroup(currentStack, TargetingGroups.PLAYERS);
			player.getInventory().setChanged();
			return true;
		}

		if (id == BUTTON_TARGET_FRIENDLY) {
			toggleTargetGroup(currentStack, TargetingGroups.FRIENDLY_MOBS);
			player.getInventory().setChanged();
			return true;
		}

		// The visual id is honoured only for stacks with a forcefield toggle; for any other stack
		// it falls through to false.
		if (id == BUTTON_VISUALS && hasVisualToggle(currentStack)) {
			ParadoxQuantumArmorItem.toggleForcefieldVisuals(currentStack);
			player.getInventory().setChanged();
			return true;
		}

		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// With no slots, shift-clicking moves nothing.
		return ItemStack.EMPTY;
	}

	public boolean targetsEnemyMobs() {
		return targets(TargetingGroups.ENEMY_MOBS);
	}

	public boolean targetsPlayers() {
		return targets(TargetingGroups.PLAYERS);
	}

	public boolean targetsFriendlyMobs() {
		return targets(TargetingGroups.FRIENDLY_MOBS);
	}

	public boolean hasVisualToggle() {
		// -1 means no toggle, so 0 and 1 both count as present.
		return data.get(1) >= 0;
	}

	public boolean visualsEnabled() {
		// Only 1 counts as enabled.
		return data.get(1) > 0;
	}

	private boolean targets(int targetGroup) {
		return TargetingGroups.targets(data.get(0), targetGroup);
	}

	private static boolean supportsTargeting(ItemStack stack) {
		return PrismaticSwarmItem.canConfigureTargets(stack) || ParadoxQuantumArmorItem.canConfigureForcefieldTargets(stack);
	}

	private static int targetMask(ItemStack stack) {
		// The swarm check comes first here and in toggleTargetGroup, so the mask that is shown and
		// the mask that is toggled come from the same item kind.
		if (PrismaticSwarmItem.canConfigureTargets(stack)) {
			return PrismaticSwarmItem.targetMask(stack);
		}
		if (ParadoxQuantumArmorItem.canConfigureForcefieldTargets(stack)) {
			return ParadoxQuantumArmorItem.forcefieldTargetMask(stack);
		}
		// Unsupported stacks report a mask of 0.
		return 0;
	}

	private static void toggleTargetGroup(ItemStack stack, int targetGroup) {
		if (PrismaticSwarmItem.canConfigureTargets(stack)) {
			PrismaticSwarmItem.toggleTargetGroup(stack, targetGroup);
		} else if (ParadoxQuantumArmorItem.canConfigureForcefieldTargets(stack)) {
			ParadoxQuantumArmorItem.toggleForcefieldTargetGroup(stack, targetGroup);
		}
	}

	private static boolean hasVisualToggle(ItemStack stack) {
		return ParadoxQuantumArmorItem.canConfigureForcefieldTargets(stack);
	}

	// -1 means the stack has no visual toggle; otherwise 1 for enabled, 0 for disabled
	private static int visualData(ItemStack stack) {
		return hasVisualToggle(stack) ? (ParadoxQuantumArmorItem.isForcefieldVisualEnabled(stack) ? 1 : 0) : -1;
	}

	private static ContainerData readInitialData(FriendlyByteBuf buffer) {
		// The two reads follow the order in which open writes the ints.
		SimpleContainerData data = new SimpleContainerData(DATA_COUNT);
		data.set(0, buffer.readInt());
		data.set(1, buffer.readInt());
		return data;
	}

	/**
	 * Nothing is stored here; each get recomputes its value from the stack.
	 */
	private static final class StackData implements ContainerData {
		private final ItemStack stack;

		private StackData(ItemStack stack) {
			this.stack = stack;
		}

		@Override
		public int get(int index) {
			return switch (index) {
				case 0 -> targetMask(stack);
				case 1 -> visualData(stack);
				// Any index other than 0 or 1 reads as 0.
				default -> 0;
			};
		}

		@Override
		public void set(int index, int value) {
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	}
}
