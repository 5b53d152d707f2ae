package com.zalnovo.sparc.imsbyod.ui.activity.dsd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.DSDStoreDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.ui.activity.dsd.adapter.StoreAdapter;
import com.zalnovo.sparc.imsbyod.ui.activity.storelocator.StoreLocatorLoginActivity;

/**
 * The user's saved DSD stores, nearest first. Stores are added through the store locator and
 * removed by swiping a row. Selecting one returns it to the caller the way the store locator
 * does, as RESULT_OK with the store under "STORE_CHANGED_KEY".
 */
public class DSDStoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String STORE_CHANGED_KEY = "STORE_CHANGED_KEY";

    private static final int ADD_STORE = 1;

    private RecyclerView mRecyclerView;
    private StoreAdapter mStoreAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsd_store_list);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.activity_label_dsd_store_list);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_dsd_store_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_dsd_store_list_add).setOnClickListener(this);

        reloadStores();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.sendView("DSD Store List");
    }

    /**
     * StoreAdapter reads the database only when it is built, so a new one is set after every
     * change made outside it.
     */
    private void reloadStores() {
        mStoreAdapter = new StoreAdapter(this, this);
        mRecyclerView.setAdapter(mStoreAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dsd_store_list_add) {
            startActivityForResult(new Intent(this, StoreLocatorLoginActivity.class), ADD_STORE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_STORE && resultCode == Activity.RESULT_OK && data != null) {
            StoreLocation store = data.getParcelableExtra(STORE_CHANGED_KEY);
            if (store != null) {
                // Saved under the signed-in user; a store already in the list moves to the top.
                DSDStoreDBHelper.fromContext(getApplicationContext()).addStoreLocation(store);
                reloadStores();
            }
        }
    }

    /**
     * Called by the adapter for the row's select button; position is the adapter position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoreLocation store = mStoreAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra(STORE_CHANGED_KEY, store);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
