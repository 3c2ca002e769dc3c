/*
 * Defines the wrench item: it stores its own settings in the stack tag and acts on multiblock
 * controllers. The tag holds up to three string entries: password, pattern orientation and preview
 * kind. The orientation and kind entries are removed when set back to their defaults (UP,
 * PHASE_ARRAY), the password entry when blank, and the tag is dropped when left empty. Sneak-using
 * the item opens the config menu on the server. A plain click on a block first tries to form a
 * star incubator, and otherwise may claim an unowned, formed phase array controller with
 * accessPassword. The static readers feed the menu, the screen and the tooltip.
 */
package com.jalbevio.neotechendgame;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public final class PhaseArrayWrenchItem extends Item {
    private static final String PATTERN_TAG = "PhaseArrayPattern";
    private static final String PREVIEW_KIND_TAG = "PreviewPattern";
    private static final String PASSWORD_TAG = "PhaseArrayPassword";

    public enum PatternKind {
        PHASE_ARRAY("tooltip.neotechendgame.phase_array_wrench.preview.phase_array"),
        STAR_INCUBATOR("tooltip.neotechendgame.phase_array_wrench.preview.star_incubator");

        private final String translationKey;

        PatternKind(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Any name other than "star_incubator" (any case) maps to PHASE_ARRAY, including a missing
         * entry, which getString reads as an empty string.
         */
        public static PatternKind byName(String name) {
            return "star_incubator".equalsIgnoreCase(name) ? STAR_INCUBATOR : PHASE_ARRAY;
        }
    }

    public PhaseArrayWrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        // All block interaction is decided on the server; the client just passes.
        if (level.isClientSide) {
            return InteractionResult.PASS;
        }

        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }

        // Sneak-clicking opens the config menu before any controller logic, so sneaking never
        // forms or claims anything.
        if (context.isSecondaryUseActive()) {
            openConfigMenu(level, player, context.getHand(), stack);
            return InteractionResult.CONSUME;
        }

        // If an incubator controller is found, the phase array path is skipped even when forming
        // fails, and the result is PASS.
        BlockPos incubatorPos = StarIncubatorControllerBlock.findController(level, context.getClickedPos());
        if (incubatorPos != null && level instanceof ServerLevel serverLevel
            && level.getBlockEntity(incubatorPos) instanceof StarIncubatorControllerBlockEntity incubator) {
            return incubator.tryForm(serverLevel, player) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        BlockPos controllerPos = PhaseArrayControllerBlock.findController(level, context.getClickedPos());
        if (controllerPos == null) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.getBlockEntity(controllerPos);

        if (!(blockEntity instanceof PhaseArrayControllerBlockEntity controller) || !controller.isFormed()) {
            return InteractionResult.PASS;
        }

        // Claiming applies only to a formed, unowned controller; a missing password or a failed
        // claim shows the needs-password message, and either way the click is consumed.
        String password = accessPassword(stack);
        if (!controller.hasOwner()) {
            if (password != null && controller.claim(player, password)) {
                player.displayClientMessage(Component.translatable("message.neotechendgame.phase_array.claimed"), true);
            } else {
                player.displayClientMessage(Component.translatable("message.neotechendgame.phase_array.claim_needs_password"), true);
            }
            return InteractionResult.CONSUME;
        }

        // An owned controller is left alone, so the click falls through to normal block use.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a sneaking use opens the menu; sidedSuccess reports success on the client and
        // consume on the server.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide) {
            openConfigMenu(level, player, hand, stack);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    static PhaseArrayStructure.Orientation patternOrientation(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A stack with no tag reads as the defaults: UP here, PHASE_ARRAY for the kind and an
        // empty password below.
        return tag == null ? PhaseArrayStructure.Orientation.UP : PhaseArrayStructure.Orientation.byName(tag.getString(PATTERN_TAG));
    }

    static PatternKind patternKind(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null ? PatternKind.PHASE_ARRAY : PatternKind.byName(tag.getString(PREVIEW_KIND_TAG));
    }

    static String configuredPassword(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null ? "" : sanitizePassword(tag.getString(PASSWORD_TAG));
    }

    /**
     * Resolves the password used for claiming: the configured password if it is not blank,
     * otherwise the stack's custom name, trimmed and capped at 64 characters. For example, an
     * unconfigured wrench renamed "  vault  " yields "vault". It returns null for a non-wrench or
     * when neither source gives text.
     */
    @Nullable
    static String accessPassword(ItemStack stack) {
        if (!(stack.getItem() instanceof PhaseArrayWrenchItem)) {
            return null;
        }

        String configuredPassword = configuredPassword(stack);
        if (!configuredPassword.isBlank()) {
            return configuredPassword;
        }

        if (!stack.hasCustomHoverName()) {
            return null;
        }

        String password = stack.getHoverName().getString().trim();
        if (password.isEmpty()) {
            return null;
        }

        return password.length() > 64 ? password.substring(0, 64) : password;
    }

    static void applyConfig(ItemStack stack, String password, PhaseArrayStructure.Orientation orientation, PatternKind patternKind) {
        setPassword(stack, password);
        setPatternOrientation(stack, orientation);
        setPatternKind(stack, patternKind);
    }

    /**
     * UP is stored as the absence of the entry, so a wrench set back to default ends up with the
     * same tag as one never configured.
     */
    static void setPatternOrientation(ItemStack stack, PhaseArrayStructure.Orientation orientation) {
        if (orientation == PhaseArrayStructure.Orientation.UP) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(PATTERN_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }

        // Other orientations are stored as the lowercase enum name, for example "down".
        stack.getOrCreateTag().putString(PATTERN_TAG, orientation.name().toLowerCase(Locale.ROOT));
    }

    private static void setPassword(ItemStack stack, String password) {
        String sanitized = sanitizePassword(password);
        // getOrCreateTag runs even for a blank password, so the cleanup below also drops the tag
        // it may have just created.
        CompoundTag tag = stack.getOrCreateTag();
        if (sanitized.isBlank()) {
            tag.remove(PASSWORD_TAG);
            if (tag.isEmpty()) {
                stack.setTag(null);
            }
            return;
        }

        tag.putString(PASSWORD_TAG, sanitized);
    }

    private static void setPatternKind(ItemStack stack, PatternKind patternKind) {
        if (patternKind == PatternKind.PHASE_ARRAY) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(PREVIEW_KIND_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }

        stack.getOrCreateTag().putString(PREVIEW_KIND_TAG, patternKind.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Null becomes empty; otherwise whitespace is trimmed and the result is cut to 64 characters.
     */
    private static String sanitizePassword(String password) {
        String sanitized = password == null ? "" : password.trim();
        return sanitized.length() > 64 ? sanitized.substring(0, 64) : sanitized;
    }

    private static void openConfigMenu(Level level, Player player, InteractionHand hand, ItemStack stack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // The server builds the menu with the real stack, while the buffer writer sends only the
        // hand, which the client menu constructor reads back.
        serverPlayer.openMenu(
            new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new PhaseArrayWrenchConfigMenu(containerId, inventory, hand, stack),
                Component.translatable("menu.neotechendgame.phase_array_wrench_config")
            ),
            buffer -> buffer.writeEnum(hand)
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_array_wrench").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_array_wrench.preview", Component.translatable(patternKind(stack).translationKey())).withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_array_wrench.pattern", Component.translatable(patternOrientation(stack).translationKey())).withStyle(ChatFormatting.AQUA));
        // The tooltip shows only whether a password is set, never its text.
        tooltipComponents.add(Component.translatable(configuredPassword(stack).isBlank() ? "tooltip.neotechendgame.phase_array_wrench.password.unset" : "tooltip.neotechendgame.phase_array_wrench.password.set").withStyle(ChatFormatting.DARK_AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_array_wrench.controls").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.phase_array_wrench.claim").withStyle(ChatFormatting.DARK_AQUA));
    }
}
