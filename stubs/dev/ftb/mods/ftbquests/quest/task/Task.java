// Stand-in for FTB Quests' Task: one goal of a quest, done when its progress reaches the maximum.
package dev.ftb.mods.ftbquests.quest.task;

public class Task {
    public final long id;
    private final long maxProgress;

    public Task(long id, long maxProgress) {
        this.id = id;
        this.maxProgress = maxProgress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }
}
