/*
 * Robolectric tests for sign-in, SMS sign-in, registration with the agreement page,
 * forgotten-password reset and password change, run against AppTestBase's test server. Each test
 * adds the user on the server where it needs one, drives the screens with typed text and clicks,
 * and reads SMS codes back through server.lastSmsCode. Results are checked through HttpsContext's
 * login flag and token, the saved preferences, toasts and which screens finish or start.
 * passwordLogin is the shared way to sign in and leaves waiting to the caller; meName reads the me
 * tab's shown name and is package-visible.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.SpHelper;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.fragment.CodeLoginFragment;
import com.brirono.xbs.ui.fragment.MeFragment;
import com.brirono.xbs.ui.fragment.PwdLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {

    /**
     * The same phone in every test; each test that needs the user adds it to the server itself.
     */
    private static final String PHONE = "13800000001";

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private LoginActivity loginScreen() {
        // setup runs the activity through create, start and resume, so its fragments' views exist
        // before typing.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void job10_passwordLoginShowsServerMessageThenKeepsTokenAndClosesOnSuccess() {
        server.addUser(PHONE, "secret1");
        LoginActivity activity = loginScreen();
        View pwd = page(activity, PwdLoginFragment.class);
        type(pwd, R.id.et_account, PHONE);
        type(pwd, R.id.et_pwd, "wrong-pw");
        pwd.findViewById(R.id.btn_login).performClick();
        // A wrong password shows the server's message in a toast after the login-error prefix and
        // leaves the user signed out.
        waitFor(() -> "登录错误:密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HttpsContext.isLogin);

        type(pwd, R.id.et_pwd, "secret1");
        pwd.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertTrue(HttpsContext.isLogin);
        // A successful login saves the account and the same non-empty token in SpHelper
        // preferences.
        assertEquals(PHONE, new SpHelper().getString(activity, "account"));
        assertEquals(HttpsContext.userToken, new SpHelper().getString(activity, "userToken"));
        assertFalse(HttpsContext.userToken.isEmpty());
    }

    @Test
    public void job11_smsCodeLogin() {
        server.addUser(PHONE, "secret1");
        LoginActivity activity = loginScreen();
        View code = page(activity, CodeLoginFragment.class);
        type(code, R.id.et_account, PHONE);
        code.findViewById(R.id.btn_get_code).performClick();
        // The code is typed only once the server has recorded it for this phone.
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(code, R.id.et_pwd, server.lastSmsCode(PHONE));
        code.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertTrue(HttpsContext.isLogin);
    }

    @Test
    public void job12_thirdPartySignInEndsAsTheStandInsAnswer() {
        LoginActivity activity = loginScreen();
        activity.findViewById(R.id.tv_wx).performClick();
        // With no WeChat client, tapping WeChat gives a toast; the test then checks that none of
        // the three taps signs the user in or closes the screen.
        assertEquals("微信客户端未安装或版本不支持", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_qq).performClick();
        activity.findViewById(R.id.tv_wb).performClick();
        waitFor(() -> true);
        assertFalse(HttpsContext.isLogin);
        assertFalse(activity.isFinishing());
    }

    /** Signs in through the password page, as the user does. */
    private LoginActivity passwordLogin(String account, String password) {
        LoginActivity activity = loginScreen();
        View pwd = page(activity, PwdLoginFragment.class);
        type(pwd, R.id.et_account, account);
        type(pwd, R.id.et_pwd, password);
        pwd.findViewById(R.id.btn_login).performClick();
        // Returns without waiting; callers wait for the screen to finish or for an error toast.
        return activity;
    }

    @Test
    public void job13_14_registerNeedsTheAgreementThenRegistersBySms() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_account_register, PHONE);
        type(root, R.id.et_pwd_register, "secret1");
        type(root, R.id.et_pwd_confirm, "secret1");
        activity.findViewById(R.id.btn_get_check_code).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type(root, R.id.et_check_code, server.lastSmsCode(PHONE));

        // Registering before the agreement opens LicenceServiceActivity with "ACTION_REGISTER"
        // true instead of finishing.
        activity.findViewById(R.id.btn_register).performClick();
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenceServiceActivity.class.getName(), licence.getComponent().getClassName());
        assertTrue(licence.getBooleanExtra("ACTION_REGISTER", false));

        // The agreement page's "agree" button calls the page's bridge.
        LicenceServiceActivity page = Robolectric.buildActivity(LicenceServiceActivity.class, licence).setup().get();
        // The agreement page registers a JavaScript interface named "androidM" on its WebView; the
        // test calls that object's "regist" method as the page's agree button would.
        Object bridge = shadowOf((android.webkit.WebView) findWebView(page.getWindow().getDecorView()))
                .getJavascriptInterface("androidM");
        java.lang.reflect.Method agree = bridge.getClass().getMethod("regist");
        // setAccessible lets invoke work even when the bridge class is not public.
        agree.setAccessible(true);
        agree.invoke(bridge);
        assertTrue(page.isFinishing());
        Intent agreed = shadowOf(page).getResultIntent();
        // Agreeing finishes the page with "AGREE" true in its result.
        assertTrue(agreed.getBooleanExtra("AGREE", false));

        // Hands the result back to the register screen, which then registers and closes; signing
        // in with the new password proves the account exists.
        shadowOf(activity).receiveResult(licence, Activity.RESULT_OK, agreed);
        waitFor(activity::isFinishing);
        LoginActivity login = passwordLogin(PHONE, "secret1");
        waitFor(login::isFinishing);
        assertTrue(HttpsContext.isLogin);
        // A fresh MainActivity's me tab shows the phone as the user's name.
        assertEquals(PHONE, meName(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /** The name the me tab shows. */
    static String meName(MainActivity main) {
        return text(page(main, MeFragment.class), R.id.tv_me_name);
    }

    @Test
    public void job15_forgotPasswordResetsItBySmsCode() {
        server.addUser(PHONE, "secret1");
        MsgAuthActivity auth = Robolectric.buildActivity(MsgAuthActivity.class).setup().get();
        type(auth.getWindow().getDecorView(), R.id.et_phone, PHONE);
        auth.findViewById(R.id.btn_get_check_code).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // Picks a code that cannot match the real one: "111111" when the real code is "000000",
        // else "000000".
        type(auth.getWindow().getDecorView(), R.id.et_code, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        auth.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(auth.getWindow().getDecorView(), R.id.et_code, server.lastSmsCode(PHONE));
        auth.findViewById(R.id.btn_next).performClick();
        waitFor(auth::isFinishing);
        // The right code closes this screen and starts PwdSetActivity, whose intent is then used
        // to build it.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(PwdSetActivity.class.getName(), next.getComponent().getClassName());

        PwdSetActivity set = Robolectric.buildActivity(PwdSetActivity.class, next).setup().get();
        type(set.getWindow().getDecorView(), R.id.et_set_pwd, "newpass9");
        type(set.getWindow().getDecorView(), R.id.et_set_confirm, "newpass9");
        set.findViewById(R.id.btn_over).performClick();
        waitFor(set::isFinishing);

        // After the reset the old password is refused with the password-error toast and the new
        // one signs in.
        LoginActivity old = passwordLogin(PHONE, "secret1");
        waitFor(() -> "登录错误:密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        LoginActivity login = passwordLogin(PHONE, "newpass9");
        waitFor(login::isFinishing);
    }

    @Test
    public void job16_changePasswordNeedsTheOldOneAndEndsTheSession() {
        server.addUser(PHONE, "secret1");
        // Signs in first, since the change screen works on the current session.
        waitFor(passwordLogin(PHONE, "secret1")::isFinishing);
        PwdManagerActivity manager = Robolectric.buildActivity(PwdManagerActivity.class).setup().get();
        View root = manager.getWindow().getDecorView();
        type(root, R.id.et_old_pwd, "nope123");
        type(root, R.id.et_new_pwd, "newpass9");
        type(root, R.id.et_sure_pwd, "newpass9");
        manager.findViewById(R.id.btn_action).performClick();
        // A wrong old password gives a toast and the screen stays.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(root, R.id.et_old_pwd, "secret1");
        manager.findViewById(R.id.btn_action).performClick();
        waitFor(manager::isFinishing);
        // Success ends the session by opening the login screen, where only the new password works.
        assertEquals(LoginActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        LoginActivity login = passwordLogin(PHONE, "newpass9");
        waitFor(login::isFinishing);
    }

    /**
     * Depth-first search from root returning the first WebView found, or null if there is none.
     */
    private static View findWebView(View root) {
        if (root instanceof android.webkit.WebView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
