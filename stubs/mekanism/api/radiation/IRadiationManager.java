// Stand-in for Mekanism's IRadiationManager: INSTANCE records every dose it is given.
package mekanism.api.radiation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;

public interface IRadiationManager {
    Recorder INSTANCE = new Recorder();

    boolean isRadiationEnabled();

    void radiate(GlobalPos pos, double magnitude);

    void radiate(LivingEntity entity, double magnitude);

    final class Recorder implements IRadiationManager {
        public boolean enabled = true;
        // Each dose as given: the GlobalPos or LivingEntity, and the magnitude.
        public final List<Dose> doses = new ArrayList<>();

        private Recorder() {
        }

        @Override
        public boolean isRadiationEnabled() {
            return enabled;
        }

        @Override
        public void radiate(GlobalPos pos, double magnitude) {
            doses.add(new Dose(pos, magnitude));
        }

        @Override
        public void radiate(LivingEntity entity, double magnitude) {
            doses.add(new Dose(entity, magnitude));
        }
    }

    record Dose(Object target, double magnitude) {
    }
}
