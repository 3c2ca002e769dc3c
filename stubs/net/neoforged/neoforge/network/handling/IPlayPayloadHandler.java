// Stand-in for NeoForge's IPlayPayloadHandler: handles one received payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPlayPayloadHandler<T> {
    void handle(T payload, PlayPayloadContext context);
}
