// Stand-in for Minecraft's MultiPlayerGameMode: a menu button click handled as the server would on receiving it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Only the open menu with that id takes the click, and only while it is still valid.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = minecraft.serverSidePlayer();
        if (player == null || player.isSpectator()) {
            return;
        }
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
