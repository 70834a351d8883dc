/*
 * Carries every setting for one multiplayer race in public, mutable fields. The constructor takes
 * all of them, with context last, and stores each argument reference as given, with no checks.
 * Readers and writers may change any field later.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer.GameType;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.bikerace.GameRenderer.PlayMode;
import com.dorrevo.bikerace.track.Level;

public class RaceConfig {
    public Context context;
    public float speed;
    public MultiplayerGame track;
    public RecordedPath ghost;
    public Bike bike;
    public Bike.BikeType bikeType;
    public float distance;
    public String playerName;
    public int level;
    public int world;
    public PlayMode physics;
    public RaceResult material;
    public Bike.BikeType defaultBike;
    public boolean finished;
    public int score;
    public int rank;
    public GameType camera;
    public MultiplayerListener controls;
    public Level assets;

    /**
     * Takes arguments in the same order as the fields are declared, except context, which comes
     * last here but is declared first.
     */
    public RaceConfig(float speed, MultiplayerGame track,
                      RecordedPath ghost, Bike bike, Bike.BikeType bikeType,
                      float distance, String playerName, int level,
                      int world, PlayMode physics, RaceResult material,
                      Bike.BikeType defaultBike, boolean finished, int score, int rank,
                      GameType camera, MultiplayerListener controls, Level assets,
                      Context context) {
        this.speed = speed;
        this.track = track;
        this.ghost = ghost;
        this.bike = bike;
        this.bikeType = bikeType;
        this.distance = distance;
        this.playerName = playerName;
        this.level = level;
        this.world = world;
        this.physics = physics;
        this.material = material;
        this.defaultBike = defaultBike;
        this.finished = finished;
        this.score = score;
        this.rank = rank;
        this.camera = camera;
        this.controls = controls;
        this.assets = assets;
        this.context = context;
    }
}
