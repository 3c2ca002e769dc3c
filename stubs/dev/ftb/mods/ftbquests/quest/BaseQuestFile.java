// Stand-in for FTB Quests' quest file: the chapters the server knows.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BaseQuestFile {
    private final List<Chapter> chapters = new ArrayList<>();

    public List<Chapter> getChapters() {
        return chapters;
    }

    @Nullable
    public Chapter getChapter(long id) {
        for (Chapter chapter : chapters) {
            if (chapter.id == id) {
                return chapter;
            }
        }
        return null;
    }
}
