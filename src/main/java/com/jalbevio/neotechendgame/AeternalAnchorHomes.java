/*
 * Registers the /anchor command tree and implements saving, teleporting to, deleting and listing
 * named homes, at most five per player. Homes live in the player's persistent NBT, under
 * PlayerPersisted then NeoTechEndgameHomes, as one compound per name holding dimension, position
 * and rotation. Every command first requires the anchor amulet in a curio slot; set and teleport
 * then spend energy from it, while creative players pay nothing. Names pass through normalizeName
 * before any lookup, and copyHomes copies the compound onto a cloned player.
 */
package com.jalbevio.neotechendgame;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

final class AeternalAnchorHomes {
    private static final String HOMES_TAG = "NeoTechEndgameHomes";
    /**
     * The limit applies only to new names; an existing home can always be overwritten.
     */
    private static final int MAX_HOMES = 5;
    /**
     * Checked after lowercasing: 1 to 32 characters of lowercase letters, digits, underscore or
     * hyphen, so "Base_1" becomes "base_1".
     */
    private static final Pattern VALID_HOME_NAME = Pattern.compile("[a-z0-9_-]{1,32}");

    private AeternalAnchorHomes() {
    }

    static void register(RegisterCommandsEvent event) {
        // Aliases share handlers: set and sethome, home and go, delete, del and delhome, list and
        // homes; a bare /anchor lists. Brigadier's word argument also accepts characters such as
        // '.' and '+', which normalizeName then rejects.
        event.getDispatcher().register(
                Commands.literal("anchor")
                        .executes(context -> listHomes(context.getSource()))
                        .then(Commands.literal("set")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> setHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("sethome")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> setHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("home")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(AeternalAnchorHomes::suggestHomes)
                                        .executes(context -> teleportHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("go")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(AeternalAnchorHomes::suggestHomes)
                                        .executes(context -> teleportHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(AeternalAnchorHomes::suggestHomes)
                                        .executes(context -> deleteHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("del")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(AeternalAnchorHomes::suggestHomes)
                                        .executes(context -> deleteHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("delhome")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(AeternalAnchorHomes::suggestHomes)
                                        .executes(context -> deleteHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("list")
                                .executes(context -> listHomes(context.getSource())))
                        .then(Commands.literal("homes")
                                .executes(context -> listHomes(context.getSource())))
        );
    }

    /**
     * Reads the original's data without creating tags, and copies the homes compound so the clone
     * does not share the tag object; nothing is written if the original has no homes.
     */
    static void copyHomes(Player original, Player clone) {
        CompoundTag originalPersisted = original.getPersistentData().getCompound("PlayerPersisted");
        if (originalPersisted.contains(HOMES_TAG, Tag.TAG_COMPOUND)) {
            persistedData(clone).put(HOMES_TAG, originalPersisted.getCompound(HOMES_TAG).copy());
        }
    }

    /**
     * Checks run in order (amulet, name, limit, energy), so energy is taken only when the home
     * will be written. With five homes, setting an existing name overwrites it, while a new name
     * fails with too_many.
     */
    private static int setHome(CommandSourceStack source, String rawName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<ItemStack> amulet = anchorAmulet(player);
        if (amulet.isEmpty()) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.required"));
            return 0;
        }

        String name = normalizeName(rawName);
        if (name.isEmpty()) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.invalid_name"));
            return 0;
        }

        CompoundTag homes = homes(player);
        if (!homes.contains(name, Tag.TAG_COMPOUND) && homes.size() >= MAX_HOMES) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.too_many", homes.size(), MAX_HOMES));
            return 0;
        }

        if (!useEnergy(source, player, amulet.get(), AeternalAnchorAmuletItem.SET_HOME_COST)) {
            return 0;
        }

        CompoundTag home = new CompoundTag();
        // The dimension is saved as its resource-location string and parsed back by teleportHome.
        home.putString("Dimension", player.level().dimension().location().toString());
        home.putDouble("X", player.getX());
        home.putDouble("Y", player.getY());
        home.putDouble("Z", player.getZ());
        home.putFloat("Yaw", player.getYRot());
        home.putFloat("Pitch", player.getXRot());
        // homes() attached this compound to the player's persistent data, so this put is what
        // saves it.
        homes.put(name, home);
        source.sendSuccess(() -> Component.translatable("message.neotechendgame.aeternal_anchor_amulet.set", name), false);
        return 1;
    }

    /**
     * The dimension is checked before energy is spent, so a bad or missing home never costs
     * anything. The missing message echoes the raw input, not the normalized name.
     */
    private static int teleportHome(CommandSourceStack source, String rawName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<ItemStack> amulet = anchorAmulet(player);
        if (amulet.isEmpty()) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.required"));
            return 0;
        }

        String name = normalizeName(rawName);
        CompoundTag homes = homes(player);
        if (name.isEmpty() || !homes.contains(name, Tag.TAG_COMPOUND)) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.missing", rawName));
            return 0;
        }

        CompoundTag home = homes.getCompound(name);
        // An unparseable dimension string and a dimension the server does not have both give the
        // bad_dimension message.
        ResourceLocation dimensionId = ResourceLocation.tryParse(home.getString("Dimension"));
        if (dimensionId == null) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.bad_dimension", name));
            return 0;
        }

        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
        ServerLevel targetLevel = player.getServer().getLevel(dimension);
        if (targetLevel == null) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.bad_dimension", name));
            return 0;
        }

        if (!useEnergy(source, player, amulet.get(), AeternalAnchorAmuletItem.TELEPORT_HOME_COST)) {
            return 0;
        }

        // An empty relative-movement set makes the coordinates and rotation absolute.
        player.teleportTo(
                targetLevel,
                home.getDouble("X"),
                home.getDouble("Y"),
                home.getDouble("Z"),
                Set.<RelativeMovement>of(),
                home.getFloat("Yaw"),
                home.getFloat("Pitch")
        );
        // Velocity is zeroed so any momentum from before the teleport is not kept.
        player.setDeltaMovement(Vec3.ZERO);
        source.sendSuccess(() -> Component.translatable("message.neotechendgame.aeternal_anchor_amulet.teleported", name), false);
        return 1;
    }

    /**
     * Deleting needs the amulet but costs no energy.
     */
    private static int deleteHome(CommandSourceStack source, String rawName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (anchorAmulet(player).isEmpty()) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.required"));
            return 0;
        }

        String name = normalizeName(rawName);
        CompoundTag homes = homes(player);
        if (name.isEmpty() || !homes.contains(name, Tag.TAG_COMPOUND)) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.missing", rawName));
            return 0;
        }

        homes.remove(name);
        source.sendSuccess(() -> Component.translatable("message.neotechendgame.aeternal_anchor_amulet.deleted", name), false);
        return 1;
    }

    /**
     * The command result is the number of homes, but 1 when there are none; names are listed in
     * sorted order.
     */
    private static int listHomes(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (anchorAmulet(player).isEmpty()) {
            source.sendFailure(Component.translatable("message.neotechendgame.aeternal_anchor_amulet.required"));
            return 0;
        }

        CompoundTag homes = homes(player);
        if (homes.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("message.neotechendgame.aeternal_anchor_amulet.none"), false);
            return 1;
        }

        String names = homes.getAllKeys().stream().sorted().collect(Collectors.joining(", "));
        source.sendSuccess(() -> Component.translatable("message.neotechendgame.aeternal_anchor_amulet.list", names), false);
        return homes.size();
    }

    /**
     * A source that is not a player gets no suggestions instead of an error.
     */
    private static CompletableFuture<Suggestions> suggestHomes(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        try {
            return SharedSuggestionProvider.suggest(homes(context.getSource().getPlayerOrException()).getAllKeys().stream().sorted(), builder);
        } catch (CommandSyntaxException exception) {
            return Suggestions.empty();
        }
    }

    private static Optional<ItemStack> anchorAmulet(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(handler -> handler.findFirstCurio(NeoTechEndgame.AETERNAL_ANCHOR_AMULET.get()))
                .map(SlotResult::stack);
    }

    /**
     * Creative players bypass the charge; otherwise a failed charge reports the cost and stops the
     * command.
     */
    private static boolean useEnergy(CommandSourceStack source, ServerPlayer player, ItemStack amulet, long cost) {
        if (!player.getAbilities().instabuild && !EndgameEnergy.tryUse(amulet, cost)) {
            source.sendFailure(Component.translatable("message.neotechendgame.energy.low", EndgameEnergy.format(cost)));
            return false;
        }
        return true;
    }

    // Returns the homes compound, attaching it to the persisted data so edits are saved.
    private static CompoundTag homes(Player player) {
        CompoundTag persisted = persistedData(player);
        CompoundTag homes = persisted.getCompound(HOMES_TAG);
        // getCompound returns a new, detached compound when the key is absent, so this put is
        // needed for later edits to reach the saved data.
        persisted.put(HOMES_TAG, homes);
        return homes;
    }

    /**
     * Same get-then-put pattern one level up, so the PlayerPersisted compound exists and is
     * attached.
     */
    private static CompoundTag persistedData(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        data.put("PlayerPersisted", persisted);
        return persisted;
    }

    /**
     * Returns an empty string for any name the pattern rejects, such as one 33 characters long;
     * every caller treats empty as invalid.
     */
    private static String normalizeName(String rawName) {
        String name = rawName.toLowerCase(Locale.ROOT);
        return VALID_HOME_NAME.matcher(name).matches() ? name : "";
    }
}
