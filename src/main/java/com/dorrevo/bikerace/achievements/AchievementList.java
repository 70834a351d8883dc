package com.dorrevo.bikerace.achievements;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements shown on a shop card.
 */
public class AchievementList {
    private final List<Achievement> achievements = new ArrayList<Achievement>();

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public boolean hasAchievements() {
        return !achievements.isEmpty();
    }

    /**
     * The achievement with this id, or null.
     */
    public Achievement findById(String id) {
        for (Achievement achievement : achievements)
            if (achievement.getId().equals(id))
                return achievement;
        return null;
    }
}
