// Stand-in for NeoForge's PacketDistributor: a loopback that encodes the payload, decodes it through the registered reader and runs the other side's handler.
package net.neoforged.neoforge.network;

import java.util.Optional;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlerEvent;
import net.neoforged.neoforge.network.handling.IPlayPayloadHandler;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false);

    // The server-side player whose client runs in this process: it sends what goes to SERVER and
    // receives what goes to it. Set by the start; while unset, every player counts as local.
    public static Supplier<ServerPlayer> localClient = () -> null;

    private final boolean toServer;

    private PacketDistributor(boolean toServer) {
        this.toServer = toServer;
    }

    public PacketTarget with(T target) {
        return new PacketTarget(toServer, target);
    }

    public PacketTarget noArg() {
        return new PacketTarget(toServer, null);
    }

    public static final class PacketTarget {
        private final boolean toServer;
        private final Object target;

        private PacketTarget(boolean toServer, Object target) {
            this.toServer = toServer;
            this.target = target;
        }

        public void send(CustomPacketPayload... payloads) {
            // As in the game, a payload for a player goes out on that player's connection.
            if (!toServer && target instanceof ServerPlayer player) {
                for (CustomPacketPayload payload : payloads) {
                    player.connection.send(new ClientboundCustomPayloadPacket(payload));
                }
            }
            ServerPlayer local = localClient.get();
            // A player whose client is not in this process gets nothing here.
            if (!toServer && local != null && target != local) {
                return;
            }
            for (CustomPacketPayload payload : payloads) {
                deliver(RegisterPayloadHandlerEvent.channel(payload.id()), payload);
            }
        }

        private <P> void deliver(RegisterPayloadHandlerEvent.Channel<P> channel, CustomPacketPayload payload) {
            if (channel == null) {
                throw new IllegalStateException("No payload registered under " + payload.id());
            }
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            payload.write(buffer);
            P received = channel.reader().apply(buffer);
            IPlayPayloadHandler<P> handler = channel.handler(toServer);
            if (handler == null) {
                return;
            }
            Optional<Player> sender = toServer ? Optional.ofNullable(localClient.get()) : Optional.empty();
            handler.handle(received, new PlayPayloadContext(Runnable::run, sender));
        }
    }
}
