/*
 * Draws each buffer of its mesh list in order during prepare, which update runs after
 * applyTransform has given this node's transform to the renderer.
 */
package com.dorrevo.engine.d;

import com.dorrevo.engine.b.Renderer;

public class MeshNode extends Transformable 
{
	protected MeshList meshes = null;
	
	public MeshNode(Renderer g, Node parent, MeshList meshData) 
	{
		super(g, parent);
		this.meshes = meshData;
	}

	@Override
	public void prepare()
	{
		for(int i = 0; i < this.meshes.getMeshCount(); i++)
		{
			this.renderer.drawMesh(meshes.getMesh(i));
		}
	}
}
