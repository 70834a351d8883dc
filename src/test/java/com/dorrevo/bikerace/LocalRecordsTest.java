/*
 * Saves two runs of one ghost path for world 4 level 2, one to the overall slot and one to the
 * category slot chosen by the last argument. It then reads both slots back, including a later
 * clear of the category slot.
 */
package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A best time, its bike and its ghost are kept per level, overall and per bike category. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {

    @Test
    public void recordsAreKeptPerLevelAndPerCategory() {
        LocalRecords records = LocalRecords.getInstance(RuntimeEnvironment.getApplication());
        // The path has two samples, so getLastSample returns the second one, with x = 380.
        RecordedPath ghost = new RecordedPath(Arrays.asList(new TrajectorySample(350, 42, 0),
                new TrajectorySample(380, 42, 5)));
        records.saveRecord(4, 2, ghost, 12.5F, Bike.BikeType.NINJA, false);
        // With the flag true, 13.0 goes to the category slot only, and the overall 12.5 stays the
        // best.
        records.saveRecord(4, 2, ghost, 13.0F, Bike.BikeType.NINJA, true);

        assertEquals(12.5F, records.getBestTime(4, 2), 0);
        assertEquals(Bike.BikeType.NINJA, records.getBikeType(4, 2));
        assertEquals(380, records.getRecordedPath(4, 2).getLastSample().positionX);
        // A level with nothing saved answers -1 and a null path.
        assertEquals(-1, records.getBestTime(4, 3), 0);
        assertNull(records.getRecordedPath(4, 3));
        // The category slot answers for any bike of that category, and only for it.
        assertEquals(13.0F, records.getBestTimeForBike(4, 2, Bike.BikeType.REGULAR), 0);
        assertEquals(Bike.BikeType.NINJA, records.getBikeTypeForBike(4, 2, Bike.BikeType.REGULAR));
        assertEquals(-1, records.getBestTimeForBike(4, 2, Bike.BikeType.GHOST), 0);

        // Saving -1 with an empty path clears the category record, while the overall best of 12.5
        // is untouched.
        records.saveRecord(4, 2, new RecordedPath(), -1, Bike.BikeType.NINJA, true);
        assertEquals(-1, records.getBestTimeForBike(4, 2, Bike.BikeType.NINJA), 0);
        assertEquals(12.5F, records.getBestTime(4, 2), 0);
    }
}
