/*
 * Collects the second sign-up step and leaves the request to RegisteredPresenter, which gets the
 * user name from the USER extra and is served the trimmed password, confirmation, question and
 * answer through this view's getters. The presenter reports through showRegisteredResult, with
 * either a string resource or a text, and its success leads to go2NextPage. That opens the login
 * page with the name and password filled in, returns WelcomeActivity.resultCode so the first
 * sign-up page closes as well, and ends this page.
 */
package com.pritevo.anycam.activity.registered;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.RegisteredPresenter;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Sign up, second page: the password and the security question of the account named by the
 * first page. Once the server has the account, the login page opens with it filled in.
 */
public class RegisteredActivity extends BaseActivity implements IRegisteredView, View.OnClickListener {
    /**
     * Extra key under which GetVerifyCodeActivity passes the user name.
     */
    public static final String USER = "username";

    private EditText password;
    private EditText confirmPassword;
    private EditText question;
    private EditText answer;
    private RegisteredPresenter presenter;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered);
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
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmpassword);
        question = (EditText) findViewById(R.id.custom_the_question);
        answer = (EditText) findViewById(R.id.custom_the_answer);
        // getStringExtra gives null when the extra is absent; the presenter and go2NextPage then
        // both carry null.
        username = getIntent().getStringExtra(USER);
        presenter = new RegisteredPresenter(this, this, username);
        initListener();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            presenter.checkNRegistered();
        }
    }

    @Override
    public void showRegisteredResult(int setBackLanguage) {
        // The int is a string resource id, shown as a short toast.
        Toast.makeText(this, setBackLanguage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRegisteredResult(String reqDeviceInfo) {
        Toast.makeText(this, reqDeviceInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void go2NextPage() {
        Toast.makeText(this, R.string.reg_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.USER, username);
        // The login page receives the confirmation field's text as the password.
        intent.putExtra(LoginActivity.PSW, getConfirmEdtPwd());
        startActivity(intent);
        // GetVerifyCodeActivity.onActivityResult reads this result and then closes too.
        setResult(WelcomeActivity.resultCode);
        // Finishing removes this page from the back stack, so Back on the login page does not
        // return here.
        finish();
    }

    @Override
    public String getSecurityQu() {
        return question.getText().toString().trim();
    }

    @Override
    public String getSecurityAn() {
        return answer.getText().toString().trim();
    }

    @Override
    public String getFirstEdtPwd() {
        // Trimmed like the other fields, so spaces at either end never form part of a password.
        return password.getText().toString().trim();
    }

    @Override
    public String getConfirmEdtPwd() {
        return confirmPassword.getText().toString().trim();
    }
}
