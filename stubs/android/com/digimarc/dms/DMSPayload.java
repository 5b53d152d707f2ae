/*
 * Stand-in for com.digimarc.dms.DMSPayload of the Digimarc SDK, which no package registry serves:
 * one detected code, with the two getters BaseScanActivity reads.
 */
package com.digimarc.dms;

public class DMSPayload {

    private final String mBarcodeValue;
    private final String mBarcodeType;

    public DMSPayload(String barcodeValue, String barcodeType) {
        mBarcodeValue = barcodeValue;
        mBarcodeType = barcodeType;
    }

    public String getBarcodeValue() {
        return mBarcodeValue;
    }

    public String getBarcodeType() {
        return mBarcodeType;
    }
}
