/*
 * On each player login, schedules a pass over one FTB Quests chapter that is looked up by a fixed
 * id. If the chapter is absent from the team's quest file, the pass does nothing. The count of
 * repaired tasks is logged only when it is above zero.
 */
package com.jalbevio.neotechendgame;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Marks chapter tasks whose stored progress already reached the maximum as completed,
 * repeating until no further task changes.
 */
final class QuestProgressRepair {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Parsed as unsigned hex so that a 16-digit id with the top bit set still fits in a long.
	 */
	private static final long CHAPTER_ID = Long.parseUnsignedLong("6A11073424F2A78F", 16);

	private QuestProgressRepair() {
	}

	static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Deferred to the server's task queue so that team data is read and changed on the
			// server thread.
			player.getServer().execute(() -> repairCompletedTasks(player));
		}
	}

	private static void repairCompletedTasks(ServerPlayer player) {
		TeamData teamData = TeamData.get(player);
		Chapter chapter = teamData.getFile().getChapter(CHAPTER_ID);
		if (chapter == null) {
			return;
		}

		int repaired = 0;
		boolean changed;
		// Completing a task can finish a quest and satisfy another quest's dependencies, which
		// exposes more tasks. The sweep therefore repeats until one full pass changes nothing.
		do {
			changed = false;
			for (Quest quest : chapter.getQuests()) {
				if (!teamData.areDependenciesComplete(quest)) {
					continue;
				}
				for (Task task : quest.getTasksAsList()) {
					if (!teamData.isCompleted(task) && teamData.getProgress(task) >= task.getMaxProgress()) {
						teamData.markTaskCompleted(task);
						// A task is counted only if marking it actually took effect. Otherwise
						// changed stays false and the loop cannot spin forever on it.
						if (teamData.isCompleted(task)) {
							repaired++;
							changed = true;
						}
					}
				}
			}
		} while (changed);

		if (repaired > 0) {
			LOGGER.info("Repaired {} completed NeoTech Endgame quest task(s) for team {}", repaired, teamData.getName());
		}
	}
}
