/*
 * Change-password screen for the signed-in account. A tap on done validates the three password
 * fields, compares the current one with the stored Constants.passWord, and then on a pool thread
 * fetches the user record and calls returnCodeResolve.resetPassword with this activity's handler.
 * The handler turns result codes into toasts. On EDIT_PSWD_SUC it posts a logout request; once
 * that request answers, it marks first_pref as first run, cancels push registration, clears
 * USER_NAME, finishes with RESULT_OK and sends a finish broadcast.
 */
package com.pritevo.anycam.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPswdActivity extends BaseActivity implements View.OnClickListener {
    EditText                            cur_pswd, new_pswd, confirm_pswd;
    Button                              done;
    TitleBarView                        titleBar;
    /**
     * Assigned in onCreate after the listeners are set. The worker thread passes it to
     * returnCodeResolve, which reports through the codes below and 999 for a network failure.
     */
    private Handler                     handler;
    /**
     * Written on the worker thread by getuserInfo and passed on to resetPassword.
     */
    User                                user        = null;

    private static final int            RESET_FAIL  = 1;

    /**
     * Public codes that the handler treats as the outcome of the password edit.
     */
    public static final int             EDIT_PSWD_SUC   = 2;
    public static final int             EDIT_PSWD_FAIL  = 3;

    private static final String         TAG         = "ResetPswdActivity";
    /**
     * Set on the first logout response so a repeated callback cannot run the sign-out steps twice.
     */
    private boolean                     isLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_resetpswd);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_reset_pswd);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        init();
        initListener();
        // dispatchMessage is overridden, and super.dispatchMessage runs first. The switch on
        // msg.what then runs on the main thread for every message.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                case RESET_FAIL:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.resetpswd_fail, Toast.LENGTH_SHORT).show();
                    break;
                case EDIT_PSWD_SUC:
                    // The loading dialog stays up while the logout request runs and is dismissed
                    // at the end of its callback.
                    DialogUtil.instance().showLoadingDialog(ResetPswdActivity.this, "");
                    String params = JsonGenerator.getInstance().login_out_system(Constants.userName);
                    String loginOut = Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT);
                    HttpUtil.getInstance().post(loginOut, params, new HttpUtil.IGetHttpResult() {

                        @Override
                        public void onGetHttpResult(String result) {
                            if (isLogout)
                                return;
                            isLogout = true;
                            Toast.makeText(getApplicationContext(), R.string.edit_pswd_success, Toast.LENGTH_SHORT).show();
                            JsonGenerator.getInstance().login_out_response(result);
                            SharedPreferences first_pref = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = first_pref.edit();
                            // isFirstIn=true is the same flag LoginActivity writes when "remember"
                            // is unchecked.
                            edit.putBoolean("isFirstIn", true);
                            edit.commit();
                            logout();
                            // The cached user name is cleared before finishing. The broadcast then
                            // signals other screens listening for the finish action.
                            Constants.USER_NAME = "";
                            setResult(RESULT_OK);
                            finish();
                            Intent intent = new Intent("com.pritevo.anycam.finsh");
                            sendBroadcast(intent);
                            DialogUtil.dismissDialog();
                        }
                    });
                    break;
                case EDIT_PSWD_FAIL:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.edit_pswd_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    public void init() {
        cur_pswd = (EditText) findViewById(R.id.cur_pswd);
        new_pswd = (EditText) findViewById(R.id.new_pswd);
        confirm_pswd = (EditText) findViewById(R.id.confirm_pswd);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.done).setOnClickListener(this);
    }

    /**
     * Configures the push service singleton with the device IMEI, account, saved language (default
     * "2") and a system id, then cancels push for the devices. Success and failure are only
     * logged.
     */
    public void logout() {
        LTFBAPushService pushManager = LTFBAPushService.getSingleton();
        pushManager.setLTImeiToken(GlnkApplication.IMEI);
        pushManager.setUserAccount(Constants.userName);
        pushManager.setPhoneLang(getSharedPreferences("share_file", MODE_PRIVATE).getString("language", "2"));
        pushManager.setLtSystemID("ControlCam2");
        pushManager.cancelDevicesPushService(this, new LTFBACallback() {

            @Override
            public void onLTFBACallbackFailed(String code, String message) {
                Log.i(TAG, "onFailure code:" + code + "    msg:" + message);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                Log.i(TAG, "result:" + result);
            }
        });
    }

    /**
     * Rule for the new password: at least 8 characters after trimming, only word characters
     * (letters, digits, underscore), and at least one lowercase letter, one uppercase letter and
     * one digit. For example, "Abcdefg1" passes, "abcdefg1" fails for lack of an uppercase letter,
     * and "Abc-def1" fails at the \w+ test because of the hyphen.
     */
    public static boolean isMatches(String text) {
        if (text.trim().length() < 8)
            return false;
        if (text.matches("\\w+")) {
            Pattern p = Pattern.compile("[a-z]+");
            Pattern p1 = Pattern.compile("[A-Z]+");
            Pattern p2 = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(text);
            if (!m.find())
                return false;
            // reset() restarts the search at index 0, so each character class is looked for across
            // the whole text.
            m = m.reset().usePattern(p1);
            if (!m.find())
                return false;
            m = m.reset().usePattern(p2);
            if (!m.find())
                return false;
            else
                return true;
        }
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done:
            final String curPswd = cur_pswd.getText().toString().trim();
            // The current password's format result is computed here but acted on only after the
            // new-password strength check below.
            boolean isProper = RE.isProperPswd(curPswd, getApplicationContext());
            if(!isMatches(new_pswd.getText().toString().trim())){
                Toast.makeText(this, getString(R.string.error_psw), Toast.LENGTH_SHORT).show();
                DialogUtil.dismissDialog();
                return;
            }
            if (!isProper)
                return;
            final String newpswd = new_pswd.getText().toString().trim();
            isProper = RE.isProperPswd(newpswd, getApplicationContext());
            if (!isProper)
                return;
            String confirm = confirm_pswd.getText().toString().trim();
            isProper = RE.isProperPswd(confirm, getApplicationContext());
            if (!isProper)
                return;
            // The typed current password must equal the one kept in Constants.passWord. On a
            // mismatch the field is cleared and focused.
            if (!curPswd.equals(Constants.passWord)) {
                Toast.makeText(getApplicationContext(), R.string.correct_pswd, Toast.LENGTH_SHORT).show();
                cur_pswd.setText("");
                cur_pswd.requestFocus();
                return;
            }
            // Reached only when every field has passed its format check; new and confirmation must
            // then be identical.
            if (!newpswd.equals(confirm)) {
                Toast.makeText(getApplicationContext(), R.string.resetpswd_bethesame, Toast.LENGTH_SHORT).show();
                return;
            }
            DialogUtil.instance().showLoadingDialog(this, "");
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    user = returnCodeResolve.getuserInfo(getApplicationContext(), Constants.userName, handler);
                    // A missing or empty user id means the lookup failed, so the reset is not
                    // attempted and RESET_FAIL is posted.
                    if (user.getUserId() == null || user.getUserId().equals("")) {
                        handler.obtainMessage(RESET_FAIL).sendToTarget();
                        return;
                    }
                    // The stored password goes in as the old one and the trimmed new one as its
                    // replacement; the other arguments are empty strings.
                    returnCodeResolve.resetPassword(getApplicationContext(), Constants.passWord, newpswd, "", "", "", "", "", "", "", user, handler);
                }
            });
            break;
        }
    }
}
