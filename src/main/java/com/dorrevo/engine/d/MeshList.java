/*
 * Keeps vertex buffers in insertion order so a mesh node can draw them by index; getMesh throws
 * for an index out of range.
 */
package com.dorrevo.engine.d;

import java.util.ArrayList;

public class MeshList 
{
	protected ArrayList<VertexBuffer> meshes = new ArrayList<VertexBuffer>();
	
	public MeshList()
	{	
	}
	
	public void addMesh(VertexBuffer buffer)
	{
		meshes.add(buffer);
	}
	
	public int getMeshCount()
	{
		return this.meshes.size();
	}
	
	public VertexBuffer getMesh(int index)
	{
		return this.meshes.get(index);
	}
}
