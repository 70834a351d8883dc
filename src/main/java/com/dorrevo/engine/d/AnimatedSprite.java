/*
 * Cycles a sprite's texture through frames, holding each for its entry in frameDurations, checked
 * on every prepare before the base sprite draws its rectangle.
 */
package com.dorrevo.engine.d;

import com.dorrevo.engine.a.Vector2;
import com.dorrevo.engine.b.Renderer;
import com.dorrevo.engine.b.Texture;

public class AnimatedSprite extends Sprite 
{
	protected Texture[] frames      = null;
	protected long[]      frameDurations = null;
	protected long        lastFrameTime  = -1;
	protected int         frameIndex     = 0;
	
	public AnimatedSprite(Renderer renderer, 
						  Node parent, 
						  Vector2 position, 
						  Vector2 size,
						  float angle,
						  Texture[] frames,
						  long[] frameDurations)
	{
		super(renderer, parent, position, size, angle, frames[0]);
		
		this.frames = frames;
		this.frameDurations = frameDurations;
		// Setting the start one full duration in the past makes the first check fire at once: at
		// time 100 with a first duration of 50, 100 - (-50) = 150 > 50. frames must be non-empty
		// and frameDurations at least as long.
		this.lastFrameTime = -this.frameDurations[0];
	}
	
	@Override
	protected void prepare()
	{
		if(this.renderer.getCurrentTime() - this.lastFrameTime > frameDurations[frameIndex])
		{
			frameIndex++;
			
			if(frameIndex >= frames.length)
				frameIndex = 0;
			
			this.setTexture(frames[frameIndex]);

			lastFrameTime = this.renderer.getFrameTime();
		}
					
		super.prepare();
	}
	
	@Override
	public void release()
	{
		super.release();
		
		frames = null;
		frameDurations = null;
	}
}
