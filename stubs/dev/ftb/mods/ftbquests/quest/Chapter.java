// Stand-in for FTB Quests' Chapter: an id and its quests.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class Chapter {
    public final long id;
    private final List<Quest> quests = new ArrayList<>();

    public Chapter(long id) {
        this.id = id;
    }

    public List<Quest> getQuests() {
        return quests;
    }
}
