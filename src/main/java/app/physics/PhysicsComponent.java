/*
 * Runs the game's Box2D simulation. Entities owned by this session get dynamic circle bodies.
 * Others weighing 100 or more get static unit boxes, and lighter foreign ones get no body. step
 * advances the world in fixed 1/60 steps. The world boundary is a single static chain body.
 */
package app.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import world.WorldDefinition;

import game.GameManager;
import game.entities.GameEntity;

import math.Vector2;

import physics.FixtureDef;

import util.Disposable;

/**
 * Owns one Box2D world plus the shapes and defs shared by every body it creates. dispose() frees
 * the shapes, the chain and the world with its bodies.
 */
public class PhysicsComponent implements Disposable {

	final private World world;
	final private CircleShape circleShape;
	final private BodyDef dynamicBodyDef;
	final private FixtureDef dynamicFixtureDef;
	private ChainShape chainShape;
	
	private float accumulator;
	
	final private BodyDef staticBodyDef;
	final private FixtureDef staticFixtureDef;
	final private PolygonShape boxShape;
	
	public PhysicsComponent() {
		super();

		// Zero gravity; the second World argument lets resting bodies sleep.
		this.world = new World(new Vector2(0,0), true);

		this.circleShape = new CircleShape();
		this.circleShape.setRadius(0.1f);
		
		this.dynamicBodyDef = new BodyDef();
		this.dynamicBodyDef.type = BodyDef.BodyType.DynamicBody;
		this.dynamicBodyDef.j = true;
		this.dynamicBodyDef.f = 5.0f;

		this.dynamicFixtureDef = new FixtureDef();
		this.dynamicFixtureDef.shape = this.circleShape;
		this.dynamicFixtureDef.density = 1f;
		this.dynamicFixtureDef.friction = 0.1f;
		this.dynamicFixtureDef.restitution = 0.1f;
		
		this.boxShape = new PolygonShape();
		// Half-extents of 0.5 make a 1 by 1 box.
		this.boxShape.setAsBox(0.5f, 0.5f);
		
		this.staticBodyDef = new BodyDef();
		this.staticBodyDef.type = BodyDef.BodyType.StaticBody;
		
		this.staticFixtureDef = new FixtureDef();
		this.staticFixtureDef.shape = this.boxShape;
		this.staticFixtureDef.friction = 0;
	}
	
	@Override
	public void dispose() {
		this.circleShape.dispose();
		this.boxShape.dispose();
		if (this.chainShape != null) {
			this.chainShape.dispose();
			this.chainShape = null;
		}
		this.world.dispose();
	}

	/**
	 * Only one boundary is built; later calls do nothing.
	 */
	public void createBoundary(WorldDefinition def) {
		if (this.chainShape!=null) return;
		this.chainShape = new ChainShape();
		this.chainShape.h(def.boundary);
		Body b = this.world.createBody(this.staticBodyDef);
		// The boundary needs its own fixture def because its shape differs from the shared ones.
		// Zero friction lets bodies slide along it.
		FixtureDef fd = new FixtureDef();
		fd.shape = this.chainShape;
		fd.friction = 0.0f;
		b.createFixture(fd);
	}

	
	public void attachBody(GameEntity entity) {
		// Each branch creates a body only when the entity has no fixture, so repeated calls add
		// nothing.
		if (entity.ownerId == GameManager.sessionId) {
			if (entity.fixture == null) {
				Body b = this.world.createBody(this.dynamicBodyDef);
				b.setTransform(entity.getX(), entity.getY(), 0);
				entity.fixture = b.createFixture(this.dynamicFixtureDef);
			}
		} else {
			// Foreign entities of weight 100 or more become immovable boxes, and lighter ones lose
			// any body they have.
			if (entity.definition.weight>=100) {
				if (entity.fixture==null) {
					Body b = this.world.createBody(this.staticBodyDef);
					b.setTransform(entity.getX(), entity.getY(), 0);
					entity.fixture = b.createFixture(this.staticFixtureDef);
				}
			} else {
				if (entity.fixture!=null) {
					detachBody(entity);
				}
			}
		}
	}
	public void detachBody(GameEntity entity) {
		if (entity.fixture != null) {
			// Destroying the body also destroys its fixtures, so only the entity's reference needs
			// clearing.
			this.world.destroyBody(entity.fixture.getBody());
			entity.fixture = null;
		}
	}
    
    public void step(float delta) {
    	// Capping frame time at 1 limits a call to about 60 steps, and the remainder carries over.
    	// A delta of 0.04 runs two steps of 1/60 and keeps about 0.0067.
    	float frameTime = Math.min(delta, 1);
    	this.accumulator += frameTime;
		final float d = 1.0f / 60.0f;
		while (this.accumulator >= d) {
			// Each step uses 6 velocity and 2 position iterations.
			world.step(d, 6, 2);
			this.accumulator -= d;
		}
    }
    
}
