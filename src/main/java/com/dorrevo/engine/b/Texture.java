package com.dorrevo.engine.b;

import android.graphics.RectF;

/**
 * Region of a GL texture: its size in pixels and the texture coordinates it covers.
 */
public class Texture 
{
	public int id = 0;
	
	protected int width = 0;
	
	protected int height = 0;
	
	protected RectF uvRect = null;
	
	public Texture(int id, int width, int height, RectF uvRect)
	{
		this.id = id;
		this.width = width;
		this.height = height;
		this.uvRect = uvRect;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public RectF getUvRect()
	{
		return uvRect;
	}
}
