/*
 * Keeps a set of particles and derives body-level quantities from them: mass-weighted centroid and
 * centroid velocity, moment of inertia, and angular momentum about the centroid. recomputeCentroid
 * fills these and also caches each particle's offset from the centroid, which rotateVelocities
 * later reuses. advance moves every particle and then recomputes, and the getters and
 * computeRotationRatio recompute before reading, so the cached values follow the latest positions.
 * Particles are also reachable by fixed slots (first, middle, last) and can be copied out
 * detached.
 */
package com.dorrevo.engine.c;

import com.dorrevo.engine.a.Vector2;
import java.util.ArrayList;
import java.util.HashMap;

public class ParticleGroup 
{
	protected ArrayList<Particle> particles = new ArrayList<Particle>();
	
	protected Vector2 centroid            = new Vector2();
	protected Vector2 centroidVelocity    = new Vector2();
	protected float   inertia           = 0;
	protected float   angularMomentum   = 0;
	
	/**
	 * Every particle needs an offsets entry, created by addParticle, because recomputeCentroid and
	 * rotateVelocities look it up by instance; Particle keeps Object's identity equality, so each
	 * instance has its own entry.
	 */
	protected HashMap<Particle, Vector2> offsets = new HashMap<Particle, Vector2>();
	protected Vector2 scratch = new Vector2();

	public ParticleGroup()
	{
	}

	public Particle getParticle(int index)
	{
		// Only the upper bound is checked: an index past the end yields null, while a negative one
		// still throws from ArrayList.
		if(index < particles.size())
			return particles.get(index);
		else
			return null;
	}

	/**
	 * With three or more particles, first, middle and last are indexes 0, 1 and 2. With fewer,
	 * there is no first, middle is index 0 and last is index 1, which throws when only one
	 * particle exists.
	 */
	public Particle getFirstParticle()
	{
		return particles.size() < 3 ? null : particles.get(0);
	}
	
	public Particle getLastParticle() 
	{
		return particles.size() < 3 ? particles.get(1) : particles.get(2);
	}
	
	public Particle getMiddleParticle()
	{
		return particles.size() < 3 ? particles.get(0) : particles.get(1);
	}
	
	public Particle copyFirstParticle()
	{
		Particle particle = this.getFirstParticle();

		if(particle != null)
		{
			// The Particle constructor sets its own vectors from these, so the copy does not move
			// with the group's particle.
			return new Particle(particle.position, particle.velocity, particle.mass, particle.angle, particle.angularVelocity);
		}
		else
		{
			return null;
		}
	}
	
	public Particle copyLastParticle()
	{
		Particle particle = this.getLastParticle();
		
		if(particle != null)
		{
			return new Particle(particle.position, particle.velocity, particle.mass, particle.angle, particle.angularVelocity);
		}
		else
		{
			return null;
		}
	}
	
	public Particle copyMiddleParticle()
	{
		Particle particle = this.getMiddleParticle();

		if(particle != null)
		{
			return new Particle(particle.position, particle.velocity, particle.mass, particle.angle, particle.angularVelocity);
		}
		else
		{
			return null;
		}
	}
	
	public int getCount()
	{
		return particles.size();
	}

	public void addParticle(Particle particle)
	{
		particles.add(particle);
		offsets.put(particle, new Vector2());
	}

	public void removeParticle(Particle particle)
	{
		particles.remove(particle);
		offsets.remove(particle);
	}
	
	public void clear()
	{
		particles.clear();
		offsets.clear();
	}
	
	public void recomputeCentroid()
	{
		// Centroid and its velocity are mass-weighted means: masses 1 at (0,0) and 3 at (4,0) give
		// a centroid of (12/4, 0) = (3,0).
		centroid.set(0, 0);
		centroidVelocity.set(0, 0);

		int particleCount = particles.size();

		float totalMass = 0;

		for(int i = 0; i < particleCount; i++)
		{
			Particle particle = particles.get(i);

			scratch.set(particle.position).mul(particle.mass);
			centroid.add(scratch);

			scratch.set(particle.velocity).mul(particle.mass);
			centroidVelocity.add(scratch);

			totalMass += particle.mass;
		}

		centroid.div(totalMass);
		centroidVelocity.div(totalMass);

		inertia = 0.0f;
		angularMomentum = 0.0f;

		for(int i = 0; i < particleCount; i++)
		{
			Particle particle = particles.get(i);
			Vector2 offset = offsets.get(particle);

			// This second pass needs the finished centroid; each offset is the particle's position
			// relative to it and stays cached for rotateVelocities.
			offset.set(particle.position).sub(centroid);

			// Inertia sums mass times squared distance from the centroid: two unit masses at (0,0)
			// and (2,0) give 1 + 1 = 2.
			inertia += offset.dot(offset) * particle.mass;
			angularMomentum += particle.position.cross(particle.velocity) * particle.mass;
		}

		// Subtracting the centroid's own term turns angular momentum about the origin into angular
		// momentum about the centroid.
		angularMomentum -= centroid.cross(centroidVelocity) * totalMass;
	}

	public float computeRotationRatio(float desiredAngle, float currentAngle, float deltaTime)
	{
		// Recomputing first makes inertia and angular momentum match current positions. Inertia is
		// zero when every particle sits on the centroid, as with a single particle, and the float
		// division then gives infinity or NaN.
		this.recomputeCentroid();

		float angularError = desiredAngle - this.angularMomentum;
		float rotationRatio = (angularError * currentAngle * deltaTime) / this.inertia;

		return rotationRatio;
	}
	
	public void rotateVelocities(float amount)
	{
		int particleCount = particles.size();

		for(int i = 0; i < particleCount; i++)
		{
			Particle particle = particles.get(i);

			this.scratch.set(offsets.get(particle));
			// Each cached offset is rotated by π/2 and scaled by amount, so the added velocity
			// grows with distance from the centroid. Offsets come from the last recomputeCentroid,
			// so recompute after moving particles.
			this.scratch.rotate(1.5707964f).mul(amount);

			particle.velocity.add(this.scratch);
		}
	}
	
	public void advance(float deltaTime)
	{
		int particleCount = particles.size();

		for(int i = 0; i < particleCount; i++)
		{
			particles.get(i).update(deltaTime);
		}

		// Recomputing after the moves keeps centroid, offsets, inertia and angular momentum in
		// step with the new positions.
		this.recomputeCentroid();
	}
	
	public void applyForce(Vector2 deltaVelocity, float dt)
	{
		int particleCount = particles.size();

		for(int i = 0; i < particleCount; i++)
		{
			// The same delta goes to every particle without mass scaling, so all velocities shift
			// equally.
			particles.get(i).applyForce(deltaVelocity, dt);
		}
	}
	
	public Vector2 getCentroid()
	{
		// Each getter recomputes and returns the internal vector itself, whose contents change on
		// the next recompute; copy it to keep a value.
		this.recomputeCentroid();

		return centroid;
	}

	public Vector2 getCentroidVelocity()
	{
		this.recomputeCentroid();

		return centroidVelocity;
	}

	public void copyStateFrom(ParticleGroup source)
	{
		// Pairs particles by index and copies only angle and angular velocity; indexes the
		// destination lacks give null from getParticle and are skipped.
		for(int i = 0; i < source.getCount(); i++)
		{
			Particle sourceParticle = source.getParticle(i);
			Particle destParticle = this.getParticle(i);

			if(sourceParticle != null && destParticle != null)
			{
				destParticle.angle = sourceParticle.angle;
				destParticle.angularVelocity = sourceParticle.angularVelocity;
			}
		}
	}
	
}
