/*
 * Robolectric tests that drive each account screen through the app's real activities and requests.
 * Each step uses AppTestSupport: type into and click views, take the next started Intent with
 * nextStarted, check its target, and open it. Most tests first create a fresh account with
 * account(): a sign-up request plus one camera, "GID0001". Results are then checked in static app
 * state (Constants.userName, Constants.listServer, GlnkApplication.HAS_LOGIN), in saved UserInfo,
 * in toasts, or by direct requests to the server.
 */
package com.pritevo.anycam;

import static com.pritevo.anycam.AppTestSupport.askQuestion;
import static com.pritevo.anycam.AppTestSupport.click;
import static com.pritevo.anycam.AppTestSupport.logIn;
import static com.pritevo.anycam.AppTestSupport.nextStarted;
import static com.pritevo.anycam.AppTestSupport.open;
import static com.pritevo.anycam.AppTestSupport.request;
import static com.pritevo.anycam.AppTestSupport.signUp;
import static com.pritevo.anycam.AppTestSupport.type;
import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.registered.RegisteredActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.ExperienceActivity;
import com.pritevo.anycam.activity.user.ForgotAndResetActivity;
import com.pritevo.anycam.activity.user.ForgotPasswordActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.user.ResetPswdActivity;
import com.pritevo.anycam.activity.user.ResetQuestionActivity;
import com.pritevo.anycam.activity.user.SignUpActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Each account job from its screen to its result, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppServerTest {
    /**
     * System.nanoTime makes every name unique, so no test meets an account that another test made
     * or changed.
     */
    private static String newName() {
        return "user" + System.nanoTime() + "@mail.example";
    }

    /** An account made through the app's own sign-up request, with one camera on it. */
    private static String account(String password, String question, String answer) throws Exception {
        // The account is made with the app's own request and not through its screens, so tests
        // that are not about signing up skip that flow.
        String name = newName();
        signUp(name, password, question, answer);
        // The assertion stops the test here if adding the camera fails, before any screen is
        // opened; later checks look for its number, "GID0001".
        assertEquals("1", request(Constants.DEVICE_ADD, JsonGenerator.getInstance().device_add(name, "GID0001",
                "Door", "admin", "admin", "1", "0", "1", "6")).getString("re"));
        return name;
    }

    /**
     * Walks the view tree depth-first, collecting the text of every TextView, so a title can be
     * found whichever child of the title bar holds it.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Compares class names because the Intent names its target through a ComponentName, not a
     * Class.
     */
    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The account screen, from the side menu of the main screen after logging in. */
    private AccountActivity accountScreen(String name, String password) {
        // logIn returns the Intent that opens the main screen, and open starts that screen, so the
        // side menu's head image can be clicked.
        MainActivity main = open(logIn(name, password));
        click(main, R.id.head_Image);
        Intent account = nextStarted("the account screen");
        assertOpens(AccountActivity.class, account);
        return open(account);
    }

    @Test
    public void addDeviceWithoutAccountRegistersOneAndOpensTheChooser() {
        // No account is set up first: adding a device from the welcome screen must create and log
        // in an account by itself.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        click(welcome, R.id.adddevice);

        assertOpens(ChoosetoAddActivity.class, nextStarted("the add-device chooser"));
        // The automatically registered name must be saved, must be the current user, and must
        // count as logged in.
        String auto = UserInfo.getAuthRegUser(app).get(0);
        assertFalse(TextUtils.isEmpty(auto));
        assertEquals(auto, Constants.userName);
        assertTrue(GlnkApplication.HAS_LOGIN);
    }

    @Test
    public void signUpByVerificationCodeMakesAnAccountThatLogsIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.signup);
        final GetVerifyCodeActivity codePage = open(nextStarted("the sign-up page"));
        String name = newName();

        type(codePage, R.id.username, name);
        click(codePage, R.id.get_code);
        // The next button is enabled only after the code request has been answered, so the test
        // waits for that before reading the code.
        waitUntil("the code", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return codePage.findViewById(R.id.next).isEnabled();
            }
        });
        // the code the user receives by e-mail
        String code = ReflectionHelpers.getField(ReflectionHelpers.getField(codePage, "presenter"), "mServerCode");
        // The code is typed back exactly as received, so the check passes on the first try.
        type(codePage, R.id.verify_code, code);
        click(codePage, R.id.next);
        RegisteredActivity passwordPage = open(nextStarted("the password page"));
        type(passwordPage, R.id.password, "Secret123");
        type(passwordPage, R.id.confirmpassword, "Secret123");
        type(passwordPage, R.id.custom_the_question, "Pet?");
        type(passwordPage, R.id.custom_the_answer, "Rex");
        click(passwordPage, R.id.done);

        Intent login = nextStarted("the login page");
        assertOpens(LoginActivity.class, login);
        LoginActivity loginPage = open(login);
        // Nothing is typed on the login page, so it must already hold the new account's name and
        // password for the login to succeed.
        click(loginPage, R.id.userlogin);
        assertOpens(MainActivity.class, nextStarted("the main screen"));
        assertEquals(name, Constants.userName);
    }

    @Test
    public void emailSignUpAndExperiencePageWorkWhenStarted() {
        // Started directly by Intent, not from the welcome screen; ticking the agreement box comes
        // before submitting.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class)).setup().get();
        String name = newName();
        type(signUp, R.id.username, name);
        type(signUp, R.id.password, "Secret123");
        type(signUp, R.id.confirmpassword, "Secret123");
        click(signUp, R.id.agree);
        click(signUp, R.id.signup);

        assertOpens(MainActivity.class, nextStarted("the main screen"));
        assertEquals(name, Constants.userName);

        // An independent second check: the experience page opened from the welcome screen carries
        // the experience title somewhere inside its title bar.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.btn_experience);
        Intent started = nextStarted("the experience page");
        assertOpens(ExperienceActivity.class, started);
        ExperienceActivity experience = open(started);
        assertTrue(texts(experience.findViewById(R.id.titlebar)).contains(app.getString(R.string.experience)));
    }

    @Test
    public void loginWithTheRightPasswordOpensTheMainScreenWithTheDevices() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");

        assertOpens(MainActivity.class, logIn(name, "Secret123"));

        assertEquals(name, Constants.userName);
        // Exactly one device is expected: the camera added in account().
        assertEquals(1, Constants.listServer.size());
        assertEquals("GID0001", Constants.listServer.get(0).getDevno());
    }

    @Test
    public void loginErrorsShowTheAppsMessages() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.username, name);
        // An empty password is rejected with its own message.
        type(login, R.id.password, "");
        click(login, R.id.userlogin);
        waitForToast(app.getString(R.string.pwd_blank));

        // A wrong password shows a toast and reopens the login page with the name carried in the
        // USER extra. The user is not logged in, neither in memory nor in what is saved.
        type(login, R.id.password, "Wrong123");
        click(login, R.id.userlogin);
        waitForToast(app.getString(R.string.login_fail_psw_fail));
        Intent again = nextStarted("the login page again");
        assertOpens(LoginActivity.class, again);
        assertEquals(name, again.getStringExtra(LoginActivity.USER));
        assertFalse(GlnkApplication.HAS_LOGIN);
        assertFalse(UserInfo.getLoginState(app));
        // handed to a login page that is open already, the name fills its field too
        ActivityController<LoginActivity> openPage = Robolectric.buildActivity(LoginActivity.class).setup();
        // newIntent delivers the Intent to the existing instance instead of starting another,
        // which exercises the page's onNewIntent.
        openPage.newIntent(again);
        assertEquals(name, ((EditText) openPage.get().findViewById(R.id.username)).getText().toString());

        LoginActivity second = open(again);
        // An unknown name with a valid password gives a message different from the wrong-password
        // one.
        type(second, R.id.username, newName());
        type(second, R.id.password, "Secret123");
        click(second, R.id.userlogin);
        waitForToast(app.getString(R.string.login_fail));
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgot);
        final ForgotPasswordActivity forgot = open(nextStarted("the forgot-password page"));

        // askQuestion fills in the name and expects the question set at sign-up, "Pet?".
        askQuestion(forgot, name, "Pet?");
        type(forgot, R.id.edit_answer, "Rex");
        click(forgot, R.id.next);
        Intent reset = nextStarted("the new-password page");
        assertOpens(ForgotAndResetActivity.class, reset);
        ForgotAndResetActivity resetPage = open(reset);
        type(resetPage, R.id.new_pswd, "Newpass456");
        type(resetPage, R.id.confirm_pswd, "Newpass456");
        click(resetPage, R.id.done);
        waitForToast(app.getString(R.string.edit_pswd_success));

        // The new password must work on a fresh login, which shows that the server stored it.
        assertOpens(MainActivity.class, logIn(name, "Newpass456"));
    }

    @Test
    public void changePasswordOnTheAccountScreen() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        AccountActivity account = accountScreen(name, "Secret123");
        click(account, R.id.reset_pswd);
        ResetPswdActivity reset = open(nextStarted("the change-password page"));

        type(reset, R.id.cur_pswd, "Secret123");
        type(reset, R.id.new_pswd, "Better789");
        type(reset, R.id.confirm_pswd, "Better789");
        click(reset, R.id.done);

        // After a successful change, the app sends the user back to the login page before the
        // success toast is checked.
        assertOpens(LoginActivity.class, nextStarted("the login page"));
        waitForToast(app.getString(R.string.edit_pswd_success));
        assertOpens(MainActivity.class, logIn(name, "Better789"));
    }

    @Test
    public void changeSecurityQuestionOnTheAccountScreen() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        AccountActivity account = accountScreen(name, "Secret123");
        click(account, R.id.reset_answer);
        ResetQuestionActivity question = open(nextStarted("the security-question page"));

        type(question, R.id.edt_pwd, "Secret123");
        type(question, R.id.custom_the_question, "Town?");
        type(question, R.id.custom_the_answer, "Oslo");
        click(question, R.id.done);

        waitForToast(app.getString(R.string.edit_question_success));
        // The new question is read back from the server directly, not from any screen.
        JSONObject reply = request(Constants.GET_SECURITYQU,
                JsonGenerator.getInstance().forgot_password_securityQu(name));
        assertEquals("Town?", reply.getJSONObject("info").getString("securityQu"));
    }

    @Test
    public void logoutLeadsBackToTheGuide() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        AccountActivity account = accountScreen(name, "Secret123");

        click(account, R.id.logout);

        assertOpens(WelcomeActivity.class, nextStarted("the guide"));
        assertFalse(GlnkApplication.HAS_LOGIN);
        // Logging out clears the saved last user to an empty string and finishes the account
        // screen.
        assertEquals("", UserInfo.getLastUser(app).get(0));
        assertTrue(account.isFinishing());
    }

    @Test
    public void deleteAccountMakesTheServerForgetIt() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        AccountActivity account = accountScreen(name, "Secret123");

        click(account, R.id.tvDelAccount);
        // Deleting needs the confirmation dialog; clicking its yes button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        waitForToast(app.getString(R.string.result_buy_suc));
        assertOpens(WelcomeActivity.class, nextStarted("the guide"));
        // A direct login request with the deleted account's old credentials now gets re "3".
        assertEquals("3", request(Constants.USER_LOGIN,
                JsonGenerator.getInstance().user_login(name, "Secret123", JsonGenerator.LoginFlag.LOGIN, "2"))
                .getString("re"));
    }

    @Test
    public void mainScreenLogsInWithTheSavedAccount() throws Exception {
        String name = account("Secret123", "Pet?", "Rex");
        assertOpens(MainActivity.class, logIn(name, "Secret123"));
        // a new process: only the saved account is left, as the splash screen leaves it
        AppTestSupport.freshApp();

        // Built with no extras; the saved account alone must lead to the login, which finishes
        // asynchronously, hence the wait.
        Robolectric.buildActivity(MainActivity.class).setup();

        waitUntil("the login", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return GlnkApplication.HAS_LOGIN;
            }
        });
        assertEquals(name, Constants.userName);
        // The device list comes back from the server again after the automatic login.
        DeviceInfo device = Constants.listServer.get(0);
        assertEquals("GID0001", device.getDevno());
    }
}
