// Stand-in for Minecraft's Sheets: the sheet render type this mod asks for.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class Sheets {
    private static final RenderType TRANSLUCENT_CULL_BLOCK = new RenderType("translucent_cull_block_sheet", VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);

    private Sheets() {
    }

    public static RenderType translucentCullBlockSheet() {
        return TRANSLUCENT_CULL_BLOCK;
    }
}
