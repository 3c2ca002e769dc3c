/*
 * A harmful mob effect with a fixed colour and no behaviour of its own, applied and removed by the
 * grenade item code.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class EntropicDecayEffect extends MobEffect {
    public EntropicDecayEffect() {
        super(MobEffectCategory.HARMFUL, 0x6024A8);
    }
}
