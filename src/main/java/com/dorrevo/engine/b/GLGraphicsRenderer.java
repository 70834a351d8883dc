/*
 * Draws in 2D on OpenGL ES 1.x. init sets the fixed GL state once a context is current. beginFrame
 * then clears the screen and loads the projection from the screen size and the camera.
 * setTransform, drawRect and drawMesh draw with the modelview matrix that beginFrame leaves
 * current. All rectangles share two small vertex buffers, and loadTexture records each texture id
 * so that release can delete them together.
 */
package com.dorrevo.engine.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES10;
import android.os.SystemClock;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.d.VertexBuffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Renderer on OpenGL ES 1.x client arrays. The projection is orthographic in pixels, with the
 * origin at the centre of the screen and y up, moved and scaled by the camera. Rectangles and
 * meshes are drawn as textured triangle strips.
 */
public class GLGraphicsRenderer implements Renderer 
{
	private Vector2 screenSize = new Vector2(1, 1);
	
	/**
	 * setCamera keeps the caller's object, so later changes to it take effect at the next
	 * beginFrame.
	 */
	private Camera camera = new Camera();
	
	private ArrayList<Integer> textureIds = new ArrayList<Integer>();
	
	/**
	 * Eight floats are four 2-D corners, refilled by every drawRect.
	 */
	private FloatBuffer quadVertices = createBuffer(8);
	
	private FloatBuffer quadTexCoords = createBuffer(8);
	
	private long startTime = 0;
	
	private long frameTime = 0;
	
	/**
	 * This stays 0 until init reads the GL limit.
	 */
	private int maxTextureSize = 0;
	
	private static FloatBuffer createBuffer(int floats)
	{
		// GL client arrays read direct buffers in native byte order; 8 floats take 32 bytes.
		return ByteBuffer.allocateDirect(floats * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	public void init()
	{
		startTime = SystemClock.uptimeMillis();
		frameTime = 0;
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// Both arrays stay enabled, because every draw supplies positions and texture coordinates.
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		int[] size = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
		maxTextureSize = size[0];
	}
	
	/**
	 * Deletes every texture loaded through this renderer.
	 */
	public void release()
	{
		int[] ids = new int[textureIds.size()];
		for(int i = 0; i < ids.length; i++)
			ids[i] = textureIds.get(i);
		if(ids.length > 0)
			GLES10.glDeleteTextures(ids.length, ids, 0);
		textureIds.clear();
	}
	
	public void setClearColor(Color color)
	{
		GLES10.glClearColor(color.r, color.g, color.b, color.a);
	}
	
	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}
	
	public int getMaxTextureSize()
	{
		return maxTextureSize;
	}
	
	public void setScreenSize(Vector2 size)
	{
		screenSize.set(size);
	}
	
	public Vector2 getScreenSize()
	{
		return screenSize;
	}
	
	public void setViewport(Rect viewport)
	{
		GLES10.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
	}
	
	/**
	 * Starts a frame: takes the frame time, clears the screen and sets the projection from the
	 * screen size and the camera.
	 */
	public void beginFrame()
	{
		frameTime = getCurrentTime();
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// For example, an 800x480 screen at zoom 2 with the camera at (100, 0) shows x from -100
		// to 300 and y from -120 to 120.
		float halfWidth = screenSize.x / 2.0f / camera.zoom;
		float halfHeight = screenSize.y / 2.0f / camera.zoom;
		GLES10.glOrthof(camera.position.x - halfWidth, camera.position.x + halfWidth, 
						camera.position.y - halfHeight, camera.position.y + halfHeight, -1.0f, 1.0f);
		// The modelview matrix is left current as the identity, so setTransform loads into it.
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
	}
	
	public void setTransform(Matrix4 transform)
	{
		// This replaces the modelview matrix rather than multiplying onto it.
		GLES10.glLoadMatrixf(transform.values, 0);
	}
	
	public void drawRect(RectF bounds, Texture texture, Color color)
	{
		// glColor persists between draws, so it is set every time; a null colour draws untinted.
		if(color != null)
			GLES10.glColor4f(color.r, color.g, color.b, color.a);
		else
			GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// Strip order: top left, bottom left, top right, bottom right. The top of the bounds gets
		// the top of the texture region.
		RectF uv = texture.getUvRect();
		quadVertices.put(new float[] { bounds.left, bounds.top, bounds.left, bounds.bottom, bounds.right, bounds.top, bounds.right, bounds.bottom });
		quadTexCoords.put(new float[] { uv.left, uv.top, uv.left, uv.bottom, uv.right, uv.top, uv.right, uv.bottom });
		// After a put the position is 8; rewinding lets GL read from the start and lets the next
		// put fit.
		quadVertices.position(0);
		quadTexCoords.position(0);
		drawStrip(texture, quadVertices, quadTexCoords, 4);
	}
	
	public void drawRect(RectF bounds, Texture texture)
	{
		drawRect(bounds, texture, null);
	}
	
	public void drawMesh(VertexBuffer mesh)
	{
		// This resets any tint left by a tinted drawRect.
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawStrip(mesh.getTexture(), mesh.getVertices(), mesh.getTexCoords(), mesh.getCount());
	}
	
	private void drawStrip(Texture texture, FloatBuffer vertices, FloatBuffer texCoords, int count)
	{
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture.id);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords);
		// A strip of n vertices makes n - 2 triangles, so 4 corners make 2.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, count);
	}
	
	public long getCurrentTime()
	{
		// This counts milliseconds since init.
		return SystemClock.uptimeMillis() - startTime;
	}
	
	public long getFrameTime()
	{
		return frameTime;
	}
	
	/**
	 * Loads a drawable resource, unscaled, into a new texture that covers the whole image.
	 */
	public Texture loadTexture(Context context, int resourceId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the image at its pixel size rather than scaling it for screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		
		// ARGB pixels to the RGBA bytes glTexImage2D reads.
		ByteBuffer data = ByteBuffer.allocateDirect(pixels.length * 4);
		for(int pixel : pixels)
		{
			// For example, the ARGB pixel 0x80FF4020 becomes the bytes FF 40 20 80: red, green,
			// blue, then alpha.
			data.put((byte)(pixel >> 16));
			data.put((byte)(pixel >> 8));
			data.put((byte)pixel);
			data.put((byte)(pixel >>> 24));
		}
		data.position(0);
		
		int[] ids = new int[1];
		GLES10.glGenTextures(1, ids, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, ids[0]);
		// Linear filtering with no mipmaps, and edges clamped so that sampling doesn't wrap
		// around.
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, width, height, 0, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, data);
		textureIds.add(ids[0]);
		
		// The UV rect covers the whole texture, from 0 to 1.
		return new Texture(ids[0], width, height, new RectF(0, 0, 1, 1));
	}
}
