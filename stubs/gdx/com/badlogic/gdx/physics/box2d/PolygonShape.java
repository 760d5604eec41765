/* Stand-in for libGDX box2d (not served in this old API): hands on to jbox2d, which does the physics. */
package com.badlogic.gdx.physics.box2d;

public class PolygonShape {
    final org.jbox2d.collision.shapes.PolygonShape shape = new org.jbox2d.collision.shapes.PolygonShape();

    public void setAsBox(float hx, float hy) {
        shape.setAsBox(hx, hy);
    }
}
