/*
 * Collects an email, a password and its confirmation for a new account, and submits them on a
 * background thread. Pressing sign-up checks, in order, the email format, the password rules in RE
 * and whether the confirmation matches, stopping at the first failure. It submits only when the
 * agree toggle is set and otherwise asks the user to read the terms. The handler shows a loading
 * dialog on message 0, and on message 1 it dismisses the dialog and sets
 * WelcomeActivity.resultCode as the result. userReg receives that handler, so it can post back to
 * the UI thread.
 */
package com.pritevo.anycam.activity.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView titleBar;
    /**
     * Starts false, so the user must tap the agree button once before sign-up will submit.
     */
    boolean agree = false;
    EditText email;
    EditText pswd;
    EditText confirmpswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so ExitApplication only holds this activity
        // while it is alive.
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_signup);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.signup));
        // The left title button closes the screen; the right one is given an empty handler.
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickLeft() {
                finish();
            }

            @Override
            public void ClickRight() {

            }
        });
        initedittext();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it; this field is
     * initialized when the activity is constructed on the main thread, so messages sent from the
     * pool thread are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.instance().showLoadingDialog(
                            SignUpActivity.this, R.string.commiting);
                    DialogUtil.instance().showDialog();
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    // setResult does not close the screen; the result code only reaches the caller
                    // once this activity finishes.
                    setResult(WelcomeActivity.resultCode);
                    break;
                default:
                    break;
            }
        }

    };

    public void initedittext() {
        email = (EditText) findViewById(R.id.username);
        pswd = (EditText) findViewById(R.id.password);
        confirmpswd = (EditText) findViewById(R.id.confirmpassword);
    }

    /**
     * Applies a bold span and a clickable span over the characters from start up to, but not
     * including, end. For example, content "Read terms" with start 5 and end 10 styles "terms".
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the spans.
     */
    private SpannableString getClickableSpan(String content, int start, int end) {
        SpannableString spanableInfo = new SpannableString(content);
        spanableInfo.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline and colors the span from the clickspan color
                // resource instead.
                ds.setUnderlineText(false); // 去掉下划线
                ds.setColor(getResources().getColor(R.color.clickspan));
            }

            @Override
            public void onClick(View widget) {
                Toast.makeText(SignUpActivity.this, "zzzzz", Toast.LENGTH_SHORT)
                        .show();

            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableInfo;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen and returns true, so the key event is consumed and super is not
        // called for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                // Each tap flips the flag and swaps the button background, so the checked image
                // always matches agree.
                Button agreebutton = (Button) findViewById(R.id.agree);
                if (agree) {
                    agree = false;
                    agreebutton
                            .setBackgroundResource(R.drawable.check_button_unchecked);
                } else {
                    agree = true;
                    agreebutton
                            .setBackgroundResource(R.drawable.check_button_checked);
                }
                break;
            case R.id.signup:
                final String emailString = email.getText().toString().trim();
                final String pswdString = pswd.getText().toString().trim();
                String confirmPswdString = confirmpswd.getText().toString().trim();
                if (RE.isEmail(emailString, getApplicationContext()) == false) {
                    return;
                }

                if (RE.isProperPswd(pswdString, getApplicationContext()) == false) {
                    return;
                }
                if (RE.isProperPswd(pswdString, getApplicationContext()) == false) {
                    return;
                }
                // Both values are compared after trimming, so trailing spaces in only one field do
                // not count as a mismatch.
                if (!pswdString.equals(confirmPswdString)) {
                    Toast.makeText(getApplicationContext(), R.string.pswd_notsame,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (agree) {
                    // Message 0 is queued before the task is handed to the pool, so the request to
                    // show the loading dialog is posted before the background work starts.
                    handler.sendEmptyMessage(0);
                    MyThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on a pool thread; the activity and handler are passed in so the
                            // result can be reported back through handler messages.
                            returnCodeResolve.userReg(emailString, pswdString,
                                    SignUpActivity.this, handler);
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), R.string.read_terms,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

}
