/*
 * Builds and caches a custom humanoid armor model. Two layer definitions start from the vanilla
 * humanoid armor mesh and hang extra decorative cubes under each limb, and modelFor hands out a
 * model baked from one of them. bakeLayer can only find OUTER_LAYER and INNER_LAYER if their
 * definitions (createOuterLayer and createInnerLayer) are registered before modelFor first runs.
 * The leggings slot gets the inner mesh: waist yoke and thigh plating, with no helmet or arm
 * parts. Every other slot shares the outer mesh, and both baked models are kept in static fields
 * and reused.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Adds no rendering logic of its own; all the shape comes from the meshes built by the static
 * methods, and instances are normally obtained through modelFor.
 */
public final class ParadoxQuantumArmorModel<T extends LivingEntity> extends HumanoidArmorModel<T> {
    /**
     * Both layers share one resource location and differ only in the layer name. modelFor bakes
     * INNER_LAYER for the leggings slot and OUTER_LAYER for every other slot.
     */
    public static final ModelLayerLocation OUTER_LAYER = new ModelLayerLocation(new ResourceLocation("neotechendgame", "paradox_quantum_armor"), "outer");
    public static final ModelLayerLocation INNER_LAYER = new ModelLayerLocation(new ResourceLocation("neotechendgame", "paradox_quantum_armor"), "inner");

    /**
     * Filled lazily by modelFor and never cleared here. Each field is baked at most once and then
     * returned to every later caller; each stays null until its slot is first requested.
     */
    private static HumanoidModel<?> outer;
    private static HumanoidModel<?> inner;

    /**
     * The super constructor looks up the standard humanoid children in this root, so the root must
     * come from a mesh built by createLayer or another mesh with the same part names.
     */
    public ParadoxQuantumArmorModel(ModelPart root) {
        super(root);
    }

    /**
     * Chooses by slot: only LEGS gets the inner model, so HEAD, CHEST, FEET and any other slot
     * value receive the outer one. For example, a chestplate and boots on the same entity both
     * render through the one outer instance.
     */
    public static HumanoidModel<?> modelFor(EquipmentSlot slot) {
        if (slot == EquipmentSlot.LEGS) {
            if (inner == null) {
                // The first leggings request bakes INNER_LAYER from the running client's entity
                // model set. This needs the client instance to exist and the layer definition to
                // be registered already.
                inner = new ParadoxQuantumArmorModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(INNER_LAYER));
            }
            return inner;
        }

        if (outer == null) {
            outer = new ParadoxQuantumArmorModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(OUTER_LAYER));
        }
        return outer;
    }

    /**
     * Inflates the vanilla humanoid cubes by 1.0 and passes false, so the helmet, full chest rig,
     * arm plating and boot rig are all added.
     */
    public static LayerDefinition createOuterLayer() {
        return createLayer(new CubeDeformation(1.0F), false);
    }

    /**
     * Uses the smaller 0.5 inflation with leggingsOnly true. The head and arm helpers return
     * early, so only the waist yoke and the thigh rigs are added on top of the vanilla cubes.
     */
    public static LayerDefinition createInnerLayer() {
        return createLayer(new CubeDeformation(0.5F), true);
    }

    /**
     * The base deformation only reaches the vanilla cubes made by createBodyLayer. Every added
     * cube carries its own fixed deformation (0.05F to 0.12F, or none), so switching base between
     * 1.0 and 0.5 neither moves nor grows the decorative parts.
     */
    private static LayerDefinition createLayer(CubeDeformation base, boolean leggingsOnly) {
        MeshDefinition mesh = HumanoidArmorModel.createBodyLayer(base);
        PartDefinition root = mesh.getRoot();

        // getChild relies on the part names that createBodyLayer creates. Every helper adds its
        // children with PartPose.ZERO, so the added cubes sit at the parent's pivot and follow the
        // parent part when the model is posed.
        addHelmet(root.getChild("head"), leggingsOnly);
        addChestRig(root.getChild("body"), leggingsOnly);
        addRightArm(root.getChild("right_arm"), leggingsOnly);
        addLeftArm(root.getChild("left_arm"), leggingsOnly);
        // Both legs go through one method with identical coordinates; the boolean only flips the
        // UVs and picks the child name, with true meaning the left leg.
        addLeg(root.getChild("right_leg"), false, leggingsOnly);
        addLeg(root.getChild("left_leg"), true, leggingsOnly);

        // Texture offsets are divided by these sizes when UVs are computed, so the armor texture
        // must be laid out on a 64 by 32 grid for the texOffs values above to land where intended.
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Head-local coordinates, with negative y pointing up from the neck pivot. The vanilla head
     * spans y -8 to 0, so the crown bar at y -10.35 with height 1.8 ends at -8.55, above the head
     * top. Boxes near z -5.75 stand out past the face side at z -4.
     */
    private static void addHelmet(PartDefinition head, boolean leggingsOnly) {
        // The leggings layer has no headgear, so its head keeps only the vanilla cubes.
        if (leggingsOnly) {
            return;
        }
        // The shell spans x -4.7 to 4.7 (9.4 wide) plus 0.08 on each side, slightly wider than the
        // bare 8-unit head.
        head.addOrReplaceChild("paradox_helmet_shell", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.7F, -8.9F, -4.7F, 9.4F, 9.8F, 9.4F, new CubeDeformation(0.08F)), PartPose.ZERO);
        head.addOrReplaceChild("paradox_helmet_brow", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-5.0F, -7.5F, -5.25F, 10.0F, 2.0F, 1.8F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-3.65F, -5.35F, -5.42F, 7.3F, 1.15F, 1.4F, CubeDeformation.NONE), PartPose.ZERO);
        head.addOrReplaceChild("paradox_helmet_crown", CubeListBuilder.create()
                .texOffs(24, 0).addBox(-1.35F, -10.35F, -3.4F, 2.7F, 1.8F, 7.0F, CubeDeformation.NONE)
                .texOffs(48, 0).addBox(-5.65F, -7.3F, -1.9F, 1.35F, 5.3F, 4.0F, CubeDeformation.NONE)
                .texOffs(48, 0).mirror().addBox(4.3F, -7.3F, -1.9F, 1.35F, 5.3F, 4.0F, CubeDeformation.NONE), PartPose.ZERO);
        head.addOrReplaceChild("paradox_helmet_visor_array", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-3.55F, -6.65F, -5.75F, 2.35F, 2.65F, 1.05F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(1.2F, -6.65F, -5.75F, 2.35F, 2.65F, 1.05F, CubeDeformation.NONE)
                .texOffs(32, 0).addBox(-4.25F, -3.65F, -5.55F, 8.5F, 1.35F, 1.15F, CubeDeformation.NONE)
                .texOffs(24, 0).addBox(-5.85F, -4.8F, -2.55F, 1.25F, 4.9F, 5.1F, CubeDeformation.NONE)
                .texOffs(24, 0).mirror().addBox(4.6F, -4.8F, -2.55F, 1.25F, 4.9F, 5.1F, CubeDeformation.NONE), PartPose.ZERO);
        // Two boxes sit behind the head, starting at z 4.1 or more, while the third sits on the
        // face side at z -5.25 and low at y -1.25 to 0.7.
        head.addOrReplaceChild("paradox_helmet_rear_halo", CubeListBuilder.create()
                .texOffs(48, 8).addBox(-4.9F, -8.4F, 4.45F, 9.8F, 2.3F, 1.45F, CubeDeformation.NONE)
                .texOffs(40, 0).addBox(-1.25F, -9.85F, 4.1F, 2.5F, 2.2F, 1.55F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-2.15F, -1.25F, -5.25F, 4.3F, 1.95F, 1.2F, CubeDeformation.NONE), PartPose.ZERO);
        head.addOrReplaceChild("paradox_helmet_signal_rig", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-4.45F, -7.1F, -5.8F, 1.55F, 1.25F, 1.05F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(2.9F, -7.1F, -5.8F, 1.55F, 1.25F, 1.05F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-5.95F, -3.55F, -0.95F, 1.2F, 2.55F, 1.9F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(4.75F, -3.55F, -0.95F, 1.2F, 2.55F, 1.9F, CubeDeformation.NONE)
                .texOffs(24, 0).addBox(-0.7F, -9.95F, -5.0F, 1.4F, 1.3F, 1.25F, CubeDeformation.NONE), PartPose.ZERO);
        // Thin 0.55-unit strips. Offsets 56,0 and 56,8 are also used by the torso, arm and leg
        // looms, so repainting that texture region changes all of them.
        head.addOrReplaceChild("paradox_helmet_circuit_looms", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-4.55F, -7.95F, -5.95F, 0.55F, 4.9F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 0).mirror().addBox(4.0F, -7.95F, -5.95F, 0.55F, 4.9F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-3.65F, -8.55F, 4.95F, 7.3F, 0.55F, 0.65F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-2.8F, -2.15F, -5.95F, 5.6F, 0.55F, 0.55F, CubeDeformation.NONE), PartPose.ZERO);
    }

    /**
     * Unlike the head and arms, the body receives cubes on both layers: the inner layer adds only
     * the waist yoke, and the outer layer adds the full torso set.
     */
    private static void addChestRig(PartDefinition body, boolean leggingsOnly) {
        if (leggingsOnly) {
            // The yoke covers y 8 to 12, the lower third of the vanilla torso (0 to 12). The two
            // side boxes at x -5.45 and 3.25, each 2.2 wide, are left-right copies, and the second
            // one is mirrored.
            body.addOrReplaceChild("paradox_waist_yoke", CubeListBuilder.create()
                    .texOffs(16, 16).addBox(-4.75F, 8.0F, -2.9F, 9.5F, 4.0F, 5.8F, new CubeDeformation(0.08F))
                    .texOffs(0, 20).addBox(-5.45F, 9.1F, -3.25F, 2.2F, 2.4F, 6.5F, CubeDeformation.NONE)
                    .texOffs(0, 20).mirror().addBox(3.25F, 9.1F, -3.25F, 2.2F, 2.4F, 6.5F, CubeDeformation.NONE), PartPose.ZERO);
            return;
        }

        // The shell is 10.5 by 9.7 by 6.7, starts just above the shoulders at y -0.8 and has 0.12
        // inflation. The next plate sits on the negative z side (z -4.15 to -2.9) and the last on
        // the positive z side (3.05 to 4.4).
        body.addOrReplaceChild("paradox_torso_shell", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-5.25F, -0.8F, -3.35F, 10.5F, 9.7F, 6.7F, new CubeDeformation(0.12F))
                .texOffs(40, 16).addBox(-4.1F, 0.4F, -4.15F, 8.2F, 5.4F, 1.25F, CubeDeformation.NONE)
                .texOffs(40, 16).addBox(-3.3F, 1.15F, 3.05F, 6.6F, 6.5F, 1.35F, CubeDeformation.NONE), PartPose.ZERO);
        // The reactor disc at z -4.85 stands in front of the shell's front face (-3.35 less 0.12).
        // The same part also holds a shoulder band at y -1.2 and a belt band at y 7.8.
        body.addOrReplaceChild("paradox_reactor", CubeListBuilder.create()
                .texOffs(24, 16).addBox(-1.8F, 2.0F, -4.85F, 3.6F, 3.6F, 1.45F, CubeDeformation.NONE)
                .texOffs(36, 20).addBox(-5.75F, -1.2F, -2.85F, 11.5F, 2.4F, 5.7F, CubeDeformation.NONE)
                .texOffs(36, 26).addBox(-4.85F, 7.8F, -3.2F, 9.7F, 2.6F, 6.4F, CubeDeformation.NONE), PartPose.ZERO);
        body.addOrReplaceChild("paradox_front_white_plating", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-5.95F, 0.55F, -4.6F, 2.2F, 5.7F, 1.5F, CubeDeformation.NONE)
                .texOffs(32, 0).mirror().addBox(3.75F, 0.55F, -4.6F, 2.2F, 5.7F, 1.5F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-2.7F, -1.65F, -4.45F, 5.4F, 2.0F, 1.35F, CubeDeformation.NONE), PartPose.ZERO);
        // Frames the reactor with a top bar at y 1.1 and a bottom bar at 5.5, each 5.8 wide, and
        // side posts between them. All of it is pushed to about z -5.4, so it stands out from the
        // disc at -4.85.
        body.addOrReplaceChild("paradox_reactor_frame", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-2.9F, 1.1F, -5.35F, 5.8F, 0.95F, 1.25F, CubeDeformation.NONE)
                .texOffs(32, 0).addBox(-2.9F, 5.5F, -5.35F, 5.8F, 0.95F, 1.25F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-3.45F, 1.45F, -5.45F, 1.0F, 4.15F, 1.3F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(2.45F, 1.45F, -5.45F, 1.0F, 4.15F, 1.3F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-0.85F, 2.95F, -5.72F, 1.7F, 1.7F, 1.0F, CubeDeformation.NONE), PartPose.ZERO);
        body.addOrReplaceChild("paradox_collar_stack", CubeListBuilder.create()
                .texOffs(36, 20).addBox(-5.9F, -2.45F, -3.55F, 11.8F, 2.1F, 7.1F, CubeDeformation.NONE)
                .texOffs(32, 0).addBox(-6.45F, -1.35F, -4.2F, 2.2F, 2.8F, 2.2F, CubeDeformation.NONE)
                .texOffs(32, 0).mirror().addBox(4.25F, -1.35F, -4.2F, 2.2F, 2.8F, 2.2F, CubeDeformation.NONE)
                .texOffs(40, 0).addBox(-4.35F, 6.45F, -4.85F, 1.55F, 4.25F, 1.25F, CubeDeformation.NONE)
                .texOffs(40, 0).mirror().addBox(2.8F, 6.45F, -4.85F, 1.55F, 4.25F, 1.25F, CubeDeformation.NONE), PartPose.ZERO);
        // Starts at z 3.55, just behind the shell's back face at 3.35. The thrusters below push
        // the back outline out to z 8.25 (6.7 plus 1.55).
        body.addOrReplaceChild("paradox_backpack_core", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.4F, -0.35F, 3.55F, 8.8F, 9.4F, 3.2F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-1.3F, 1.4F, 6.55F, 2.6F, 5.4F, 1.1F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-5.4F, 1.0F, 3.95F, 1.5F, 5.8F, 2.5F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(3.9F, 1.0F, 3.95F, 1.5F, 5.8F, 2.5F, CubeDeformation.NONE), PartPose.ZERO);
        body.addOrReplaceChild("paradox_backpack_thrusters", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-5.35F, 7.45F, 5.75F, 2.25F, 4.3F, 2.2F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(3.1F, 7.45F, 5.75F, 2.25F, 4.3F, 2.2F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-2.25F, 8.35F, 6.7F, 4.5F, 3.0F, 1.55F, CubeDeformation.NONE)
                .texOffs(32, 0).addBox(-5.95F, 0.25F, 6.15F, 1.9F, 3.6F, 1.4F, CubeDeformation.NONE)
                .texOffs(32, 0).mirror().addBox(4.05F, 0.25F, 6.15F, 1.9F, 3.6F, 1.4F, CubeDeformation.NONE), PartPose.ZERO);
        body.addOrReplaceChild("paradox_torso_component_bus", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-5.35F, 2.05F, -5.05F, 1.4F, 3.1F, 1.15F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(3.95F, 2.05F, -5.05F, 1.4F, 3.1F, 1.15F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-2.45F, 6.35F, -5.12F, 1.25F, 2.0F, 1.0F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(1.2F, 6.35F, -5.12F, 1.25F, 2.0F, 1.0F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-1.35F, 1.02F, 4.42F, 2.7F, 2.3F, 1.15F, CubeDeformation.NONE)
                .texOffs(40, 0).addBox(-6.55F, 2.35F, 4.2F, 1.45F, 4.15F, 1.3F, CubeDeformation.NONE)
                .texOffs(40, 0).mirror().addBox(5.1F, 2.35F, 4.2F, 1.45F, 4.15F, 1.3F, CubeDeformation.NONE), PartPose.ZERO);
        // Wires are 0.55 to 0.7 units thick. The vertical wire at z 6.85 runs down the backpack
        // from y 0.55 to 9.85.
        body.addOrReplaceChild("paradox_torso_conduit_harness", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-3.65F, 1.15F, -5.85F, 0.55F, 6.5F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 0).mirror().addBox(3.1F, 1.15F, -5.85F, 0.55F, 6.5F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-3.35F, 6.95F, -5.95F, 6.7F, 0.55F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-5.15F, -0.15F, -4.95F, 10.3F, 0.55F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 0).addBox(-0.35F, 0.55F, 6.85F, 0.7F, 9.3F, 0.65F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-4.65F, 6.65F, 6.95F, 9.3F, 0.65F, 0.65F, CubeDeformation.NONE)
                .texOffs(48, 18).addBox(-5.9F, 3.15F, 5.95F, 1.0F, 1.0F, 1.1F, CubeDeformation.NONE)
                .texOffs(48, 18).mirror().addBox(4.9F, 3.15F, 5.95F, 1.0F, 1.0F, 1.1F, CubeDeformation.NONE), PartPose.ZERO);
    }

    /**
     * Coordinates are local to the right arm's pivot, where the vanilla cube spans x -3 to 1.
     * These boxes lean toward negative x, the side away from the body.
     */
    private static void addRightArm(PartDefinition arm, boolean leggingsOnly) {
        if (leggingsOnly) {
            return;
        }

        // The pauldron spans x -4.55 to 1.65 and y -3.2 to 2.4. The next two boxes stack down the
        // arm to y 12.5, past the vanilla arm's end at 10.
        arm.addOrReplaceChild("paradox_right_pauldron", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.55F, -3.2F, -3.35F, 6.2F, 5.6F, 6.7F, new CubeDeformation(0.05F))
                .texOffs(48, 8).addBox(-4.1F, 4.15F, -2.75F, 5.35F, 4.3F, 5.5F, CubeDeformation.NONE)
                .texOffs(40, 0).addBox(-3.65F, 8.1F, -2.95F, 4.55F, 4.4F, 5.9F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_right_arm_detailing", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-5.15F, -3.65F, -2.35F, 1.25F, 5.15F, 4.7F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-4.65F, 1.35F, -3.75F, 2.2F, 2.0F, 1.25F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-4.25F, 5.15F, -3.65F, 2.0F, 2.65F, 1.15F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-4.45F, 9.2F, -3.85F, 3.05F, 3.0F, 1.35F, CubeDeformation.NONE)
                .texOffs(24, 0).addBox(-4.55F, 7.9F, 2.65F, 3.6F, 4.8F, 1.2F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_right_arm_capacitors", CubeListBuilder.create()
                .texOffs(40, 5).addBox(-4.95F, -1.4F, -3.9F, 1.4F, 1.75F, 1.0F, CubeDeformation.NONE)
                .texOffs(40, 5).addBox(-4.65F, 3.75F, 2.9F, 1.55F, 3.45F, 1.1F, CubeDeformation.NONE)
                .texOffs(48, 8).addBox(-3.95F, 8.15F, -4.15F, 1.15F, 3.6F, 1.0F, CubeDeformation.NONE)
                .texOffs(24, 16).addBox(-2.2F, 11.65F, -3.75F, 1.65F, 1.25F, 1.1F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_right_arm_cable_looms", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-5.45F, -2.55F, -1.8F, 0.45F, 8.2F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-5.35F, 6.35F, -2.25F, 3.15F, 0.5F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).addBox(-4.75F, 10.75F, 2.95F, 3.55F, 0.5F, 0.55F, CubeDeformation.NONE), PartPose.ZERO);
    }

    /**
     * Each box is the right arm's box reflected across x = 0, so left minX = -(right minX +
     * width). For example, the right pauldron starts at -4.55 with width 6.2, so the left one
     * starts at -1.65. Each left box is also mirrored so its texture flips, and any edit to one
     * arm needs the reflected edit here.
     */
    private static void addLeftArm(PartDefinition arm, boolean leggingsOnly) {
        if (leggingsOnly) {
            return;
        }

        arm.addOrReplaceChild("paradox_left_pauldron", CubeListBuilder.create()
                .texOffs(0, 16).mirror().addBox(-1.65F, -3.2F, -3.35F, 6.2F, 5.6F, 6.7F, new CubeDeformation(0.05F))
                .texOffs(48, 8).mirror().addBox(-1.25F, 4.15F, -2.75F, 5.35F, 4.3F, 5.5F, CubeDeformation.NONE)
                .texOffs(40, 0).mirror().addBox(-0.9F, 8.1F, -2.95F, 4.55F, 4.4F, 5.9F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_left_arm_detailing", CubeListBuilder.create()
                .texOffs(32, 0).mirror().addBox(3.9F, -3.65F, -2.35F, 1.25F, 5.15F, 4.7F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(2.45F, 1.35F, -3.75F, 2.2F, 2.0F, 1.25F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(2.25F, 5.15F, -3.65F, 2.0F, 2.65F, 1.15F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(1.4F, 9.2F, -3.85F, 3.05F, 3.0F, 1.35F, CubeDeformation.NONE)
                .texOffs(24, 0).mirror().addBox(0.95F, 7.9F, 2.65F, 3.6F, 4.8F, 1.2F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_left_arm_capacitors", CubeListBuilder.create()
                .texOffs(40, 5).mirror().addBox(3.55F, -1.4F, -3.9F, 1.4F, 1.75F, 1.0F, CubeDeformation.NONE)
                .texOffs(40, 5).mirror().addBox(3.1F, 3.75F, 2.9F, 1.55F, 3.45F, 1.1F, CubeDeformation.NONE)
                .texOffs(48, 8).mirror().addBox(2.8F, 8.15F, -4.15F, 1.15F, 3.6F, 1.0F, CubeDeformation.NONE)
                .texOffs(24, 16).mirror().addBox(0.55F, 11.65F, -3.75F, 1.65F, 1.25F, 1.1F, CubeDeformation.NONE), PartPose.ZERO);
        arm.addOrReplaceChild("paradox_left_arm_cable_looms", CubeListBuilder.create()
                .texOffs(56, 0).mirror().addBox(5.0F, -2.55F, -1.8F, 0.45F, 8.2F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).mirror().addBox(2.2F, 6.35F, -2.25F, 3.15F, 0.5F, 0.55F, CubeDeformation.NONE)
                .texOffs(56, 8).mirror().addBox(1.2F, 10.75F, 2.95F, 3.55F, 0.5F, 0.55F, CubeDeformation.NONE), PartPose.ZERO);
    }

    /**
     * Each leg's cubes are local to its own pivot, so both legs can share one set of coordinates.
     */
    private static void addLeg(PartDefinition leg, boolean mirrored, boolean leggingsOnly) {
        // mirror() stays on for every box added afterwards in this builder, so calling it once
        // here flips the UVs of all left-leg boxes.
        CubeListBuilder builder = CubeListBuilder.create().texOffs(0, 16);
        if (mirrored) {
            builder.mirror();
        }
        // The leggings branch covers thigh and knee, y -0.3 to 12.1, against the vanilla leg's 0
        // to 12. The other branch builds boots from y 7.05 down to 14.2, below the vanilla foot at
        // 12.
        if (leggingsOnly) {
            builder.addBox(-2.95F, -0.3F, -2.95F, 5.9F, 7.5F, 5.9F, new CubeDeformation(0.06F))
                    .texOffs(16, 20).addBox(-3.2F, 4.7F, -3.55F, 6.4F, 3.2F, 1.7F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(-1.25F, 1.0F, -3.95F, 2.5F, 3.2F, 1.35F, CubeDeformation.NONE)
                    .texOffs(48, 18).addBox(-2.75F, 7.25F, -2.75F, 5.5F, 4.85F, 5.5F, CubeDeformation.NONE)
                    .texOffs(32, 0).addBox(-3.7F, 1.25F, -2.15F, 1.2F, 5.15F, 4.3F, CubeDeformation.NONE)
                    .texOffs(32, 0).addBox(2.5F, 1.25F, -2.15F, 1.2F, 5.15F, 4.3F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(-1.7F, 8.1F, -3.75F, 3.4F, 2.75F, 1.35F, CubeDeformation.NONE)
                    .texOffs(48, 8).addBox(-3.4F, 2.1F, 2.75F, 1.15F, 3.85F, 1.0F, CubeDeformation.NONE)
                    .texOffs(48, 8).addBox(2.25F, 2.1F, 2.75F, 1.15F, 3.85F, 1.0F, CubeDeformation.NONE)
                    .texOffs(24, 16).addBox(-1.1F, 10.1F, -4.05F, 2.2F, 1.2F, 1.0F, CubeDeformation.NONE)
                    .texOffs(56, 0).addBox(-0.35F, 0.75F, -4.45F, 0.7F, 5.75F, 0.6F, CubeDeformation.NONE)
                    .texOffs(56, 8).addBox(-2.55F, 7.65F, -4.45F, 5.1F, 0.55F, 0.6F, CubeDeformation.NONE)
                    .texOffs(48, 18).addBox(-2.95F, 3.05F, 3.75F, 1.0F, 1.0F, 0.9F, CubeDeformation.NONE)
                    .texOffs(48, 18).addBox(1.95F, 3.05F, 3.75F, 1.0F, 1.0F, 0.9F, CubeDeformation.NONE);
        } else {
            // The boot shell spans y 7.05 to 12.4 with 0.08 inflation. The toe pieces further down
            // reach y 14.2, and the side plates at x -3.85 and 2.6 flank it.
            builder.texOffs(0, 16).addBox(-3.35F, 7.05F, -3.4F, 6.7F, 5.35F, 6.8F, new CubeDeformation(0.08F))
                    .texOffs(24, 22).addBox(-3.05F, 9.85F, -4.2F, 6.1F, 2.55F, 1.6F, CubeDeformation.NONE)
                    .texOffs(44, 24).addBox(-2.55F, 11.2F, 2.25F, 5.1F, 2.2F, 1.6F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(-1.65F, 8.15F, -4.45F, 3.3F, 2.4F, 1.3F, CubeDeformation.NONE)
                    .texOffs(32, 0).addBox(-3.85F, 7.75F, -2.45F, 1.25F, 4.6F, 4.9F, CubeDeformation.NONE)
                    .texOffs(32, 0).addBox(2.6F, 7.75F, -2.45F, 1.25F, 4.6F, 4.9F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(-2.15F, 12.15F, -4.65F, 4.3F, 1.75F, 1.45F, CubeDeformation.NONE)
                    .texOffs(48, 8).addBox(-3.25F, 11.85F, 2.95F, 6.5F, 1.9F, 1.35F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(-3.9F, 9.25F, 3.15F, 1.15F, 2.35F, 1.0F, CubeDeformation.NONE)
                    .texOffs(40, 5).addBox(2.75F, 9.25F, 3.15F, 1.15F, 2.35F, 1.0F, CubeDeformation.NONE)
                    .texOffs(24, 16).addBox(-1.35F, 13.2F, -4.1F, 2.7F, 1.0F, 1.05F, CubeDeformation.NONE)
                    .texOffs(56, 0).addBox(-0.35F, 7.55F, -4.95F, 0.7F, 4.75F, 0.6F, CubeDeformation.NONE)
                    .texOffs(56, 8).addBox(-2.85F, 12.55F, -4.95F, 5.7F, 0.55F, 0.6F, CubeDeformation.NONE)
                    .texOffs(48, 18).addBox(-3.55F, 10.55F, 4.15F, 1.0F, 1.0F, 0.9F, CubeDeformation.NONE)
                    .texOffs(48, 18).addBox(2.55F, 10.55F, 4.15F, 1.0F, 1.0F, 0.9F, CubeDeformation.NONE);
        }

        // The name depends on mirrored, so the two legs never share a child name.
        // addOrReplaceChild would replace, not add, if one part were given the same name twice.
        leg.addOrReplaceChild(mirrored ? "paradox_left_leg_rig" : "paradox_right_leg_rig", builder, PartPose.ZERO);
    }
}
