/*
 * Checks the mod's shipped resources against the running game through the test player from Game:
 * item tooltips, loot-table drops, Curios slots, the FTB Quests chapter installer, and the mixin
 * config together with what its hooks do. Each test builds its own blocks or files. The installer
 * test swaps FMLPaths.CONFIGDIR and the ftbquests loaded flag, and restores both in a finally
 * block so later tests see the real values. The mixin test compares the JSON config with the class
 * files actually present in the mixin package. It then drives the block-state and cloud hooks
 * through placements, renderer calls and posted client ticks.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.jalbevio.neotechendgame.mixin.ExplosiveBlockStateMixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class ResourcesTest {
    /**
     * Walks every registered item in the mod's namespace and renders its default stack's tooltip
     * for a player. Any line whose text still contains the mod id is collected as "path: text"; an
     * untranslated key shows up this way because the mod id is embedded in it.
     */
    @Test
    void everyItemNameAndTooltipReadsAsText() {
        ServerPlayer player = Game.player();
        List<String> raw = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getNamespace().equals(NeoTechEndgame.MOD_ID)) {
                continue;
            }
            // The vanilla tooltip list starts with the item's hover name, so names are checked
            // here as well as the extra lines.
            List<Component> lines = BuiltInRegistries.ITEM.get(id).getDefaultInstance().getTooltipLines(player, TooltipFlag.NORMAL);
            lines.stream().map(Component::getString).filter(text -> text.contains(NeoTechEndgame.MOD_ID))
                    .forEach(text -> raw.add(id.getPath() + ": " + text));
        }
        // Comparing against an empty list, rather than asserting emptiness, makes a failure print
        // every offending entry.
        assertEquals(List.of(), raw);
    }

    // Broken by a player: a casing drops itself to a pickaxe only, by its loot table; a bullion block one bar a bar.
    @Test
    void brokenBlocksDropByTheirLootTablesToTheCorrectTool() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        // The positions are four blocks apart, so each block's drops stay inside its own one-block
        // box when drops() looks them up.
        BlockPos bare = new BlockPos(0, 64, 0);
        BlockPos casing = new BlockPos(4, 64, 0);
        BlockPos bullion = new BlockPos(8, 64, 0);
        // Both the bare and the casing position get a casing; the bare one is broken with an empty
        // hand.
        for (BlockPos pos : List.of(bare, casing)) {
            level.setBlock(pos, NeoTechEndgame.PHASE_ARRAY_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        // BARS is set to 3 so the loot table's yield can be checked as three bullion.
        level.setBlock(bullion, NeoTechEndgame.MATTER_BULLION_BLOCK.get().defaultBlockState().setValue(MatterBullionBlock.BARS, 3), Block.UPDATE_ALL);
        // The empty-hand break happens before the pickaxe is handed over, so it tests the tool
        // rule with no tool at all.
        assertTrue(player.gameMode.destroyBlock(bare));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertTrue(player.gameMode.destroyBlock(casing));
        assertTrue(player.gameMode.destroyBlock(bullion));

        // The air check proves the empty-hand break did remove the block, so the empty drop list
        // comes from the tool rule and not from a failed break.
        assertTrue(level.getBlockState(bare).isAir());
        assertEquals(List.of(), drops(level, bare));
        assertEquals(List.of("1 neotechendgame:phase_array_casing"), drops(level, casing));
        assertEquals(List.of("3 neotechendgame:matter_bullion"), drops(level, bullion));
    }

    /**
     * Lists live item entities inside the one-block box at pos as "count id", for example "3
     * neotechendgame:matter_bullion".
     */
    private static List<String> drops(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos), ItemEntity::isAlive).stream()
                .map(drop -> drop.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(drop.getItem().getItem())).toList();
    }

    @Test
    void aPlayerWearsTheFourCuriosTogetherInItsCurioSlotsAndNothingElse() {
        ServerPlayer player = Game.player();
        // orElseThrow fails the test at once if the player has no Curios inventory.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        // The phase lance must fit no curio slot at all.
        assertFalse(curios.putInFreeSlot(new ItemStack(NeoTechEndgame.PHASE_LANCE.get())));
        for (ItemStack curio : List.of(new ItemStack(NeoTechEndgame.NUKELACE.get()), new ItemStack(NeoTechEndgame.AETERNAL_ANCHOR_AMULET.get()),
                new ItemStack(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get()), new ItemStack(NeoTechEndgame.PRISMATIC_SWARM.get()))) {
            assertTrue(curios.putInFreeSlot(curio));
            // assertSame requires the handler to hold the very stack instance that was inserted,
            // looked up by its item.
            assertSame(curio, curios.findFirstCurio(curio.getItem()).orElseThrow().stack());
        }
        // The four slots are full.
        assertFalse(curios.putInFreeSlot(new ItemStack(NeoTechEndgame.NUKELACE.get())));
    }

    @Test
    void questChapterIsInstalledOnceAndUserEditsAreBackedUp() throws Exception {
        Game.boot();
        // The real config directory is kept so the finally block can put it back.
        Path before = FMLPaths.CONFIGDIR.get();
        Path config = Files.createTempDirectory("nte-quests");
        Path chapters = config.resolve("ftbquests/quests/chapters");
        Path chapter = chapters.resolve("neotech_endgame.snbt");
        byte[] bundled;
        // Reads the same bundled resource the installer ships, so the expected content and hash
        // follow that resource.
        try (InputStream in = ResourcesTest.class.getResourceAsStream("/neotechendgame/ftbquests/neotech_endgame.snbt")) {
            bundled = in.readAllBytes();
        }
        // The expected marker is the lowercase hex SHA-256 of the bundled bytes, since
        // HexFormat.of() formats in lowercase.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bundled));
        try {
            FMLPaths.CONFIGDIR.set(config);
            QuestChapterInstaller.install();
            assertEquals(new String(bundled, StandardCharsets.UTF_8), Files.readString(chapter));
            // The marker file holds that hash followed by the platform line separator, written
            // next to the chapter.
            assertEquals(hash + System.lineSeparator(), Files.readString(chapters.resolve(".neotechendgame-chapter.sha256")));

            // With the marker in place a user's edit is kept; without it the edit goes to a backup.
            Files.writeString(chapter, "edited");
            QuestChapterInstaller.install();
            assertEquals("edited", Files.readString(chapter));
            Files.delete(chapters.resolve(".neotechendgame-chapter.sha256"));
            QuestChapterInstaller.install();
            assertEquals(new String(bundled, StandardCharsets.UTF_8), Files.readString(chapter));
            try (Stream<Path> files = Files.list(chapters)) {
                // Backups are found by their .bak suffix alone; the rest of the file name is not
                // pinned by this test.
                List<Path> backups = files.filter(path -> path.toString().endsWith(".bak")).toList();
                assertEquals(1, backups.size());
                assertEquals("edited", Files.readString(backups.get(0)));
            }

            // A second, empty config directory, so that any file the installer wrote would be
            // noticed.
            Path untouched = Files.createTempDirectory("nte-no-quests");
            FMLPaths.CONFIGDIR.set(untouched);
            // With FTB Quests marked as not loaded, install must create nothing, not even the
            // ftbquests folder.
            ModList.get().setLoaded("ftbquests", false);
            QuestChapterInstaller.install();
            assertFalse(Files.exists(untouched.resolve("ftbquests")));
        } finally {
            // Restoring in finally keeps the flag and directory right for later tests, even when
            // an assertion above fails.
            ModList.get().setLoaded("ftbquests", true);
            FMLPaths.CONFIGDIR.set(before);
        }
    }

    /**
     * Ties the mixin JSON to the code: its package must match the mixin classes' package, and the
     * union of the "mixins" and "client" arrays must equal both a fixed list of three names and
     * the top-level class files found there.
     */
    @Test
    void mixinConfigNamesTheMixinsAndTheirHooksRun() throws Exception {
        JsonObject config;
        try (InputStream in = ResourcesTest.class.getResourceAsStream("/neotechendgame.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> listed = new TreeSet<>();
        config.getAsJsonArray("mixins").forEach(name -> listed.add(name.getAsString()));
        config.getAsJsonArray("client").forEach(name -> listed.add(name.getAsString()));
        Set<String> present = new TreeSet<>();
        // Reads the mixin package as a directory on the class path, found from the folder that
        // holds ExplosiveBlockStateMixin.
        try (Stream<Path> files = Files.list(Path.of(ExplosiveBlockStateMixin.class.getResource(".").toURI()))) {
            // Names containing "$" are nested or anonymous classes, such as Outer$Inner.class, so
            // they are left out.
            files.map(path -> path.getFileName().toString()).filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .forEach(name -> present.add(name.substring(0, name.length() - ".class".length())));
        }
        assertEquals(config.get("package").getAsString(), ExplosiveBlockStateMixin.class.getPackageName());
        assertEquals(Set.of("ExplosiveBlockStateMixin", "SystemReportMixin", "LevelRendererCloudMixin"), listed);
        // Checked both ways, so neither a listed mixin without a class nor an unlisted class
        // passes.
        assertEquals(listed, present);

        // The block-state hook primes an MI explosive on placement next to power and on a neighbour update.
        ServerLevel level = Game.player().getServer().createLevel(ResourceKey.create(Registries.DIMENSION,
                new ResourceLocation(NeoTechEndgame.MOD_ID, "mixin_hooks")));
        Block tnt = BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "industrial_tnt"));
        BlockPos placed = new BlockPos(0, 64, 0);
        // The power source goes in first, so the TNT is placed next to an already powered block.
        level.setBlock(placed.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(placed, tnt.defaultBlockState(), Block.UPDATE_ALL);
        // Air at the TNT's spot shows it was primed and removed on placement.
        assertTrue(level.getBlockState(placed).isAir());
        BlockPos updated = new BlockPos(10, 64, 0);
        // With no power nearby, this TNT stays put until its neighbour changes.
        level.setBlock(updated, tnt.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(level.getBlockState(updated).is(tnt));
        level.setBlock(updated.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(level.getBlockState(updated).isAir());

        // The cloud hook skips vanilla clouds near a mushroom cloud only.
        LevelRenderer renderer = new LevelRenderer();
        // The camera checks below only move along x, 600 and 640 blocks from this centre, so the
        // suppression edge lies between those two distances.
        NukeMushroomCloudClient.begin(50_000, 64, 50_000, 1_200, 120, 180);
        // With the camera 600 blocks east of the centre, no vanilla cloud pass is made.
        renderer.renderClouds(new PoseStack(), new Matrix4f(), 0, 50_600, 100, 50_000);
        assertEquals(0, renderer.cloudPasses());
        // At 640 blocks out the vanilla clouds render once.
        renderer.renderClouds(new PoseStack(), new Matrix4f(), 0, 50_640, 100, 50_000);
        assertEquals(1, renderer.cloudPasses());
        // Posting 1,201 client tick ends, one more than the 1_200 given to begin, runs the cloud
        // out; after that even its centre no longer suppresses vanilla clouds.
        for (int tick = 0; tick <= 1_200; tick++) {
            NeoForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        assertFalse(NukeMushroomCloudClient.shouldSuppressVanillaClouds(50_000, 50_000));
    }
}
