/*
 * Hosts the department picks flow, starting it with BinListFragment, which then swaps in bin
 * detail screens. The first fragment is added only on a fresh start, because after recreation the
 * fragment manager restores the existing ones.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.picks;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;

public class PicksActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base);

        postSetTitleText(R.string.activity_label_department_picks);
        this.setSelectedTab(1);


		if(savedInstanceState == null){
		    /*Initial transition to BinListFragment upon opening menu*/
			FragmentManager fragmentManager = this.getFragmentManager();
			FragmentTransaction initialTransaction = fragmentManager.beginTransaction();
			Fragment departmentPicks = new BinListFragment();
			
			initialTransaction.addToBackStack("VIEW ALL DEPARTMENTS");			
			initialTransaction.add(this.getFragmentContainerId(), departmentPicks, "VIEW ALL DEPARTMENTS");
			initialTransaction.commit();
 	
		}
		
    }

    @Override
    public void onBackPressed() {
        /*parameter 1 represents the top of the BackStack (first stage of picks) */
        if(getFragmentManager().getBackStackEntryCount() == 1)
            finish();
        else
            super.onBackPressed();
    }
}
