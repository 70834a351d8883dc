/*
 * Orders and filters fest bike levels and parts. Both comparators sort by a fixed key sequence,
 * highest first, and Collections.sort keeps equal elements in their prior order. The filters start
 * from FestData's bike levels, split them by whether an active session tournament holds them, then
 * narrow the list by each tournament requirement in turn. Most steps remove from and return the
 * same list, so the fresh list made by the first step shields FestData's own list.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Comparator;

public class FestSorter {
    private static final Comparator<FestBikePart> partComparator = new Comparator<FestBikePart>() {
        @Override
        public int compare(FestBikePart lhs, FestBikePart rhs) {
            return comparePart(lhs, rhs);
        }

        public int comparePart(FestBikePart lhs, FestBikePart rhs) {
            int lhsRarity = lhs.getRarity();
            int rhsRarity = rhs.getRarity();
            int lhsPrice = lhs.getPrice();
            int rhsPrice = rhs.getPrice();
            int lhsBike = lhs.getBike().ordinal();
            int rhsBike = rhs.getBike().ordinal();
            int lhsType = lhs.getDefinition().ordinal();
            int rhsType = rhs.getDefinition().ordinal();

            // Keys in order are rarity, price, bike ordinal and slot ordinal. Rarity 3 precedes
            // rarity 2 whatever the price, and at equal rarity price 500 precedes 200. Level and
            // id are not compared, so parts that differ only there sort as equal.
            if (lhsRarity > rhsRarity) return -1;
            if (lhsRarity < rhsRarity) return 1;
            if (lhsPrice > rhsPrice) return -1;
            if (lhsPrice < rhsPrice) return 1;
            if (lhsBike > rhsBike) return -1;
            if (lhsBike < rhsBike) return 1;
            if (lhsType > rhsType) return -1;
            if (lhsType < rhsType) return 1;
            return 0;
        }
    };

    private static final Comparator<FestBikeLevel> levelComparator = new Comparator<FestBikeLevel>() {
        @Override
        public int compare(FestBikeLevel lhs, FestBikeLevel rhs) {
            return compareLevel(lhs, rhs);
        }

        public int compareLevel(FestBikeLevel lhs, FestBikeLevel rhs) {
            int lhsBike = lhs.getBike().ordinal();
            int rhsBike = rhs.getBike().ordinal();
            int lhsLevel = lhs.getLevel();
            int rhsLevel = rhs.getLevel();
            int lhsBonus = lhs.getBonusValue();
            int rhsBonus = rhs.getBonusValue();
            int lhsBase = lhs.getBaseValue();
            int rhsBase = rhs.getBaseValue();

            // Keys in order are bonus value, base value, bike ordinal, then current level. The
            // level is recomputed from the score on every comparison through levelForScore.
            if (lhsBonus > rhsBonus) return -1;
            if (lhsBonus < rhsBonus) return 1;
            if (lhsBase > rhsBase) return -1;
            if (lhsBase < rhsBase) return 1;
            if (lhsBike > rhsBike) return -1;
            if (lhsBike < rhsBike) return 1;
            if (lhsLevel > rhsLevel) return -1;
            if (lhsLevel < rhsLevel) return 1;
            return 0;
        }
    };

    public static void sortFestBikes(List<FestBikeLevel> levels) {
        Collections.sort(levels, levelComparator);
    }

    public static void sortBikeParts(List<FestBikePart> all) {
        Collections.sort(all, partComparator);
    }

    public static ArrayList<FestBikeLevel> filterAvailable(TournamentRequirement[] requirements) {
        ArrayList<FestBikeLevel> levels = availableFests();
        return applyFilters(requirements, levels);
    }

    public static ArrayList<FestBikeLevel> filterSubscribed(TournamentRequirement[] requirements) {
        ArrayList<FestBikeLevel> levels = subscribedFests();
        return applyFilters(requirements, levels);
    }

    private static ArrayList<FestBikeLevel> applyFilters(TournamentRequirement[] requirements, ArrayList<FestBikeLevel> source) {
        ArrayList<FestBikeLevel> levels = source;
        // Requirements apply in array order, each narrowing the previous result. An empty array
        // returns the source untouched, and a type with no case is skipped.
        for (int i = 0; i < requirements.length; i++) {
            switch (requirements[i].getType()) {
                case CATEGORY:
                    levels = filterByLevel(levels, requirements[i].getLevel());
                    break;
                case POWER:
                    levels = filterByPowers(levels, new BikeAbility[] {requirements[i].getPower()});
                    break;
                case RARITY:
                    // Passes requiresMembership as the available flag. True keeps levels not bound
                    // to an active tournament; false switches to the bound ones.
                    levels = filterByMembership(levels, requirements[i].requiresMembership());
                    break;
                case SPECIFIC_BIKE:
                    levels = filterByBike(levels, requirements[i].getBike());
                    break;
            }
        }
        return levels;
    }

    public static ArrayList<FestBikeLevel> availableFests() {
        // Needs FestManager2.init to have run, since getInstance throws otherwise.
        return filterByMembership(FestManager2.getInstance().getTournaments().getBikeLevels(), true);
    }

    public static ArrayList<FestBikeLevel> subscribedFests() {
        return filterByMembership(FestManager2.getInstance().getTournaments().getBikeLevels(), false);
    }

    // Levels bound to an active tournament are subscribed; the remaining ones are available.
    private static ArrayList<FestBikeLevel> filterByMembership(ArrayList<FestBikeLevel> levels, boolean available) {
        ArrayList<FestBikeLevel> membership = new ArrayList<>(levels);
        ArrayList<FestBikeLevel> subscribed = new ArrayList<>();
        // When available is false, the result is this list, built from the session's active
        // tournaments alone and independent of the levels passed in. Null details are skipped, and
        // duplicates are kept.
        Tournament[] activeTournaments = FestManager2.getInstance().getInventory().getTournaments();
        for (int i = 0; i < activeTournaments.length; i++) {
            FestBikeLevel level = activeTournaments[i].getDetail();
            if (level != null) {
                subscribed.add(level);
            }
        }
        // FestBikeLevel does not override equals, so removeAll matches by identity. A level is
        // dropped only if the session holds that very instance.
        membership.removeAll(subscribed);
        return available ? membership : subscribed;
    }

    private static ArrayList<FestBikeLevel> filterByPowers(ArrayList<FestBikeLevel> levels, BikeAbility[] powers) {
        ArrayList<FestBikeLevel> filtered = new ArrayList<>();
        for (FestBikeLevel level : levels) {
            // A level is kept only if it has every requested power. The first missing power marks
            // it for removal, and a null abilities array lacks them all. An empty powers array
            // keeps every level.
            for (BikeAbility power : powers) {
                boolean has = false;
                BikeAbility[] abilities = level.getDefinition().getAbilities();
                if (abilities != null) {
                    for (BikeAbility ability : abilities) {
                        if (ability == power) {
                            has = true;
                        }
                    }
                }
                if (!has) {
                    filtered.add(level);
                    break;
                }
            }
        }
        levels.removeAll(filtered);
        return levels;
    }

    private static ArrayList<FestBikeLevel> filterByBike(ArrayList<FestBikeLevel> levels, Bike.BikeType bike) {
        ArrayList<FestBikeLevel> filtered = new ArrayList<>();
        for (FestBikeLevel level : levels) {
            if (level.getBike() != bike) {
                filtered.add(level);
            }
        }
        levels.removeAll(filtered);
        return levels;
    }

    private static ArrayList<FestBikeLevel> filterByLevel(ArrayList<FestBikeLevel> levels, int level) {
        ArrayList<FestBikeLevel> filtered = new ArrayList<>();
        for (FestBikeLevel festBikeLevel : levels) {
            // Compares against the bonus value, not the computed level. For requirement 3, a bonus
            // of 2 is removed, while a bonus of 3 or more is kept.
            if (level > festBikeLevel.getBonusValue()) {
                filtered.add(festBikeLevel);
            }
        }
        levels.removeAll(filtered);
        return levels;
    }
}
