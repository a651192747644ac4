/*
 * Login screen that prefills credentials from intent extras, records the device's ANDROID_ID in
 * the share_file preferences, and signs in through returnCodeResolve.login on the shared thread
 * pool. The login call receives a MyHandler, which shows or dismisses the loading dialog and sets
 * the activity result according to the message code. An alarmFlag extra of 1 triggers the login at
 * once without a button press. Both the title-bar back button and the hardware Back key open
 * WelcomeActivity first when WelcomeActivity.isInit is false. The forgot-password flow is started
 * for a result so the fields can be cleared after a successful recovery.
 */
package com.pritevo.anycam.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.views.TitleBarView;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static String                TAG                 = "LoginActivity";
    EditText                             username, pswd;
    TitleBarView                         titleBar;
    /**
     * Sent to the server with each login. It starts true and is toggled by the checktoremember
     * button; unchecking also writes isFirstIn=true to first_pref.
     */
    boolean                              remember            = true;
    private Button                       check2remember;
    /**
     * A static handler holding only a WeakReference, so queued messages do not keep a destroyed
     * activity reachable; onDestroy also drops any pending messages.
     */
    private MyHandler                    handler             = new MyHandler(this);

    /**
     * Request code for ForgotPasswordActivity, matched in onActivityResult.
     */
    private static final int             REQUEST_GET_USER_PSW= 100;

    /**
     * Intent extra keys read by init to prefill the username and password fields.
     */
    public static final String           USER                = "username";
    public static final String           PSW                 = "password";

    @Override
    protected void onResume() {
        super.onResume();
        DialogUtil.dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_login);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.login));
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                hideSoftInput();
                // When WelcomeActivity has not been initialised, leaving the screen opens it
                // instead of just closing; onKeyDown repeats this rule for the Back key.
                if (!WelcomeActivity.isInit) {
                    nextActivity(WelcomeActivity.class);
                    finish();
                }
                else
                    finish();
            }
        });
        initListener();
        init();
    }

    /**
     * setIntent makes init read the extras of the newly delivered intent rather than the ones the
     * activity was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive())
            inputManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.forgot).setOnClickListener(this);
        findViewById(R.id.userlogin).setOnClickListener(this);
        findViewById(R.id.checktoremember).setOnClickListener(this);
        findViewById(R.id.iv_login_wechat).setOnClickListener(this);
        findViewById(R.id.iv_login_facebook).setOnClickListener(this);
        findViewById(R.id.sign).setOnClickListener(this);
    }

    /**
     * Called from onCreate and from onNewIntent. A missing extra leaves its field untouched, while
     * an empty username is still written to the field but does not force the remember box on. For
     * example, usr "" gives setText("") and leaves the checkbox drawable as it was.
     */
    public void init() {
        username = (EditText) findViewById(R.id.username);
        pswd = (EditText) findViewById(R.id.password);
        String usr = getIntent().getStringExtra(USER);
        String psw = getIntent().getStringExtra(PSW);
        check2remember = (Button) findViewById(R.id.checktoremember);
        if (usr != null) {
            username.setText(usr);
        }
        if (psw != null) {
            pswd.setText(psw);
        }

        if (!TextUtils.isEmpty(usr)) {
            remember = true;
            check2remember.setBackgroundResource(R.drawable.check_button_checked);
        }
        // commit writes the ANDROID_ID to share_file under deviceID synchronously, on every init.
        String str = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.getSharedPreferences("share_file", MODE_PRIVATE).edit().putString("deviceID", str).commit();

        int flag = getIntent().getIntExtra("alarmFlag", 0);// 0 正常进入 1告警进入
        Log.v(TAG, "alarmFlag=" + flag);
        // Alarm entry calls Login directly, skipping the network check and loading dialog that the
        // login button adds. Login still rejects empty fields.
        if (flag == 1) {
            Login();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!WelcomeActivity.isInit) {
                nextActivity(WelcomeActivity.class);
                finish();
            }
            else
                finish();
            // Returning true consumes the Back event so the default handling does not run after
            // finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void Login() {// 登录
        // Both values are trimmed, so a password of spaces counts as empty and is rejected below.
        final String userName = username.getText().toString().trim();
        final String password = pswd.getText().toString().trim();
        if (userName == null || userName.trim().length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.email_blank, Toast.LENGTH_SHORT).show();
            // The dismiss closes the loading dialog that onClick opened before calling Login.
            DialogUtil.dismissDialog();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.pwd_blank, Toast.LENGTH_SHORT).show();
            DialogUtil.dismissDialog();
            return;
        }
        Constants.getLanguageType(this);
        SharedPreferences pref = this.getSharedPreferences("share_file", MODE_PRIVATE);
        // The language is read from share_file with "2" as the default when none is stored.
        final String lang = pref.getString("language", "2");
        // The login request runs on a pool thread. Its outcome reaches the UI only through the
        // handler messages handled in MyHandler.
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                returnCodeResolve.login(userName, password, JsonGenerator.LoginFlag.LOGIN, remember, LoginActivity.this, handler, lang);
                // USER_NAME is set on the worker thread after login returns, whatever the outcome.
                Constants.USER_NAME = userName;

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.userlogin:
            // With no network the method returns before any dialog is shown, so nothing needs
            // dismissing.
            if (!NetWorkUtils.isNetworkAvailableCue(this))
                return;

            DialogUtil.instance().showLoadingDialog(this, R.string.commiting);
            Login();
            break;
        case R.id.checktoremember:
            if (remember) {
                remember = false;
                check2remember.setBackgroundResource(R.drawable.check_button_unchecked);
                getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("isFirstIn", true)
                        .commit();
            }
            else {
                remember = true;
                check2remember.setBackgroundResource(R.drawable.check_button_checked);
            }
            break;
        case R.id.forgot:
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivityForResult(intent, REQUEST_GET_USER_PSW);
            break;

        case R.id.sign:
            startActivity(new Intent(LoginActivity.this, GetVerifyCodeActivity.class));
            break;
        // The social login icons are wired to this listener, but their clicks do nothing.
        case R.id.iv_login_facebook:
        case R.id.iv_login_wechat:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before destruction so none are handled after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    private static class MyHandler extends Handler {
        WeakReference<LoginActivity> mActivity                = null;

        public MyHandler(LoginActivity activity){
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null referent means the activity has been collected, so the message is ignored.
            LoginActivity activity = mActivity.get();
            if (activity == null)
                return;
            switch (msg.what) {
            // Message 3 sets the activity result to WelcomeActivity.resultCode; message 0 shows
            // the loading dialog and message 1 dismisses it.
            case 3:
                activity.setResult(WelcomeActivity.resultCode);
                break;
            case 0:
                DialogUtil.instance().showLoadingDialog(activity, R.string.commiting);
                DialogUtil.instance().showDialog();
                break;
            case 1:
                DialogUtil.dismissDialog();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_GET_USER_PSW:
            // ForgotPasswordActivity returns RESULT_OK only after starting the reset screen, so
            // the old credentials are cleared here.
            if(resultCode == RESULT_OK){
                username.setText("");
                pswd.setText("");
            }
            break;
        }
    }
}
