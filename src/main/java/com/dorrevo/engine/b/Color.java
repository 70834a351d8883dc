package com.dorrevo.engine.b;

/**
 * RGBA colour, components from 0 to 1. Also used as the tint of a draw.
 */
public class Color 
{
	public float r = 0;
	
	public float g = 0;
	
	public float b = 0;
	
	public float a = 1;
	
	public Color(float r, float g, float b)
	{
		this(r, g, b, 1.0f);
	}
	
	public Color(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
