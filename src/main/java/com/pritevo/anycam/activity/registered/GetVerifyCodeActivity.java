/*
 * Drives the first sign-up step in a view and presenter split: the activity gathers the trimmed
 * user name and code and shows results, while GetRegisteredCodePresenter, built with code type 1,
 * makes the requests and calls back through this view's methods. A tap on the get button asks for
 * a code; startCount then locks that button for the code's lifetime and enables Next. Next hands
 * the check to the presenter, whose success leads to go2InputPwd. When the password page returns
 * WelcomeActivity.resultCode, this page passes the same result up and closes, so the whole sign-up
 * returns at once.
 */
package com.pritevo.anycam.activity.registered;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.GetRegisteredCodePresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Sign up, first page: the phone number or e-mail address gets a verification code from the
 * server; the right code leads to RegisteredActivity, which sets the password.
 */
public class GetVerifyCodeActivity extends BaseActivity implements IGetVerifyCodeView, View.OnClickListener {
    /** Code type sent to the server as "flag": a code for signing up. */
    private static final int CODE_TYPE_REGISTER = 1;
    /**
     * Request code of the password page, matched in onActivityResult.
     */
    private static final int REQUEST_PASSWORD = 1;

    private EditText username;
    private EditText verifyCode;
    private Button getCode;
    private Button next;
    private GetRegisteredCodePresenter presenter;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_verify_code);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.signup);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickLeft() {
                finish();
            }

            @Override
            public void ClickRight() {
            }
        });
        username = (EditText) findViewById(R.id.username);
        verifyCode = (EditText) findViewById(R.id.verify_code);
        getCode = (Button) findViewById(R.id.get_code);
        next = (Button) findViewById(R.id.next);
        // Created before initListener runs, so no tap can reach a null presenter.
        presenter = new GetRegisteredCodePresenter(this, CODE_TYPE_REGISTER, this);
        initListener();
    }

    @Override
    protected void initListener() {
        getCode.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_code) {
            getVerifyCode();
        } else if (v.getId() == R.id.next) {
            presenter.checkVerifyCode();
        }
    }

    @Override
    public void getVerifyCode() {
        presenter.getVerifyCode();
    }

    /** The code was sent: it is valid for the given seconds, during which no new one is asked. */
    @Override
    public void startCount(int time) {
        // Next is enabled and the get button disabled before the timer starts, so a code can be
        // checked at once while a second request stays blocked.
        enableButton(true);
        getCode.setEnabled(false);
        // An earlier timer is cancelled first; otherwise both would tick and the older one's
        // onFinish would re-enable the button early.
        if (timer != null) {
            timer.cancel();
        }
        // time is in seconds and multiplied as a long, so a large value cannot overflow an int;
        // the label shows millisUntilFinished / 1000, so 45500 ms left shows 45.
        timer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(getString(R.string.verify_code_wait, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCode.setText(R.string.get_verify_code);
                getCode.setEnabled(true);
                // CountDownTimer calls onFinish only when the full time elapses, never after
                // cancel, so a cancelled timer never calls clearServerCode.
                presenter.clearServerCode();
            }
        }.start();
    }

    /** Whether a code can be checked (Next). */
    @Override
    public void enableButton(boolean flag) {
        next.setEnabled(flag);
    }

    @Override
    public void showToast(int rid) {
        Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancelWaitingDialog() {
        DialogUtil.dismissDialog();
    }

    @Override
    public void showWaitingDialog() {
        DialogUtil.instance().showLoadingDialog(this, R.string.commiting);
    }

    @Override
    public void go2InputPwd() {
        Intent intent = new Intent(this, RegisteredActivity.class);
        // The password page reads the user name under this extra key.
        intent.putExtra(RegisteredActivity.USER, getInputUserName());
        // Started for a result so that success on the password page comes back through
        // onActivityResult.
        startActivityForResult(intent, REQUEST_PASSWORD);
    }

    @Override
    public String getInputUserName() {
        return username.getText().toString().trim();
    }

    @Override
    public String getInputVersionCode() {
        return verifyCode.getText().toString().trim();
    }

    @Override
    public void onFailedCodes() {
        // Lets the user ask again at once after a failed request, without waiting for a timer.
        getCode.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as Back on the password page, leaves this page open.
        if (requestCode == REQUEST_PASSWORD && resultCode == WelcomeActivity.resultCode) {
            setResult(WelcomeActivity.resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
