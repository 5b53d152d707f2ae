/*
 * Wraps a list of Alert objects that starts empty; the getter returns the live list, and the
 * setter replaces it.
 */
package com.zalnovo.sparc.imsbyod.domain.session.alert;

import java.util.ArrayList;
import java.util.List;

public class AlertJsonModel {

    private List<Alert> mAlerts = new ArrayList<>();
    public AlertJsonModel(){}
    public final List<Alert> getAlerts(){
        return mAlerts;
    }
    public final void setAlerts(final List<Alert> item){
        mAlerts = item;
    }
}
