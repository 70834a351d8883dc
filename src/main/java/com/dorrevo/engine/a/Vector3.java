package com.dorrevo.engine.a;

/**
 * Three-component float vector, e.g. a tilt reading.
 */
public class Vector3 
{
	public float x = 0;
	
	public float y = 0;
	
	public float z = 0;
}
