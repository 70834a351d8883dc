/*
 * Pairs a point's position with the texture coordinate sampled there.
 */
package com.dorrevo.engine.b;

import com.dorrevo.engine.a.Vector2;

public class Vertex 
{
	public Vector2 position;
	
	public Vector2 texCoord;
	
	public Vertex(Vector2 position, Vector2 texCoord)
	{
		this.position = position;
		this.texCoord = texCoord;
	}
}
