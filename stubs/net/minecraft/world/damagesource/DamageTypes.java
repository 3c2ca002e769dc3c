// Stand-in for Minecraft's DamageTypes: the damage type keys the mod and its callers use, with their tags.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/**
 * Message ids and tags are fixed in code here; Minecraft loads both from data packs.
 */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    private static final Map<ResourceKey<DamageType>, Set<TagKey<DamageType>>> TAGS = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = create("generic", "generic", Set.of());
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill", Set.of(DamageTypeTags.BYPASSES_ARMOR));
    public static final ResourceKey<DamageType> MAGIC = create("magic", "magic", Set.of(DamageTypeTags.BYPASSES_ARMOR));
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player", Set.of());
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob", Set.of());
    public static final ResourceKey<DamageType> EXPLOSION = create("explosion", "explosion", Set.of(DamageTypeTags.IS_EXPLOSION));
    public static final ResourceKey<DamageType> IN_FIRE = create("in_fire", "inFire", Set.of(DamageTypeTags.IS_FIRE));
    public static final ResourceKey<DamageType> ARROW = create("arrow", "arrow", Set.of(DamageTypeTags.IS_PROJECTILE));

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String path, String msgId, Set<TagKey<DamageType>> tags) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", path));
        TYPES.put(key, new DamageType(msgId));
        TAGS.put(key, tags);
        return key;
    }

    // A key that is not listed here (another mod's type) gets its path as message id and no tags.
    static DamageType type(ResourceKey<DamageType> key) {
        return TYPES.getOrDefault(key, new DamageType(key.location().getPath()));
    }

    /**
     * Only the sets given to create count; damage types put into a TagKey with add are not seen
     * here.
     */
    static boolean inTag(ResourceKey<DamageType> key, TagKey<DamageType> tag) {
        return TAGS.getOrDefault(key, Set.of()).contains(tag);
    }
}
