/*
 * Defines the phase array's block pattern relative to its controller and checks it in the world.
 * The pattern is built once as an immutable list of offset/part pairs; each check maps every
 * offset to a world position, mirrored vertically for the DOWN orientation, and tests the block
 * there. isFormed expects the raw casing, lens and hatch blocks, while isFormedShell expects the
 * formed-part block everywhere except the energy input, which must still be the hatch.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class PhaseArrayStructure {
    private static final List<Requirement> REQUIREMENTS = createRequirements();

    private PhaseArrayStructure() {
    }

    public static List<Requirement> requirements() {
        return REQUIREMENTS;
    }

    @Nullable
    public static Orientation findFormedOrientation(Level level, BlockPos controllerPos) {
        // UP is tried first, so it wins if both orientations match; null means neither does.
        for (Orientation orientation : Orientation.values()) {
            if (isFormed(level, controllerPos, orientation)) {
                return orientation;
            }
        }
        return null;
    }

    public static boolean isFormed(Level level, BlockPos controllerPos) {
        // The orientation-less overloads check UP only.
        return isFormed(level, controllerPos, Orientation.UP);
    }

    public static boolean isFormed(Level level, BlockPos controllerPos, Orientation orientation) {
        for (Requirement requirement : REQUIREMENTS) {
            // Stops at the first mismatching position.
            if (!requirement.part().matches(level.getBlockState(requirement.at(controllerPos, orientation)))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFormedShell(Level level, BlockPos controllerPos) {
        return isFormedShell(level, controllerPos, Orientation.UP);
    }

    public static boolean isFormedShell(Level level, BlockPos controllerPos, Orientation orientation) {
        for (Requirement requirement : REQUIREMENTS) {
            BlockState state = level.getBlockState(requirement.at(controllerPos, orientation));
            // The energy input is the only position that keeps its original block in the shell
            // check.
            if (requirement.part() == Part.ENERGY_INPUT) {
                if (!Part.ENERGY_INPUT.matches(state)) {
                    return false;
                }
                continue;
            }

            // Every other position must hold the single formed-part block, whether it was casing
            // or lens.
            if (!state.is(NeoTechEndgame.PHASE_ARRAY_FORMED_PART.get())) {
                return false;
            }
        }
        return true;
    }

    private static List<Requirement> createRequirements() {
        List<Requirement> requirements = new ArrayList<>();
        // The 7×7 ring at controller height holds 24 positions with |dx| or |dz| equal to 3; (0,
        // 0, -3) is the energy input and the other 23 are casing.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) == 3 || Math.abs(dz) == 3) {
                    if (dx == 0 && dz == -3) {
                        requirements.add(energyInput(dx, 0, dz));
                    } else {
                        requirements.add(casing(dx, 0, dz));
                    }
                }
            }
        }

        // Arms of a plus inside the ring, 8 casing; offset 0 is skipped because that is the
        // controller's own position.
        for (int offset = -2; offset <= 2; offset++) {
            if (offset != 0) {
                requirements.add(casing(offset, 0, 0));
                requirements.add(casing(0, 0, offset));
            }
        }

        // One layer up: casing at the four inner corners and around the centre column.
        requirements.add(casing(2, 1, 2));
        requirements.add(casing(-2, 1, 2));
        requirements.add(casing(2, 1, -2));
        requirements.add(casing(-2, 1, -2));
        requirements.add(casing(1, 1, 0));
        requirements.add(casing(-1, 1, 0));
        requirements.add(casing(0, 1, 1));
        requirements.add(casing(0, 1, -1));

        // Lenses one layer up, above the midpoints of the ring's sides.
        requirements.add(lens(3, 1, 0));
        requirements.add(lens(-3, 1, 0));
        requirements.add(lens(0, 1, 3));
        requirements.add(lens(0, 1, -3));

        requirements.add(casing(1, 2, 0));
        requirements.add(casing(-1, 2, 0));
        requirements.add(casing(0, 2, 1));
        requirements.add(casing(0, 2, -1));
        requirements.add(lens(2, 2, 2));
        requirements.add(lens(-2, 2, 2));
        requirements.add(lens(2, 2, -2));
        requirements.add(lens(-2, 2, -2));

        // A column of three lenses above the controller, topping out at y 3.
        requirements.add(lens(0, 1, 0));
        requirements.add(lens(0, 2, 0));
        requirements.add(lens(0, 3, 0));

        // 55 entries in total: 43 casing, 11 lens and 1 energy input; List.copyOf makes the list
        // unmodifiable.
        return List.copyOf(requirements);
    }

    private static Requirement casing(int x, int y, int z) {
        return new Requirement(new BlockPos(x, y, z), Part.CASING);
    }

    private static Requirement lens(int x, int y, int z) {
        return new Requirement(new BlockPos(x, y, z), Part.LENS);
    }

    private static Requirement energyInput(int x, int y, int z) {
        return new Requirement(new BlockPos(x, y, z), Part.ENERGY_INPUT);
    }

    public record Requirement(BlockPos offset, Part part) {
        public BlockPos at(BlockPos controllerPos) {
            // Same as the UP orientation.
            return controllerPos.offset(this.offset);
        }

        public BlockPos at(BlockPos controllerPos, Orientation orientation) {
            // Only Y is mirrored: lens (0, 3, 0) from a controller at y 64 lands at 67 for UP and
            // 61 for DOWN; X and Z are never flipped.
            return controllerPos.offset(this.offset.getX(), this.offset.getY() * orientation.ySign(), this.offset.getZ());
        }
    }

    public enum Orientation {
        UP(1, "tooltip.neotechendgame.phase_array_wrench.pattern.up"),
        DOWN(-1, "tooltip.neotechendgame.phase_array_wrench.pattern.down");

        private final int ySign;
        private final String translationKey;

        Orientation(int ySign, String translationKey) {
            this.ySign = ySign;
            this.translationKey = translationKey;
        }

        public int ySign() {
            return this.ySign;
        }

        public String translationKey() {
            return this.translationKey;
        }

        public Orientation next() {
            // Toggles between the two orientations.
            return this == UP ? DOWN : UP;
        }

        public static Orientation byName(String name) {
            // Any name other than "down", ignoring case, falls back to UP; a null name also gives
            // UP.
            return "down".equalsIgnoreCase(name) ? DOWN : UP;
        }
    }

    public enum Part {
        CASING {
            @Override
            public boolean matches(BlockState state) {
                return state.is(NeoTechEndgame.PHASE_ARRAY_CASING.get());
            }
        },
        LENS {
            @Override
            public boolean matches(BlockState state) {
                return state.is(NeoTechEndgame.PHASE_ARRAY_LENS.get());
            }
        },
        ENERGY_INPUT {
            // The hatch block is looked up in the block registry by this id on each match call.
            private final ResourceLocation superconductorInput =
                new ResourceLocation("modern_industrialization", "superconductor_energy_input_hatch");

            @Override
            public boolean matches(BlockState state) {
                return state.is(BuiltInRegistries.BLOCK.get(this.superconductorInput));
            }
        };

        public abstract boolean matches(BlockState state);

        /**
         * The default state of each part's raw block, the block that isFormed expects at that
         * position.
         */
        public BlockState restoreState() {
            return switch (this) {
                case CASING -> NeoTechEndgame.PHASE_ARRAY_CASING.get().defaultBlockState();
                case LENS -> NeoTechEndgame.PHASE_ARRAY_LENS.get().defaultBlockState();
                case ENERGY_INPUT -> BuiltInRegistries.BLOCK
                    .get(new ResourceLocation("modern_industrialization", "superconductor_energy_input_hatch"))
                    .defaultBlockState();
            };
        }
    }
}
