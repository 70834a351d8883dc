/*
 * Defines fixed rectangles in texture atlases as RectF values whose edges are fractions of the
 * texture's width and height, so pixel bounds come from scaling left and right by the width and
 * top and bottom by the height. MenuAtlasRegions is a flat set of named rectangles.
 * BikeAtlasRegions repeats much of that layout, adds its own cells, and maps each Bike.BikeType to
 * the area its image fills in its own texture. That map is filled in a static block, optionally
 * checked against the enum, then published read-only. The RectF objects are shared, so a change
 * made through any reference reaches every reader.
 */
package com.dorrevo.bikerace;

import android.graphics.RectF;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts only as a namespace with no fields or methods of its own; because it is package-private,
 * the nested public classes are reachable only from inside this package, as
 * AtlasCoords.MenuAtlasRegions.x or AtlasCoords.BikeAtlasRegions.x.
 */
final class AtlasCoords {
    // these coordinates are all in fraction information, so numbers are between 0 and 1, not between 0 and size
    public static final class MenuAtlasRegions {
        /**
         * RectF takes (left, top, right, bottom), so this rectangle runs from 0.001953125 to
         * 0.8979492 across, about 0.896 of the width, and from 0.31445312 to 0.6269531 down, about
         * 0.3125 of the height; a texture W pixels wide puts its left edge at 0.001953125 × W.
         */
        public static final RectF menuRegionA = new RectF(0.001953125F, 0.31445312F, 0.8979492F, 0.6269531F);

        /**
         * Has the same horizontal span as menuRegionA and sits directly above it: its bottom,
         * 0.31347656, lies 0.0009765625 above menuRegionA's top of 0.31445312.
         */
        public static final RectF menuRegionB = new RectF(0.001953125F, 0.0009765625F, 0.8979492F, 0.31347656F);

        /**
         * A narrower block below menuRegionA, about 0.469 of the width and 0.3125 of the height.
         */
        public static final RectF menuRegionC = new RectF(0.0014648438F, 0.6279297F, 0.47021484F, 0.9404297F);

        /**
         * menuRegionD through menuRegionK form one column at the right edge, from 0.9536133 to
         * 0.9995117, each cell about 0.0293 tall; each top sits 0.0009765625 below the previous
         * bottom, for example D ends at 0.114746094 and E starts at 0.115722656.
         */
        public static final RectF menuRegionD = new RectF(0.9536133F, 0.08544922F, 0.9995117F, 0.114746094F);

        public static final RectF menuRegionE = new RectF(0.9536133F, 0.115722656F, 0.9995117F, 0.14501953F);

        public static final RectF menuRegionF = new RectF(0.9536133F, 0.1459961F, 0.9995117F, 0.17529297F);

        public static final RectF menuRegionG = new RectF(0.9536133F, 0.17626953F, 0.9995117F, 0.2055664F);

        public static final RectF menuRegionH = new RectF(0.9536133F, 0.20654297F, 0.9995117F, 0.23583984F);

        public static final RectF menuRegionI = new RectF(0.9536133F, 0.2368164F, 0.9995117F, 0.26611328F);

        public static final RectF menuRegionJ = new RectF(0.9536133F, 0.26708984F, 0.9995117F, 0.29638672F);

        public static final RectF menuRegionK = new RectF(0.9536133F, 0.29736328F, 0.9995117F, 0.32666016F);

        public static final RectF menuRegionL = new RectF(0.9868164F, 0.42529297F, 0.99853516F, 0.32763672F);

        /**
         * menuRegionM through menuRegionU share one column, from 0.9003906 to 0.9511719, each cell
         * about 0.0552 tall, but their field order does not follow position: sorted by top edge
         * the order is N, Q, M, P, O, R, U, T, S, so find neighbours by coordinates rather than by
         * letter.
         */
        public static final RectF menuRegionM = new RectF(0.9003906F, 0.1977539F, 0.9511719F, 0.2529297F);

        public static final RectF menuRegionN = new RectF(0.9003906F, 0.08544922F, 0.9511719F, 0.140625F);

        public static final RectF menuRegionO = new RectF(0.9003906F, 0.3100586F, 0.9511719F, 0.36523438F);

        public static final RectF menuRegionP = new RectF(0.9003906F, 0.25390625F, 0.9511719F, 0.30908203F);

        public static final RectF menuRegionQ = new RectF(0.9003906F, 0.14160156F, 0.9511719F, 0.19677734F);

        public static final RectF menuRegionR = new RectF(0.9003906F, 0.36621094F, 0.9511719F, 0.42138672F);

        public static final RectF menuRegionS = new RectF(0.9003906F, 0.53466797F, 0.9511719F, 0.58984375F);

        public static final RectF menuRegionT = new RectF(0.9003906F, 0.47851562F, 0.9511719F, 0.5336914F);

        public static final RectF menuRegionU = new RectF(0.9003906F, 0.42236328F, 0.9511719F, 0.47753906F);

        /**
         * menuRegionV, W and X are small near-square cells of roughly 0.029 by 0.029, stacked just
         * right of the M to U column.
         */
        public static final RectF menuRegionV = new RectF(0.95654297F, 0.32763672F, 0.98583984F, 0.3569336F);

        public static final RectF menuRegionW = new RectF(0.95654297F, 0.35791016F, 0.98583984F, 0.38720703F);

        public static final RectF menuRegionX = new RectF(0.95703125F, 0.39160156F, 0.98535156F, 0.41992188F);

        /**
         * A wider cell spanning 0.9003906 to 0.99902344 at the very top, ending at 0.084472656,
         * just above where menuRegionD and menuRegionN start at 0.08544922.
         */
        public static final RectF menuRegionY = new RectF(0.9003906F, 0.0009765625F, 0.99902344F, 0.084472656F);

        /**
         * menuRegionZ through menuRegionPp tile the lower right of the atlas in cells roughly 0.09
         * to 0.14 wide and 0.08 to 0.09 tall; several share a row, for example Hh, Ii and Jj all
         * run from 0.63427734 to 0.7182617 and sit side by side from 0.61816406 to 0.90527344.
         */
        public static final RectF menuRegionZ = new RectF(0.90527344F, 0.63183594F, 0.99902344F, 0.71875F);

        public static final RectF menuRegionAa = new RectF(0.88671875F, 0.7211914F, 0.99902344F, 0.8041992F);

        public static final RectF menuRegionBb = new RectF(0.9003906F, 0.8066406F, 0.99902344F, 0.8911133F);

        public static final RectF menuRegionCc = new RectF(0.9003906F, 0.8911133F, 0.99902344F, 0.97265625F);

        /**
         * Shares its row with menuRegionCc, from 0.8911133 to 0.97265625, and lies just to its
         * left: Dd ends at 0.8964844 and Cc starts at 0.9003906.
         */
        public static final RectF menuRegionDd = new RectF(0.79785156F, 0.8911133F, 0.8964844F, 0.97265625F);

        public static final RectF menuRegionEe = new RectF(0.5888672F, 0.8911133F, 0.69628906F, 0.9765625F);

        public static final RectF menuRegionFf = new RectF(0.69677734F, 0.8930664F, 0.7963867F, 0.9785156F);

        public static final RectF menuRegionGg = new RectF(0.69677734F, 0.8066406F, 0.79541016F, 0.8911133F);

        public static final RectF menuRegionHh = new RectF(0.61816406F, 0.63427734F, 0.7128906F, 0.7182617F);

        public static final RectF menuRegionIi = new RectF(0.7138672F, 0.63427734F, 0.80859375F, 0.7182617F);

        public static final RectF menuRegionJj = new RectF(0.8105469F, 0.63427734F, 0.90527344F, 0.7182617F);

        public static final RectF menuRegionKk = new RectF(0.50683594F, 0.63378906F, 0.6142578F, 0.72558594F);

        public static final RectF menuRegionLl = new RectF(0.5571289F, 0.81396484F, 0.69140625F, 0.890625F);

        public static final RectF menuRegionMm = new RectF(0.7963867F, 0.8066406F, 0.89501953F, 0.8911133F);

        public static final RectF menuRegionNn = new RectF(0.6953125F, 0.7246094F, 0.79248047F, 0.8041992F);

        public static final RectF menuRegionOo = new RectF(0.79248047F, 0.72265625F, 0.88623047F, 0.80371094F);

        public static final RectF menuRegionPp = new RectF(0.5605469F, 0.7241211F, 0.6928711F, 0.81347656F);

        /**
         * A thin strip in the bottom-left corner, about 0.0063 wide and 0.052 tall;
         * BikeAtlasRegions declares an identical rectangle under the same name, and editing one
         * does not change the other.
         */
        public static final RectF bottomLeftRegion = new RectF(0.001953125F, 0.94384766F, 0.008300781F, 0.99560547F);
    }

    /**
     * Region coordinates in the texture atlas containing the various bikes
     */
    public static class BikeAtlasRegions {

        /**
         * regionA through regionV repeat the values of menuRegionA through menuRegionV one for
         * one, and regionX repeats menuRegionX; they are separate objects, so an edit to one set
         * is not reflected in the other.
         */
        public static final RectF regionA = new RectF(0.001953125F, 0.31445312F, 0.8979492F, 0.6269531F);
        public static final RectF regionB = new RectF(0.001953125F, 0.0009765625F, 0.8979492F, 0.31347656F);
        public static final RectF regionC = new RectF(0.0014648438F, 0.6279297F, 0.47021484F, 0.9404297F);
        public static final RectF regionD = new RectF(0.9536133F, 0.08544922F, 0.9995117F, 0.114746094F);
        public static final RectF regionE = new RectF(0.9536133F, 0.115722656F, 0.9995117F, 0.14501953F);
        public static final RectF regionF = new RectF(0.9536133F, 0.1459961F, 0.9995117F, 0.17529297F);
        public static final RectF regionG = new RectF(0.9536133F, 0.17626953F, 0.9995117F, 0.2055664F);
        public static final RectF regionH = new RectF(0.9536133F, 0.20654297F, 0.9995117F, 0.23583984F);
        public static final RectF regionI = new RectF(0.9536133F, 0.2368164F, 0.9995117F, 0.26611328F);
        public static final RectF regionJ = new RectF(0.9536133F, 0.26708984F, 0.9995117F, 0.29638672F);
        public static final RectF regionK = new RectF(0.9536133F, 0.29736328F, 0.9995117F, 0.32666016F);
        public static final RectF regionL = new RectF(0.9868164F, 0.42529297F, 0.99853516F, 0.32763672F);
        public static final RectF regionM = new RectF(0.9003906F, 0.1977539F, 0.9511719F, 0.2529297F);
        public static final RectF regionN = new RectF(0.9003906F, 0.08544922F, 0.9511719F, 0.140625F);
        public static final RectF regionO = new RectF(0.9003906F, 0.3100586F, 0.9511719F, 0.36523438F);
        public static final RectF regionP = new RectF(0.9003906F, 0.25390625F, 0.9511719F, 0.30908203F);
        public static final RectF regionQ = new RectF(0.9003906F, 0.14160156F, 0.9511719F, 0.19677734F);
        public static final RectF regionR = new RectF(0.9003906F, 0.36621094F, 0.9511719F, 0.42138672F);
        public static final RectF regionS = new RectF(0.9003906F, 0.53466797F, 0.9511719F, 0.58984375F);
        public static final RectF regionT = new RectF(0.9003906F, 0.47851562F, 0.9511719F, 0.5336914F);
        public static final RectF regionU = new RectF(0.9003906F, 0.42236328F, 0.9511719F, 0.47753906F);
        public static final RectF regionV = new RectF(0.95654297F, 0.32763672F, 0.98583984F, 0.3569336F);
        /**
         * Differs from menuRegionW: its top is 0.35888672 and its bottom 0.3876953, against
         * 0.35791016 and 0.38720703 there.
         */
        public static final RectF regionW = new RectF(0.95654297F, 0.35888672F, 0.98583984F, 0.3876953F);
        public static final RectF regionX = new RectF(0.95703125F, 0.39160156F, 0.98535156F, 0.41992188F);
        /**
         * Covers the whole texture, from 0 to 1 on both axes.
         */
        public static final RectF fullRect = new RectF(0, 0, 1, 1);
        /**
         * regionZ through regionIi form a ten-cell column from 0.9614258 to 0.9970703, each cell
         * about 0.0381 tall with a 0.00048828125 gap, running from 0.5683594 down to 0.9536133.
         */
        public static final RectF regionZ = new RectF(0.9614258F, 0.5683594F, 0.9970703F, 0.6064453F);
        public static final RectF regionAa = new RectF(0.9614258F, 0.6069336F, 0.9970703F, 0.64501953F);
        public static final RectF regionBb = new RectF(0.9614258F, 0.6455078F, 0.9970703F, 0.68359375F);
        public static final RectF regionCc = new RectF(0.9614258F, 0.68408203F, 0.9970703F, 0.72216797F);
        public static final RectF regionDd = new RectF(0.9614258F, 0.72265625F, 0.9970703F, 0.7607422F);
        public static final RectF regionEe = new RectF(0.9614258F, 0.76123047F, 0.9970703F, 0.7993164F);
        public static final RectF regionFf = new RectF(0.9614258F, 0.7998047F, 0.9970703F, 0.8378906F);
        public static final RectF regionGg = new RectF(0.9614258F, 0.8383789F, 0.9970703F, 0.87646484F);
        public static final RectF regionHh = new RectF(0.9614258F, 0.8769531F, 0.9970703F, 0.91503906F);
        public static final RectF regionIi = new RectF(0.9614258F, 0.91552734F, 0.9970703F, 0.9536133F);

        // coordinates shared by bike icons that fill almost the whole texture
        private static final RectF defaultBikeRect = new RectF(0.0F, 0.0F, 0.9921875F, 0.9921875F);

        /**
         * Maps a bike type to the part of that bike's own texture its image occupies; the static
         * block below fills it and it is read-only afterwards, so a lookup for a type with no
         * entry returns null.
         */
        public static final Map<Bike.BikeType, RectF> regionByBikeType;

        static {
            // The entries are gathered in a local HashMap and published only at the end, so the
            // blank final regionByBikeType is assigned exactly once. Static initializers run in
            // textual order, so defaultBikeRect has to stay declared above this block; declared
            // below it, it would still be null here and those entries would map to null.
            HashMap<Bike.BikeType, RectF> tmpMap = new HashMap<Bike.BikeType, RectF>();
            // Every rectangle in this map starts at (0, 0), so only right and bottom vary: they
            // give the share of the texture's width and height that the bike image fills; REGULAR,
            // for example, fills 0.7890625 of the width and 0.6640625 of the height.
            tmpMap.put(Bike.BikeType.REGULAR, new RectF(0.0F, 0.0F, 0.7890625F, 0.6640625F));
            tmpMap.put(Bike.BikeType.KIDS, new RectF(0.0F, 0.0F, 0.7890625F, 0.703125F));
            tmpMap.put(Bike.BikeType.SUPER, new RectF(0.0F, 0.0F, 0.8984375F, 0.6640625F));
            tmpMap.put(Bike.BikeType.GHOST, new RectF(0.0F, 0.0F, 0.78125F, 0.6640625F));
            tmpMap.put(Bike.BikeType.COP, new RectF(0.0F, 0.0F, 0.859375F, 0.68359375F));
            tmpMap.put(Bike.BikeType.NINJA, new RectF(0.0F, 0.0F, 0.80078125F, 0.64453125F));
            tmpMap.put(Bike.BikeType.RETRO, new RectF(0.0F, 0.0F, 0.7890625F, 0.67578125F));
            tmpMap.put(Bike.BikeType.BRONZE, new RectF(0.0F, 0.0F, 0.734375F, 0.65625F));
            tmpMap.put(Bike.BikeType.SILVER, new RectF(0.0F, 0.0F, 0.734375F, 0.65625F));
            tmpMap.put(Bike.BikeType.GOLD, new RectF(0.0F, 0.0F, 0.734375F, 0.65625F));
            tmpMap.put(Bike.BikeType.SPAM, new RectF(0.0F, 0.0F, 0.8359375F, 0.7109375F));
            // A right edge of 1.0 means the image spans the texture's full width, as with BEAT,
            // ULTRA, ARMY and SANTA_HOG.
            tmpMap.put(Bike.BikeType.BEAT, new RectF(0.0F, 0.0F, 1.0F, 0.61328125F));
            tmpMap.put(Bike.BikeType.GIRL, new RectF(0.0F, 0.0F, 0.7890625F, 0.66796875F));
            tmpMap.put(Bike.BikeType.ACROBATIC, new RectF(0.0F, 0.0F, 0.765625F, 0.63671875F));
            tmpMap.put(Bike.BikeType.ZOMBIE, new RectF(0.0F, 0.0F, 0.76171875F, 0.6640625F));
            tmpMap.put(Bike.BikeType.ULTRA, new RectF(0.0F, 0.0F, 1.0F, 0.67578125F));
            tmpMap.put(Bike.BikeType.ARMY, new RectF(0.0F, 0.0F, 1.0F, 0.61328125F));
            tmpMap.put(Bike.BikeType.HALLOWEEN, new RectF(0.0F, 0.0F, 0.81640625F, 0.70703125F));
            tmpMap.put(Bike.BikeType.THANKSGIVING, new RectF(0.0F, 0.0F, 0.828125F, 0.7734375F));
            tmpMap.put(Bike.BikeType.SANTA, new RectF(0.0F, 0.0F, 0.69140625F, 0.65625F));
            tmpMap.put(Bike.BikeType.EASTER, new RectF(0.0F, 0.0F, 0.89453125F, 0.703125F));
            // These entries hold the single defaultBikeRect instance rather than copies, so a
            // caller that changes the RectF it gets for one of them changes it for every type
            // mapped to defaultBikeRect.
            tmpMap.put(Bike.BikeType.SUPER_BOWL, defaultBikeRect);
            tmpMap.put(Bike.BikeType.JULY_FOURTH, defaultBikeRect);
            tmpMap.put(Bike.BikeType.SANTA_HOG, new RectF(0.0F, 0.0F, 1.0F, 0.61328125F));
            tmpMap.put(Bike.BikeType.VALENTINES, new RectF(0.0F, 0.0F, 0.8359375F, 0.703125F));
            tmpMap.put(Bike.BikeType.DUEL_BLUE, new RectF(0.0F, 0.0F, 0.7890625F, 0.703125F));
            tmpMap.put(Bike.BikeType.DUEL_RED, new RectF(0.0F, 0.0F, 0.7890625F, 0.703125F));
            tmpMap.put(Bike.BikeType.RAINBOW, defaultBikeRect);
            tmpMap.put(Bike.BikeType.MOON, defaultBikeRect);
            tmpMap.put(Bike.BikeType.WORLDCUP_AUSTRALIA, new RectF(0.0F, 0.0F, 0.8125F, 0.72265625F));
            tmpMap.put(Bike.BikeType.WORLDCUP_BRAZIL, new RectF(0.0F, 0.0F, 0.80078125F, 0.7265625F));
            tmpMap.put(Bike.BikeType.WORLDCUP_USA, new RectF(0.0F, 0.0F, 0.8359375F, 0.74609375F));
            tmpMap.put(Bike.BikeType.WORLDCUP_FRANCE, new RectF(0.0F, 0.0F, 0.7890625F, 0.72265625F));
            tmpMap.put(Bike.BikeType.WORLDCUP_GERMANY, new RectF(0.0F, 0.0F, 0.84375F, 0.75F));
            tmpMap.put(Bike.BikeType.WORLDCUP_JAPAN, new RectF(0.0F, 0.0F, 0.83984375F, 0.75390625F));
            tmpMap.put(Bike.BikeType.WORLDCUP_NETHERLANDS, new RectF(0.0F, 0.0F, 0.83203125F, 0.828125F));
            tmpMap.put(Bike.BikeType.WORLDCUP_SPAIN, new RectF(0.0F, 0.0F, 0.79296875F, 0.74609375F));
            tmpMap.put(Bike.BikeType.WORLDCUP_ENGLAND, new RectF(0.0F, 0.0F, 0.7890625F, 0.7421875F));
            tmpMap.put(Bike.BikeType.WORLDCUP_ARGENTINA, new RectF(0.0F, 0.0F, 0.80078125F, 0.7578125F));
            tmpMap.put(Bike.BikeType.WORLDCUP_ITALY, new RectF(0.0F, 0.0F, 0.7890625F, 0.7734375F));
            tmpMap.put(Bike.BikeType.WORLDCUP_BELGIUM, new RectF(0.0F, 0.0F, 0.83984375F, 0.75F));
            tmpMap.put(Bike.BikeType.WORLDCUP_MEXICO, new RectF(0.0F, 0.0F, 0.76171875F, 0.73828125F));

            // Needs an entry like every other enum constant; without it the debug check below
            // would throw.
            tmpMap.put(Bike.BikeType.NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER, new RectF(0.0F, 0.0F, 0.7890625F, 0.6640625F));

            // Every FEST_ type from here to the end of the list maps to the shared
            // defaultBikeRect.
            tmpMap.put(Bike.BikeType.FEST_ACROBATIC, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_ACROBATIC_HOG, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_ACROBATIC_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_ALLWHEEL, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_ALLWHEEL_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_COMMON1, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_COMMON2, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_COMMON3, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_COMMON4, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_EXTRACHANCE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_GHOST, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG_ALLWHEEL, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG_ALLWHEEL_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG_ALLWHEEL_EXTRA_CHANCE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG_ALLWHEEL_EXTRACHANCE_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_HOG_EXTRACHANCE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_ACROBATIC, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_ALLWHEEL, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_EXTRACHANCE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_GHOST, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_HOG, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_REVERSE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_PRE_UNBREAKABLE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_ACROBATIC_GHOST, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_ACROBATIC_GHOST_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_GHOST, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_GHOST_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_UNBREAKABLE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_REVERSE_UNBREAKABLE_ACROBATIC_HOG, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_TURBO, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_UNBREAKABLE, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_UNBREAKABLE_ACROBATIC, defaultBikeRect);
            tmpMap.put(Bike.BikeType.FEST_UNBREAKABLE_ACROBATIC_HOG, defaultBikeRect);

            // every bike type must have coordinates when the check is enabled
            if (GameConfig.isDebug()) {
                // Walks every BikeType constant, so adding a constant to the enum without a
                // matching put above stops class initialization whenever the check is enabled.
                for (Bike.BikeType bikeType : Bike.BikeType.values()) {
                    if (!tmpMap.containsKey(bikeType)) {
                        // Thrown from a static initializer, this Error surfaces on the first
                        // access to BikeAtlasRegions, and the class then stays unusable: later
                        // accesses fail with NoClassDefFoundError. Only the first missing type
                        // found is named.
                        throw new Error("Missing coords " + bikeType.toString());
                    }
                }
            }

            // The wrapper stops callers from adding or removing entries, but the RectF values
            // inside are the same objects put above.
            regionByBikeType = Collections.unmodifiableMap(tmpMap);
        }

        /**
         * Same rectangle as MenuAtlasRegions.bottomLeftRegion.
         */
        public static final RectF bottomLeftRegion = new RectF(0.001953125F, 0.94384766F, 0.008300781F, 0.99560547F);
        /**
         * A small rectangle about 0.058 wide and 0.075 tall, centred horizontally near 0.52 and
         * lying in the lower half, from 0.6298828 to 0.7050781.
         */
        public static final RectF centerRegion = new RectF(0.4897461F, 0.6298828F, 0.54785156F, 0.7050781F);
    }
}
