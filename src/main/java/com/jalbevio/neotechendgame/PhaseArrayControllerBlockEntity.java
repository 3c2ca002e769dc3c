/*
 * Runs a multiblock turret controller. Each server tick it forms or unforms the surrounding
 * structure, refills an internal FE buffer from the energy input positions, picks the nearest
 * permitted living target, turns the turret toward it and, when the fire mode's interval and cost
 * allow, spends energy and spawns round entities. The tick path, the menu's ContainerData and NBT
 * save/load all share one set of fields: formed state, energy, mode, target mask, owner, password
 * hash and turret angles. State changes that clients must see go through markAndSync. Energy
 * arrives as FE or through an MI port that forwards into the same FE buffer.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.api.energy.CableTier;
import aztech.modern_industrialization.api.energy.MIEnergyStorage;
import aztech.modern_industrialization.machines.blockentities.hatches.EnergyHatch;
import aztech.modern_industrialization.util.Simulation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public final class PhaseArrayControllerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Written on save; tags saved with a lower version load with enabled forced to true.
     */
    private static final int STATE_VERSION = 1;
    public static final int ENERGY_CAPACITY = 128_000_000;
    public static final double RANGE = 240.0D;
    /**
     * Must equal the number of indices menuData.get answers (0 to 6).
     */
    public static final int MENU_DATA_COUNT = 7;
    /**
     * Bit flags combined into targetMask; TARGET_MASK_ALL is 7 and strips any other bits.
     */
    public static final int TARGET_ENEMY_MOBS = 1;
    public static final int TARGET_FRIENDLY_MOBS = 1 << 1;
    public static final int TARGET_PLAYERS = 1 << 2;
    private static final int TARGET_MASK_ALL = TARGET_ENEMY_MOBS | TARGET_FRIENDLY_MOBS | TARGET_PLAYERS;
    /**
     * Degree limits applied to the aim pitch for a target; positive pitch points up, as
     * aimDirection shows.
     */
    private static final float MIN_TURRET_PITCH = -72.0F;
    private static final float MAX_TURRET_PITCH = 28.0F;

    /**
     * Holds 128,000,000 FE and accepts at most 4,194,304 per receive call. Max extract is 0, so
     * outside extraction gets nothing, and shots are paid through spend.
     */
    private final TrackedEnergyStorage feStorage = new TrackedEnergyStorage(ENERGY_CAPACITY, 4_194_304);
    private final MIEnergyPort miStorage = new MIEnergyPort();
    private boolean formed;
    private boolean enabled = true;
    private int modeIndex;
    private int targetMask = TARGET_ENEMY_MOBS;
    /**
     * Incremented once per server tick and used as the clock for every periodic step: structure
     * search, shell check, aim sync and fire interval.
     */
    private int tickCounter;
    private float turretYaw;
    private float turretPitch;
    /**
     * Decides where structure requirements resolve and whether the emitter sits above or below the
     * controller.
     */
    private PhaseArrayStructure.Orientation orientation = PhaseArrayStructure.Orientation.UP;
    @Nullable
    private UUID ownerUuid;
    /**
     * Empty means no hash is set; passwordMatches refuses a blank stored hash.
     */
    private String accessPasswordHash = "";

    /**
     * Exposes state to the menu as ints at indices 0 to 6. Writes are accepted only at 2 (mode), 3
     * (enabled) and 6 (target mask); other indices are ignored.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> feStorage.getEnergyStored();
                case 1 -> feStorage.getMaxEnergyStored();
                case 2 -> modeIndex;
                case 3 -> enabled ? 1 : 0;
                case 4 -> formed ? 1 : 0;
                // Reports the current mode's energy cost per shot, so the menu needs no copy of
                // the FireMode table.
                case 5 -> FireMode.byIndex(modeIndex).shotCost;
                case 6 -> targetMask;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 2) {
                // Routed through byIndex so out-of-range values fall back to INTERCEPTOR, e.g. 7
                // becomes ordinal 0.
                modeIndex = FireMode.byIndex(value).ordinal();
            } else if (index == 3) {
                enabled = value != 0;
            } else if (index == 6) {
                // Drops unknown bits, e.g. 13 (binary 1101) & 7 = 5, which is enemy mobs plus
                // players.
                targetMask = value & TARGET_MASK_ALL;
            }
        }

        @Override
        public int getCount() {
            return MENU_DATA_COUNT;
        }
    };

    public PhaseArrayControllerBlockEntity(BlockPos pos, BlockState state) {
        super(NeoTechEndgame.PHASE_ARRAY_CONTROLLER_ENTITY.get(), pos, state);
    }

    public IEnergyStorage getFeStorage() {
        return feStorage;
    }

    public MIEnergyStorage getMiStorage() {
        return miStorage;
    }

    public boolean isFormed() {
        return formed;
    }

    public PhaseArrayStructure.Orientation orientation() {
        return orientation;
    }

    public float getTurretYaw() {
        return turretYaw;
    }

    public float getTurretPitch() {
        return turretPitch;
    }

    public FireMode getMode() {
        return FireMode.byIndex(modeIndex);
    }

    public void cycleMode() {
        // next wraps around, so SIEGE cycles back to INTERCEPTOR.
        modeIndex = getMode().next().ordinal();
        markAndSync();
    }

    public boolean targets(int targetGroup) {
        // True when any bit of targetGroup is set in the mask.
        return (targetMask & targetGroup) != 0;
    }

    public void toggleTargetGroup(int targetGroup) {
        // XOR flips the group's bits, e.g. mask 1 toggled with TARGET_PLAYERS (4) gives 5, and
        // toggling again gives 1.
        targetMask ^= targetGroup & TARGET_MASK_ALL;
        markAndSync();
    }

    public void toggleEnabled() {
        enabled = !enabled;
        markAndSync();
    }

    public boolean hasOwner() {
        return ownerUuid != null;
    }

    public boolean isOwner(Player player) {
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    /**
     * Succeeds only once: the array must be unowned, formed, and given a non-blank password. Only
     * the SHA-256 hash is kept, never the password itself.
     */
    public boolean claim(Player player, String password) {
        if (ownerUuid != null || !formed || password.isBlank()) {
            return false;
        }
        ownerUuid = player.getUUID();
        accessPasswordHash = passwordHash(password);
        markAndSync();
        return true;
    }

    /**
     * Only the owner may change the password, and a blank one is refused, so the stored hash stays
     * non-empty after a claim.
     */
    public boolean setPassword(Player player, String password) {
        if (!isOwner(player) || password.isBlank()) {
            return false;
        }
        accessPasswordHash = passwordHash(password);
        markAndSync();
        return true;
    }

    /**
     * Opening is allowed when unowned, for the owner, or when the held item's password hashes to
     * the stored hash.
     */
    public boolean canOpen(Player player, ItemStack heldStack) {
        return ownerUuid == null || isOwner(player) || passwordMatches(heldStack);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PhaseArrayControllerBlockEntity controller) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The counter advances before the checks below, so the first tick after load sees 1 and
        // runs the structure search at once.
        controller.tickCounter++;
        // While unformed, the structure search runs on ticks 1, 21, 41 and so on, so a newly built
        // array forms within 20 ticks.
        if (!controller.formed && controller.tickCounter % 20 == 1) {
            PhaseArrayStructure.Orientation formedOrientation = PhaseArrayStructure.findFormedOrientation(serverLevel, pos);
            if (formedOrientation != null) {
                controller.form(serverLevel, formedOrientation);
            }
        }
        // A formed array rechecks its shell every 40 ticks and reverts its blocks when the shell
        // is broken.
        if (controller.formed && controller.tickCounter % 40 == 0
                && !PhaseArrayStructure.isFormedShell(serverLevel, pos, controller.orientation)) {
            controller.unform(serverLevel);
        }
        if (!controller.formed) {
            return;
        }

        // Energy is pulled before the enabled check, so a disabled array still charges.
        controller.pullEnergyFromInput(serverLevel);
        if (!controller.enabled) {
            return;
        }

        LivingEntity target = controller.findTarget(serverLevel);
        // Aim runs every tick even with no target, so the turret sweeps while idle.
        controller.tickAim(serverLevel, target);

        FireMode mode = controller.getMode();
        // Fires only with a target, on a tick that is a multiple of the mode's interval, and with
        // enough stored FE. For example, SWARM fires every 38 ticks at 620,000 FE, so a full
        // buffer pays for 206 shots with no input.
        if (target != null && controller.tickCounter % mode.fireInterval == 0 && controller.feStorage.canSpend(mode.shotCost)) {
            controller.feStorage.spend(mode.shotCost);
            controller.fire(serverLevel, target, mode);
        }
    }

    /**
     * Swaps every required position except energy inputs for the formed part block. Energy inputs
     * stay in place so pullEnergyFromInput can still query them. The orientation must be set first
     * because requirement.at resolves positions with it.
     */
    private void form(ServerLevel level, PhaseArrayStructure.Orientation formedOrientation) {
        orientation = formedOrientation;
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            if (requirement.part() != PhaseArrayStructure.Part.ENERGY_INPUT) {
                level.setBlock(requirement.at(worldPosition, orientation), NeoTechEndgame.PHASE_ARRAY_FORMED_PART.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        formed = true;
        setControllerState(level, true);
        markAndSync();
    }

    /**
     * Restores each non-input position using the stored orientation, which must still be the one
     * that form used.
     */
    public void unform(ServerLevel level) {
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            if (requirement.part() != PhaseArrayStructure.Part.ENERGY_INPUT) {
                level.setBlock(requirement.at(worldPosition, orientation), requirement.part().restoreState(), Block.UPDATE_ALL);
            }
        }
        formed = false;
        setControllerState(level, false);
        markAndSync();
    }

    private void setControllerState(ServerLevel level, boolean nextFormed) {
        BlockState state = getBlockState();
        // Writes the block state only when the FORMED property exists and differs, avoiding a
        // needless block update.
        if (state.hasProperty(PhaseArrayControllerBlock.FORMED) && state.getValue(PhaseArrayControllerBlock.FORMED) != nextFormed) {
            level.setBlock(worldPosition, state.setValue(PhaseArrayControllerBlock.FORMED, nextFormed), Block.UPDATE_ALL);
        }
    }

    private void pullEnergyFromInput(ServerLevel level) {
        // The request equals the free space in the buffer. The loop makes at most one real
        // transfer per tick, and receiveEnergy caps it at 4,194,304 FE.
        int requested = feStorage.getMaxEnergyStored() - feStorage.getEnergyStored();
        if (requested <= 0) {
            return;
        }
        for (PhaseArrayStructure.Requirement requirement : PhaseArrayStructure.requirements()) {
            if (requirement.part() != PhaseArrayStructure.Part.ENERGY_INPUT) {
                continue;
            }
            BlockPos inputPos = requirement.at(worldPosition, orientation);
            IEnergyStorage inputStorage = level.getCapability(Capabilities.EnergyStorage.BLOCK, inputPos, null);
            // Two-phase transfer: simulate the extraction, simulate acceptance, then extract only
            // what will be accepted and receive the amount actually moved.
            if (inputStorage != null && inputStorage.canExtract()) {
                int extracted = inputStorage.extractEnergy(requested, true);
                int accepted = feStorage.receiveEnergy(extracted, true);
                if (accepted > 0) {
                    int transferred = inputStorage.extractEnergy(accepted, false);
                    feStorage.receiveEnergy(transferred, false);
                    return;
                }
            }
            // MI EnergyHatch inputs are drained as EU counted one to one as FE. The method returns
            // at the first hatch it reaches, whether or not energy moved.
            if (level.getBlockEntity(inputPos) instanceof EnergyHatch inputHatch) {
                long extracted = inputHatch.getEnergyComponent().consumeEu(requested, Simulation.SIMULATE);
                // Clamps the long EU amount into int range before the simulated receive, e.g.
                // 5,000,000,000 becomes 2,147,483,647.
                int accepted = feStorage.receiveEnergy((int) Math.min(Integer.MAX_VALUE, extracted), true);
                if (accepted > 0) {
                    inputHatch.getEnergyComponent().consumeEu(accepted, Simulation.ACT);
                    feStorage.receiveEnergy(accepted, false);
                }
                return;
            }
        }
    }

    @Nullable
    private LivingEntity findTarget(ServerLevel level) {
        Vec3 emitter = emitterPosition();
        AABB search = new AABB(emitter, emitter).inflate(RANGE);
        return level.getEntitiesOfClass(
                        LivingEntity.class,
                        search,
                        target -> target.isAlive() && target.isPickable() && allowsTarget(target))
                .stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(emitter)))
                .orElse(null);
    }

    private void tickAim(ServerLevel level, @Nullable LivingEntity target) {
        float nextYaw;
        float nextPitch;
        // With no target, yaw creeps 2.2 degrees per tick and pitch settles toward -4.
        if (target == null) {
            nextYaw = turretYaw + 2.2F;
            nextPitch = -4.0F;
        } else {
            Vec3 delta = target.getEyePosition().subtract(emitterPosition());
            double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            // Yaw 0 points toward negative z, matching aimDirection. For example, a target due
            // east (dx 1, dz 0) gives atan2(-1, -0), which is -90 degrees, and aimDirection maps
            // that back to +x.
            nextYaw = (float) (Mth.atan2(-delta.x, -delta.z) * Mth.RAD_TO_DEG);
            nextPitch = Mth.clamp((float) (Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG), MIN_TURRET_PITCH, MAX_TURRET_PITCH);
        }
        float oldYaw = turretYaw;
        float oldPitch = turretPitch;
        // approachDegrees steps across the 180/-180 wrap along the short way. Tracking turns 8.5
        // degrees per tick, idle sweeping 2.2, and pitch moves 3.5.
        turretYaw = Mth.approachDegrees(turretYaw, nextYaw, target == null ? 2.2F : 8.5F);
        turretPitch = Mth.approach(turretPitch, nextPitch, 3.5F);
        // Sends a block update only every fourth tick, and only when either angle moved more than
        // 0.05 degrees, which limits sync traffic.
        if (tickCounter % 4 == 0 && (Math.abs(Mth.degreesDifference(oldYaw, turretYaw)) > 0.05F || Math.abs(oldPitch - turretPitch) > 0.05F)) {
            syncClient(level);
        }
    }

    private void fire(ServerLevel level, LivingEntity primaryTarget, FireMode mode) {
        Vec3 emitter = emitterPosition();
        // The muzzle lies 1.85 blocks along the turret's current aim, which can lag behind the
        // true direction to the target.
        Vec3 muzzle = emitter.add(aimDirection().scale(1.85D));
        level.playSound(null, BlockPos.containing(emitter), mode.blastRadius > 0.0F ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, mode.blastRadius > 0.0F ? 2.4F : 1.55F, mode == FireMode.SIEGE ? 0.55F : 1.25F);
        spawnLaunchEffect(level, emitter, muzzle, mode);
        List<LivingEntity> targets = new ArrayList<>();
        targets.add(primaryTarget);
        // Multi-round modes add other allowed entities within 18 blocks of the primary's box,
        // nearest first, up to rounds - 1 of them.
        if (mode.rounds > 1) {
            level.getEntitiesOfClass(
                            LivingEntity.class,
                            primaryTarget.getBoundingBox().inflate(18.0D),
                            target -> target != primaryTarget && target.isAlive() && target.isPickable() && allowsTarget(target))
                    .stream()
                    .sorted(Comparator.comparingDouble(target -> target.distanceToSqr(primaryTarget)))
                    .limit(mode.rounds - 1L)
                    .forEach(targets::add);
        }
        for (int index = 0; index < mode.rounds; index++) {
            // Targets repeat when too few were found. For example, SWARM with 5 rounds and one
            // extra target A gets P, A, P, A, P.
            LivingEntity target = targets.get(index % targets.size());
            // Rounds spawn around the emitter center rather than at the muzzle, each shifted by
            // its ring offset.
            PhaseArrayRoundEntity round = new PhaseArrayRoundEntity(level, emitter.add(offsetForRound(index, mode.rounds)), target, mode);
            level.addFreshEntity(round);
        }
    }

    private void spawnLaunchEffect(ServerLevel level, Vec3 emitter, Vec3 muzzle, FireMode mode) {
        Vec3 direction = aimDirection();
        // Builds a frame around the aim. Right is the aim crossed with world up; when the aim is
        // nearly vertical that product is near zero, so +x is used instead.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();
        // Up is recomputed as right crossed with the aim, so all three axes are perpendicular.
        Vec3 up = right.cross(direction).normalize();
        // Blast modes (SWARM and SIEGE) draw a 1.35 times larger aperture.
        double chargeScale = mode.blastRadius > 0.0F ? 1.35D : 1.0D;

        Vec3 throat = emitter.add(direction.scale(0.55D));
        Vec3[] intakes = {
                emitter.add(right.scale(0.82D)).add(up.scale(0.32D)),
                emitter.add(right.scale(-0.82D)).add(up.scale(0.32D)),
                emitter.add(right.scale(0.56D)).add(up.scale(-0.34D)),
                emitter.add(right.scale(-0.56D)).add(up.scale(-0.34D))
        };
        // Four intake lines, each sampled at 7 points from its side point to the throat,
        // alternating between two particle types.
        for (Vec3 intake : intakes) {
            for (int step = 0; step <= 6; step++) {
                Vec3 point = intake.lerp(throat, step / 6.0D);
                level.sendParticles(
                        step % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SCULK_SOUL,
                        point.x,
                        point.y,
                        point.z,
                        1,
                        0.015D,
                        0.015D,
                        0.015D,
                        0.0D);
            }
        }

        // Draws a square of half-side 0.26, or 0.351 in blast modes, edge by edge with 5 points
        // per edge; adjacent edges share corner points.
        double half = 0.26D * chargeScale;
        Vec3[] aperture = {
                muzzle.add(right.scale(half)).add(up.scale(half)),
                muzzle.add(right.scale(-half)).add(up.scale(half)),
                muzzle.add(right.scale(-half)).add(up.scale(-half)),
                muzzle.add(right.scale(half)).add(up.scale(-half))
        };
        for (int i = 0; i < aperture.length; i++) {
            Vec3 start = aperture[i];
            Vec3 end = aperture[(i + 1) % aperture.length];
            for (int step = 0; step <= 4; step++) {
                Vec3 point = start.lerp(end, step / 4.0D);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 2, 0.025D, 0.025D, 0.025D, 0.018D);
            }
        }

        // Draws 8 points reaching 1.12 blocks back from the muzzle, with more particles per point
        // for multi-round modes.
        for (int step = 0; step < 8; step++) {
            Vec3 point = muzzle.subtract(direction.scale(step * 0.16D));
            level.sendParticles(
                    step % 2 == 0 ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.END_ROD,
                    point.x,
                    point.y,
                    point.z,
                    mode.rounds > 1 ? 4 : 2,
                    0.045D,
                    0.045D,
                    0.045D,
                    step % 2 == 0 ? -0.025D : 0.0D);
        }

        level.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Turns yaw and pitch in degrees into a unit vector, e.g. yaw 0 and pitch 0 give (0, 0, -1).
     */
    private Vec3 aimDirection() {
        float yawRadians = turretYaw * Mth.DEG_TO_RAD;
        float pitchRadians = turretPitch * Mth.DEG_TO_RAD;
        double horizontal = Math.cos(pitchRadians);
        return new Vec3(
                -Math.sin(yawRadians) * horizontal,
                Math.sin(pitchRadians),
                -Math.cos(yawRadians) * horizontal)
                .normalize();
    }

    /**
     * Places rounds on a ring of radius 0.58, alternating between two heights. For example, 5
     * rounds at index 1 gives an angle of 72 degrees and an offset of about (0.179, 0.22, 0.552).
     */
    private Vec3 offsetForRound(int index, int total) {
        if (total <= 1) {
            return Vec3.ZERO;
        }
        double angle = Math.PI * 2.0D * index / total;
        return new Vec3(Math.cos(angle) * 0.58D, (index % 2) * 0.22D, Math.sin(angle) * 0.58D);
    }

    private Vec3 emitterPosition() {
        // The emitter is 4.25 blocks above or below the controller's center, following the
        // orientation's y sign.
        return Vec3.atCenterOf(worldPosition).add(0.0D, orientation.ySign() * 4.25D, 0.0D);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("menu.neotechendgame.phase_array_controller");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Falls back to the player's level when this entity has no level yet.
        Level controllerLevel = level == null ? player.level() : level;
        return new PhaseArrayMenu(containerId, inventory, controllerLevel.dimension(), worldPosition, menuData);
    }

    ContainerData menuData() {
        return menuData;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        feStorage.setStoredEnergy(tag.getInt("Energy"));
        formed = tag.getBoolean("Formed");
        // Missing keys read as defaults. A tag without Enabled, or with a version below
        // STATE_VERSION, loads as enabled.
        enabled = tag.getInt("StateVersion") < STATE_VERSION || !tag.contains("Enabled") || tag.getBoolean("Enabled");
        modeIndex = FireMode.byIndex(tag.getInt("Mode")).ordinal();
        // Tags without TargetMask convert the old single TargetFilter index through
        // legacyTargetMask.
        targetMask = tag.contains("TargetMask")
                ? tag.getInt("TargetMask") & TARGET_MASK_ALL
                : legacyTargetMask(tag.getInt("TargetFilter"));
        orientation = tag.contains("Orientation") ? PhaseArrayStructure.Orientation.byName(tag.getString("Orientation")) : PhaseArrayStructure.Orientation.UP;
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Older tags that kept a plain AccessPassword have it hashed on load.
        accessPasswordHash = tag.contains("AccessPasswordHash") ? tag.getString("AccessPasswordHash") : passwordHash(tag.getString("AccessPassword"));
        turretYaw = tag.getFloat("TurretYaw");
        turretPitch = tag.getFloat("TurretPitch");
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putInt("StateVersion", STATE_VERSION);
        tag.putInt("Energy", feStorage.getEnergyStored());
        tag.putBoolean("Formed", formed);
        tag.putBoolean("Enabled", enabled);
        // The mode is stored as its ordinal, so reordering FireMode constants changes which mode
        // saved arrays load with.
        tag.putInt("Mode", modeIndex);
        tag.putInt("TargetMask", targetMask);
        tag.putString("Orientation", orientation.name().toLowerCase(Locale.ROOT));
        // Owner and hash are written only when the array is owned.
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
            tag.putString("AccessPasswordHash", accessPasswordHash);
        }
        tag.putFloat("TurretYaw", turretYaw);
        tag.putFloat("TurretPitch", turretPitch);
    }

    @Override
    public CompoundTag getUpdateTag() {
        // Reuses the full save for client sync but removes the password hash, so clients receive
        // the owner but not the hash.
        CompoundTag tag = super.getUpdateTag();
        saveAdditional(tag);
        tag.remove("AccessPasswordHash");
        return tag;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // The client applies the packet through the same load used for disk data.
        CompoundTag tag = pkt.getTag();
        if (tag != null) {
            load(tag);
        }
    }

    private void markAndSync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            syncClient(serverLevel);
        }
    }

    private void syncClient(ServerLevel level) {
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    private boolean allowsTarget(LivingEntity target) {
        // Players are targeted only when the player flag is set, and never the owner. Living
        // entities that are not a Mob are never targeted.
        if (target instanceof Player player) {
            return targets(TARGET_PLAYERS) && !isOwner(player);
        }
        if (!(target instanceof Mob)) {
            return false;
        }
        // A Mob implementing Enemy counts as an enemy mob; any other Mob counts as friendly.
        return target instanceof Enemy ? targets(TARGET_ENEMY_MOBS) : targets(TARGET_FRIENDLY_MOBS);
    }

    private boolean passwordMatches(ItemStack heldStack) {
        String password = PhaseArrayWrenchItem.accessPassword(heldStack);
        // Needs a password on the held item and a non-blank stored hash, then compares hashes,
        // never plain text.
        return password != null && !accessPasswordHash.isBlank() && accessPasswordHash.equals(passwordHash(password));
    }

    /**
     * Maps old filter indices to masks, e.g. 4 becomes 1 | 4 = 5. Unknown indices fall back to
     * enemy mobs only.
     */
    private static int legacyTargetMask(int legacyIndex) {
        return switch (legacyIndex) {
            case 1 -> TARGET_FRIENDLY_MOBS;
            case 2 -> TARGET_PLAYERS;
            case 3 -> TARGET_ENEMY_MOBS | TARGET_FRIENDLY_MOBS;
            case 4 -> TARGET_ENEMY_MOBS | TARGET_PLAYERS;
            case 5 -> TARGET_FRIENDLY_MOBS | TARGET_PLAYERS;
            case 6 -> TARGET_MASK_ALL;
            default -> TARGET_ENEMY_MOBS;
        };
    }

    /**
     * Blank input yields an empty string. Anything else becomes the SHA-256 of its UTF-8 bytes as
     * 64 lowercase hex characters.
     */
    private static String passwordHash(String password) {
        if (password.isBlank()) {
            return "";
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("SHA-256 is not available for Phase Array access passwords.", exception);
        }
    }

    /**
     * Each mode sets energy per shot, ticks between shots, rounds per shot, damage, blast radius
     * and round speed. The ordinal doubles as the saved and menu index.
     */
    public enum FireMode {
        INTERCEPTOR("menu.neotechendgame.phase_array.mode.interceptor", 180_000, 16, 1, 180.0F, 0.0F, 3.1D),
        SWARM("menu.neotechendgame.phase_array.mode.swarm", 620_000, 38, 5, 82.0F, 2.4F, 2.65D),
        SIEGE("menu.neotechendgame.phase_array.mode.siege", 1_200_000, 72, 1, 420.0F, 6.0F, 2.2D);

        private final String translationKey;
        private final int shotCost;
        private final int fireInterval;
        private final int rounds;
        private final float damage;
        private final float blastRadius;
        private final double roundSpeed;

        FireMode(String translationKey, int shotCost, int fireInterval, int rounds, float damage, float blastRadius, double roundSpeed) {
            this.translationKey = translationKey;
            this.shotCost = shotCost;
            this.fireInterval = fireInterval;
            this.rounds = rounds;
            this.damage = damage;
            this.blastRadius = blastRadius;
            this.roundSpeed = roundSpeed;
        }

        public String translationKey() {
            return translationKey;
        }

        public int shotCost() {
            return shotCost;
        }

        public float damage() {
            return damage;
        }

        public float blastRadius() {
            return blastRadius;
        }

        public double roundSpeed() {
            return roundSpeed;
        }

        public FireMode next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public static FireMode byIndex(int index) {
            // Any index outside the constant range falls back to INTERCEPTOR.
            return index >= 0 && index < values().length ? values()[index] : INTERCEPTOR;
        }
    }

    /**
     * Marks the block entity dirty only on real, non-simulated changes, so simulated calls in
     * pullEnergyFromInput leave no trace.
     */
    private final class TrackedEnergyStorage extends EnergyStorage {
        private TrackedEnergyStorage(int capacity, int maxReceive) {
            super(capacity, maxReceive, 0);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            if (received > 0 && !simulate) {
                setChanged();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            int extracted = super.extractEnergy(maxExtract, simulate);
            if (extracted > 0 && !simulate) {
                setChanged();
            }
            return extracted;
        }

        private void setStoredEnergy(int storedEnergy) {
            // Clamps loaded energy into the range 0 to capacity.
            energy = Math.max(0, Math.min(capacity, storedEnergy));
        }

        private boolean canSpend(int amount) {
            // A non-positive cost can always be paid, and spend then does nothing.
            return amount <= 0 || energy >= amount;
        }

        private void spend(int amount) {
            if (amount <= 0) {
                return;
            }
            // Writes energy directly, bypassing the zero extract limit that blocks outside
            // callers.
            energy = Math.max(0, energy - amount);
            setChanged();
        }
    }

    /**
     * Connects only to superconductor cables, accepts energy into the FE buffer and never gives
     * any out.
     */
    private final class MIEnergyPort implements MIEnergyStorage {
        @Override
        public boolean canConnect(CableTier tier) {
            return tier == CableTier.SUPERCONDUCTOR;
        }

        @Override
        public long receive(long maxReceive, boolean simulate) {
            // Negative requests become 0 and large ones are clamped to int range; the FE buffer's
            // per-call limit and free space then cap the amount.
            int limitedReceive = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, maxReceive));
            return feStorage.receiveEnergy(limitedReceive, simulate);
        }

        @Override
        public long extract(long maxExtract, boolean simulate) {
            return 0L;
        }

        @Override
        public long getAmount() {
            return feStorage.getEnergyStored();
        }

        @Override
        public long getCapacity() {
            return feStorage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
