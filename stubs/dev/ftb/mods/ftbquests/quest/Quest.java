// Stand-in for FTB Quests' Quest: tasks, and the quests that must be complete first.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.task.Task;

public class Quest {
    public final long id;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Quest> dependencies = new ArrayList<>();

    public Quest(long id) {
        this.id = id;
    }

    public List<Task> getTasksAsList() {
        return tasks;
    }

    public List<Quest> getDependencies() {
        return dependencies;
    }
}
