// Stand-in for Minecraft's MultiBufferSource: hands out one counting buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Ending a batch records it through BufferUploader, like a draw.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Every type gets its own builder here; the game's types without a fixed buffer share
            // one, so switching type ends the previous batch.
            BufferBuilder builder = builders.computeIfAbsent(renderType, type -> new BufferBuilder());
            if (!builder.building()) {
                builder.begin(renderType.mode(), renderType.format());
            }
            return builder;
        }

        public void endBatch() {
            for (RenderType renderType : new ArrayList<>(builders.keySet())) {
                endBatch(renderType);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = builders.get(renderType);
            if (builder != null && builder.building()) {
                BufferUploader.drawWithShader(builder.end());
            }
        }
    }
}
