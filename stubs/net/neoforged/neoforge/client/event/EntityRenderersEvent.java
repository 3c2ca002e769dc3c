// Stand-in for NeoForge's EntityRenderersEvent: registering model layer definitions into the client's model set.
package net.neoforged.neoforge.client.event;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        /**
         * The supplier is called at once here; NeoForge stores it and calls it when layer
         * definitions are built later.
         */
        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            Minecraft.getInstance().getEntityModels().register(layer, supplier.get());
        }
    }
}
