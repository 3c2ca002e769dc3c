// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays, under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = vanilla("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = vanilla("block.amethyst_block.resonate");
    public static final SoundEvent ARMOR_EQUIP_NETHERITE = vanilla("item.armor.equip_netherite");
    public static final SoundEvent BEACON_ACTIVATE = vanilla("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = vanilla("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = vanilla("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = vanilla("block.beacon.power_select");
    public static final SoundEvent GENERIC_EXPLODE = vanilla("entity.generic.explode");
    public static final SoundEvent GLASS_BREAK = vanilla("block.glass.break");
    public static final SoundEvent PISTON_EXTEND = vanilla("block.piston.extend");
    public static final SoundEvent RESPAWN_ANCHOR_AMBIENT = vanilla("block.respawn_anchor.ambient");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = vanilla("block.respawn_anchor.charge");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = vanilla("block.respawn_anchor.set_spawn");
    public static final SoundEvent SNOWBALL_THROW = vanilla("entity.snowball.throw");
    public static final SoundEvent TNT_PRIMED = vanilla("entity.tnt.primed");
    public static final SoundEvent WARDEN_SONIC_BOOM = vanilla("entity.warden.sonic_boom");

    private SoundEvents() {
    }

    private static SoundEvent vanilla(String path) {
        // The stub registers none of these, whereas Minecraft's SoundEvents puts each one in the
        // sound event registry.
        return SoundEvent.createVariableRangeEvent(new ResourceLocation("minecraft", path));
    }
}
