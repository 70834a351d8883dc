package com.dorrevo.bikerace;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;

import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.TerrainBuilder;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.b.GLGraphicsRenderer;
import com.dorrevo.engine.b.Texture;
import com.dorrevo.engine.d.MeshNode;
import com.dorrevo.engine.d.PlainNode;
import com.dorrevo.engine.d.Sprite;
import com.fastmotorrace.xgame.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws a race through the engine's scene graph: the level's ground and the bikes under a camera
 * node that follows the bike, then the tries and the pause shade on an overlay in pixels. Level
 * units are scaled so that VIEW_HEIGHT of them fill the screen's height at zoom 1.
 */
public class ScreenRenderer
{
    private static final float VIEW_HEIGHT = 3.0F;
    private static final float BIKE_WIDTH = 0.8F;
    private static final float GROUND_DEPTH = 1.0F;
    // Zoom falls as speed rises, e.g. 0.8 at speed 5, and never below MIN_ZOOM.
    private static final float ZOOM_PER_SPEED = 0.05F;
    private static final float MIN_ZOOM = 0.5F;
    private static final Color GHOST_TINT = new Color(1.0F, 1.0F, 1.0F, 0.5F);
    private static final Color TRY_LEFT_TINT = new Color(1.0F, 0.8F, 0.0F);
    private static final Color TRY_USED_TINT = new Color(0.4F, 0.4F, 0.4F, 0.6F);
    private static final Color PAUSE_TINT = new Color(0.0F, 0.0F, 0.0F, 0.5F);

    private final GLGraphicsRenderer renderer;
    private final SparseArray<Texture> textures = new SparseArray<Texture>();
    private final HashMap<Bike.BikeType, Texture> bikeTextures = new HashMap<Bike.BikeType, Texture>();
    private final PlainNode camera;
    private final PlainNode overlay;
    private final ArrayList<Sprite> bikeSprites = new ArrayList<Sprite>();
    private final ArrayList<Sprite> trySprites = new ArrayList<Sprite>();
    private Sprite pauseShade = null;
    private MeshNode terrain = null;
    private Level level = null;
    private Texture groundTexture = null;
    private Texture bikeAtlas = null;
    private Texture hudTexture = null;
    private final Vector2 cameraPosition = new Vector2();
    private final Vector2 cameraTarget = new Vector2();
    private final Vector2 scratch = new Vector2();
    private final Vector2 tryOrigin = new Vector2();
    private float trySize = 0.0F;
    private float zoom = 1.0F;
    private boolean snapCamera = true;
    private boolean paused = false;

    public ScreenRenderer(Context context, GLGraphicsRenderer renderer)
    {
        this.renderer = renderer;
        camera = new PlainNode(renderer, null);
        overlay = new PlainNode(renderer, null);
    }

    /**
     * Loads the theme's ground texture and the textures of the bikes about to race. Textures are
     * kept by resource id until release or reload.
     */
    public void load(Context context, int themeId, Bike.BikeType bikeType, Bike.BikeType[] ghostTypes)
    {
        groundTexture = getTexture(context, themeId);
        bikeAtlas = getTexture(context, R.drawable.game_bikes);
        hudTexture = getTexture(context, R.drawable.game_hud);
        getBikeTexture(bikeType);
        if (ghostTypes != null)
            for (Bike.BikeType type : ghostTypes)
                if (type != null)
                    getBikeTexture(type);
        if (pauseShade == null)
            pauseShade = new Sprite(renderer, overlay, new Vector2(), new Vector2(), 0.0F, hudTexture);
        pauseShade.setTexture(hudTexture);
        pauseShade.setEffect(PAUSE_TINT);
        refresh();
    }

    /**
     * Builds the ground of the level and puts the camera back on the level's start.
     */
    public void setLevel(Level level)
    {
        this.level = level;
        if (terrain != null)
        {
            camera.removeChild(terrain);
            terrain.release();
        }
        TerrainBuilder builder = new TerrainBuilder(groundTexture);
        builder.setThickness(GROUND_DEPTH);
        terrain = new MeshNode(renderer, camera, builder.build(level));
        cameraPosition.set(level.getStart());
        snapCamera = true;
    }

    /**
     * Forgets the loaded textures, so the next load reads them again.
     */
    public void reload()
    {
        textures.clear();
        bikeTextures.clear();
    }

    /**
     * Lays the overlay out again for the current screen size.
     */
    public void refresh()
    {
        Vector2 screen = renderer.getScreenSize();
        trySize = screen.y * 0.06F;
        tryOrigin.set(-screen.x / 2.0F + trySize, screen.y / 2.0F - trySize);
        if (pauseShade != null)
            pauseShade.setSize(screen);
    }

    public void release()
    {
        if (terrain != null)
            terrain.release();
        for (Sprite sprite : bikeSprites)
            sprite.release();
        for (Sprite sprite : trySprites)
            sprite.release();
        if (pauseShade != null)
            pauseShade.release();
        terrain = null;
        level = null;
        pauseShade = null;
        bikeSprites.clear();
        trySprites.clear();
        textures.clear();
        bikeTextures.clear();
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Moves the camera towards the centre plus the velocity times bias (a look-ahead in seconds),
     * by followRate * dt of the way (at most all of it), and zooms out with speed at zoomRate.
     * The first call after setLevel jumps straight there.
     */
    public void updateCamera(Vector2 center, Vector2 velocity, float bias, float dt, float followRate, float zoomRate)
    {
        cameraTarget.set(velocity).mul(bias).add(center);
        float targetZoom = Math.max(MIN_ZOOM, 1.0F / (1.0F + velocity.length() * ZOOM_PER_SPEED));
        if (snapCamera)
        {
            cameraPosition.set(cameraTarget);
            zoom = targetZoom;
            snapCamera = false;
            return;
        }
        cameraPosition.add(cameraTarget.sub(cameraPosition).mul(Math.min(1.0F, followRate * dt)));
        zoom += (targetZoom - zoom) * Math.min(1.0F, zoomRate * dt);
    }

    public void drawSinglePlayer(Level level, Bike bike, Bike[] ghostBikes, boolean ghostReplay)
    {
        // An opponent's replay is drawn solid, the player's own best runs see-through.
        draw(level, bike, ghostBikes, null, 0, 0, ghostReplay ? null : GHOST_TINT);
    }

    public void drawDuel(Level level, Bike bike, Bike[] opponents)
    {
        draw(level, bike, opponents, null, 0, 0, GHOST_TINT);
    }

    public void drawTournament(Level level, Bike bike, Bike[] bikes, Bike[] bikeSlots, int triesLeft, int tries)
    {
        draw(level, bike, bikes, bikeSlots, triesLeft, tries, GHOST_TINT);
    }

    public void drawTournamentPractice(Level level, Bike bike, Bike[] bikes, Bike[] bikeSlots)
    {
        draw(level, bike, bikes, bikeSlots, 0, 0, GHOST_TINT);
    }

    public void drawTournamentReplay(Level level, Bike[] bikes, Bike[] bikeSlots)
    {
        draw(level, null, bikes, bikeSlots, 0, 0, GHOST_TINT);
    }

    public void drawRanking(Level level, Bike bike)
    {
        draw(level, bike, null, null, 0, 0, GHOST_TINT);
    }

    public void drawRoom(Level level, Bike bike, Bike[] roomBikes)
    {
        draw(level, bike, roomBikes, null, 0, 0, GHOST_TINT);
    }

    public void drawRoomReplay(Level level, Bike bike, Bike[] roomBikes)
    {
        draw(level, bike, roomBikes, null, 0, 0, GHOST_TINT);
    }

    public void drawMultiplayerReplay(Level level, Bike bike, Bike[] opponents)
    {
        draw(level, bike, opponents, null, 0, 0, GHOST_TINT);
    }

    public void drawMultiplayerFirst(Level level, Bike bike, Bike[] opponents, int triesLeft, int tries)
    {
        draw(level, bike, opponents, null, triesLeft, tries, GHOST_TINT);
    }

    public void drawMultiplayerAgainst(Level level, Bike bike, Bike[] opponents, int triesLeft, int tries)
    {
        draw(level, bike, opponents, null, triesLeft, tries, GHOST_TINT);
    }

    /**
     * Draws one frame: the ground, the other bikes (in othersTint unless they carry their own tint),
     * the bike on top, then one icon per try with the used ones greyed, and the shade while paused.
     */
    private void draw(Level level, Bike bike, Bike[] others, Bike[] moreOthers, int triesLeft, int tries, Color othersTint)
    {
        if (level != this.level)
            setLevel(level);
        renderer.beginFrame();
        float scale = renderer.getScreenSize().y / VIEW_HEIGHT * zoom;
        camera.setScale(scratch.set(scale, scale));
        camera.setPosition(cameraPosition);
        camera.update();
        terrain.update();
        int count = drawBikes(others, 0, othersTint);
        count = drawBikes(moreOthers, count, othersTint);
        if (bike != null)
            drawBike(bike, count, bike.getSprite());

        overlay.update();
        for (int i = 0; i < tries; i++)
        {
            if (i == trySprites.size())
                trySprites.add(new Sprite(renderer, overlay, new Vector2(), new Vector2(), 0.0F, hudTexture));
            Sprite icon = trySprites.get(i);
            icon.setTexture(hudTexture);
            icon.setPosition(scratch.set(tryOrigin.x + i * trySize * 1.5F, tryOrigin.y));
            icon.setSize(scratch.set(trySize, trySize));
            icon.setEffect(i < triesLeft ? TRY_LEFT_TINT : TRY_USED_TINT);
            icon.update();
        }
        if (paused)
            pauseShade.update();
    }

    private int drawBikes(Bike[] bikes, int first, Color tint)
    {
        if (bikes == null)
            return first;
        for (Bike other : bikes)
            if (other != null)
                drawBike(other, first++, other.getSprite() != null ? other.getSprite() : tint);
        return first;
    }

    private void drawBike(Bike bike, int index, Color tint)
    {
        if (index == bikeSprites.size())
            bikeSprites.add(new Sprite(renderer, camera, new Vector2(), new Vector2(), 0.0F, null));
        Sprite sprite = bikeSprites.get(index);
        Texture texture = getBikeTexture(bike.getType());
        RectF region = texture.getUvRect();
        sprite.setTexture(texture);
        sprite.setSize(scratch.set(BIKE_WIDTH, BIKE_WIDTH * region.height() / region.width()));
        sprite.setPosition(bike.getCenter());
        sprite.setRotation(bike.getAngle());
        sprite.setEffect(tint);
        sprite.update();
    }

    private Texture getTexture(Context context, int resourceId)
    {
        Texture texture = textures.get(resourceId);
        if (texture == null)
        {
            texture = renderer.loadTexture(context, resourceId);
            textures.put(resourceId, texture);
        }
        return texture;
    }

    // The bike's region of the bike atlas.
    private Texture getBikeTexture(Bike.BikeType type)
    {
        Texture texture = bikeTextures.get(type);
        if (texture == null)
        {
            texture = new Texture(bikeAtlas.id, bikeAtlas.getWidth(), bikeAtlas.getHeight(),
                    AtlasCoords.BikeAtlasRegions.regionByBikeType.get(type));
            bikeTextures.put(type, texture);
        }
        return texture;
    }
}
