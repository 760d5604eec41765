/* Stand-in for libGDX box2d (not served in this old API): hands on to jbox2d, which does the physics. */
package com.badlogic.gdx.physics.box2d;

public class FixtureDef {
    public PolygonShape shape;
    public float density;
    public float friction = 0.2f;
    public float restitution;
    public boolean isSensor;
}
