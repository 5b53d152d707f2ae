package com.zalnovo.sparc.imsbyod.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.service.picks.PicksService;

/**
 * Set of generalized utility methods to easly clean up and centralize what might be common/repeated methods.
 */
public class Utilities {
    /**
     * A method to get a custom toast, with an optional offset from the top, specified in pixels, using the
     * toast_custom_root.xml layout.
     * @param activityContext Context - the current activity-specific context
     * @param yOnffsetAboveCenter Integer - the number of pixels from the top for placement, optional - if left blank,
     *                            the toast will be shown centered.
     */
    public static Toast getCustomToast(Context activityContext, String toastMsg, Integer...yOnffsetAboveCenter) {
        // Get the layout, and the text view that will contain the text
        LayoutInflater inflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_custom_root, null);
        // The toast is built on the application context, while the layout uses the activity's
        // inflater.
        Toast toast = new Toast(activityContext.getApplicationContext());

        //Text view template
        TextView text = (TextView) layout.findViewById(R.id.toast_text);

        // Anchor to the top with the given offset when one is supplied
        if (yOnffsetAboveCenter.length > 0) {
            // Only the first offset is used and any extra values are ignored. Example: an offset
            // of 200 places the toast 200 px below the top.
            toast.setGravity(Gravity.TOP, 0, yOnffsetAboveCenter[0]);
        }
        else {
            // setGravity ("CENTER_VERTICAL")
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }

        text.setText(toastMsg);
        // Every toast from this method uses the long duration.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        return toast;
    }
    /**
     * Returns a string that will adequately represent a bin location read from the item scanner. Whitespace is
     * removed and leading zeros are stripped, keeping a single zero if the code is all zeros.
     * @param binCode - the string returned from the item's UPC image scan
     * @return a string that should represent the desired bin location
     */
    public static String cleanUpBinCode(final String binCode) {
        //Replace all returns and spaces (first part), remove all leading zeros before non zero (second part)
        return binCode.replaceAll("\\s", "")
                      .replaceFirst("^0+(?!$)", "");
    }

    /**
     * Request department counts for pick tab drop down
     *
     * @param activityContext
     */
    public static void requestDepartmentPickCounts(Context activityContext) {
        Intent intent = new Intent(activityContext, PicksService.class);
        intent.setAction(PicksService.ACTION.GET_PICK_LIST);
        // The service is started with the pick list action.
        activityContext.startService(intent);
    }
    /**
     * Request department counts for on hand tab drop down; currently does nothing
     *
     * @param activityContext
     */

    public static void requestOnHandDepartmentCounts(Context activityContext) {
    }
}
