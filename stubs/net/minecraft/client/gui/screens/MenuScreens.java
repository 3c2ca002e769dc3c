// Stand-in for Minecraft's MenuScreens: the screen factory per menu type, and opening a screen for a client menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?>> FACTORIES = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu> void register(MenuType<? extends M> type, ScreenConstructor<M> factory) {
        FACTORIES.put(type, factory);
    }

    // What the open-screen packet does on the client: the local player takes the menu and the
    // screen registered for its type is shown. Returns null (nothing shown) when there is none.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerScreen<?> open(AbstractContainerMenu menu, Component title) {
        ScreenConstructor factory = FACTORIES.get(menu.getType());
        Minecraft minecraft = Minecraft.getInstance();
        if (factory == null || minecraft.player == null) {
            return null;
        }
        AbstractContainerScreen<?> screen = factory.create(menu, minecraft.player.getInventory(), title);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(screen);
        return screen;
    }

    // One type parameter only: the mod registers implicitly typed lambdas, which javac cannot
    // infer against a separate screen type parameter.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu> {
        AbstractContainerScreen<T> create(T menu, Inventory inventory, Component title);
    }
}
