/*
 * Packs a list of vertices into two direct float buffers, positions and texture coordinates, in
 * list order. The texture and vertex count are kept alongside for drawing.
 */
package com.dorrevo.engine.d;

import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Texture;
import com.dorrevo.engine.b.Vertex;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class VertexBuffer 
{
	protected FloatBuffer vertices  = null;
	protected FloatBuffer texCoords = null;
	protected Texture texture = null;
	protected int count = -1;
	
	public VertexBuffer(ArrayList<Vertex> meshes, Texture texture)
	{
		this.texture = texture;
		
		ByteBuffer vtxs = ByteBuffer.allocateDirect(Vector2.getByteSize() * meshes.size());
		// Native byte order is what native code reading a direct buffer expects; each buffer is
		// sized for one Vector2 per vertex.
		vtxs.order(ByteOrder.nativeOrder());
		vertices = vtxs.asFloatBuffer();
		
		ByteBuffer tex = ByteBuffer.allocateDirect(Vector2.getByteSize() * meshes.size());
		tex.order(ByteOrder.nativeOrder());
		texCoords = tex.asFloatBuffer();
		
		for(Vertex v : meshes)
		{
			this.vertices.put(v.position.toArray());
			this.texCoords.put(v.texCoord.toArray());
		}
		
		// Rewinding to zero after the puts lets readers start at the first vertex instead of the
		// end.
		vertices.position(0);
		texCoords.position(0);
		
		this.count = meshes.size();
	}
	
	public FloatBuffer getVertices()
	{
		return this.vertices;
	}
	
	public FloatBuffer getTexCoords()
	{
		return this.texCoords;
	}
	
	public Texture getTexture()
	{
		return this.texture;
	}
	
	public int getCount() 
	{
		return this.count;
	}
}
