// Stand-in for Minecraft's ParticleTypes: the vanilla particles this mod spawns.
package net.minecraft.core.particles;

/**
 * Bare instances, registered nowhere, so none has an id or the limiter override flag; the game
 * registers each in its particle type registry under the field's lowercase name.
 */
public final class ParticleTypes {
    public static final SimpleParticleType ASH = new SimpleParticleType();
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType DRAGON_BREATH = new SimpleParticleType();
    public static final SimpleParticleType DUST_PLUME = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType END_ROD = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType();
    public static final SimpleParticleType FIREWORK = new SimpleParticleType();
    public static final SimpleParticleType FLAME = new SimpleParticleType();
    public static final SimpleParticleType FLASH = new SimpleParticleType();
    public static final SimpleParticleType GLOW = new SimpleParticleType();
    public static final SimpleParticleType HEART = new SimpleParticleType();
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType LAVA = new SimpleParticleType();
    public static final SimpleParticleType PORTAL = new SimpleParticleType();
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType();
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType();
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType();
    public static final SimpleParticleType SQUID_INK = new SimpleParticleType();
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType();
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType();
    public static final SimpleParticleType WITCH = new SimpleParticleType();

    private ParticleTypes() {
    }
}
