// Stand-in for Minecraft's ClientboundExplodePacket: the explosion it carries.
package net.minecraft.network.protocol.game;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

/**
 * Knockback stays a nullable Vec3 here; the game's packet keeps three floats, zero when there is
 * none.
 */
public record ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow,
        @Nullable Vec3 knockback, Explosion.BlockInteraction blockInteraction, ParticleOptions smallExplosionParticles,
        ParticleOptions largeExplosionParticles, SoundEvent explosionSound) implements Packet<ClientGamePacketListener> {
}
