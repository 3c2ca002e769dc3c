// Stand-in for FTB Quests' TeamData: one team per player, with task progress and completion held in memory.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.world.entity.player.Player;

public class TeamData {
    // The server's quest file, shared by every team.
    public static final BaseQuestFile FILE = new BaseQuestFile();
    private static final Map<UUID, TeamData> TEAMS = new HashMap<>();

    private final String name;
    private final Map<Task, Long> progress = new HashMap<>();
    private final Set<Task> completed = new HashSet<>();

    private TeamData(String name) {
        this.name = name;
    }

    public static TeamData get(Player player) {
        return TEAMS.computeIfAbsent(player.getUUID(), uuid -> new TeamData(uuid.toString()));
    }

    public BaseQuestFile getFile() {
        return FILE;
    }

    public String getName() {
        return name;
    }

    public long getProgress(Task task) {
        return progress.getOrDefault(task, 0L);
    }

    public void setProgress(Task task, long value) {
        progress.put(task, Math.max(0L, Math.min(task.getMaxProgress(), value)));
    }

    public boolean isCompleted(Task task) {
        return completed.contains(task);
    }

    public void markTaskCompleted(Task task) {
        progress.put(task, task.getMaxProgress());
        completed.add(task);
    }

    // A quest is complete when all its tasks are; a quest's dependencies must all be complete.
    public boolean areDependenciesComplete(Quest quest) {
        for (Quest dependency : quest.getDependencies()) {
            for (Task task : dependency.getTasksAsList()) {
                if (!isCompleted(task)) {
                    return false;
                }
            }
        }
        return true;
    }
}
