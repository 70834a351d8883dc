package com.dorrevo.engine.a;

/**
 * Two-component float vector. The mutating methods change this vector and return it, so calls
 * chain, e.g. a.set(b).sub(c).mul(2).
 */
public class Vector2 
{
	public float x = 0;
	
	public float y = 0;
	
	public Vector2()
	{
	}
	
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public Vector2(Vector2 other)
	{
		this.x = other.x;
		this.y = other.y;
	}
	
	/**
	 * Bytes one vertex of two floats takes in a vertex buffer.
	 */
	public static int getByteSize()
	{
		return 2 * Float.SIZE / Byte.SIZE;
	}
	
	public Vector2 set(Vector2 other)
	{
		this.x = other.x;
		this.y = other.y;
		return this;
	}
	
	public Vector2 set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}
	
	public Vector2 add(Vector2 other)
	{
		this.x += other.x;
		this.y += other.y;
		return this;
	}
	
	public Vector2 sub(Vector2 other)
	{
		this.x -= other.x;
		this.y -= other.y;
		return this;
	}
	
	public Vector2 mul(float factor)
	{
		this.x *= factor;
		this.y *= factor;
		return this;
	}
	
	public Vector2 div(float divisor)
	{
		this.x /= divisor;
		this.y /= divisor;
		return this;
	}
	
	/**
	 * Rotates counter-clockwise (with y up) by the given angle in radians.
	 */
	public Vector2 rotate(float radians)
	{
		float cos = (float)Math.cos(radians);
		float sin = (float)Math.sin(radians);
		float rotatedX = x * cos - y * sin;
		
		this.y = x * sin + y * cos;
		this.x = rotatedX;
		return this;
	}
	
	/**
	 * A zero vector is left as it is.
	 */
	public Vector2 normalize()
	{
		float length = length();
		
		if(length != 0)
			div(length);
		
		return this;
	}
	
	/**
	 * Replaces this vector by its projection onto axis. scratch is overwritten; axis must not be
	 * zero.
	 */
	public Vector2 project(Vector2 axis, Vector2 scratch)
	{
		scratch.set(axis).mul(dot(axis) / axis.lengthSquared());
		return set(scratch);
	}
	
	public float length()
	{
		return (float)Math.sqrt(lengthSquared());
	}
	
	public float lengthSquared()
	{
		return x * x + y * y;
	}
	
	public float dot(Vector2 other)
	{
		return x * other.x + y * other.y;
	}
	
	/**
	 * Z component of the 3-D cross product; positive when other lies counter-clockwise of this.
	 */
	public float cross(Vector2 other)
	{
		return x * other.y - y * other.x;
	}
	
	/**
	 * Exact comparison of both components.
	 */
	public boolean isEqual(Vector2 other)
	{
		return x == other.x && y == other.y;
	}
	
	public float[] toArray()
	{
		return new float[] { x, y };
	}
}
