/*
 * Checks how the app's account screens report errors, running each test under Robolectric against
 * the server that AppServerTest starts, with session state reset before every test. Checks the
 * screens make on their own are read from the latest toast right after the click. Checks that need
 * a server reply go through waitForToast, which runs the main looper until the reply's toast
 * appears. account() registers a new account with a known question and answer, so these tests do
 * not rely on data from earlier runs.
 */
package com.pritevo.anycam;

import static com.pritevo.anycam.AppTestSupport.askQuestion;
import static com.pritevo.anycam.AppTestSupport.click;
import static com.pritevo.anycam.AppTestSupport.signUp;
import static com.pritevo.anycam.AppTestSupport.type;
import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.registered.RegisteredActivity;
import com.pritevo.anycam.activity.user.ForgotPasswordActivity;
import com.pritevo.anycam.activity.user.ResetPswdActivity;
import com.pritevo.anycam.activity.user.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: password rules, and the server's error codes as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppServerTest {
    /**
     * Picks one entry of a string-array resource; an index past the array's end throws, so each
     * index used here must exist in the app's resources.
     */
    private String array(int id, int index) {
        return app.getResources().getStringArray(id)[index];
    }

    /** An account with a security question, made through the app's own sign-up request. */
    private static String account() throws Exception {
        // nanoTime makes the name new on each call, so the server does not hold it yet; signUp
        // fails the test unless the server accepts the registration.
        String name = "user" + System.nanoTime() + "@mail.example";
        signUp(name, "Secret123", "Pet?", "Rex");
        return name;
    }

    @Test
    public void changePasswordRules() {
        // These session statics were cleared by freshApp; the stored password Secret123 is what
        // the current-password field is compared with below.
        Constants.userName = "alice@mail.example";
        Constants.passWord = "Secret123";
        ResetPswdActivity reset = Robolectric.buildActivity(ResetPswdActivity.class).setup().get();

        // a new password needs 8 characters with lower case, upper case and digits
        type(reset, R.id.cur_pswd, "Secret123");
        // The current password is right, but the new one has no upper case letter or digit, so
        // only the password rule can fail.
        type(reset, R.id.new_pswd, "weakpassword");
        type(reset, R.id.confirm_pswd, "weakpassword");
        click(reset, R.id.done);
        assertEquals(app.getString(R.string.error_psw), ShadowToast.getTextOfLatestToast());

        // A new password that meets the rule, under a wrong current password, gives the
        // correct_pswd message.
        type(reset, R.id.cur_pswd, "Other1234");
        type(reset, R.id.new_pswd, "Better789");
        type(reset, R.id.confirm_pswd, "Better789");
        click(reset, R.id.done);
        assertEquals(app.getString(R.string.correct_pswd), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.cur_pswd, "Secret123");
        type(reset, R.id.new_pswd, "Better789");
        // The confirmation differs from the new password only in its last digit.
        type(reset, R.id.confirm_pswd, "Better780");
        click(reset, R.id.done);
        assertEquals(app.getString(R.string.resetpswd_bethesame), ShadowToast.getTextOfLatestToast());

        // The new fields still disagree from the step before, yet the blank current field is what
        // gets reported.
        type(reset, R.id.cur_pswd, "");
        click(reset, R.id.done);
        assertEquals(app.getString(R.string.pwd_blank), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailSignUpRules() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class)).setup().get();

        // Valid passwords under a malformed address isolate the address check, entry 1 of
        // validationErrors.
        type(signUp, R.id.username, "not-an-address");
        type(signUp, R.id.password, "Secret123");
        type(signUp, R.id.confirmpassword, "Secret123");
        click(signUp, R.id.signup);
        assertEquals(array(R.array.validationErrors, 1), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.username, "bob@mail.example");
        // The three-letter password gives entry 2.
        type(signUp, R.id.password, "abc");
        type(signUp, R.id.confirmpassword, "abc");
        click(signUp, R.id.signup);
        assertEquals(array(R.array.validationErrors, 2), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.password, "Secret123");
        type(signUp, R.id.confirmpassword, "Secret124");
        click(signUp, R.id.signup);
        assertEquals(app.getString(R.string.pswd_notsame), ShadowToast.getTextOfLatestToast());

        // With every field valid, the message left asks for the terms.
        type(signUp, R.id.confirmpassword, "Secret123");
        click(signUp, R.id.signup);
        assertEquals(app.getString(R.string.read_terms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpErrorCodes() throws Exception {
        String taken = account();

        // verification code for a name the server has: code 4
        GetVerifyCodeActivity codePage = Robolectric.buildActivity(GetVerifyCodeActivity.class).setup().get();
        // The server's reply comes on a background thread, so the toast is waited for, not read at
        // once.
        type(codePage, R.id.username, taken);
        click(codePage, R.id.get_code);
        waitForToast(array(R.array.result_verify_code, 4));

        // The name reaches the password page through the USER extra.
        RegisteredActivity passwordPage = Robolectric.buildActivity(RegisteredActivity.class,
                new Intent(app, RegisteredActivity.class).putExtra(RegisteredActivity.USER, taken)).setup().get();
        type(passwordPage, R.id.password, "Secret123");
        type(passwordPage, R.id.confirmpassword, "Secret124");
        // The mismatch is caught on the page itself, so the toast is there as soon as the click
        // returns.
        click(passwordPage, R.id.done);
        assertEquals(array(R.array.validationErrors, 3), ShadowToast.getTextOfLatestToast());

        // registering a name the server has: code 4
        type(passwordPage, R.id.confirmpassword, "Secret123");
        click(passwordPage, R.id.done);
        waitForToast(array(R.array.result_registered_code, 4));
    }

    @Test
    public void securityQuestionErrors() throws Exception {
        String name = account();
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // nanoTime makes the name one the server does not hold.
        type(forgot, R.id.username, "nobody" + System.nanoTime());
        click(forgot, R.id.next);
        waitForToast(app.getString(R.string.user_notexist));

        // The page shows the question "Pet?" that account() registered.
        askQuestion(forgot, name, "Pet?");
        type(forgot, R.id.edit_answer, "Max");
        click(forgot, R.id.next);
        // The wrong-answer message is formatted with the count of failed tries, here "1".
        waitForToast(app.getString(R.string.answer_wrong, "1"));

        // the fifth wrong answer closes the page
        for (int i = 2; i <= 5; i++) {
            // The answer field still holds "Max", so each click repeats the wrong answer and the
            // counts 2 to 4 follow.
            click(forgot, R.id.next);
            // No toast is awaited for the fifth try; the test waits for the page to finish
            // instead.
            if (i < 5) {
                waitForToast(app.getString(R.string.answer_wrong, "" + i));
            }
        }
        waitUntil("the page to close", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return forgot.isFinishing();
            }
        });
        assertTrue(forgot.isFinishing());
    }
}
