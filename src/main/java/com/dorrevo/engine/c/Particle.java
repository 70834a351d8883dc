/*
 * Holds one point mass's position, velocity, heading angle and spin, and steps them through time.
 * Forces change velocity by delta times dt, optionally divided by mass first. update then
 * integrates velocity into position and angular velocity into angle in one explicit step.
 */
package com.dorrevo.engine.c;

import com.dorrevo.engine.a.Vector2;

public class Particle 
{
	public Vector2 position = new Vector2();
	
	public Vector2 velocity = new Vector2();
	
	public float mass = 0;
	
	public float angle = 0;
		
	public float angularVelocity = 0;
	
	private Vector2 scratchA = new Vector2();
	
	private Vector2 scratchB = new Vector2();
	
	private Vector2 scratchC = new Vector2();
	
	public Particle(Vector2 position,  Vector2 velocity, float mass, float angle, float angularVelocity)
	{
		this.position.set(position);
		this.velocity.set(velocity);
		
		this.mass = mass;
		
		this.angle = angle;
		this.angularVelocity = angularVelocity;
	}
	
	public void applyForce(Vector2 deltaVelocity, float dt)
	{
		scratchA.set(deltaVelocity).mul(dt);
		velocity.add(scratchA);
	}
	
	public void applyScaledForce(Vector2 deltaVelocity, float dt)
	{
		scratchB.set(deltaVelocity).div(mass);
		applyForce(scratchB, dt);
	}
	
	public void update(float dt)
	{
		scratchC.set(velocity).mul(dt);
		position.add(scratchC);
		angle += angularVelocity * dt;
		// Java's float remainder keeps the dividend's sign, so 370 becomes 10 but -370 becomes
		// -10; the angle stays within (-360, 360).
		angle %= 360;
	}
	
	@Override
	public String toString() 
	{
		return "X: " + position.x + " --- Y:" + position.y + " --- VX: " + velocity.x + " --- VY:" + velocity.y;
	}
}
