package com.dorrevo.bikerace;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.RectF;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.World;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.b.GLGraphicsRenderer;
import com.dorrevo.engine.b.Matrix4;
import com.dorrevo.engine.b.Texture;
import com.dorrevo.engine.d.VertexBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenRendererTest
{
    /**
     * The GL renderer (its GL calls do nothing here), noting the meshes drawn and where on the
     * screen, in pixels from its centre, the last rectangle's centre landed.
     */
    private static class RecordingRenderer extends GLGraphicsRenderer
    {
        Matrix4 current = new Matrix4();
        int meshes = 0;
        Vector2 lastRect = null;

        @Override
        public void setTransform(Matrix4 transform) { current.set(transform); super.setTransform(transform); }

        @Override
        public void drawMesh(VertexBuffer mesh) { meshes++; super.drawMesh(mesh); }

        @Override
        public void drawRect(RectF bounds, Texture texture, Color color)
        {
            float x = bounds.centerX();
            float y = (bounds.top + bounds.bottom) / 2;
            float[] m = current.values;
            lastRect = new Vector2(m[0] * x + m[4] * y + m[12], m[1] * x + m[5] * y + m[13]);
            super.drawRect(bounds, texture, color);
        }
    }

    @Test
    public void drawsTheLevelAndTheBikeWithTheCameraFollowingIt()
    {
        Context context = RuntimeEnvironment.getApplication();
        World world = WorldCatalog.createWorld(1, context);
        Level level = world.getLevel(0);
        RecordingRenderer renderer = new RecordingRenderer();
        renderer.init();
        renderer.setScreenSize(new Vector2(800, 480));
        ScreenRenderer screen = new ScreenRenderer(context, renderer);
        screen.load(context, world.getDimenId(false), Bike.BikeType.REGULAR, null);
        screen.setLevel(level);
        Bike bike = Bike.create(Bike.BikeType.REGULAR, level.getStart());

        // The camera starts on the bike: the ground mesh is drawn and the bike at the centre.
        screen.updateCamera(bike.getCenter(), bike.getVelocity(), 0.9F, 1 / 60F, 6.0F, 2.0F);
        screen.drawSinglePlayer(level, bike, new Bike[2], false);
        assertEquals(1, renderer.meshes);
        assertEquals(0, renderer.lastRect.x, 0.01F);
        assertEquals(0, renderer.lastRect.y, 0.01F);

        // One unit to the right is 160 pixels (3 units fill the 480-pixel height at rest).
        bike.reset(new Vector2(level.getStart().x + 1, level.getStart().y));
        screen.drawSinglePlayer(level, bike, new Bike[2], false);
        assertEquals(160, renderer.lastRect.x, 0.01F);

        // A second of frames brings the camera back onto the bike.
        for (int frame = 0; frame < 60; frame++)
        {
            screen.updateCamera(bike.getCenter(), bike.getVelocity(), 0.9F, 1 / 60F, 6.0F, 2.0F);
            screen.drawSinglePlayer(level, bike, new Bike[2], false);
        }
        assertEquals(0, renderer.lastRect.x, 1.0F);
        assertEquals(0, renderer.lastRect.y, 1.0F);
    }
}
