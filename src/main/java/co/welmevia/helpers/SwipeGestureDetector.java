package co.welmevia.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class SwipeGestureDetector {

    public abstract void onSwipe(Direction direction);

    public enum Direction {
        NOT_DETECTED, UP, DOWN, LEFT, RIGHT;

        /**
         * Angles from 135 up to 225, and any value not matched above, fall to LEFT.
         */
        public static Direction fromAngle(double angle) {
            if (isInRange(angle, 45, 135)) {
                return UP;
            } else if (isInRange(angle, 0, 45) || isInRange(angle, 315, 360)) {
                return RIGHT;
            } else if (isInRange(angle, 225, 315)) {
                return DOWN;
            } else {
                return LEFT;
            }
        }

        private static boolean isInRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    /**
     * Minimum swipe distance between the first touched point and currently touched point
     */
    private int touchSlop;
    private float downX, downY;
    private boolean swiping;

    public SwipeGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float getDistance(MotionEvent ev) {
        float deltaX = ev.getX(0) - downX;
        float deltaY = ev.getY(0) - downY;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Calculate an angle between points defined by 4 points in cartesian coordinates
     *
     * @param x1 position by x-axis on 1st point
     * @param y1 position by y-axis on 1st point
     * @param x2 position by x-axis on 2nd point
     * @param y2 position by y-axis on 2nd point
     * @return degree angle between points
     */
    public double calculateAngle(float x1, float y1, float x2, float y2) {
        // y is flipped because screen y grows downward. The result is the atan2 angle in degrees
        // mapped into [0, 360): moving straight up gives 90, right gives 0 and left gives 180.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = calculateAngle(x1, y1, x2, y2);
        return Direction.fromAngle(angle);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer actions go to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE: {
                //get the distance that the user has moved his/her finger
                if (!swiping && getDistance(ev) > touchSlop) {
                    swiping = true;
                    //compute the swipe direction
                    float upX = ev.getX();
                    float upY = ev.getY();
                    Direction direction = getDirection(downX, downY, upX, upY);
                    onSwipe(direction);
                }
            }
            return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never moved past touchSlop reports NOT_DETECTED.
                if (!swiping) {
                    onSwipe(Direction.NOT_DETECTED);
                }
                downX = downY = 0.0f;
                swiping = false;
            default:
                return false;
        }
    }
}
