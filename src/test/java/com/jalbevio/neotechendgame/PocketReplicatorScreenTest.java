/*
 * Uses the pocket replicator's screen as a player would. The replicate button asks the server to
 * copy the imprinted item, and the server charges matter and energy for it. After one tick, the
 * rendered frame shows the synced matter figure.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class PocketReplicatorScreenTest {
    @Test
    void theReplicateButtonCopiesTheImprintOnTheServerAndTheScreenShowsTheSyncedMatter() {
        ServerPlayer p = Game.player();
        ItemStack replicator = new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get());
        // The replicator starts with 1,000,000 energy and 100,000 matter.
        EndgameEnergy.setStored(replicator, 1_000_000);
        PocketReplicatorItem.setMatter(replicator, 100_000);
        p.setItemInHand(InteractionHand.MAIN_HAND, replicator);
        p.gameMode.useItem(p, p.level(), replicator, InteractionHand.MAIN_HAND);
        PocketReplicatorScreen screen = (PocketReplicatorScreen) Minecraft.getInstance().screen;
        // The replicate button is the screen's first child.
        Button replicate = (Button) screen.children().get(0);
        replicate.onPress();
        TranslatableContents message = (TranslatableContents) p.messages.get(p.messages.size() - 1).message().getContents();
        // Without a ReplicatedItem tag there is nothing to copy, so the server answers no_target.
        assertEquals("message.neotechendgame.pocket_replicator.no_target", message.getKey());

        // One nether star costs 100 matter and 250,000 energy: 100,000 becomes 99,900 and
        // 1,000,000 becomes 750,000. The star lands in slot 1, next to the replicator.
        replicator.getOrCreateTag().putString("ReplicatedItem", "minecraft:nether_star");
        replicate.onPress();
        assertTrue(p.getInventory().items.get(1).is(Items.NETHER_STAR));
        assertEquals(99_900, PocketReplicatorItem.getMatter(replicator));
        assertEquals(750_000L, EndgameEnergy.getStored(replicator));
        Object[] replicated = ((TranslatableContents) p.messages.get(p.messages.size() - 1).message().getContents()).getArgs();
        assertEquals(new ItemStack(Items.NETHER_STAR).getHoverName().getString(), ((Component) replicated[0]).getString());

        Game.tick(p, 1);
        GuiGraphics graphics = Minecraft.getInstance().gameRenderer.lastFrame().gui();
        // Both figures are grouped with String.format's %,d, giving the line for 99,900 of 256,000
        // mB.
        String matter = "UU Matter: " + String.format("%,d", 99_900) + " / " + String.format("%,d", 256_000) + " mB";
        assertTrue(graphics.texts().stream().anyMatch(text -> text.text().equals(matter)), graphics.texts().toString());
    }
}
