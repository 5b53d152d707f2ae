/*
 * Stand-in for com.digimarc.dis.interfaces.DISErrorListener of the Digimarc SDK, which no package
 * registry serves: the callback BaseScanActivity implements, written from that class.
 */
package com.digimarc.dis.interfaces;

import com.digimarc.dis.DMSDetectorView;

public interface DISErrorListener {

    void onError(DMSDetectorView.DISError error, String message);
}
