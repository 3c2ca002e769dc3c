// Stand-in for NeoForge's RegisterPayloadHandlerEvent: a mod-bus event recording each payload's reader and handlers.
package net.neoforged.neoforge.network.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPlayPayloadHandler;

public class RegisterPayloadHandlerEvent extends Event {
    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new HashMap<>();

    public Registrar registrar(String namespace) {
        return new Registrar();
    }

    // The channel PacketDistributor delivers a payload id through, or null when none was registered.
    @Nullable
    public static Channel<?> channel(ResourceLocation id) {
        return CHANNELS.get(id);
    }

    public static Set<ResourceLocation> channelIds() {
        return CHANNELS.keySet();
    }

    public static final class Registrar {
        private Registrar() {
        }

        public <T> Registrar play(ResourceLocation id, Function<FriendlyByteBuf, T> reader, Consumer<Handlers<T>> handlers) {
            Handlers<T> built = new Handlers<>();
            handlers.accept(built);
            CHANNELS.put(id, new Channel<>(reader, built));
            return this;
        }
    }

    public static final class Handlers<T> {
        @Nullable
        private IPlayPayloadHandler<T> server;
        @Nullable
        private IPlayPayloadHandler<T> client;

        private Handlers() {
        }

        public Handlers<T> server(IPlayPayloadHandler<T> handler) {
            this.server = handler;
            return this;
        }

        public Handlers<T> client(IPlayPayloadHandler<T> handler) {
            this.client = handler;
            return this;
        }
    }

    // A registered payload: how to read it back and who handles it on each side (null: not handled there).
    public record Channel<T>(Function<FriendlyByteBuf, T> reader, Handlers<T> handlers) {
        @Nullable
        public IPlayPayloadHandler<T> handler(boolean serverSide) {
            return serverSide ? handlers.server : handlers.client;
        }
    }
}
