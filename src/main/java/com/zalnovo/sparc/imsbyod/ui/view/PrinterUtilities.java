package com.zalnovo.sparc.imsbyod.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnovo.sparc.imsbyod.domain.model.Print;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;

import java.util.UUID;

/**
 * A collection of printer related utilities, including persisted printer settings and building print parameters
 *
 */
public class PrinterUtilities {

    /**
     * Constants for keys used to access preferences
     */
    private static final String TAG = PrinterUtilities.class.getName();
    /**
     * Keys carry the class name as a prefix so they stay apart from other entries in the default
     * shared preferences.
     */
    private static final String PREF_PRINTER_LABEL_CODE = TAG + ".PREF_PRINTER_LABEL_CODE";
    private static final String PREF_PRINTER_LABEL_DESCRIPTION = TAG + ".PREF_PRINTER_LABEL_DESCRIPTION";
    private static final String PREF_MOBILE_ID = TAG + ".PREF_MOBILE_ID";
    private static final String PREF_SAVED_PRINTER = TAG + ".PREF_SAVED_PRINTER";

    /**
     * The single instance of this utility class
     */
    private static PrinterUtilities mInstance = null;

    // Member fields
    private Context mAppContext = null;
    private SharedPreferences mPrefs = null;

    public static PrinterUtilities getInstance(Context appContext) {
        if (mInstance == null) {
            // Only the application context is kept, so the singleton never holds an activity. The
            // context passed on later calls is ignored.
            mInstance = new PrinterUtilities(appContext.getApplicationContext());
        }

        return mInstance;
    }

    private PrinterUtilities(Context appContext) {
        mAppContext = appContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    public String getSavedPrinterId() {
        return mPrefs.getString(PREF_SAVED_PRINTER, "");
    }

    public void setSavedPrinterId(String savedPrinter) {
        SharedPreferences.Editor preferences = mPrefs.edit();
        preferences.putString(PREF_SAVED_PRINTER, savedPrinter);
        // commit writes to storage synchronously before it returns.
        preferences.commit();
    }

    /**
     * @return the device mobile id. Will read from cache if one exists, otherwise a new GUID will be generated
     */
    public String getDeviceMobileId() {
        String mobileId = mPrefs.getString(PREF_MOBILE_ID, null);
        // Only a missing value triggers generation; a stored empty string is returned as is. Once
        // stored, the id stays the same across restarts until setDeviceMobileId replaces it.
        if (mobileId == null) {
            mobileId = UUID.randomUUID().toString();
            setDeviceMobileId(mobileId);
        }
        return mobileId;
    }

    public void setDeviceMobileId(String mobileId) {
        SharedPreferences.Editor preferences = mPrefs.edit();
        preferences.putString(PREF_MOBILE_ID, mobileId);
        preferences.commit();
    }

    /**
     * @return the last printer label format code used
     */
    public String getPrinterLabelFormat() {
        return mPrefs.getString(PREF_PRINTER_LABEL_CODE, "");
    }

    /**
     * @return the description associated with the printer format code
     */
    public String getPrinterLabelDescription() {
        return mPrefs.getString(PREF_PRINTER_LABEL_DESCRIPTION, "");
    }

    /**
     * Persist a print label format and its associated description
     *
     * @param formatCode new format code
     * @param labelDescription label description
     */
    public void setPrinterLabelFormat(String formatCode, String labelDescription) {
        SharedPreferences.Editor preferences = mPrefs.edit();
        preferences.putString(PREF_PRINTER_LABEL_CODE, formatCode);
        preferences.putString(PREF_PRINTER_LABEL_DESCRIPTION, labelDescription);
        preferences.commit();
    }

    /**
     * Build the print parameters
     *
     * @param gtin product identifier to print
     * @param quantity number of labels to print
     * @param selectedModuleLocation optional modular location to print
     * @return the created Print object
     */
    public Print buildPrintParameters(String gtin, int quantity, ProductLocation selectedModuleLocation) {
        Print printParams = new Print();
        printParams.setmGtin(gtin);
        // If no format or printer was saved, these get empty strings.
        printParams.setmLabelFormat(getPrinterLabelFormat());
        printParams.setmPrinterId(getSavedPrinterId());
        if (selectedModuleLocation!=null) {
            printParams.setModularCategory(selectedModuleLocation.getCategory());
            printParams.setModularPosition(selectedModuleLocation.getPosition());
            printParams.setModularSection(selectedModuleLocation.getSection());
        } else {
            // Without a location the modular fields are set to null explicitly.
            printParams.setModularCategory(null);
            printParams.setModularPosition(null);
            printParams.setModularSection(null);
        }

        printParams.setmQuantity(quantity);

        return printParams;
    }
}
