/*
 * Stand-in for com.digimarc.dis.interfaces.DISListener of the Digimarc SDK, which no package
 * registry serves: the callbacks BaseScanActivity implements, written from that class.
 */
package com.digimarc.dis.interfaces;

import com.digimarc.dms.DMSPayload;

public interface DISListener {

    /** Kinds of identified media; the app names only the type. */
    enum MediaType {
    }

    void OnMediaIdentified(MediaType type, String payload, String title, String subtitle, String content);

    /**
     * @return whether the listener kept the payload for itself
     */
    boolean OnDigimarcDetected(DMSPayload payload);

    void onError(int statusCode);

    void onWarning(int statusCode);
}
