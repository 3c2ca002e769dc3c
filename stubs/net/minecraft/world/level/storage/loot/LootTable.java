// Stand-in for Minecraft's LootTable: a block loot table file read from the resources; item entries, set_count and block_state_property only.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

public final class LootTable {
    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    // The table at data/<namespace>/loot_tables/<path>.json, or null when the resources hold none.
    @Nullable
    public static LootTable load(ResourceLocation id) {
        try (InputStream in = LootTable.class.getResourceAsStream("/data/" + id.getNamespace() + "/loot_tables/" + id.getPath() + ".json")) {
            return in == null ? null : new LootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    // Each pool rolls its entries; an item entry gives its item, counted by the set_count functions whose conditions hold.
    public List<ItemStack> getRandomItems(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : json.getAsJsonArray("pools")) {
            // rolls is read as a plain integer on each pass, where Minecraft takes a number
            // provider, so a ranged rolls object throws here.
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                // Every entry is given on each roll, unlike Minecraft, which picks one valid entry
                // per roll by weight.
                for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation(entry.get("name").getAsString())));
                    if (entry.has("functions")) {
                        for (JsonElement function : entry.getAsJsonArray("functions")) {
                            if (function.getAsJsonObject().get("function").getAsString().equals("minecraft:set_count")
                                    && holds(function.getAsJsonObject(), state)) {
                                // The count is set to a fixed integer; Minecraft also takes number
                                // providers and an add flag.
                                stack.setCount(function.getAsJsonObject().get("count").getAsInt());
                            }
                        }
                    }
                    if (!stack.isEmpty()) {
                        drops.add(stack);
                    }
                }
            }
        }
        return drops;
    }

    // block_state_property: every named property of the state has the named value.
    private static boolean holds(JsonObject owner, BlockState state) {
        if (!owner.has("conditions")) {
            return true;
        }
        for (JsonElement condition : owner.getAsJsonArray("conditions")) {
            JsonObject wanted = condition.getAsJsonObject().getAsJsonObject("properties");
            for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
                if (wanted.has(value.getKey().getName()) && !wanted.get(value.getKey().getName()).getAsString().equals(String.valueOf(value.getValue()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
