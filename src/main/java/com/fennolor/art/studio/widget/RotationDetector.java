/*
 * Measures how far the line between two fingers has turned. ACTION_DOWN records the first pointer
 * id, the first extra finger becomes the second and fixes the starting angle, and every move while
 * both are present updates the angle and calls the listener. Lifting the first finger promotes the
 * second, after which a new second finger restarts the angle from 0. onTouchEvent claims every
 * event.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * Two-finger rotation. getAngle is the angle in degrees (-180..180) the line between the two
 * fingers has turned since the second finger went down, counterclockwise on screen positive.
 * The listener is told on every move while two fingers are down.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotation(RotationDetector rotationDetector);
    }

    private static final int INVALID_POINTER = -1;
    private final RotationListener listener;
    private int firstId = INVALID_POINTER;
    private int secondId = INVALID_POINTER;
    private float startAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(event.getActionIndex());
                secondId = INVALID_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // While two fingers are tracked, a third and any later ones are ignored.
                if (firstId != INVALID_POINTER && secondId == INVALID_POINTER) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != INVALID_POINTER && secondId != INVALID_POINTER
                        && event.findPointerIndex(firstId) >= 0 && event.findPointerIndex(secondId) >= 0) {
                    // lineAngle grows clockwise on screen, so start minus current is positive
                    // counterclockwise: from 10° to 30° gives -20, a 20° clockwise turn.
                    angle = startAngle - lineAngle(event);
                    // Wraps into -180..180: a start of 170° and a current -170° give 340, reported
                    // as -20.
                    if (angle > 180) {
                        angle -= 360;
                    } else if (angle < -180) {
                        angle += 360;
                    }
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                if (liftedId == firstId) {
                    // The remaining finger becomes the first; angle keeps its last value until a
                    // new second finger resets it to 0.
                    firstId = secondId;
                    secondId = INVALID_POINTER;
                } else if (liftedId == secondId) {
                    secondId = INVALID_POINTER;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = INVALID_POINTER;
                secondId = INVALID_POINTER;
                break;
        }
        return true;
    }

    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
