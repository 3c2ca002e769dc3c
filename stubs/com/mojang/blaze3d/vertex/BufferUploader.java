// Stand-in for Mojang's BufferUploader: records each finished buffer as a draw instead of sending it to the GPU.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class BufferUploader {
    private static final List<BufferBuilder.RenderedBuffer> DRAWS = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(BufferBuilder.RenderedBuffer buffer) {
        DRAWS.add(buffer);
    }

    // Every draw since the last clear, oldest first; a test clears it between frames.
    public static List<BufferBuilder.RenderedBuffer> draws() {
        return DRAWS;
    }
}
