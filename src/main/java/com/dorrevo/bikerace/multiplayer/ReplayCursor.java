/*
 * Replays a recorded path on a bike at ten samples per second, blending position and angle
 * linearly between neighbouring samples. The constructor fixes a limit index from the replay time
 * and decides whether the step just past it should still be shown. applyAt then places the bike
 * for any time in seconds and holds it at the limit once that is passed.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameConfig;

public class ReplayCursor
{
    // Samples store positions and angles as fixed-point values scaled by this factor
    public static float scale = (float) Math.pow(10.0, 2.0);
    private RecordedPath samples = null;

    int limitIndex;
    boolean stationary = false;

    public ReplayCursor(RecordedPath s, float replayTime)
    {
        samples = s;
        // A replay time of 4.27 s gives index 42. A longer time is clamped to the last sample, and
        // an empty path gives -1.
        limitIndex = (int) (Math.abs(replayTime) * 10.0F);
        if (limitIndex >= samples.getNumSamples())
        {
            limitIndex = samples.getNumSamples() - 1;
        }

        stationary = false;
        // Needs room for three earlier steps and one later sample. Stationary is set when the
        // single step after the limit moves no more than the three steps before it together,
        // summing X, Y and angle changes.
        if (limitIndex < samples.getNumSamples()-1 && limitIndex > 3)
        {
            long prevDiff = 0;
            TrajectorySample current, previous;
            for (int i = 0; i < 3; ++i)
            {
                current = samples.getSample(limitIndex - i);
                previous = samples.getSample(limitIndex - i - 1);

                prevDiff += Math.abs(current.positionX - previous.positionX);
                prevDiff += Math.abs(current.positionY - previous.positionY);
                prevDiff += Math.abs(current.angle - previous.angle);
            }
            TrajectorySample limit = samples.getSample(limitIndex+1);
            current = samples.getSample(limitIndex);
            float nextDiff = Math.abs(limit.positionX - current.positionX) ;
            nextDiff += Math.abs(limit.positionY - current.positionY);
            nextDiff += Math.abs(limit.angle - current.angle);
            if (nextDiff <= prevDiff)
            {
                stationary = true;
            }
        }
    }

    public void applyAt(float secs, Bike bike)
    {
        float replayIndex = secs * 10.0F;
        int intReplayIndex = (int)replayIndex;
        // At 2.35 s the index is 23.5, so sample 23 is blended halfway toward sample 24.
        float alpha = replayIndex - intReplayIndex;

        TrajectorySample leftGame = null;
        TrajectorySample rightGame = null;

        float backUpX, backUpY, backUpAngle, posX, posY, angle = 0;
        backUpX = bike.getBodyPosition().x;
        backUpY = bike.getBodyPosition().y;
        backUpAngle = bike.getAngleRadians();

        try
        {

            if (intReplayIndex >= samples.getNumSamples())
            {
                return;
            }
            if (intReplayIndex < limitIndex)
            {
                leftGame = samples.getSample(intReplayIndex);
            }
            else if (intReplayIndex > limitIndex && stationary)
            {
                // Past the limit, a stationary path holds the sample after the limit, and any
                // other path holds the limit sample itself.
                leftGame = samples.getSample(limitIndex + 1);
            }
            else
            {
                leftGame = samples.getSample(limitIndex);
            }
            posX = leftGame.positionX / scale;
            posY = leftGame.positionY / scale;
            angle = leftGame.angle / scale;

            // Blends only before the limit, or at the limit when stationary. Otherwise the bike
            // sits exactly on leftGame.
            if (intReplayIndex < limitIndex || (intReplayIndex == limitIndex && stationary))
            {
                rightGame = samples.getSample(intReplayIndex + 1);
                float r_posX = rightGame.positionX / scale;
                float r_posY = rightGame.positionY / scale;
                float r_angle = rightGame.angle / scale;

                posX *= (1 - alpha);
                posX += alpha * r_posX;
                posY *= (1 - alpha);
                posY += alpha * r_posY;
                float diff = (r_angle - angle);
                // Shifts the left angle by a full turn so the blend takes the short way round.
                // With left 3.0 and right -3.0, left becomes -3.283 and the midpoint is -3.14.
                if(diff > Math.PI) angle += Math.PI * 2;
                else if(diff < -Math.PI) angle -= Math.PI * 2;
                angle *= (1 - alpha);
                angle += alpha * r_angle;
            }
            bike.updateRider(posX, posY, angle, 0.1F);
        }
        catch (Exception e)
        {
            if (GameConfig.isDebug())
            {
                e.printStackTrace();
            }
            // Any failure, such as a negative time indexing below zero, puts the bike back where
            // it was before the call.
            bike.updateRider(backUpX, backUpY, backUpAngle, 0.1F);
        }

    }

}
