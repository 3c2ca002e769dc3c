// Stand-in for Curios' CuriosApi: every living entity has one curios inventory, kept while the entity lives, with the slots the data packs bind to its type.
package top.theillusivec4.curios.api;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Reads the Curios slot, entity and tag JSON files from the classpath's file-system data folders
 * once, at class load, and builds each living entity's inventory on first request from the slot
 * types bound to its entity type.
 */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    // The data packs' Curios files, read once: each slot type's size, the slot types bound to each entity type and the
    // items tagged for each slot type.
    private static final Map<String, Integer> SIZES = new HashMap<>();
    private static final Map<ResourceLocation, Set<String>> BINDINGS = new HashMap<>();
    private static final Map<String, Set<ResourceLocation>> TAGGED = new HashMap<>();

    static {
        try {
            for (URL root : Collections.list(CuriosApi.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    load(Path.of(root.toURI()));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private CuriosApi() {
    }

    /**
     * Unlike Curios, which can return an empty Optional, this stub always returns an inventory,
     * even one with no slots.
     */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, ignored -> {
            Map<String, Integer> slots = new LinkedHashMap<>();
            for (String type : BINDINGS.getOrDefault(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), Set.of())) {
                slots.put(type, SIZES.getOrDefault(type, 1));
            }
            return new ICuriosItemHandler(slots, (type, stack) -> TAGGED.getOrDefault(type, Set.of()).contains(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        }));
    }

    // data/<namespace>/curios/slots/<type>.json, data/<namespace>/curios/entities/<any>.json and data/curios/tags/items/<type>.json.
    private static void load(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() != 4) {
                    continue;
                }
                String name = relative.getFileName().toString().replace(".json", "");
                JsonObject json;
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String namespace = relative.getName(0).toString();
                String folder = relative.getName(1) + "/" + relative.getName(2);
                if (folder.equals("curios/slots")) {
                    SIZES.put(name, json.has("size") ? json.get("size").getAsInt() : 1);
                } else if (folder.equals("curios/entities")) {
                    for (JsonElement entity : json.getAsJsonArray("entities")) {
                        Set<String> types = BINDINGS.computeIfAbsent(new ResourceLocation(entity.getAsString()), ignored -> new HashSet<>());
                        json.getAsJsonArray("slots").forEach(type -> types.add(type.getAsString()));
                    }
                } else if (namespace.equals("curios") && folder.equals("tags/items")) {
                    Set<ResourceLocation> items = TAGGED.computeIfAbsent(name, ignored -> new HashSet<>());
                    // Each value is read as a plain item id, while vanilla tag files may also hold
                    // tag references and object entries.
                    json.getAsJsonArray("values").forEach(item -> items.add(new ResourceLocation(item.getAsString())));
                }
            }
        }
    }
}
