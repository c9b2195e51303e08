/*
 * Each touch event is first read into PointInfo and then drives a small state machine. The first
 * finger down picks and selects the object under it, and a change in finger count re-anchors. Each
 * move applies the change measured from the anchor. With two fingers down, that change also scales
 * and turns the object. Lifting the last finger or a cancel clears the selection. The canvas owns
 * the objects; this class only reads and writes their state through the MultiTouchObjectCanvas
 * interface.
 */
package com.lorlalia.gesture;

import android.view.MotionEvent;

/**
 * Turns touch events into moves, scales and turns of the object under the finger. One finger
 * drags the object; two fingers scale it by the change of their distance and turn it by the change
 * of their angle. Each new finger count restarts the gesture from the object's current state.
 */
public class MultiTouchController<T> {

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo currentPoint = new PointInfo();
    /**
     * The object's state captured by anchor. Every move is computed from it, not from the previous
     * move, so rounding does not build up over a drag.
     */
    private final PositionAndScale startPosAndScale = new PositionAndScale();
    /**
     * One instance is refilled on each move and passed to the canvas.
     */
    private final PositionAndScale newPosAndScale = new PositionAndScale();
    private T selectedObject;
    /**
     * The finger mid point, distance and angle at the last anchor.
     */
    private float startX, startY, startDistance, startAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        currentPoint.set(event, action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Null when nothing is under the finger; moves and finger changes are then ignored
                // until the next first touch.
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currentPoint);
                if (selectedObject != null) {
                    objectCanvas.selectObject(selectedObject, currentPoint);
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // Re-anchoring here keeps the object from jumping: going from two fingers to one moves
            // the mid point onto the remaining finger, and the new base takes up that shift.
            case MotionEvent.ACTION_POINTER_UP:
                if (selectedObject != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Selecting null tells the canvas that no object is active.
                selectedObject = null;
                objectCanvas.selectObject(null, currentPoint);
                break;
            default:
                break;
        }
        // The event is always consumed, even when no object is selected.
        return true;
    }

    /**
     * Records the object's state and the fingers that stay down, as the base of what follows.
     */
    private void anchor() {
        objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
        startX = currentPoint.getX();
        startY = currentPoint.getY();
        startDistance = currentPoint.distance;
        startAngle = currentPoint.angle;
    }

    private void move() {
        float scale = startPosAndScale.scale;
        float scaleX = startPosAndScale.scaleX;
        float scaleY = startPosAndScale.scaleY;
        float angle = startPosAndScale.angle;
        // startDistance is 0 when the anchor had one finger, so scaling is skipped then instead of
        // dividing by zero.
        if (currentPoint.isMultiTouch() && startDistance > 0) {
            // Example: fingers 100 px apart at the anchor and 150 px now give a ratio of 1.5, so a
            // scale of 2 becomes 3. The angle adds the turn since the anchor, in radians.
            float ratio = currentPoint.distance / startDistance;
            scale *= ratio;
            scaleX *= ratio;
            scaleY *= ratio;
            angle += currentPoint.angle - startAngle;
        }
        // The offset follows the mid point: with an anchor at (50,50), an object at (200,300) and
        // the finger now at (70,40), the result is (220,290). The update flags are copied
        // unchanged.
        newPosAndScale.set(startPosAndScale.xOff + currentPoint.getX() - startX,
                startPosAndScale.yOff + currentPoint.getY() - startY,
                startPosAndScale.updateScale, scale,
                startPosAndScale.updateScaleXY, scaleX, scaleY,
                startPosAndScale.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currentPoint);
    }

    /**
     * The fingers of one event: their mid point, and for two fingers their distance and angle.
     * A finger that is lifting does not count.
     */
    public static class PointInfo {
        private float x, y, distance, angle;
        private boolean isDown, isMultiTouch;

        void set(MotionEvent event, int action) {
            // getActionIndex names the lifting finger only on ACTION_POINTER_UP, so that is the
            // only case where a finger is skipped.
            int lifted = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;
            float[] xs = new float[2];
            float[] ys = new float[2];
            int count = 0;
            // Only the first two fingers still down are read; a third or later one is ignored.
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != lifted) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    count++;
                }
            }
            isMultiTouch = count == 2;
            // False only when the last finger lifts or the gesture is cancelled.
            isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            x = isMultiTouch ? (xs[0] + xs[1]) / 2 : xs[0];
            y = isMultiTouch ? (ys[0] + ys[1]) / 2 : ys[0];
            // Example: fingers at (0,0) and (30,40) give a mid point of (15,20), a distance of 50
            // and an angle of atan2(40,30), about 0.93 rad.
            distance = isMultiTouch ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
            angle = isMultiTouch ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isDown() {
            return isDown;
        }

        public boolean isMultiTouch() {
            return isMultiTouch;
        }
    }

    /**
     * An object's centre, scale (uniform, or per axis) and angle in radians; the flags say which of
     * them the object takes.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        /**
         * The controller copies these flags from getPositionAndScale into setPositionAndScale and
         * never changes them itself.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * The view that holds the objects.
     */
    public interface MultiTouchObjectCanvas<T> {
        /**
         * Returns null when no object should be dragged from this point.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Fills the given instance with obj's current state instead of returning a new one.
         */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * This controller ignores the returned boolean.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * Called with null when the gesture ends.
         */
        void selectObject(T obj, PointInfo touchPoint);
    }
}
