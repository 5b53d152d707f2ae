package com.zalnovo.sparc.imsbyod.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;

/**
 * This class implements the current store number header widget.
 *
 * Make sure to include the view and id as follows:
 *
 *          &lt;com.zalnovo.sparc.imsbyod.ui.view.StoreNumberWidget
 *                  android:layout_width=&quot;360dp&quot;
 *                android:layout_height=&quot;100dp&quot;
 *                android:id=&quot;@+id/storenumberwidget&quot;
 *                /&gt;
 */
public class StoreNumberWidget extends FrameLayout {
    /**
     * Text to display for the association store number
     */
    TextView mCurrentStoreNumber;
    /**
     * Text to display for the associated city state
     */
    TextView mCurrentStoreCityState;
    /**
     * The context for the layout that was placed on
     */
    Context mContext;

    /**
     * Constructor
     * @param ctxt
     */
    public StoreNumberWidget(Context ctxt) {
        super(ctxt);
        setup(ctxt);
    }

    /**
     * Constructor
     * @param ctxt
     */
    public StoreNumberWidget(Context ctxt, AttributeSet attr) {
        super(ctxt, attr);
        setup(ctxt);
    }

    /**
     * Constructor
     * @param ctxt
     */
    public StoreNumberWidget(Context ctxt, AttributeSet attr, int style) {
        super(ctxt,attr,style);
        setup(ctxt);
    }

    /**
     * Inflate the header layout and bind its widgets
     * @param ctxt
     */
    private void setup(Context ctxt) {
        mContext = ctxt;
        // Setup all the widgets
        LayoutInflater li = LayoutInflater.from(ctxt);
        // Attaching to this view lets the lookups below use this view's findViewById.
        li.inflate(R.layout.view_current_store_header_include,this,true);
        mCurrentStoreNumber = (TextView) findViewById(R.id.tv_store_number);
        mCurrentStoreCityState = (TextView) findViewById(R.id.tv_store_citystate);

        // Update to the current club
        updateToCurrentClub();
    }

    /**
     * Update the club based on the current session info
     */
    public void updateToCurrentClub() {
        // Update the text from the session values
        LoginSessionSingleton s = LoginSessionSingleton.getInstance(mContext);
        // Example: store number 1234 gives "Store #1234". A null number is formatted as "Store
        // #null".
        mCurrentStoreNumber.setText(String.format("Store #%s", s.getStoreNumber()));
        mCurrentStoreCityState.setText(s.getStoreCityState());
    }
}
