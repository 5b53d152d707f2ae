/*
 * Hosts the info screens in the base container, starting with the settings fragment, and closes
 * itself when back is pressed with only that first fragment left.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.info;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;

public class InfoActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        postSetTitleText(R.string.activity_label_settings);
        setSelectedTab(2);

        // A recreated activity gets the settings back with the restored back stack.
        if (savedInstanceState != null) return;

        // Add the initial fragment
        FragmentTransaction initialTransaction = getFragmentManager().beginTransaction();
        Fragment settingsFragment = new InfoSettingsFragment();
        // The settings fragment is itself put on the back stack, so the entry count is 1 while it
        // is the only screen.
        initialTransaction.addToBackStack("SETTINGS");
        initialTransaction.add(this.getFragmentContainerId(),
                settingsFragment, "SETTINGS");
        initialTransaction.commit();

    }

    @Override
    public void onBackPressed() {


        // With one entry, the default back action would pop settings and leave an empty container,
        // so the activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount()==1)
        {   this.finish(); //close activity
        }
        else
        {   // pop back to the previous fragment
            super.onBackPressed();
        }
    }

}
