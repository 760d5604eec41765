/* Stand-in for libGDX box2d (not served in this old API): hands on to jbox2d, which does the physics. */
package com.badlogic.gdx.physics.box2d;

/** The jbox2d fixture's own user data points back here; the project's user data is kept apart. */
public class Fixture {
    private Object userData;

    Fixture(org.jbox2d.dynamics.Fixture fixture) {
        fixture.setUserData(this);
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }
}
