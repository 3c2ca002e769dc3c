// Stand-in for Minecraft's Cow: a passive mob (no Enemy) that tests set into the world.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Cow extends Mob {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
