/*
 * Rebalances items in the modern_industrialization namespace whose path starts with "quantum_".
 * For the sword and the four armor pieces, attribute events have that namespace's attributes and
 * the matching vanilla attributes stripped, then fixed finite modifiers added. Tooltip events lose
 * one header-plus-zero line pair and gain a note. A third entry point recognises a generic-kill
 * attack made by a player holding the quantum sword. ArmorStats supplies each armor piece's slot,
 * values and modifier UUIDs.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingAttackEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

final class MIQuantumBalance {
	private static final String MI_NAMESPACE = "modern_industrialization";

	/**
	 * Constant UUIDs give the added modifiers stable identities each time the event fires.
	 */
	private static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
	private static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

	private MIQuantumBalance() {
	}

	static void applyAttributes(ItemAttributeModifierEvent event) {
		String path = quantumPath(event);
		if (path == null) {
			return;
		}

		// The sword goes to balanceSword whatever the slot, and balanceSword does its own slot
		// filtering.
		if (path.equals("quantum_sword")) {
			balanceSword(event);
			return;
		}

		ArmorStats armor = ArmorStats.forPath(path);
		// Armor is changed only for its own slot; a helmet's CHEST-slot event is left as it is.
		// Quantum paths missing from the table are ignored.
		if (armor != null && event.getSlotType() == armor.slot()) {
			balanceArmor(event, armor);
		}
	}

	static void addTooltip(ItemTooltipEvent event) {
		String path = quantumPath(event.getItemStack());
		if (path == null) {
			return;
		}

		// The unwanted lines are removed before the note is appended at the end.
		removeFakeMiQuantumAttributes(event.getToolTip(), path);

		if (path.equals("quantum_sword")) {
			event.getToolTip().add(Component.translatable("tooltip.neotechendgame.mi_quantum_sword").withStyle(ChatFormatting.LIGHT_PURPLE));
			return;
		}

		if (ArmorStats.forPath(path) != null) {
			event.getToolTip().add(Component.translatable("tooltip.neotechendgame.mi_quantum_armor").withStyle(ChatFormatting.LIGHT_PURPLE));
		}
	}

	static boolean isMiQuantumSwordKillStrike(LivingAttackEvent event) {
		// Only GENERIC_KILL damage caused by a player qualifies.
		if (!event.getSource().is(DamageTypes.GENERIC_KILL) || !(event.getSource().getEntity() instanceof Player player)) {
			return false;
		}

		// Comparing from the constant side makes a null path give false.
		return "quantum_sword".equals(quantumPath(player.getMainHandItem()));
	}

	private static void balanceSword(ItemAttributeModifierEvent event) {
		// Only the mainhand event gets modifiers, so the sword gives nothing from other slots.
		if (event.getSlotType() != EquipmentSlot.MAINHAND) {
			return;
		}

		// Stripping these first leaves the two modifiers below as the only attack damage and speed
		// modifiers on the item.
		removeMiAttributes(event);
		event.removeAttribute(Attributes.ATTACK_DAMAGE);
		event.removeAttribute(Attributes.ATTACK_SPEED);

		// With the player's base attack damage of 1.0, adding 11.0 gives 12 damage; a speed of
		// -2.2 on the base of 4.0 gives 1.8 attacks per second.
		event.addModifier(
				Attributes.ATTACK_DAMAGE,
				new AttributeModifier(
						BASE_ATTACK_DAMAGE_UUID,
						"NeoTech finite quantum sword damage",
						11.0,
						AttributeModifier.Operation.ADDITION
				)
		);
		event.addModifier(
				Attributes.ATTACK_SPEED,
				new AttributeModifier(
						BASE_ATTACK_SPEED_UUID,
						"NeoTech finite quantum sword speed",
						-2.2,
						AttributeModifier.Operation.ADDITION
				)
		);
	}

	private static void balanceArmor(ItemAttributeModifierEvent event, ArmorStats stats) {
		removeMiAttributes(event);
		// The item's own armor and toughness are removed so that only the stats from the table
		// apply.
		event.removeAttribute(Attributes.ARMOR);
		event.removeAttribute(Attributes.ARMOR_TOUGHNESS);

		event.addModifier(
				Attributes.ARMOR,
				new AttributeModifier(
						stats.armorId(),
						"NeoTech finite MI quantum armor",
						stats.armor(),
						AttributeModifier.Operation.ADDITION
				)
		);
		event.addModifier(
				Attributes.ARMOR_TOUGHNESS,
				new AttributeModifier(
						stats.toughnessId(),
						"NeoTech finite MI quantum toughness",
						stats.toughness(),
						AttributeModifier.Operation.ADDITION
				)
		);
	}

	private static void removeMiAttributes(ItemAttributeModifierEvent event) {
		// The keys are copied first, because removing attributes while iterating the live key set
		// would fail.
		for (Attribute attribute : new ArrayList<>(event.getModifiers().keySet())) {
			ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute);
			// Attributes without a registry key are skipped.
			if (id != null && id.getNamespace().equals(MI_NAMESPACE)) {
				event.removeAttribute(attribute);
			}
		}
	}

	private static void removeFakeMiQuantumAttributes(List<Component> tooltip, String path) {
		// The sword maps to "item.modifiers.mainhand", an armor piece to "item.modifiers." plus
		// its slot name (for example "item.modifiers.head"), and any other path to null.
		String headerKey = path.equals("quantum_sword")
				? "item.modifiers.mainhand"
				: ArmorStats.forPath(path) == null ? null : "item.modifiers." + ArmorStats.forPath(path).slot().getName();
		if (headerKey == null) {
			return;
		}

		// The loop stops one line early so that i + 1 is always in range.
		for (int i = 0; i < tooltip.size() - 1; i++) {
			// A match needs the header to be followed directly by a line keyed
			// "attribute.modifier.plus.0".
			if (!hasTranslationKey(tooltip.get(i), headerKey) || !hasTranslationKey(tooltip.get(i + 1), "attribute.modifier.plus.0")) {
				continue;
			}

			// A blank line just before the header goes too. For example, in [name, "", header,
			// plus0] with i = 2, start is 1 and indices 1 to 3 are cleared.
			int start = i > 0 && tooltip.get(i - 1).getString().isEmpty() ? i - 1 : i;
			tooltip.subList(start, i + 2).clear();
			// Only the first matching pair is removed.
			return;
		}
	}

	private static boolean hasTranslationKey(Component component, String key) {
		// Components whose contents are not translatable never match.
		return component.getContents() instanceof TranslatableContents contents && contents.getKey().equals(key);
	}

	private static String quantumPath(ItemAttributeModifierEvent event) {
		return quantumPath(event.getItemStack());
	}

	private static String quantumPath(ItemStack stack) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// "modern_industrialization:quantum_helmet" yields "quantum_helmet"; any other namespace,
		// or a path without the prefix, yields null.
		if (!id.getNamespace().equals(MI_NAMESPACE) || !id.getPath().startsWith("quantum_")) {
			return null;
		}
		return id.getPath();
	}

	/**
	 * The four pieces add up to 10.5 + 17.5 + 14 + 8.75 = 50.75 armor and 28 toughness.
	 */
	private record ArmorStats(String path, EquipmentSlot slot, double armor, double toughness, UUID armorId, UUID toughnessId) {
		private static final List<ArmorStats> VALUES = List.of(
				new ArmorStats(
						"quantum_helmet",
						EquipmentSlot.HEAD,
						10.5,
						7.0,
						UUID.fromString("34BB73C2-378D-4558-904B-9E6C950898B2"),
						UUID.fromString("C7A574B5-2DEE-4104-91A5-C3D0745F2B72")
				),
				new ArmorStats(
						"quantum_chestplate",
						EquipmentSlot.CHEST,
						17.5,
						7.0,
						UUID.fromString("78681012-827F-477C-A4C6-B9D9EBDAA9E6"),
						UUID.fromString("B0C0BB78-2C08-45C8-8EA7-B5F59A192E52")
				),
				new ArmorStats(
						"quantum_leggings",
						EquipmentSlot.LEGS,
						14.0,
						7.0,
						UUID.fromString("D740B585-8913-482C-A76E-856F093B1D24"),
						UUID.fromString("43B5D9A1-6570-4B5A-AD08-A6C171C44448")
				),
				new ArmorStats(
						"quantum_boots",
						EquipmentSlot.FEET,
						8.75,
						7.0,
						UUID.fromString("F9E0136A-17D8-4812-8BB0-206BF87B3851"),
						UUID.fromString("2A227C2B-1AF0-4E73-AFA0-C4D35DC7E79F")
				)
		);

		/**
		 * A linear scan that returns null for a path not in the table.
		 */
		private static ArmorStats forPath(String path) {
			for (ArmorStats stats : VALUES) {
				if (stats.path().equals(path)) {
					return stats;
				}
			}
			return null;
		}
	}
}
