package com.dorrevo.engine.b;

import com.dorrevo.engine.a.Vector2;

/**
 * View position and zoom. init centres it on the origin at zoom 1.
 */
public class Camera 
{
	public Vector2 position = new Vector2();
	
	public float zoom = 1.0f;
	
	public void init()
	{
		position.set(0, 0);
		zoom = 1.0f;
	}
}
