/*
 * Models a damped spring between two particles. computeSpringForce turns their separation and
 * relative velocity into one force held in the shared result field. applySpring gives that force
 * to particleB and its negation to particleA through applyScaledForce. applySpringAndMeasure
 * drives only particleA and reports the force's size.
 */
package com.dorrevo.engine.c;

import com.dorrevo.engine.a.Vector2;

public class Spring 
{
	private float stiffness = 0;
	private float damping = 0;
	private float restLength = 0;
	
	private Vector2 separation  	 = new Vector2();
	private Vector2 direction   	 = new Vector2();
	private Vector2 springForce 	 = new Vector2();
	private Vector2 offsetB     	 = new Vector2();
	private Vector2 forceA       	 = new Vector2();
	private Vector2 forceB       	 = new Vector2();
	private Vector2 result       	 = new Vector2();
	private Vector2 scratch			 = new Vector2();

	public Spring(float stiffness, float damping, float restLength)
	{
		this.stiffness = stiffness;
		this.damping = damping;
		this.restLength = restLength;
	}
	
	private Vector2 computeSpringForce(Particle particleA, Particle particleB)
	{
		this.separation.set(particleB.position).sub(particleA.position);

		float separationLength = this.separation.length();
		if (separationLength == 0)
		{
			// Coincident particles give a zero separation, returned as zero force, which also
			// avoids dividing by a zero length.
			return result.set(this.separation);
		}
		// Example: A at (0,0), B at (3,0), rest length 2, stiffness 10. The ratio 2/3 gives
		// direction (2,0), the stretch is (1,0), and forceA is (-10,0), pulling B back toward A.
		float springRatio = this.restLength/separationLength;
		this.direction.set(this.separation).mul(springRatio);

		this.springForce.set(this.separation).sub(this.direction);

		forceA.set(this.springForce).mul(-this.stiffness);

		offsetB.set(particleB.velocity).sub(particleA.velocity).project(this.separation, scratch);
		forceB.set(offsetB).mul(-this.damping);

		result.set(forceA).add(forceB);

		return result;
	}
	
	public void applySpring(Particle particleA, Particle particleB, float dt)
	{
		// computeSpringForce returns result itself, so this copy is a self-copy; the force must be
		// used before the next call overwrites it.
		result.set(this.computeSpringForce(particleA, particleB));
		particleB.applyScaledForce(result, dt);

		result.mul(-1);
		particleA.applyScaledForce(result, dt);
	}

	public float applySpringAndMeasure(Particle particleA, Particle particleB, Vector2 weightedNormal, float dt)
	{
		result.set(this.computeSpringForce(particleA, particleB));
		float springForce = result.length();

		// The returned size is taken before projection, but only the projected, negated part
		// reaches particleA; particleB is left unchanged.
		result.project(weightedNormal, scratch).mul(-1);
		particleA.applyScaledForce(result, dt);

		return springForce;
	}
}
