/*
 * Draws a WorldCupBike at random, weighted by its rating, from the bikes whose rating in
 * RankingSyncSettings.ratings lies within the inclusive minRating to maxRating range. The
 * constructor fills the candidate map through loadCandidates, and pickWeighted, getCandidates and
 * contains all read that map. pickWeighted multiplies the weight of each bike whose getAngle
 * matches the requested type by a boost. The boost comes from the current group and that type's
 * share of the total weight, and is applied only while the profile has boost enabled. It then
 * makes a single cumulative draw over the boosted weights.
 */
package com.dorrevo.bikerace.worldcup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.time.Clock;

public class WeightedOpponentPicker {
    private static final Random random = new Random();

    /**
     * Maps each candidate to its rating, which is used directly as its draw weight; loadCandidates
     * replaces the whole map.
     */
    private Map<WorldCupBike, Integer> weights;
    private int maxRating;
    private int minRating;

    private int groupCount;
    private int groupIndex;

    private int seed;

    WeightedOpponentPicker(int minRating, int maxRating, int count, int index, int seed) {
        this.minRating = minRating;
        this.maxRating = maxRating;

        this.groupCount = count;
        this.groupIndex = index;

        this.seed = seed;

        loadCandidates();
    }

    WorldCupBike pickWeighted(Bike.BikeType type) {
        int totalWeight = 0;
        for (Map.Entry<WorldCupBike, Integer> entry : weights.entrySet()) {
            totalWeight += entry.getValue();
        }
        WorldCupBike[] bikesOfType = LocalPlayer.bikesOfType(type);
        int weightOfType = 0;
        for (WorldCupBike bike : bikesOfType) {
            Integer weight = weights.get(bike);
            if (weight != null) {
                weightOfType += weight;
            }
        }

        long now = Clock.now().getTime();
        int currentGroup = WorldCupGroups.groupAt(now);

        // Example: totalWeight 100, weightOfType 20 and currentGroup 2 give divisor 60 and
        // baseBoost 80*2/60 = 2 in integer division; a zero divisor falls back to 1, and a
        // negative result is raised to 1 on the next line.
        int divisor = totalWeight - currentGroup * weightOfType;
        int baseBoost = divisor == 0 ? 1 : (totalWeight - weightOfType) * currentGroup / divisor;
        int boost = Math.max(baseBoost, 1);
        totalWeight = 0;

        Iterator<Map.Entry<WorldCupBike, Integer>> iter = weights.entrySet().iterator();
        Profile profile = Profile.getInstance();
        while (iter.hasNext()) {
            Map.Entry<WorldCupBike, Integer> entry = iter.next();
            int fBoost;
            if (entry.getKey().getAngle().equals(type) && profile.isBoostEnabled()) {
                fBoost = boost;
            } else {
                fBoost = 1;
            }
            totalWeight += entry.getValue() * fBoost;
        }

        // Needs at least one candidate with positive weight, since nextInt throws
        // IllegalArgumentException when totalWeight is zero.
        int val = random.nextInt(totalWeight);
        for (Map.Entry<WorldCupBike, Integer> entry : weights.entrySet()) {
            int fBoost;
            if (entry.getKey().getAngle().equals(type) && profile.isBoostEnabled()) {
                fBoost = boost;
            } else {
                fBoost = 1;
            }

            val -= entry.getValue() * fBoost;
            // Subtracting each weight until the remainder drops below zero selects each entry in
            // proportion to its weight.
            if (val < 0) {
                return entry.getKey();
            }
        }
        // Reached only if the map changes between the two passes, because val starts below the
        // same boosted total that the loop subtracts.
        return null;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getGroupCount() {
        return groupCount;
    }

    int getSeed() {
        return seed;
    }

    public void loadCandidates() {
        weights = new HashMap<WorldCupBike, Integer>();
        for (Map.Entry<WorldCupBike, Integer> entry : RankingSyncSettings.ratings.entrySet()) {
            Integer rating = entry.getValue();
            if (rating >= minRating && rating <= maxRating) {
                weights.put(entry.getKey(), rating);
            }
        }
    }

    public WorldCupBike[] getCandidates() {
        return weights.keySet().toArray(new WorldCupBike[weights.size()]);
    }

    public boolean contains(WorldCupBike bike) {
        for (WorldCupBike candidate : weights.keySet()) {
            if (candidate.equals(bike)) {
                return true;
            }
        }
        return false;
    }
}
