/*
 * Lets the user replace the security question and answer after re-entering the password. One
 * shared TextWatcher on the three input fields keeps the Done button disabled while any field is
 * empty. Pressing Done compares the typed password with the one held in Constants. Only on a match
 * does it pass the user name, password, question and answer to the forget-password presenter; a
 * mismatch shows a toast and clears the password field.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.presenter.IForgetPswPresenter;
import com.pritevo.anycam.presenter.impl.ForgetPswPresenter;
import com.pritevo.anycam.views.TitleBarView;

/**
 * 修改密保问题
 */
public class ResetQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title text is set from a string resource; with no handler set, the title bar's back arrow closes the screen.
     */
    private TitleBarView titleBar;

    private EditText edtPwd;//密码
    private EditText edtCtp;//问题
    private EditText edtCta;//答案
    private Button btnDone;

    IForgetPswPresenter forgetPswPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_question);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_question);
        // setViews must run before initListener, because initListener uses btnDone, which is
        // assigned here; in the other order the click listener would be set on a null field.
        setViews();
        initListener();

    }

    private void setViews() {
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtCtp = (EditText) findViewById(R.id.custom_the_question);
        edtCta = (EditText) findViewById(R.id.custom_the_answer);
        btnDone = (Button) findViewById(R.id.done);
        addTextWatcher(edtPwd, edtCtp, edtCta);
        // The presenter is built with this activity and kept for the whole screen, so every Done
        // press reuses the same instance.
        forgetPswPresenter = new ForgetPswPresenter(this);
    }

    @Override
    protected void initListener() {
        btnDone.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                // Exact, case-sensitive comparison with no trimming, so a typed "abc " does not
                // match a stored "abc".
                if (edtPwd.getText().toString().equals(Constants.passWord)) {
                    forgetPswPresenter.resetQuAn(Constants.USER_NAME, edtPwd.getText().toString(), edtCtp.getText().toString()
                            , edtCta.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.correct_pswd, Toast.LENGTH_SHORT).show();
                    // Clearing the field fires the shared watcher, which sees an empty password
                    // and disables Done until the user types again.
                    edtPwd.setText("");
                    edtPwd.requestFocus();
                }
                break;
        }
    }

    /**
     * One instance serves all three fields, so an edit in any field re-checks all of them; it only
     * runs after a change, so before any typing the button keeps its state from the layout.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, with a password and question filled but the answer empty, the check
            // returns true and Done stays disabled.
            if (checkTextisEmpty(edtPwd, edtCtp, edtCta)) {
                btnDone.setEnabled(false);
            } else {
                btnDone.setEnabled(true);
            }
        }
    };


    /**
     * 监听多个输入框
     */
    private void addTextWatcher(EditText... editTexts) {
        // The same watcher object is added to each field, so each field only needs to be added
        // once.
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(watcher);
        }

    }

    /**
     * 检测输入是否为空
     */
    private boolean checkTextisEmpty(EditText... editTexts) {
        // Returns true at the first empty field and skips the rest; with no arguments the loop
        // never runs and the result is false.
        for (EditText editText : editTexts) {
            String str = editText.getText().toString();
            if (TextUtils.isEmpty(str)) return true;
        }
        return false;
    }

}
