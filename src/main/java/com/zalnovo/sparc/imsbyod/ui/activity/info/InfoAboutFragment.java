/*
 * Shows the app version and two contact numbers, and opens the phone dialer with a number when one
 * is tapped; onStart reports the screen to analytics.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.info;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseFragment;
import com.zalnovo.sparc.imsbyod.util.Log;

public class InfoAboutFragment  extends BaseFragment implements View.OnClickListener
{

    private TextView mVersionNumber;
    private TextView mContactNumber1;
    private TextView mContactNumber1Text;
    private TextView mContactNumber2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle)
    {
        View v = inflater.inflate(R.layout.fragment_info_about, viewgroup, false);

        mVersionNumber = (TextView) v.findViewById(R.id.version_number);

        // Stays "???" when the package lookup fails, so the label then reads "Android - ???".
        String appVersion = "???";
        try
        {
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            Log.w(InfoAboutFragment.class.getName(), nnfe);
        }

        mVersionNumber.setText("Android - " + appVersion);

        mContactNumber1 = (TextView) v.findViewById(R.id.contact_no1);
        mContactNumber1.setOnClickListener(this);
        // The label next to the first number is also clickable, so a tap on either one dials that
        // number.
        mContactNumber1Text = (TextView) v.findViewById(R.id.textView1);
        mContactNumber1Text.setOnClickListener(this);
        mContactNumber2= (TextView) v.findViewById(R.id.contact_no2);
        mContactNumber2.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // mAnalytics was set by BaseFragment.onCreate, which runs before onStart.
        mAnalytics.sendView("About");
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.textView1:
            case R.id.contact_no1:
            case R.id.contact_no2:
            {
                // textView1 and contact_no1 both dial the first number; only contact_no2 dials the
                // second.
                TextView number = (v.getId() == R.id.contact_no2) ? mContactNumber2 : mContactNumber1;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer filled in with the tel: number and leaves the user
                // to place the call.
                intent.setData(Uri.parse("tel:" + number.getText().toString()));
                startActivity(intent);
                break;
            }
        }
    }
}
