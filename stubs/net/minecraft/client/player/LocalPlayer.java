// Stand-in for Minecraft's LocalPlayer: the client's own player with its connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    // Game mode follows the server-side twin when there is one.
    @Override
    public boolean isSpectator() {
        Player twin = Minecraft.getInstance().serverSidePlayer();
        return twin != null && twin != this && twin.isSpectator();
    }

    @Override
    public boolean isCreative() {
        Player twin = Minecraft.getInstance().serverSidePlayer();
        return twin != null && twin != this ? twin.isCreative() : getAbilities().instabuild;
    }

    // As the close packet would, the server-side twin closes its menu too; then the screen goes.
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        Player twin = minecraft.serverSidePlayer();
        if (twin != null && twin != this) {
            twin.closeContainer();
        }
        super.closeContainer();
        minecraft.setScreen(null);
    }

    // What the game's movement and inventory packets keep in step with the server-side twin each tick:
    // position, facing, the selected slot and every stack (a stack that still matches is kept).
    public void sync(Player twin) {
        setPos(twin.position());
        setYRot(twin.getYRot());
        setXRot(twin.getXRot());
        Inventory mine = getInventory();
        Inventory theirs = twin.getInventory();
        for (int slot = 0; slot < mine.getContainerSize(); slot++) {
            if (!ItemStack.matches(mine.getItem(slot), theirs.getItem(slot))) {
                mine.setItem(slot, theirs.getItem(slot).copy());
            }
        }
        mine.selected = theirs.selected;
    }
}
