package com.dorrevo.engine.b;

import android.graphics.Rect;
import android.graphics.RectF;
import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.d.VertexBuffer;

/**
 * Drawing surface the scene graph and the game draw through. Rectangles and meshes are drawn in
 * the space of the last matrix passed to setTransform.
 */
public interface Renderer 
{
	public void init();
	
	public void release();
	
	public void setClearColor(Color color);
	
	public void setCamera(Camera camera);
	
	public int getMaxTextureSize();
	
	public void setScreenSize(Vector2 size);
	
	public Vector2 getScreenSize();
	
	public void setViewport(Rect viewport);
	
	public void setTransform(Matrix4 transform);
	
	/**
	 * Draws bounds with the texture, tinted by color.
	 */
	public void drawRect(RectF bounds, Texture texture, Color color);
	
	public void drawRect(RectF bounds, Texture texture);
	
	public void drawMesh(VertexBuffer mesh);
	
	/**
	 * Current time in milliseconds.
	 */
	public long getCurrentTime();
	
	/**
	 * Time in milliseconds at which the current frame started.
	 */
	public long getFrameTime();
}
