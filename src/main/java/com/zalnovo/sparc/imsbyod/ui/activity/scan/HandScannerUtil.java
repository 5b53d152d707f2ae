/*
 * Turns key events from a hand scanner into whole barcode strings. onKeyDown appends printable
 * characters to a shared buffer and delivers it to the listener when Enter arrives. A Timer
 * started by onResume ticks every 20 ms and delivers a buffer left without Enter once more than a
 * second has passed since its first key. onPause stops the timer.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.scan;

import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HandScannerUtil {
    private static final String TAG = HandScannerUtil.class.getName();
    
    public interface BarcodeScannedListener {
        public void onBarcodeScanned(String barcode);
    }
    
    private BarcodeScannedListener mListener;
    public HandScannerUtil(BarcodeScannedListener listener) {
        mListener = listener;
    }
    
    public void onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG + "-UP", event.toString());
    }
    public synchronized void onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG + "-DOWN", event.toString());
        
        lastAction = System.currentTimeMillis();
        // The gap is measured from the first key of the burst. With firstAction at 1000, a key at
        // 1250 is appended, but a key at 1350 clears the buffer and starts a new burst at 1350. A
        // zero firstAction always resets.
        if(((lastAction-firstAction)>300L)) {
            firstAction = lastAction;
            mScanBuffer.setLength(0);
        }

        int character = event.getUnicodeChar();
        // Enter delivers the buffer even when it is empty, and the zeroed timestamps make the next
        // key start a fresh burst. Keys with no Unicode character are skipped.
        if(keyCode==KeyEvent.KEYCODE_ENTER) {
            if(mListener!=null) {
                mListener.onBarcodeScanned(mScanBuffer.toString());
            }
            mScanBuffer.setLength(0);// clear string
            firstAction = 0L;
            lastAction = 0L;
        } else if (character != 0) {
            mScanBuffer.append((char) character);
        }
        
    }

    public void onResume() {
        mTimer = new Timer();
        mTimerTask = new ScannerInterval();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 20);
    }
    
    
    public void onPause() {
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private long firstAction = 0L;
    private long lastAction = 0L;
    private StringBuffer mScanBuffer = new StringBuffer();
    private Timer mTimer;
    private TimerTask mTimerTask;
    
    private class ScannerInterval extends TimerTask {
        
        @Override
        public void run() {
            // Keys arrive on the UI thread; the buffer is read and cleared under the same lock.
            synchronized (HandScannerUtil.this) {
                long now = System.currentTimeMillis();
                long sinceLastAction = (now-lastAction);
                long actionPeriod = (now-firstAction);
                long firstToLastAction = (lastAction-firstAction);
                // Example: keys starting at 5000 with no Enter are delivered by the first tick
                // after 6000. The listener then runs on the timer thread, not the UI thread.
                if((actionPeriod>1000L) && mScanBuffer.length()>0) {
                    if(mListener!=null) {
                        mListener.onBarcodeScanned(mScanBuffer.toString());
                    }
                    mScanBuffer.setLength(0);
                    firstAction = 0L;
                    lastAction = 0L;
                }
            }
        }
    }
}
