// Stand-in for Minecraft's KeyMapping: a named binding to one key code.
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }
}
