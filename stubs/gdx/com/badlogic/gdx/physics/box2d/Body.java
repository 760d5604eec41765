/* Stand-in for libGDX box2d (not served in this old API): hands on to jbox2d, which does the physics. */
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;

import org.jbox2d.common.Vec2;

public class Body {
    private final org.jbox2d.dynamics.Body body;

    Body(org.jbox2d.dynamics.Body body) {
        this.body = body;
    }

    public Fixture createFixture(FixtureDef def) {
        org.jbox2d.dynamics.FixtureDef fd = new org.jbox2d.dynamics.FixtureDef();
        fd.shape = def.shape.shape;
        fd.density = def.density;
        fd.friction = def.friction;
        fd.restitution = def.restitution;
        fd.isSensor = def.isSensor;
        return new Fixture(body.createFixture(fd));
    }

    public Fixture createFixture(PolygonShape shape, float density) {
        return new Fixture(body.createFixture(shape.shape, density));
    }

    /**
     * A new Vector2 comes back on each call, whereas libGDX returns one reused vector that later
     * calls overwrite.
     */
    public Vector2 getPosition() {
        Vec2 p = body.getPosition();
        return new Vector2(p.x, p.y);
    }

    public Vector2 getWorldCenter() {
        Vec2 c = body.getWorldCenter();
        return new Vector2(c.x, c.y);
    }

    public Vector2 getLinearVelocity() {
        Vec2 v = body.getLinearVelocity();
        return new Vector2(v.x, v.y);
    }

    public float getMass() {
        return body.getMass();
    }

    public void applyForce(Vector2 force, Vector2 point) {
        body.applyForce(new Vec2(force.x, force.y), new Vec2(point.x, point.y));
    }

    public void setLinearVelocity(Vector2 v) {
        body.setLinearVelocity(new Vec2(v.x, v.y));
    }

    public void setTransform(Vector2 position, float angle) {
        body.setTransform(new Vec2(position.x, position.y), angle);
    }
}
