/*
 * Collects an email address for a password reset, checks it locally, and starts
 * AuthenticationService with a PASSWORD_RESET intent. The result comes back as a broadcast handled
 * by ForgotPasswordReceiver. On success it shows a confirmation that closes the screen when
 * dismissed, and on failure it replaces the progress dialog with an error alert.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.model.ErrorResponse;
import com.zalnovo.sparc.imsbyod.domain.service.auth.AuthenticationService;
import com.zalnovo.sparc.imsbyod.domain.service.base.BaseBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.ui.activity.base.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmail;
    private Button btnCancel, btnSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mEmail = (EditText) findViewById(R.id.txt_forgot_password_username);
        btnCancel = (Button) findViewById(R.id.btn_forgot_password_cancel);
        btnSend = (Button) findViewById(R.id.btn_forgot_password_send);
        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // The receiver is registered for the same action the service is started with, so the
        // service's replies reach ForgotPasswordReceiver.
        BaseBroadcastReceiver receiver = new BaseBroadcastReceiver(new ForgotPasswordReceiver());
        addBroadcastReciever(receiver, AuthenticationService.ACTION.PASSWORD_RESET);
    }

    @Override
    protected boolean canTriggerSessionTimeout() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.sendView("Password Reset");
    }

    @Override
    public void onPause() {
        // Any open progress or alert dialog is closed whenever the screen leaves the foreground.
        dismissProgressDialog();
        dismissAlertDialog();
        super.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_password_cancel:
                finish();
                break;
            case R.id.btn_forgot_password_send:
                submitPasswordReset(mEmail.getText().toString());
                break;
        }
    }

    private void submitPasswordReset(String email) {
        // Empty input is caught before the pattern check, so each case gets its own message.
        if (email == null || email.length() == 0) {
            showAlertDialog("Error", "Please enter your email address.");
        } else if (!isValidEmail(email)) {
            showAlertDialog("Error", "Please enter a valid email address.");
        } else {
            // The progress dialog is shown before the service starts, and the failure handler
            // dismisses it.
            showProgressDialog();
            Intent passwordReset = new Intent(this, AuthenticationService.class);
            passwordReset.setAction(AuthenticationService.ACTION.PASSWORD_RESET);
            passwordReset.putExtra(AuthenticationService.DATA_EXTRA.USER_NAME, email);
            startService(passwordReset);
        }
    }

    /**
     * Null is rejected first. Otherwise the platform's EMAIL_ADDRESS pattern must match the whole
     * string, not just part of it.
     */
    private final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private class ForgotPasswordReceiver implements BaseBroadcastReceiver.BaseBroadcastReceiverResponse {
        @Override
        public void onServiceSuccess(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            showAlertDialog("Thank You",
                    "You will receive an email shortly with details on how to reset your password.");
            // This depends on showAlertDialog having assigned mAlertDialog; closing the
            // confirmation then finishes the activity.
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        @Override
        public void onServiceFailure(BaseBroadcastReceiver receiver, Context context, Intent intent) {
            dismissProgressDialog();
            // The ErrorResponse is read from the DATA parcelable inside the DATA bundle extra.
            ErrorResponse error = intent.getBundleExtra("DATA")
                    .getParcelable("DATA");
            String errMessage = error.toString();
            // Any status other than 200 gets a prefix. With status 401 the alert reads Login
            // Failed, a newline, then Reason: and the error text, while with 200 the text is shown
            // alone.
            if (error.getStatusCode() != 200) {
                errMessage = "Login Failed.\nReason: " + errMessage;
            }
            showAlertDialog("Error", errMessage);

        }
    }
}
