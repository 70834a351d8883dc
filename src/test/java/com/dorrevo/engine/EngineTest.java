package com.dorrevo.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.RectF;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Camera;
import com.dorrevo.engine.b.Color;
import com.dorrevo.engine.b.Matrix4;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.b.Texture;
import com.dorrevo.engine.c.Particle;
import com.dorrevo.engine.c.Spring;
import com.dorrevo.engine.d.PlainNode;
import com.dorrevo.engine.d.Sprite;
import com.dorrevo.engine.d.VertexBuffer;
import java.util.ArrayList;
import org.junit.Test;

public class EngineTest 
{
	private static final float EPS = 1e-4f;

	/**
	 * Records each drawRect with a copy of the transform that was current when it was drawn.
	 */
	private static class RecordingRenderer implements Renderer
	{
		Matrix4 current = new Matrix4();
		ArrayList<RectF> rects = new ArrayList<RectF>();
		ArrayList<Matrix4> transforms = new ArrayList<Matrix4>();

		public void setTransform(Matrix4 transform) { current.set(transform); }
		public void drawRect(RectF bounds, Texture texture, Color color)
		{
			rects.add(new RectF(bounds));
			Matrix4 copy = new Matrix4();
			copy.set(current);
			transforms.add(copy);
		}
		public void drawRect(RectF bounds, Texture texture) { drawRect(bounds, texture, null); }
		public void drawMesh(VertexBuffer mesh) {}
		public long getCurrentTime() { return 0; }
		public long getFrameTime() { return 0; }
		public void init() {}
		public void release() {}
		public void setClearColor(Color color) {}
		public void setCamera(Camera camera) {}
		public int getMaxTextureSize() { return 1024; }
		public void setScreenSize(Vector2 size) {}
		public Vector2 getScreenSize() { return null; }
		public void setViewport(Rect viewport) {}
	}

	private static Vector2 apply(Matrix4 matrix, float x, float y)
	{
		float[] m = matrix.values;
		return new Vector2(m[0] * x + m[4] * y + m[12], m[1] * x + m[5] * y + m[13]);
	}

	private static void assertPoint(float x, float y, Vector2 actual)
	{
		assertEquals(x, actual.x, EPS);
		assertEquals(y, actual.y, EPS);
	}

	@Test
	public void nodeTreeDrawsSpritesThroughParentTransforms()
	{
		RecordingRenderer renderer = new RecordingRenderer();
		Texture texture = new Texture(1, 64, 64, new RectF(0, 0, 1, 1));

		// Camera at (5, 0) zoomed 2x; a body sprite turned a quarter turn; a wheel 1 unit ahead of it.
		PlainNode camera = new PlainNode(renderer, null);
		camera.setPosition(new Vector2(5, 0));
		camera.setScale(new Vector2(2, 2));
		Sprite body = new Sprite(renderer, camera, new Vector2(5, 1), new Vector2(4, 2), 90, texture);
		new Sprite(renderer, body, new Vector2(1, 0), new Vector2(1, 1), 0, texture);

		camera.update();
		body.update();

		assertEquals(2, renderer.rects.size());
		assertEquals(new RectF(-2, 1, 2, -1), renderer.rects.get(0));
		assertEquals(new RectF(-0.5f, 0.5f, 0.5f, -0.5f), renderer.rects.get(1));

		// Body centre: (5, 1) minus the camera's 5, doubled.
		assertPoint(0, 2, apply(renderer.transforms.get(0), 0, 0));
		// The body's local x axis points up on screen after the 90 degree turn.
		assertPoint(0, 6, apply(renderer.transforms.get(0), 2, 0));
		// Wheel centre: body-local (1, 0) turned to (0, 1), placed at (5, 2), then the camera.
		assertPoint(0, 4, apply(renderer.transforms.get(1), 0, 0));
		assertPoint(-1, 4, apply(renderer.transforms.get(1), 0, 0.5f));
	}

	@Test
	public void stretchedSpringPullsParticlesTogether()
	{
		Particle a = new Particle(new Vector2(0, 0), new Vector2(0, 0), 1, 0, 0);
		Particle b = new Particle(new Vector2(2, 0), new Vector2(0, 0), 2, 0, 0);
		Spring spring = new Spring(10, 0, 1);

		// Stretched by 1 with stiffness 10: a force of 10 along the spring, divided by each mass.
		spring.applySpring(a, b, 0.1f);

		assertPoint(1, 0, a.velocity);
		assertPoint(-0.5f, 0, b.velocity);

		a.update(0.1f);
		b.update(0.1f);

		assertPoint(0.1f, 0, a.position);
		assertPoint(1.95f, 0, b.position);

		// Particles on the same spot have no direction between them: no force, and no NaN.
		Particle c = new Particle(new Vector2(0.1f, 0), new Vector2(1, 0), 1, 0, 0);
		spring.applySpring(a, c, 0.1f);
		assertPoint(1, 0, c.velocity);
	}
}
