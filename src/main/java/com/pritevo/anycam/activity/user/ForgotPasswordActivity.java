/*
 * Runs a two-step password recovery. First the user enters an account name and the presenter
 * returns a security question. Then the user types the answer and the presenter returns the
 * account's password. Both requests go to ForgetPswPresenter with this activity as the callback,
 * and each result comes back through onAcivityResult as a mode plus a string. The getAnswer flag
 * decides which request the shared Next button sends. On success the screen passes the account
 * name and the returned password to ForgotAndResetActivity and finishes with RESULT_OK.
 */
package com.pritevo.anycam.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.IForgetPswPresenter;
import com.pritevo.anycam.presenter.impl.ForgetPswPresenter;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, PresnenterCallBack {

    public EditText userName;
    private EditText answer;
    IForgetPswPresenter forgetPswPresenter;
    private TextView tvQue;
    private TextView tvStep1;
    private TextView tvStep2;
    TitleBarView titleBar;
    /**
     * False during the account-name step and set to true only when a mode 0 result arrives; from
     * then on every Next click sends the answer instead of asking for the question again.
     */
    boolean getAnswer = false;
    private View userInputView;
    private View answerView;
    private Button btnNext;
    /**
     * Holds objects[1] of the last callback: the question text for mode 0, or the password for
     * mode 1.
     */
    private String resultString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the shared ExitApplication list; onDestroy removes it again.
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_forgotpassword);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.forgotpassword));
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                hideSoftInput();
                finish();
            }
        });

        userName = (EditText) findViewById(R.id.username);
        answer = (EditText) findViewById(R.id.edit_answer);
        userInputView = findViewById(R.id.user_input);
        answerView = findViewById(R.id.answer);
        tvQue = (TextView) findViewById(R.id.tv_question);
        tvStep1 = (TextView) findViewById(R.id.tv_step1);
        tvStep2 = (TextView) findViewById(R.id.tv_step2);
        forgetPswPresenter = new ForgetPswPresenter(this);
        btnNext = (Button) findViewById(R.id.next);
        // Keeps Next disabled whenever the account field is emptied and enables it as soon as the
        // field holds any character.
        userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    btnNext.setEnabled(false);
                else
                    btnNext.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initListener();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Hides the keyboard through the title bar's window token, and skips the call when the
        // input method manager reports nothing active.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive())
            inputManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next:
            // The same button drives both steps. The answer request reads the account name again,
            // and that field is hidden after step one, so it still holds the name the question was
            // fetched for.
            if (!getAnswer) {
                forgetPswPresenter.getSecurityQu(userName.getText().toString(),this);
            } else {
                forgetPswPresenter.getPswfromAn(userName.getText().toString(), answer.getText().toString(), this);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    @Override
    public void onAcivityResult(Object[] objects) {
        // The casts expect an Integer mode and a String; other types from the presenter throw
        // ClassCastException here.
        int mode = (int) objects[0];
        resultString = (String) objects[1];
        switch (mode) {
        case 0:
            // security question received: switch to the answer step
            tvStep2.setTextColor(getResources().getColor(R.color.GREEN));
            tvStep1.setTextColor(getResources().getColor(R.color.BLACK));
            getAnswer = true;
            userInputView.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            tvQue.setText(resultString);
            // Next is disabled so the answer step starts blocked; the watcher added below enables
            // it once the answer field has text.
            btnNext.setEnabled(false);
            answer.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s))
                        btnNext.setEnabled(false);
                    else
                        btnNext.setEnabled(true);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            break;
        case 1:
            // answer accepted: continue to the reset screen with the returned password
            Intent intent = new Intent(this, ForgotAndResetActivity.class);
            intent.putExtra("curPwd", resultString);
            intent.putExtra("curUser", userName.getText().toString());
            startActivity(intent);
            // LoginActivity clears its username and password fields when this request ends with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
            break;
        }
    }
}
