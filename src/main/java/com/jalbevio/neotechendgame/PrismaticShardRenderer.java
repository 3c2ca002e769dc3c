/*
 * Renders the shard with no shadow and reports the block atlas as its texture. render is not
 * overridden, so the shard is seen through the particles it spawns.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public final class PrismaticShardRenderer extends EntityRenderer<PrismaticShardEntity> {
    public PrismaticShardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(PrismaticShardEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
