// Stand-in for Minecraft's MinecraftServer: holds the levels (the overworld from the start) and a queue of tasks.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer() {
        BlockTags.loadDataPacks();
        createLevel(Level.OVERWORLD);
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // Queued, as from another thread; runAllTasks runs them at the end of a tick.
    public void execute(Runnable task) {
        // Every task is queued, even one sent from the server's own thread, whereas Minecraft's
        // execute runs a task at once when called on the server thread.
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    // The stand-in's game loop: one server tick in the game's order.
    public void tickServer() {
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            for (ServerPlayer player : level.players()) {
                NeoForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                NeoForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            NeoForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        runAllTasks();
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
    }

    // The start of the game's stop, before the world would be saved.
    public void stopServer() {
        // The stub only posts the stopping event, while Minecraft's stopServer goes on to save and
        // close the levels.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
