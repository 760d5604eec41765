/*
 * Drives an axis scroller with Box2D physics: a small dynamic finger body in a gravity-free world
 * stands for the scroll offset, and two static sensor bodies mark the start and end of the range.
 * While a drag is in progress, onDragged places the body directly from finger movement and records
 * velocity samples. touchUp turns those samples into a fling velocity. step() must run every
 * frame: it advances the world, converts the body position into the pixel translations that
 * callers read, and applies spring or braking forces while the body is outside the range. The
 * sizes and scroll type should be set before dragging, and dispose() releases the world.
 */
package com.galretra.filemanager;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

/**
 * The class for managing box2d physics behind the axis scroller
 * Handling a drag-release motion to scroll forward or backward
 * Scrolling moves a small finger body; when it is overscrolled, a spring force pulls it back
 */
public class BaseMotionProcessor {
	
	/**
	 * Pixels per Box2D unit: worldToPixels multiplies by it and pixelsToWorld divides, so 250 px
	 * becomes 2.5 world units.
	 */
	private static final float						WORLD_SCALE				= 100;
	
	/**
	 * Used while the body still moves outward past an edge; RET_SPRING_COEF is the weaker pull
	 * used once it heads back.
	 */
	private static final float						SPRING_COEF				= 5.0f;
	private static final float						RET_SPRING_COEF			= 2.0f;
	
	/**
	 * Tags stored as fixture user data on the two sensors; FIX_UNDEF stays when neither fixture of
	 * a contact carries a tag.
	 */
	private static final int						FIX_UNDEF				= -1;
	private static final int						FIX_END					= 0;
	private static final int						FIX_START				= 1;
	
	/**
	 * Scales the averaged release velocity in calculatePixelVelocity before it becomes the fling
	 * speed.
	 */
	private static final float						VELOCITY_MULT			= 0.45f;
	
	/**
	 * Drag direction for one event, found by comparing this event's offset with the previous one;
	 * DRAG_START means the offset decreased.
	 */
	private static final int						DRAG_CONST				= -1;
	private static final int						DRAG_END				= 0;
	private static final int						DRAG_START				= 1;
	/**
	 * How many pixels the body may be dragged past either end when overscroll is enabled.
	 */
	private static final int						OVERSCROLL_LIMIT		= 100;

	// ring buffer of velocity samples; mHistoryIndex wraps around at
	// HISTORY_MAX to protect against out of bounds errors in the history array
	private final int  					 HISTORY_MAX	= 100;
	private float						 mVelocityHistory[] = new float[HISTORY_MAX];
	
	/**
	 * Counts samples since the drag began and can exceed HISTORY_MAX; only its minimum with 4 is
	 * used when averaging.
	 */
	private int							 mSamples;
	private int							 mLast;
	private int							 mHistoryIndex;
	/**
	 * Zero means no time baseline yet; the first moving drag event only sets it.
	 */
	private long	 					 mLastTime;
	/**
	 * Subtracted from mStartDragX to give the body's pixel position during a drag.
	 */
	private int mDragDistanceX;
	private int mDragDistanceY;
	
	/**
	 * Set by the full-size setters so that the end sensor is moved at the start of the next step()
	 * instead of mid-frame.
	 */
	private boolean mGroundDirty;

	/**
	 * Full content size against visible size (mHeight); the scroll range is their difference,
	 * clamped at 0.
	 */
	private int mFullHeight;

	private int mHeight;

	private int mFullWidth;

	private int mWidth;

	private Body mGroundBody;

	/**
	 * Only one of these is true after startApplyForce; the contact listener and
	 * calculateApplyForce set them, and endContact clears both.
	 */
	private boolean applyingEndForce = 			false;
	private boolean applyingStartForce = 		false;
	private boolean isOverscrollable = 		true;
	private boolean isSpring =					true;
	
	/**
	 * Outward distance recorded while the spring pushes back; on the return, beyond half of it the
	 * return spring acts, closer in the braking force acts.
	 */
	private int lastOverscrollDistance;
	
	/**
	 * True from the first onDragged of a drag until touchUp or disableStartDrag; while set, step()
	 * takes positions from the drag rather than from physics.
	 */
	private boolean isStartDragX =				false;
	private boolean isStartDragY = 				false;
	/**
	 * Set when the scroll type becomes MOTION_NONE, so that the next onDragged captures a fresh
	 * drag origin even if a drag flag is still set.
	 */
	private boolean isReturnDrag = 				false;

	private int mScrollType = MOTION_NONE; //0 - no scroll, 1 - vertical scroll, 2 - horizontal scroll
	private boolean isAccelerated = false;
	
	public static final int MOTION_NONE = 0;
	public static final int MOTION_VERTICAL = 1;
	public static final int MOTION_HORIZONTAL = 2;
	
	public int getScrollType() {
		return mScrollType;
	}

	/**
	 * Returns whether the type actually changed; choosing MOTION_NONE also marks the next drag as
	 * a fresh start.
	 */
	public boolean setScrollType(int mScrollType) {
		boolean isScrollTypeChanged = this.mScrollType != mScrollType;
		this.mScrollType = mScrollType;
		switch (this.mScrollType) {
		case MOTION_NONE:
			isReturnDrag = true;
			break;
		default:
			break;
		}
		return isScrollTypeChanged;
	}
	
	private World mWorld;

	private Body mFingerBody;
	
	/**
	 * Pixel translation read by callers: 0 at the start, -range at the end, positive when pulled
	 * past the start.
	 */
	private int mFingerBodyYPixelPostion;

	private int mFingerBodyXPixelPostion;
	
	/**
	 * Body pixel position (mStartDragX/Y) and touch point (mStartDragTouchX/Y) captured at the
	 * beginning of a drag.
	 */
	private int mStartDragX;
	private int mStartDragY;
	private int mStartDragTouchX;
	private int mStartDragTouchY;
	
	/**
	 * Offset from the previous drag event, kept so that the next event can tell its direction.
	 */
	private int diffX;
	private int diffY;
	
	public BaseMotionProcessor() {
		createPhysics();
	}
			
	private void createPhysics() {
		//Create Box2D World with No Gravity
		mWorld = new World(new Vector2(0f, 0f), true);
		mWorld.setContinuousPhysics(true);
		
		ContactListener contactListener = new ContactListener() {
			
			@Override
			public void endContact(Contact contact) {
				// The finger fixture has no user data, so the tag is taken from fixture A first
				// and otherwise from fixture B.
				Fixture fixtureA = contact.getFixtureA();
				Fixture fixtureB = contact.getFixtureB();
				
				int fix = FIX_UNDEF; //-1
				if (fixtureA.getUserData() != null)
					fix = ((Integer)fixtureA.getUserData()).intValue();
				else if (fixtureB.getUserData() != null)
					fix = ((Integer)fixtureB.getUserData()).intValue();
				
				//FIX_END = 0, FIX_START = 1
				if ((fix == FIX_END) || (fix == FIX_START)) {
					// Leaving a sensor stops the body dead by clearing pending forces and
					// velocity.
					mWorld.clearForces();
					resetLinearVelocity();
				}
				applyingEndForce = false;
				applyingStartForce = false;
			}
			
			@Override
			public void beginContact(Contact contact) {
				Fixture fixtureA = contact.getFixtureA();
				Fixture fixtureB = contact.getFixtureB();
				
				int fix = FIX_UNDEF; //-1
				if (fixtureA.getUserData() != null)
					fix = ((Integer)fixtureA.getUserData()).intValue();
				else if (fixtureB.getUserData() != null)
					fix = ((Integer)fixtureB.getUserData()).intValue();
				
				// Entering the end sensor selects the end-side force and entering the start sensor
				// selects the start-side force.
				if (fix == FIX_END) {
					startApplyForce(false);
				}
				else if (fix == FIX_START) {
					startApplyForce(true);
				}
			}
		};
		
		//Watch the finger body entering and leaving the start and end sensors
        mWorld.setContactListener(contactListener);
        
     // Create Start Fixture 
		PolygonShape s1Poly = new PolygonShape();
		// Half-extents of 10, centred at y = 11, so the sensor spans y from 1 to 21, just above
		// the 2x2 finger box resting at the origin.
		s1Poly.setAsBox(10f, 10f);
		
		BodyDef s1bd = new BodyDef();
		s1bd.type = BodyDef.BodyType.StaticBody;
		s1bd.position.x = 0;
		s1bd.position.y = 11f;
		
		FixtureDef s1fd = new FixtureDef();
		s1fd.density = 0f;
		s1fd.isSensor = true;
		s1fd.shape = s1Poly;
			
		Body s1Body = mWorld.createBody(s1bd);
		Fixture f1 = s1Body.createFixture(s1fd);
		f1.setUserData(new Integer(FIX_START));
		
        // Create End Fixture 
		PolygonShape gr2Poly = new PolygonShape();
		gr2Poly.setAsBox(10f, 10f);
		
		BodyDef ground2BodyDef = new BodyDef();
		ground2BodyDef.type = BodyDef.BodyType.StaticBody;
		ground2BodyDef.position.x = 0;
		// Temporary position; recalculateGroundBody moves this body to minus (range in world units
		// + 11) on both axes.
		ground2BodyDef.position.y = -400f;
		
		Body ground2Body = mWorld.createBody(ground2BodyDef);
		// Reuses s1fd, so the end sensor gets the start sensor's box shape and is also a sensor.
		Fixture f2 = ground2Body.createFixture(s1fd);
		mGroundBody = ground2Body;
		f2.setUserData(new Integer(FIX_END));
	            
        //Create Finger Body
        PolygonShape boxPoly = new PolygonShape();
        boxPoly.setAsBox(1, 1);
        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = BodyDef.BodyType.DynamicBody;
        boxBodyDef.position.x = 0;
        boxBodyDef.position.y = 0;
        
        // Damping slows a flung body to rest even when no spring force acts.
        boxBodyDef.linearDamping = 2.0f;

        Body boxBody = mWorld.createBody(boxBodyDef);
        // A 2x2 box with density 1 gives mass 4, which feeds the braking formula in
        // calculateApplyForce.
        boxBody.createFixture(boxPoly, 1.0f);
        mFingerBody = boxBody;
        resetLinearVelocity();
        	
	}
	
	/**
	 * true selects the start-side force and false the end-side force; the other flag is always
	 * cleared.
	 */
	private void startApplyForce(boolean b) {
		if (b) {
			applyingStartForce = true;
			applyingEndForce = false;
		}
		else {
			applyingEndForce = true;
			applyingStartForce = false;
		}
	}

	//Should be called every frame to handle spring motion
	public void step() {
		// The sensor is repositioned before stepping so that this step's contacts already use the
		// new range.
		if (mGroundDirty) {
			mGroundDirty = false;
			recalculateGroundBody();
		}
		mWorld.step(Gdx.graphics.getDeltaTime(), 8, 8);
        // Forces added afterwards by calculateApplyForce therefore act during the next step only
        // and are then cleared here again.
        mWorld.clearForces();
        
        boolean hor = mScrollType == MOTION_HORIZONTAL;
        boolean vert = mScrollType == MOTION_VERTICAL;
        // Position clamping applies unless both spring and overscroll are on; with no spring and a
        // range of 500, the limits are -100 to 600; with overscroll off, they are 0 to 500.
        boolean isLimited = !(isOverscrollable && isSpring);
        int limitStart = 0;
        int limitEnd = 0;
        if (!isSpring) {
        	limitStart = -OVERSCROLL_LIMIT;
        	if (hor) {
        		limitEnd = getPixelWidth() + OVERSCROLL_LIMIT;
        	}
        	else {
        		limitEnd = getPixelHeight() + OVERSCROLL_LIMIT;
        	}
        }
        if (!isOverscrollable) {
        	limitStart = 0;
        	if (hor) {
        		//HORIZONTAL
        		limitEnd = getPixelWidth();
        	}
        	else {
        		//VERTICAL
        		limitEnd = getPixelHeight();
        	}
        }
        // During a drag, the translation comes from the drag arithmetic, and no spring force is
        // applied.
        if (isStartDragX || isStartDragY) {
        	mFingerBodyXPixelPostion = mStartDragX - mDragDistanceX;
        	setYTranslation(mStartDragY - mDragDistanceY);
        }
        else if (hor) {
        	// Negated so that positions inside the content run from 0 up to the range and can be
        	// compared with the limits.
        	int xPos = -worldToPixels( mFingerBody.getPosition().x );
        	if ((xPos >= limitStart && xPos <= limitEnd)  || !isLimited) {
        		mFingerBodyXPixelPostion = -xPos;
        		calculateApplyForce(true);
        	}
        	else if (isLimited) {
        		if (xPos < limitStart) {
        			// setXScrollPos also sets y to 0; the velocity is kept, so the next step may
        			// clamp again.
        			setXScrollPos(-limitStart);
        		}
        		else if (xPos > limitEnd) {
        			setXScrollPos(-limitEnd);
        		}
        		// Reads the clamped body position back; for a range of 500 with no spring, a body
        		// at -650 px is held at -600.
        		mFingerBodyXPixelPostion = worldToPixels(mFingerBody.getPosition().x);
        	}
        }
        else if (vert) {
        	int yPos = -worldToPixels( mFingerBody.getPosition().y );
        	if ((yPos >= limitStart && yPos <= limitEnd)  || !isLimited) {
        		setYTranslation(- yPos);
        		calculateApplyForce(false);
        	}
        	else if (isLimited) {
        		if (yPos < limitStart) {
        			setYScrollPos(-limitStart);
        		}
        		else if (yPos > limitEnd) {
        			setYScrollPos(-limitEnd);
        		}
        		setYTranslation(worldToPixels(mFingerBody.getPosition().y));
        	}
        }
	}
	
	public int getXTranslation() {
		return mFingerBodyXPixelPostion;
	}
	
	public int getYTranslation() {
		return mFingerBodyYPixelPostion;
	}
	
	public void setXTranslation(int val) {
		mFingerBodyXPixelPostion = val;
	}
	
	public void setYTranslation(int val) {
		mFingerBodyYPixelPostion = val;
	}
	
	public void setSpringMode(boolean val) {
		isSpring = val;
	}
	
	public void setOverscrollMode(boolean val) {
		isOverscrollable = val;
	}
	
	//Never negative - pulled object from LEFT  side.
	public int getOverscrollLeft() {
		// Positive translation means the content is pulled past its start.
		return Math.max(0, mFingerBodyXPixelPostion);
	}
	//Never negative - pulled object from RIGHT side.
		public int getOverscrollRight() {
			// Past the end: with a range of 500, a translation of -560 gives 60.
			return Math.max(0, - mFingerBodyXPixelPostion - getPixelWidth());
		}
		
		public int getOverscrollBottom() {
			return Math.max(0, (- mFingerBodyYPixelPostion - getPixelHeight()));
		}
		
		public int getOverscrollTop() {
			return Math.max(0, mFingerBodyYPixelPostion);
		}

		public void disableStartDrag() {
			isStartDragX = false;
			isStartDragY = false;
		}
		
		/**
		 * A fling velocity is given only when overscroll is enabled, and the accelerated flag
		 * lasts for a single release.
		 */
		public void touchUp(int x, int y) {
			disableStartDrag();
			if (isOverscrollable) {
				if (mScrollType == MOTION_HORIZONTAL) {
					setTouchUpVelocity(true);
				}
				else if (mScrollType == MOTION_VERTICAL) {
					setTouchUpVelocity(false);
				}
			}

			if (isAccelerated) {
				isAccelerated = false;
			}
		}
		
		/**
		 * curDiff is the start body position plus the finger movement since the drag began; with
		 * the body at 0 and the touch starting at 300, a finger at 250 gives -50.
		 */
		public void onDragged(int x, int y) {	
			boolean hor = mScrollType == MOTION_HORIZONTAL;
			boolean vert = mScrollType == MOTION_VERTICAL;
			
			// Captures a new drag origin and resets distance and sampling; because diffX is set
			// equal to the first event's curDiff, that event itself moves nothing.
			if ((!isStartDragX && !isStartDragY) || isReturnDrag == true) {
					mStartDragX = worldToPixels( mFingerBody.getPosition().x );
					mStartDragY = worldToPixels( mFingerBody.getPosition().y );
					
					mStartDragTouchX = x;
					mStartDragTouchY = y;
					
					diffX = (mStartDragX - mStartDragTouchX) + x;
					diffY = (mStartDragY - mStartDragTouchY) + y;
					
					mDragDistanceX = 0;
					mDragDistanceY = 0;
					mSamples   = 0;
					mLastTime  = 0;
					
					if (hor) {
						mLast = x;
						isStartDragX = true;
					}
					else if (vert) {
						mLast = y;
						isStartDragY = true;
					}
					isReturnDrag = false;
				}
				
				int curDiffX = (mStartDragX - mStartDragTouchX) + x;
				int curDiffY = (mStartDragY - mStartDragTouchY) + y;
				
				int dragModeX = DRAG_CONST;
				if (curDiffX < diffX)
					dragModeX = DRAG_START;
				else if (curDiffX > diffX)
					dragModeX = DRAG_END;
				
				int dragModeY = DRAG_CONST;
				if (curDiffY < diffY)
					dragModeY = DRAG_START;
				else if (curDiffY > diffY)
					dragModeY = DRAG_END;
	            // Only the axis matching the scroll type is moved, directly through setTransform,
	            // so physics does not act during the drag.
	            if (dragModeX != DRAG_CONST && hor) {
	            	mDragDistanceX = getDragDistanceX(x, curDiffX, dragModeX);
		            
		            diffX = (mStartDragX - mStartDragTouchX) + x;
		            setXScrollPos(mStartDragX - mDragDistanceX);
		            // The first moving event only starts the clock; later ones add velocity
		            // samples.
		            if (mLastTime == 0)
		            	mLastTime = SystemClock.uptimeMillis();
		            else
		            	accumulateVelocity(x);
	            }
	            if (dragModeY != DRAG_CONST && vert) {
	            	mDragDistanceY = getDragDistanceY(y, curDiffY, dragModeY);
		            
		            diffY = (mStartDragY - mStartDragTouchY) + y;
		            setYScrollPos(mStartDragY - mDragDistanceY);
		            if (mLastTime == 0)
		            	mLastTime = SystemClock.uptimeMillis();
		            else
		            	accumulateVelocity(y);
	            }
		}
		
		/**
		 * Records a pixels-per-millisecond sample at most every 10 ms; 30 px over 20 ms gives 1.5.
		 */
		private void accumulateVelocity(int coor) {
			long thisTime = SystemClock.uptimeMillis();
			if ((thisTime - mLastTime) > 10) {
				int delta = coor - mLast;

				float velocity = ((float) delta) / ((float)SystemClock.uptimeMillis() - mLastTime);
				mLast = coor;
				if (mHistoryIndex >= HISTORY_MAX)
					mHistoryIndex = 0;
				mVelocityHistory[mHistoryIndex++] = velocity;
				
				mSamples++;
				
				mLastTime = SystemClock.uptimeMillis();
			}
		}
		
		//Calculate velocity by history
		public float calculatePixelVelocity() {
			// Walks mHistoryIndex backward over up to 4 recent samples, leaving it moved back;
			// callers need mSamples of at least 1, or the average divides by zero.
			int samples = Math.min(4, mSamples); //Use 4 last elements of array
			float velocity = 0f;

			for(int i = 0; i < samples; i++) {
				mHistoryIndex--;
				if (mHistoryIndex < 0)
					mHistoryIndex = HISTORY_MAX - 1;
				
				velocity += mVelocityHistory[mHistoryIndex];
			}
			
			//Delta velocity * some multiplier * 1000 ms per second = velocity for box2d body
			velocity = (velocity/samples) * VELOCITY_MULT;
			// An average of 1.5 px/ms times 0.45 times 1000 gives 675 px/s, which is 6.75 world
			// units per second.
			return pixelsToWorld( (int) (1000 * velocity));
		}
		
		/**
		 * No fling starts while the body is beyond the overscroll limit; otherwise the body is
		 * placed at its final drag position and given the averaged velocity.
		 */
		private void setTouchUpVelocity(boolean hor) {
			int overscrollStart = hor ? getOverscrollLeft() : getOverscrollTop();
			int overscrollEnd = hor ? getOverscrollRight() : getOverscrollBottom();
			int overcrollLimit = isOverscrollable ? OVERSCROLL_LIMIT : 0;
		    
			if (overscrollEnd > overcrollLimit || overscrollStart > overcrollLimit) {
				return;
			}

			if (hor) {
				setXScrollPos(mStartDragX - mDragDistanceX);
			}
			else {
				setYScrollPos(mStartDragY - mDragDistanceY);
			}

            if (mSamples >= 1) {
            	float pixelVelocity = calculatePixelVelocity();
            	// In accelerated mode, any speed above 5 world units per second is replaced by
            	// ±200 with the same sign.
            	if (Math.abs(pixelVelocity) > 5.0f) {
            		if (isAccelerated) {
            			if (pixelVelocity > 2f) {
            				pixelVelocity = 200f;
            			}
            			if (pixelVelocity < -2f) {
            				pixelVelocity = -200f;
            			}
            		}
            	}
            	if (hor) {
            		setXLinearVelocity(pixelVelocity);
            	}
            	else {
            		setYLinearVelocity(pixelVelocity);
            	}
            }
		}

		/**
		 * Returns the amount to subtract from mStartDragX. Inside the range, it is simply the
		 * finger movement, so the body follows 1:1. Past the start limit while moving outward,
		 * mStartDragX is shifted so that the body stays pinned at +limit. Past the end limit, the
		 * body is pinned at -(range + limit).
		 */
		private int getDragDistanceX(int x, int curDiff, int dragMode) {
			int retVal = 0;

			int overcrollLimit = isOverscrollable ? OVERSCROLL_LIMIT : 0;

			if (curDiff > 0) {
				int overscrollStart = curDiff;
				if (overscrollStart > overcrollLimit) {
					if (dragMode == DRAG_END) {
						// Moving mStartDragX by this event's step makes start minus result equal
						// the limit, for example 100 px.
						mStartDragX -= (curDiff - diffX);
						retVal = -overcrollLimit + mStartDragX;
					}//either far or close dragging
					else if ( dragMode == DRAG_START) {
						// Moving back from past the limit, the result is minus this event's
						// movement only.
						retVal -= (curDiff - diffX);
					}
				}
				else {
					retVal = mStartDragTouchX - x;
				}
			}
			else if (curDiff < - getPixelInterval()) {
				int overscrollEnd = (-getPixelInterval() - curDiff);
				if (overscrollEnd > overcrollLimit) {
					if (dragMode == DRAG_END) {
						retVal -= (curDiff - diffX);
					}
					else if (dragMode == DRAG_START) {
						mStartDragX -= (curDiff - diffX);
						retVal = getPixelInterval() + overcrollLimit + mStartDragX;
					}
				}
				else {
					retVal = mStartDragTouchX - x;
				}
			}
			else {
				retVal = mStartDragTouchX - x;
			}
			return retVal;

		}

		/**
		 * Same rules as getDragDistanceX, applied to the vertical axis.
		 */
		private int getDragDistanceY(int y, int curDiff, int dragMode) {
			int retVal = 0;

			int overcrollLimit = isOverscrollable ? OVERSCROLL_LIMIT : 0;

			if (curDiff > 0) {
				int overscrollStart = curDiff;
				if (overscrollStart > overcrollLimit) {
					if (dragMode == DRAG_END) {
						mStartDragY -= (curDiff - diffY);
						retVal = -overcrollLimit + mStartDragY;
					}//either far or close dragging
					else if ( dragMode == DRAG_START) {
						retVal -= (curDiff - diffY);
					}
				}
				else {
					retVal = mStartDragTouchY - y;
				}
			}
			else if (curDiff < - getPixelInterval()) {
				int overscrollEnd = (-getPixelInterval() - curDiff);
				if (overscrollEnd > overcrollLimit) {
					if (dragMode == DRAG_END) {
						retVal -= (curDiff - diffY);
					}
					else if (dragMode == DRAG_START) {
						mStartDragY -= (curDiff - diffY);
						retVal = getPixelInterval() + overcrollLimit + mStartDragY;
					}
				}
				else {
					retVal = mStartDragTouchY - y;
				}
			}
			else {
				retVal = mStartDragTouchY - y;
			}
			return retVal;
		}
		
		//Calculate spring and overscroll forces
		private void calculateApplyForce(boolean hor) {

			//Return from overscroll with spring motion
			int pixelBody = hor ? mFingerBodyXPixelPostion : mFingerBodyYPixelPostion;
				
			//Check if apply force (LEFT or TOP)
			if (pixelBody > 0 && (!applyingStartForce)) { 
				startApplyForce(true);
			}
			//Check if apply force (RIGHT or BOTTOM)
			if ( (hor) && (pixelBody < -getPixelWidth() ) && (!applyingEndForce))
				startApplyForce(false);
			if ( !(hor) && (pixelBody < -getPixelHeight()) && (!applyingEndForce))
				startApplyForce(false);

			// The sign of the velocity tells whether the body is still moving outward (positive at
			// the start side) or already returning.
			float vel = hor ? mFingerBody.getLinearVelocity().x : mFingerBody.getLinearVelocity().y;
			//Overscroll
			float mass = mFingerBody.getMass();
			float force;
			if (applyingStartForce) {
				int dist = pixelBody;
				if (vel < 0) {
					// Reaching exactly 0 while returning snaps the body to the start, stops it,
					// and ends the start force.
					if (dist == 0) {
						force = 0;
						if (hor) {
							setXLinearVelocity(0);
							setXScrollPos(0);
						}
						else {
							setYLinearVelocity(0);
							setYScrollPos(0);
						}
						applyingStartForce = false;
					}
					else if (dist > lastOverscrollDistance / 2) {
						force = -RET_SPRING_COEF * dist;
					}
					else  {
						// Braking force m·v²/(2d), with d converted to world units, stops the body
						// at the edge; mass 4, vel -2 and dist 20 give 100·4·4/40 = 40.
						force = (float) (WORLD_SCALE * mass * Math.pow(vel, 2) / (2*dist));
					}
					applyFingerBodyForce(hor, force);
				}
				else {
					// Moving outward, a stiff spring acts; at 60 px, the force is -300, and 60 is
					// remembered for the return.
					force = -SPRING_COEF * dist;
					lastOverscrollDistance = dist;
					applyFingerBodyForce(hor, force);
				}
				
			}
			else if (applyingEndForce) {
				// Distance past the end; with a range of 500 and a translation of -540, it is 40.
				int dist = hor ? -pixelBody - getPixelWidth() : -pixelBody - getPixelHeight();
					if (vel > 0) {
						if (dist == 0) {
						force = 0f;
						if (hor) {
							setXScrollPos(-getPixelWidth());
							setXLinearVelocity(0);
						}
						else
						{
							setYScrollPos(-getPixelHeight());
							setYLinearVelocity(0);
						}
						applyingEndForce = false;
					}
					else if (dist > lastOverscrollDistance / 2) {
						force = RET_SPRING_COEF * dist;
					}
					else
						force = -(float) (WORLD_SCALE * mass * Math.pow(vel, 2) / (2*dist));
				applyFingerBodyForce(hor, force);
				}
				else {
					force = SPRING_COEF * dist;
					lastOverscrollDistance = dist;
					applyFingerBodyForce(hor, force);
				}
			}
	}
	
	public void dispose() {
		mWorld.dispose();
	}
	
	/**
	 * Applied at the centre of mass, so the body does not rotate.
	 */
	private void applyFingerBodyForce(boolean hor, float force) {
		if (hor) {
			mFingerBody.applyForce(new Vector2(force, 0), mFingerBody.getWorldCenter());
		}
		else
			mFingerBody.applyForce(new Vector2(0, force), mFingerBody.getWorldCenter());
	}
	
	/**
	 * Mirrors the start sensor's 11-unit offset; a height range of 800 px puts the end sensor at y
	 * = -19.
	 */
	public void recalculateGroundBody() {
		float bodyX = pixelsToWorld(getPixelWidth()) + 11f;
		float bodyY = pixelsToWorld(getPixelHeight()) + 11f;
		Vector2 vec2 = new Vector2(-bodyX, -bodyY);
		mGroundBody.setTransform(vec2, 0);
	}

	/**
	 * Only the full-size setters mark the sensor for repositioning.
	 */
	public void setFullWidth(int s) {
		mFullWidth = s;
		mGroundDirty = true;
	}
	
	public void setWidth(int s) {
		mWidth = s;
	}
	
	public void setFullHeight(int s) {
		mFullHeight = s;
		mGroundDirty = true;
	}
	
	public void setHeight(int s) {
		mHeight = s;
	}
	
	/**
	 * Zero when the content fits inside the visible width.
	 */
	public int getPixelWidth() {
		return Math.max(mFullWidth - mWidth, 0);
	}
	
	public int getPixelHeight() {
		return Math.max(mFullHeight - mHeight, 0);
	}
	
	/**
	 * Zero for MOTION_NONE, which makes every offset count as past the end check's boundary.
	 */
	private int getPixelInterval() {
		int retVal = 0;
		if (mScrollType == MOTION_HORIZONTAL) {
			retVal = getPixelWidth();
		}
		else if (mScrollType == MOTION_VERTICAL) {
			retVal = getPixelHeight();
		}	
		return retVal;
	}
	
	public int getXScrollPos() {
		int retVal = worldToPixels(mFingerBody.getPosition().x);
		return retVal;
	}
	
	public int getYScrollPos() {
		return worldToPixels(mFingerBody.getPosition().y);
	}

	/**
	 * @param xPosition  in pixels, x position of the small finger body in the physics world
	 * @param yPosition  in pixels, y position of the small finger body in the physics world
	 */
	public void setScrollPos(int xPosition, int yPosition) {
		Vector2 vec2 = new Vector2(pixelsToWorld(xPosition), 
				pixelsToWorld(yPosition));
		mFingerBody.setTransform(vec2, 0);
	}
	
	/**
	 * Resets the other axis and the rotation to 0, and leaves the velocity untouched.
	 */
	public void setXScrollPos(int xPosition) {
		Vector2 vec2 = new Vector2(pixelsToWorld(xPosition), 0);
		mFingerBody.setTransform(vec2, 0);
	}
	
	public void setYScrollPos(int yPosition) {
		Vector2 vec2 = new Vector2(0, pixelsToWorld(yPosition));
		mFingerBody.setTransform(vec2, 0);
	}
	
	private int worldToPixels(float val) {
		// The cast truncates toward zero, so 2.559 becomes 255.
		return (int) (val * WORLD_SCALE);
	}
	
	private float pixelsToWorld(int val) {
		return val / WORLD_SCALE;
	}
	
	public void resetLinearVelocity() {
		mFingerBody.setLinearVelocity(new Vector2(0, 0));
	}
	
	/**
	 * Puts the body back at the origin and clears both translations, without touching the
	 * velocity.
	 */
	public void resetFingerBodyPosition() {
		setScrollPos(0,0);
		mFingerBodyXPixelPostion = 0;
		mFingerBodyYPixelPostion = 0;
	}
	
	public void setXLinearVelocity(float xVel) {
		mFingerBody.setLinearVelocity(new Vector2(xVel, 0));
	}
	
	public void setYLinearVelocity(float yVel) {
		mFingerBody.setLinearVelocity(new Vector2(0, yVel) );
	}
	
	public float getXLinearVelocity() {
		return mFingerBody.getLinearVelocity().x;
	}
	
	public float getYLinearVelocity() {
		return mFingerBody.getLinearVelocity().y;
	}
	
	public boolean isActive() {
		// True while dragging, while moving on either axis, or while overscrolled vertically.
		return isStartDragX || isStartDragY || getXLinearVelocity() != 0 || getYLinearVelocity() != 0 
				 || getOverscrollBottom() > 0 || getOverscrollTop() > 0;
	}

	public boolean isHorizontalActive() {
		return isStartDragX || getXLinearVelocity() != 0 || isHorizontalOverscroll();
	}
	
	public boolean isVerticalActive() {
		return isStartDragY || getYLinearVelocity() != 0 || isVerticalOverscroll();
	}
	
	public boolean isHorizontalOverscroll() {
		return getOverscrollLeft() > 0 || getOverscrollRight() > 0;
	}
	
	public boolean isVerticalOverscroll() {
		return getOverscrollTop() > 0 || getOverscrollBottom() > 0;
	}

	public int getExtremeY() {
		// The edge that the content returns to: 0 when past the top, otherwise the pixel range.
		return getOverscrollTop() > 0 ? 0 : getPixelHeight();
	}

	public int getExtremeX() {
		// The horizontal edge is returned as a translation, so the end is -range.
		return getOverscrollLeft() > 0 ? 0 : -getPixelWidth();
	}

	/**
	 * Makes the next release fling at the ±200 cap; touchUp clears it.
	 */
	public void activateAcceleratedScroll() {
		isAccelerated = true;
	}
}
