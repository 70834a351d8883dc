package com.dorrevo.engine.b;

/**
 * 4x4 float matrix in OpenGL's column-major layout: the entry at row r, column c is
 * values[c * 4 + r], so values can be handed to glLoadMatrixf as it is. scale, rotate and
 * translate post-multiply, as glScalef, glRotatef and glTranslatef do, so the last one called is
 * the first applied to a point.
 */
public class Matrix4 
{
	public final float[] values = new float[16];
	
	public Matrix4()
	{
		setIdentity();
	}
	
	public void setIdentity()
	{
		for(int i = 0; i < 16; i++)
			values[i] = (i % 5 == 0) ? 1.0f : 0.0f;
	}
	
	public void set(Matrix4 other)
	{
		System.arraycopy(other.values, 0, values, 0, 16);
	}
	
	public void scale(float x, float y, float z)
	{
		for(int row = 0; row < 4; row++)
		{
			values[row] *= x;
			values[4 + row] *= y;
			values[8 + row] *= z;
		}
	}
	
	public void translate(float x, float y, float z)
	{
		for(int row = 0; row < 4; row++)
			values[12 + row] += values[row] * x + values[4 + row] * y + values[8 + row] * z;
	}
	
	/**
	 * Rotates by angle degrees about the axis (x, y, z), counter-clockwise when the axis points at
	 * the viewer. A zero axis leaves the matrix unchanged.
	 */
	public void rotate(float angle, float x, float y, float z)
	{
		float length = (float)Math.sqrt(x * x + y * y + z * z);
		
		if(length == 0)
			return;
		
		x /= length;
		y /= length;
		z /= length;
		
		float radians = (float)Math.toRadians(angle);
		float c = (float)Math.cos(radians);
		float s = (float)Math.sin(radians);
		float nc = 1.0f - c;
		
		// Rotation matrix, row by row.
		float[] r = 
		{
			x * x * nc + c,     x * y * nc - z * s, x * z * nc + y * s,
			y * x * nc + z * s, y * y * nc + c,     y * z * nc - x * s,
			z * x * nc - y * s, z * y * nc + x * s, z * z * nc + c
		};
		
		for(int row = 0; row < 4; row++)
		{
			float m0 = values[row];
			float m1 = values[4 + row];
			float m2 = values[8 + row];
			
			for(int col = 0; col < 3; col++)
				values[col * 4 + row] = m0 * r[col] + m1 * r[3 + col] + m2 * r[6 + col];
		}
	}
}
