// Stand-in for Minecraft's TicketType: a named kind of chunk ticket, keyed by values of T.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    // The comparator orders tickets in the game's queue; the stand-in keeps tickets in a plain list.
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
