package com.zalnovo.sparc.imsbyod.ui.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActionBarActivity;

import java.util.ArrayList;

public class BreadCrumbListFragment extends BaseListFragment {

    /**
     * BreadCrumb header titles
     */
    protected ArrayList<String> mBreadcrumbHeaders;
    protected ArrayList<String> mBreadcrumbValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty, so the no-arguments path and pushBreadCrumbedFragment work on a root
        // fragment.
        mBreadcrumbHeaders = new ArrayList<String>();
        mBreadcrumbValues = new ArrayList<String>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get BreadCrumb Headers
        if (getArguments() != null && getArguments().containsKey("HEADER_TITLES")) {
            // These lists are the ones written by pushBreadCrumbedFragment, and they replace the
            // empty lists. Arguments of another kind leave the trail empty.
            mBreadcrumbHeaders = getArguments().getStringArrayList("HEADER_TITLES");
            mBreadcrumbValues = getArguments().getStringArrayList("HEADER_VALUES");
        } else {
            mBreadcrumbHeaders.clear();
            mBreadcrumbValues.clear();
        }

        // add the breadcrumb headers if there is any
        if (mBreadcrumbHeaders.size() > 0) {

            final int length = mBreadcrumbHeaders.size();
            for (int i = 0; i < length; i++) {
                String header = mBreadcrumbHeaders.get(i);
                // Values may be fewer than headers; a header without a value gets "".
                String value = "";
                if (i < mBreadcrumbValues.size()) {
                    value = mBreadcrumbValues.get(i);
                }

                View headerView = createBreadCrumbHeader(
                        LayoutInflater.from(getActivity()),
                        i,
                        length,
                        header,
                        value);
                if (headerView != null) {
                    // The header title is the same string used as the back stack name and fragment
                    // tag in pushBreadCrumbedFragment. onListItemClick relies on that to find the
                    // entry to pop back to.
                    headerView.setTag(header);
                    getListView().addHeaderView(headerView);
                }
            }
        }
    }

    /**
     * Will create the List Item for the breadcrumb header
     *
     * @param inflater      the inflater that will be used to create the header
     * @param index         the position of the header in the breadcrumb trail
     * @param headerCount   the total number of headers
     * @param headerText    the header text to display
     * @param headerSubText the header subtext to display
     * @return the created view
     */
    protected View createBreadCrumbHeader(LayoutInflater inflater,
                                          int index,
                                          int headerCount,
                                          String headerText,
                                          String headerSubText) {

        View headerView = inflater.inflate(R.layout.listitem_breadcrumb_header, null);

        TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
        headerTitle.setText(headerText);

        return headerView;
    }

    /**
     * Handles list item clicks; clicks on a breadcrumb header trim the back stack
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with no tag are not breadcrumbs and go to the subclass hook.
        if (v.getTag() == null) {
            // give the implementing class a chance to handle any non breadcrumb headers
            onNonBreadcrumbHeaderClick(l, v, position, id);
        }
        // trim the stack due to user clicking on a breadcrumb
        else if (!v.getTag().equals(getTag())) {
            // Flag 0 pops everything above the named entry and keeps that entry. For example, with
            // the trail A > B > C, clicking B pops C and shows B. Clicking the header of the
            // current fragment does nothing.
            getFragmentManager().popBackStack((String) v.getTag(), 0);
        }
    }

    /**
     * Subclasses override this hook; the default ignores the click.
     */
    public void onNonBreadcrumbHeaderClick(ListView l, View v, int postion, long id) {
        // default implementation does nothing
    }

    /**
     * Will push the passed in fragment into the activity using the current frame layout
     *
     * @param nextFragment the next breadcrumb that is being loaded
     */
    public void pushBreadCrumbedFragment(BreadCrumbListFragment nextFragment, Bundle extras, String headerTitle, String headerValue) {
        // begin creation of the transaction
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

        if (extras == null) {
            extras = new Bundle();
        }

        // append the new breadcrumb header and value
        ArrayList<String> headerList = new ArrayList<String>(this.mBreadcrumbHeaders);
        headerList.add(headerTitle);
        extras.putStringArrayList("HEADER_TITLES", headerList);

        ArrayList<String> headerValList = new ArrayList<String>(this.mBreadcrumbValues);
        headerValList.add(headerValue);
        extras.putStringArrayList("HEADER_VALUES", headerValList);

        nextFragment.setArguments(extras);

        // The back stack name and the tag are both the header title. Titles should be unique
        // within a trail, because popBackStack by name uses the most recent match.
        transaction.addToBackStack(headerTitle);
        // The host activity must be a BaseActionBarActivity, or this cast fails.
        transaction.replace(((BaseActionBarActivity) getActivity()).getFragmentContainerId(), nextFragment, headerTitle);

        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the list view being destroyed. onActivityCreated adds the
        // headers again when the view is rebuilt from the back stack.
        setListAdapter(null);
        super.onDestroyView();
    }
}
