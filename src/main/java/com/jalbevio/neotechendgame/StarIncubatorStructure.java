/*
 * Describes a 9 by 9 by 7 multiblock as a fixed list of block requirements in controller-relative
 * coordinates, and checks that list against the world. createRequirements builds the list once
 * into an unmodifiable constant. Each Requirement pairs a local offset with a Part, and at() maps
 * that offset to a world position through localToWorld using the controller's facing. isFormed
 * checks the raw build, isFormedShell checks a built shell, and port, ports and count look up
 * positions and totals by Part.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StarIncubatorStructure {
  public static final int WIDTH = 9;
  public static final int DEPTH = 9;
  public static final int HEIGHT = 7;

  /**
   * Holds 274 entries: 64 casing in the floor and roof rings, 49 roof glass, 160 wall blocks and
   * one pedestal. The six port replacements swap entries without changing that total.
   */
  private static final List<Requirement> REQUIREMENTS = createRequirements();

  private StarIncubatorStructure() {}

  public static List<Requirement> requirements() {
    return REQUIREMENTS;
  }

  public static boolean isFormed(Level level, BlockPos controllerPos, Direction facing) {
    for (Requirement requirement : REQUIREMENTS) {
      BlockPos requirementPos = requirement.at(controllerPos, facing);
      if (!requirement.part().matches(level.getBlockState(requirementPos))) return false;
    }
    return true;
  }

  /**
   * Here the controller and hatches must still be their own blocks, while every other position
   * must hold the formed-part block. Any leftover casing, glass or pedestal block makes this check
   * fail.
   */
  public static boolean isFormedShell(Level level, BlockPos controllerPos, Direction facing) {
    for (Requirement requirement : REQUIREMENTS) {
      BlockState state = level.getBlockState(requirement.at(controllerPos, facing));
      if (requirement.part().preservedWhenFormed()) {
        if (!requirement.part().matches(state)) return false;
        continue;
      }
      if (!state.is(NeoTechEndgame.STAR_INCUBATOR_FORMED_PART.get())) return false;
    }
    return true;
  }

  /**
   * One block above the pedestal at local (0, 0, 4), in the middle of the interior.
   */
  public static BlockPos center(BlockPos controllerPos, Direction facing) {
    return localToWorld(controllerPos, facing, 0, 1, 4);
  }

  /**
   * Returns the first match in list order. Because replace appends, the FLUID_INPUT at local (-4,
   * 0, 3) comes before the one at (4, 0, 3). When no entry has the part, the controller position
   * is returned.
   */
  public static BlockPos port(BlockPos controllerPos, Direction facing, Part part) {
    for (Requirement requirement : REQUIREMENTS) {
      if (requirement.part() == part) return requirement.at(controllerPos, facing);
    }
    return controllerPos;
  }

  /**
   * Positions follow list order in a new list on each call, which is empty for a part with no
   * entries.
   */
  public static List<BlockPos> ports(BlockPos controllerPos, Direction facing, Part part) {
    List<BlockPos> positions = new ArrayList<>();
    for (Requirement requirement : REQUIREMENTS) {
      if (requirement.part() == part) positions.add(requirement.at(controllerPos, facing));
    }
    return positions;
  }

  /**
   * For example FLUID_INPUT gives 2 and CONTROLLER gives 1.
   */
  public static int count(Part part) {
    int count = 0;
    for (Requirement requirement : REQUIREMENTS) {
      if (requirement.part() == part) count++;
    }
    return count;
  }

  private static List<Requirement> createRequirements() {
    List<Requirement> requirements = new ArrayList<>();

    // Floor ring at y = -1 and roof ring at y = 5 cover only the perimeter of the footprint: 81 -
    // 49 = 32 positions per layer. The floor interior is not checked.
    for (int x = -4; x <= 4; x++) {
      for (int z = 0; z <= 8; z++) {
        if (Math.abs(x) == 4 || z == 0 || z == 8) {
          requirements.add(casing(x, -1, z));
          requirements.add(casing(x, HEIGHT - 2, z));
        }
      }
    }

    // The 7 by 7 roof interior inside the ring gives 49 glass blocks.
    for (int x = -3; x <= 3; x++) {
      for (int z = 1; z <= 7; z++) {
        requirements.add(glass(x, HEIGHT - 2, z));
      }
    }

    // Walls span y = 0 to 4. The front and back rows take every x, while the side columns take
    // only z = 1 to 7, so corners are not listed twice.
    for (int y = 0; y <= HEIGHT - 3; y++) {
      for (int x = -4; x <= 4; x++) {
        addWallRequirement(requirements, x, y, 0);
        addWallRequirement(requirements, x, y, 8);
      }
      for (int z = 1; z <= 7; z++) {
        addWallRequirement(requirements, -4, y, z);
        addWallRequirement(requirements, 4, y, z);
      }
    }

    // Each port swaps out the casing already at its offset in the y = 0 wall row. The pedestal is
    // added directly because nothing else occupies (0, 0, 4).
    replace(requirements, 0, 0, 0, Part.CONTROLLER);
    replace(requirements, -2, 0, 0, Part.ITEM_INPUT);
    replace(requirements, 2, 0, 0, Part.ITEM_OUTPUT);
    replace(requirements, 0, 0, 8, Part.ENERGY_INPUT);
    replace(requirements, -4, 0, 3, Part.FLUID_INPUT);
    replace(requirements, 4, 0, 3, Part.FLUID_INPUT);
    requirements.add(pedestal(0, 0, 4));
    return List.copyOf(requirements);
  }

  // Bottom and top wall rows, corners and mid-wall pillars are casing; the rest is glass.
  private static void addWallRequirement(List<Requirement> requirements, int x, int y, int z) {
    boolean structuralFrame =
        y == 0
            || y == HEIGHT - 3
            || (Math.abs(x) == 4 && (z == 0 || z == 8 || z == 4))
            || ((z == 0 || z == 8) && (x == -4 || x == 0 || x == 4));
    requirements.add(structuralFrame ? casing(x, y, z) : glass(x, y, z));
  }

  /**
   * Removing every entry at the offset first keeps one requirement per offset. The new entry goes
   * to the end of the list.
   */
  private static void replace(
      List<Requirement> requirements, int x, int y, int z, Part part) {
    BlockPos pos = new BlockPos(x, y, z);
    requirements.removeIf(requirement -> requirement.offset().equals(pos));
    requirements.add(new Requirement(pos, part));
  }

  private static Requirement casing(int x, int y, int z) {
    return new Requirement(new BlockPos(x, y, z), Part.CASING);
  }

  private static Requirement glass(int x, int y, int z) {
    return new Requirement(new BlockPos(x, y, z), Part.GLASS);
  }

  private static Requirement pedestal(int x, int y, int z) {
    return new Requirement(new BlockPos(x, y, z), Part.PEDESTAL);
  }

  // Local x runs to the controller's right, local z runs inward behind the controller.
  private static BlockPos localToWorld(BlockPos controllerPos, Direction facing, int x, int y, int z) {
    Direction right = facing.getClockWise();
    Direction inward = facing.getOpposite();
    return controllerPos.offset(
        right.getStepX() * x + inward.getStepX() * z,
        y,
        right.getStepZ() * x + inward.getStepZ() * z);
  }

  /**
   * Each part names the block filling its position in the raw build. The four hatch parts resolve
   * their blocks from the block registry under the modern_industrialization namespace.
   */
  public enum Part {
    CASING {
      @Override
      boolean matches(BlockState state) {
        return state.is(NeoTechEndgame.STAR_INCUBATOR_CASING.get());
      }
    },
    GLASS {
      @Override
      boolean matches(BlockState state) {
        return state.is(NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get());
      }
    },
    PEDESTAL {
      @Override
      boolean matches(BlockState state) {
        return state.is(NeoTechEndgame.STAR_INCUBATOR_PEDESTAL.get());
      }
    },
    CONTROLLER {
      @Override
      boolean matches(BlockState state) {
        return state.is(NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get());
      }
    },
    ENERGY_INPUT {
      @Override
      boolean matches(BlockState state) {
        return matchesId(state, "superconductor_energy_input_hatch");
      }
    },
    ITEM_INPUT {
      @Override
      boolean matches(BlockState state) {
        return matchesId(state, "highly_advanced_item_input_hatch");
      }
    },
    ITEM_OUTPUT {
      @Override
      boolean matches(BlockState state) {
        return matchesId(state, "highly_advanced_item_output_hatch");
      }
    },
    FLUID_INPUT {
      @Override
      boolean matches(BlockState state) {
        return matchesId(state, "highly_advanced_fluid_input_hatch");
      }
    };

    abstract boolean matches(BlockState state);

    /**
     * Casing, glass and pedestal are the parts that isFormedShell expects to have become the
     * formed-part block.
     */
    public boolean preservedWhenFormed() {
      return this == CONTROLLER
          || this == ENERGY_INPUT
          || this == ITEM_INPUT
          || this == ITEM_OUTPUT
          || this == FLUID_INPUT;
    }

    /**
     * Gives the default state of the same block that matches() tests for, so a position can be set
     * back to its unformed block.
     */
    public BlockState restoreState() {
      return switch (this) {
        case CASING -> NeoTechEndgame.STAR_INCUBATOR_CASING.get().defaultBlockState();
        case GLASS -> NeoTechEndgame.NUCLEAR_HARDENED_GLASS.get().defaultBlockState();
        case PEDESTAL -> NeoTechEndgame.STAR_INCUBATOR_PEDESTAL.get().defaultBlockState();
        case CONTROLLER -> NeoTechEndgame.STAR_INCUBATOR_CONTROLLER.get().defaultBlockState();
        case ENERGY_INPUT -> block("superconductor_energy_input_hatch");
        case ITEM_INPUT -> block("highly_advanced_item_input_hatch");
        case ITEM_OUTPUT -> block("highly_advanced_item_output_hatch");
        case FLUID_INPUT -> block("highly_advanced_fluid_input_hatch");
      };
    }

    private static boolean matchesId(BlockState state, String path) {
      return state.is(block(path).getBlock());
    }

    private static BlockState block(String path) {
      return BuiltInRegistries.BLOCK
          .get(new ResourceLocation("modern_industrialization", path))
          .defaultBlockState();
    }
  }

  /**
   * offset uses controller-local axes: x to the right, y up, z inward.
   */
  public record Requirement(BlockPos offset, Part part) {
    public BlockPos at(BlockPos controllerPos, Direction facing) {
      return localToWorld(controllerPos, facing, offset.getX(), offset.getY(), offset.getZ());
    }
  }
}
