/*
 * Stand-in for com.digimarc.dis.DMSDetectorView of the Digimarc SDK, which no package registry
 * serves. The real view drives the camera and reports codes it sees; a camera is a device, so this
 * one is a plain dark view that accepts the calls BaseScanActivity makes and never detects
 * anything by itself. The hand scanner and the keypad remain the ways to enter a code.
 */
package com.digimarc.dis;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.digimarc.dis.interfaces.DISErrorListener;
import com.digimarc.dis.interfaces.DISListener;

public class DMSDetectorView extends FrameLayout {

    /** Kinds of detector failure passed to DISErrorListener; the app names only the type. */
    public enum DISError {
    }

    public DMSDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Where the camera preview would be.
        setBackgroundColor(Color.DKGRAY);
    }

    public void setImageOnly(boolean imageOnly) {
        // Only image codes would be looked for; without a camera there is nothing to choose.
    }

    public void initialize(String userName, String password, DISListener listener,
                           DISErrorListener errorListener) {
        // The listeners are not kept: with no camera frames, nothing is ever reported to them.
    }

    public void start() {
        // No camera preview to start.
    }

    public void setDetectionEnabled(boolean enabled) {
        // Nothing is detected either way.
    }

    public void uninitialize() {
        // No camera to release.
    }
}
