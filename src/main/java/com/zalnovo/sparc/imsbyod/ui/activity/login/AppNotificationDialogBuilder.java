/*
 * Shows unread notifications from the database one after another, each in its own dialog fragment
 * that loads the notification's URL in a WebView. The builder fetches either user or app
 * notifications and starts the chain at index 0. Each fragment reads the list and its index from
 * its arguments and keeps its buttons disabled until the page finishes loading or 30 seconds pass.
 * When it is dismissed, it shows a new fragment for the next index. Button presses go to analytics
 * with the notification id and a short form of the current page URL, and only Continue marks a
 * notification read.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.database.AppNotificationDBHelper;
import com.zalnovo.sparc.imsbyod.domain.model.AppNotification;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;
import com.zalnovo.sparc.imsbyod.util.Analytics;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;

public class AppNotificationDialogBuilder {

    private final AppNotificationDBHelper dbHelper;
    private final Resources res;
    private final BaseActivity mActivity;
    private final Analytics mAnalytics;

    public AppNotificationDialogBuilder(final BaseActivity activity, final Analytics analytics) {
        dbHelper = AppNotificationDBHelper.fromContext(activity.getApplicationContext());
        mAnalytics = analytics;
        mActivity = activity;
        res = activity.getResources();
    }

    public void checkUserNotification() {
        // The result is copied into an ArrayList because putParcelableArrayList takes that type,
        // and an empty result shows no dialog.
        ArrayList<AppNotification> notes = new ArrayList<AppNotification>(dbHelper.getUnreadUserNotifications());
        if (notes.size() > 0) {
            processNotifications(notes);
        }
    }

    public void checkLoginNotification() {
        ArrayList<AppNotification> notes = new ArrayList<AppNotification>(dbHelper.getUnreadAppNotifications());
        if (notes.size() > 0) {
            processNotifications(notes);
        }
    }

    private void processNotifications(ArrayList<AppNotification> notes) {
        // Every dialog in the chain uses the same tag.
        DialogFragment newFragment = AppNotificationFragmentDialog.newInstance(notes, 0);
        newFragment.show(mActivity.getFragmentManager(), "dialog1");
    }

    public static class AppNotificationFragmentDialog extends DialogFragment {

        WeakReference<AlertDialog> refDialog;
        WeakReference<ProgressBar> refProgress;
        private AppNotificationDBHelper dbHelper;
        private ArrayList<AppNotification> mNotes;
        private Analytics mAnalytics;
        private int mIndex = 0;
        private ProgressBar mProgress;
        private WebView mWebView;

        /**
         * The list and index travel in the arguments bundle, so a fragment that the system
         * rebuilds reads back the same note.
         */
        public static DialogFragment newInstance(ArrayList<AppNotification> notes, int index) {
            AppNotificationFragmentDialog dialog = new AppNotificationFragmentDialog();
            Bundle args = new Bundle();
            args.putParcelableArrayList("DATA", notes);
            args.putInt("INDEX", index);
            dialog.setArguments(args);
            return dialog;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            dbHelper = AppNotificationDBHelper.fromContext(this.getActivity().getApplicationContext());
            mNotes = getArguments().getParcelableArrayList("DATA");
            mIndex = getArguments().getInt("INDEX");
            mAnalytics = Analytics.getInstance(this.getActivity());

        }

        /**
         * Reduces the WebView's current URL to a short label: the fragment if there is one,
         * otherwise the last path segment. For a path of /msgs/page.html with fragment intro, the
         * label is intro, and without the fragment it is page.html. If parsing throws, the full
         * URL string is kept.
         */
        private void trackButtonPress(int button_analytic_id) {
            final AppNotification note = mNotes.get(mIndex);
            String sURL = mWebView.getUrl();
            try {
                URI url = URI.create(sURL);
                String path = url.getPath();
                String file = null;
                if (path != null) {
                    // lastIndexOf returns -1 when the path has no slash, so the +1 makes the
                    // substring take the whole path.
                    file = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                if (url.getRawFragment() != null) {
                    sURL = url.getRawFragment();
                } else if (file != null) {
                    sURL = file;
                }
            } catch (Exception e) {
            }

            mAnalytics.sendEvent(R.string.analytics_app_message_category, button_analytic_id,
                    note.id + ": " + sURL);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AppNotification note = mNotes.get(mIndex);
            // The progress bar is centred over the WebView in a RelativeLayout and stays visible
            // until onPageFinished hides it.
            mProgress = new ProgressBar(getActivity());
            mWebView = new WebView(getActivity());
            mWebView.getSettings().setJavaScriptEnabled(true);
            RelativeLayout wrapper = new RelativeLayout(getActivity());
            wrapper.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            wrapper.addView(mProgress, progressParam);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(wrapper);
            // Only this button marks the note read, while Remind Me Later leaves it unmarked in
            // the database.
            builder.setPositiveButton(R.string.dialog_app_notification_continue,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dbHelper.markNotificationRead(note);
                            trackButtonPress(R.string.analytics_dismiss_action);
                        }
                    });
            builder.setNegativeButton(R.string.dialog_app_notification_remind_me_later,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            trackButtonPress(R.string.analytics_read_later_action);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The dialog and progress bar are held weakly, so the delayed runnable and the
            // WebViewClient get null once these are collected and then skip their work.
            refProgress = new WeakReference<ProgressBar>(mProgress);
            refDialog = new WeakReference<AlertDialog>(dialog);
            return dialog;
        }

        public void onStart() {
            super.onStart();
            AlertDialog dialog = (AlertDialog) getDialog();

            if (dialog != null) {

                // Re-enables both buttons when the page finishes or when the 30-second fallback
                // fires, whichever comes first; running it twice changes nothing.
                final Runnable enableButtonRunnable = new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog dialog = refDialog.get();
                        if (dialog != null) {
                            // Any exception from getting or enabling the buttons is ignored.
                            try {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                            } catch (Exception e) {
                            }
                        }
                    }

                };

                // super.onStart has already shown the dialog, so getButton returns real buttons
                // here, and they start disabled until loading ends.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                // The client is set before loadUrl so that the first page load reaches
                // onPageFinished.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        ProgressBar progress = refProgress.get();
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        enableButtonRunnable.run();
                        super.onPageFinished(view, url);
                    }
                });

                AppNotification note = mNotes.get(mIndex);
                mWebView.loadUrl(note.url);
                // This fallback re-enables the buttons after 30 seconds even if the page never
                // finishes loading.
                mWebView.postDelayed(enableButtonRunnable, 30 * 1000);
                // Stretches the dialog window to fill the screen in both directions.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Either button dismisses, so the next note follows regardless of choice. The chain
            // stops after the last index. A dismiss from tearing the view down (rotation, a
            // finishing activity) comes after onPause and opens nothing.
            if (isResumed() && mIndex + 1 < mNotes.size()) {
                DialogFragment newFragment = AppNotificationFragmentDialog.newInstance(mNotes, mIndex + 1);
                newFragment.show(this.getFragmentManager(), "dialog1");
            }
        }
    }
}
