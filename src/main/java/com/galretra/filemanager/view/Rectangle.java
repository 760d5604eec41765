/*
 * Integer rectangle with left, top, width and height, plus right and bottom, which every setter
 * recomputes so that right = left + width and bottom = top + height. The fields are public, so
 * writing them directly skips that step. A rectangle can have a parent; calculateXOffset and
 * calculateYOffset add left or top up the parent chain to give an absolute position. The overlap
 * tests measure each axis with getIntersectsInterval.
 */
package com.galretra.filemanager.view;

import android.util.Log;

public class Rectangle {
    
    private static final String TAG = Rectangle.class.getSimpleName();
    
    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    /**
     * Parent used only for the absolute offset sums; clone shares this same parent object.
     */
    private Rectangle mParent;
    
    public Rectangle(int x, int y, int width, int height) {
        setRegion(x, y, width, height);
    }

    public Rectangle() { 
        this(0, 0, 0, 0);
    }
    
    @Override
    public Rectangle clone() {
        Rectangle res = new Rectangle();
        res.width = width;
        res.height = height;
        res.left = left;
        res.top = top;
        res.right = right;
        res.bottom = bottom;
        res.mParent = mParent;
        return res;
    }
    
    public void setRegion(int x, int y, int width, int height) {
        setSize(width, height);
        moveTo(x, y);
    }

    public void setRegion(Rectangle rectangle) {
        setRegion(rectangle.left, rectangle.top, rectangle.width, rectangle.height);
    }

    /**
     * Keeps left and top and moves right and bottom to match the new size.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        right = left + this.width;
        bottom = top + this.height;
    }
    
    public Rectangle getParent() {
        return mParent;
    }
    
    public void setParent(Rectangle parent) {
        mParent = parent;
    }
    
    public boolean hasParent() {
        return (mParent != null) ? true : false;
    }
    
    public void moveTo(int left, int top) {
        this.left = left;
        this.top = top;
        right = this.left + width;
        bottom = this.top + height;
    }
    
    public void setLeft(int left) {
        this.left = left;
        right = this.left + width;
    }
    
    public void setTop(int top) {
        this.top = top;
        bottom = this.top + height;
    }

    /**
     * Strict on every side, so points on an edge are outside; for example, x equal to left fails.
     */
    public boolean contains(int x, int y) {
        return x > left && x < right && y > top && y < bottom;
    }
    
    /**
     * Needs a positive overlap on both axes; rectangles that only touch, such as 0..10 and 10..20,
     * give 0 and do not intersect.
     */
    public boolean intersects(Rectangle rec) {
        boolean yResult = false;
        boolean xResult = false;
        boolean result = false;
        xResult = getIntersectsInterval(rec.left, rec.right, left, right) > 0;
        yResult =  getIntersectsInterval(rec.top, rec.bottom, top, bottom) > 0;
        result = xResult && yResult;
        return result;
    }
    
    /**
     * Overlap area; for example, an x overlap of 5 and a y overlap of 4 give 20, and the result is
     * 0 if either is not positive.
     */
    public int intersectsSquare(Rectangle rec) {
        int result = 0;
        int xResult = getIntersectsInterval(rec.left, rec.right, left, right);
        int yResult = getIntersectsInterval(rec.top, rec.bottom, top, bottom);
        if((xResult > 0) && (yResult > 0)) {
            result = (xResult * yResult);
        }
        return  result;
    }
    
    /**
     * Returns the overlap length of two ranges; a value of zero or less means they do not overlap.
     * For example, 0..10 and 5..20 give min(10, 20) - max(0, 5) = 5.
     */
    private int getIntersectsInterval(
            int x1Min,
            int x1Max, 
            int x2Min,
            int x2Max) {
        int retVal = 0;
        if(x1Max > x2Min || x2Max > x1Min) {
            retVal = Math.min(x1Max, x2Max) - Math.max(x1Min, x2Min);
        }
        return retVal;
    }
    
    public int getXIntersectInterval(Rectangle rec) {
        // Can be negative for ranges that are apart; for example, 0..10 and 15..20 give 10 - 15 =
        // -5.
        return getIntersectsInterval(rec.left, rec.right, left, right);
    }
    
    /**
     * Logs the local position, while g_print below logs the absolute offsets from the parent
     * chain.
     */
    public void print() {
        Log.d(TAG, "------------");
        Log.d(TAG, "left = " + left);
        Log.d(TAG, "top = " + top);
        Log.d(TAG, "width = " + width);
        Log.d(TAG, "height = " + height);
    }
    public void g_print() {
        Log.d(TAG, "------------");
        Log.d(TAG, "left = " + calculateXOffset());
        Log.d(TAG, "top = " + calculateYOffset());
        Log.d(TAG, "width = " + width);
        Log.d(TAG, "height = " + height);
    }
    
    public int calculateXOffset() {
        // Recursive sum up the chain; for example, left 10 inside a parent at left 30 that has no
        // parent gives 40.
        return (mParent != null) ? (left + mParent.calculateXOffset()) : left;
    }

    public int calculateYOffset() {
        return (mParent != null) ? (top + mParent.calculateYOffset()) : top;
    }
    
}
