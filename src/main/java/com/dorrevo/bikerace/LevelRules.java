/*
 * Holds a fixed table of LevelRule records keyed by integer level id, built once in a static block
 * and reachable only through getRule. Four shared rules (standard, bonus, turbo, short) sit beside
 * the table as public constants. Each rule is an immutable set of four ints plus an optional bike
 * type.
 */
package com.dorrevo.bikerace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LevelRules {

    public static final LevelRule standardRule = new LevelRule(9, 0, 0, 0, null);
    /**
     * Given the constructor's argument order, this sets value 90 and limit 50, with extra and
     * bonus left at 0.
     */
    public static final LevelRule bonusRule = new LevelRule(90, 50, 0, 0, null);
    public static final LevelRule turboRule = new LevelRule(9, 0, 1, 0, null);
    public static final LevelRule shortRule = new LevelRule(24, 0, 0, 0, null);

    private static final Map<Integer, LevelRule> rulesById;


    /**
     * Returns null for ids absent from the table, such as 0, 16 or 21 to 23, since the lookup has
     * no fallback rule.
     */
    public static LevelRule getRule(int id) {
        return rulesById.get(id);
    }


    public static class LevelRule {
        public final int value;
        public final int bonus;
        public final int limit;
        public final int extra;
        public final Bike.BikeType bikeType;

        // note: the second argument is stored in limit and the fourth in bonus
        public LevelRule(int value, int limit, int extra, int bonus, Bike.BikeType bikeType) {
            this.value = value;
            this.bonus = bonus;
            this.limit = limit;
            this.extra = extra;
            this.bikeType = bikeType;
        }
    }


    // rules by level id
    static {
        HashMap<Integer, LevelRule> tmpMap = new HashMap<Integer, LevelRule>();
        tmpMap.put(1, new LevelRule(0, 0, 0, 0, null));
        tmpMap.put(2, new LevelRule(12, 0, 0, 0, null));
        tmpMap.put(3, new LevelRule(28, 0, 0, 0, null));
        // Arguments run value, limit, extra, bonus, type, so level 4 sets extra 2, level 5 sets
        // limit 4 and level 7 sets bonus 1.
        tmpMap.put(4, new LevelRule(44, 0, 2, 0, null));
        tmpMap.put(5, new LevelRule(60, 4, 0, 0, null));
        tmpMap.put(6, new LevelRule(84, 15, 0, 0, null));
        tmpMap.put(7, new LevelRule(108, 0, 0, 1, null));
        tmpMap.put(8, new LevelRule(132, 0, 0, 3, null));
        tmpMap.put(9, new LevelRule(156, 0, 0, 0, Bike.BikeType.NINJA));
        tmpMap.put(10, new LevelRule(180, 0, 0, 0, Bike.BikeType.SILVER));
        // Insertion order does not affect HashMap lookups, but an id put twice would keep only the
        // later rule.
        tmpMap.put(15, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(11, new LevelRule(204, 0, 0, 0, Bike.BikeType.BEAT));
        tmpMap.put(12, new LevelRule(228, 750, 0, 0, null));
        tmpMap.put(24, new LevelRule(276, 750, 0, 0, null));
        tmpMap.put(25, new LevelRule(300, 750, 0, 0, null));

        tmpMap.put(13, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(14, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(18, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(17, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(26, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(19, new LevelRule(66, 0, 0, 0, null));
        tmpMap.put(20, new LevelRule(66, 0, 0, 0, null));

        // Holds the same numbers as shortRule but as a separate object, so comparing it with ==
        // against shortRule gives false.
        tmpMap.put(999, new LevelRule(24, 0, 0, 0, null));

        rulesById = Collections.unmodifiableMap(tmpMap);
    }
}
