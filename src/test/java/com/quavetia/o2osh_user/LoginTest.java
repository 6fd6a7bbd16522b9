/*
 * Covers logging in and the rows of 我的 that require it. logIn is the shared helper, also used by
 * AccountScreensTest. It builds Login_Activity from a given intent, fills mobile, password and the
 * remember-me box, taps login and idles until the server answers. The tests check the login result
 * handed back to the main screen, the static session fields on Login_Activity, the refilled fields
 * after remember-me, the logout toggle, and that every row only toasts when offline.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 我的 and logging in: rows bounce to login, the seed account logs in, remember-me, log out, offline. */
public class LoginTest extends AppTestBase {
	/**
	 * These are the rows of 我的 expected to bounce to login while logged out; rlyyy, rlhelp and
	 * rlabout are left out.
	 */
	static final int[] LOGIN_ROWS = { R.id.rlwdyhq, R.id.rlwdtp, R.id.rlwddp, R.id.rlwdmsphb, R.id.rlwdmszj, R.id.rlwdhz,
			R.id.rlmyqr, R.id.rlxgmm, R.id.rlbdsj, R.id.rllogout };

	/** Types mobile and password into a login screen (optionally remember-me) and taps 登录. */
	static Login_Activity logIn(Intent intent, String mobile, String password, boolean remember) {
		// The caller's intent is passed through, so a login started by another screen keeps that
		// screen's extras.
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.ET_Mobile_Login)).setText(mobile);
		((EditText) login.findViewById(R.id.ET_Pass_Login)).setText(password);
		((CheckBox) login.findViewById(R.id.chkSaveInfo)).setChecked(remember);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		return login;
	}

	@Test
	public void seedAccountLogsInFromUserCentreAndIsRemembered() {
		Usercenter_Main_Activity main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		main.findViewById(R.id.rlwdyhq).performClick();
		// Logged out, the row starts login for a result, so the intent is read with
		// getNextStartedActivityForResult.
		Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Login_Activity.class.getName(), toLogin.getComponent().getClassName());

		Login_Activity login = logIn(toLogin, "13800138000", "123456", true);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result is handed to the main screen by hand. Its greeting must then show the
		// mobile, and member_id must become 1.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("欢迎您:13800138000", ((TextView) main.findViewById(R.id.tv_myinfo)).getText().toString());
		assertEquals("1", Login_Activity.member_id);

		// remember-me refills the fields the next time
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// A fresh login screen with no extras must restore both fields and the checked box saved
		// by the remember-me login above.
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.ET_Mobile_Login)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.ET_Pass_Login)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkSaveInfo)).isChecked());
	}

	@Test
	public void wrongPasswordStaysLoggedOut() {
		// A wrong password must toast, leave isLogin false and keep the login screen open.
		Login_Activity login = logIn(new Intent(), "13800138000", "654321", false);
		assertEquals("验证失败，请重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(Login_Activity.isLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void rowsNeedLoginAndLogoutLogsOut() {
		Usercenter_Main_Activity main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		for (int row : LOGIN_ROWS) {
			main.findViewById(row).performClick();
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Login_Activity.class.getName(), started.getComponent().getClassName());
			// Each bounce must carry gotoActivity 1.
			assertEquals(1, started.getIntExtra("gotoActivity", 0));
		}

		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		Login_Activity.member_mobile = "13800138000";
		// main is rebuilt after the session fields are set, so it starts in the logged-in state.
		main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		assertEquals("欢迎您:13800138000", ((TextView) main.findViewById(R.id.tv_myinfo)).getText().toString());
		// When logged in, the same rllogout row logs out. The greeting and the row's text must
		// switch at once, without rebuilding the screen.
		main.findViewById(R.id.rllogout).performClick();
		assertFalse(Login_Activity.isLogin);
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals("您还没有登录", ((TextView) main.findViewById(R.id.tv_myinfo)).getText().toString());
		assertEquals("登录", ((TextView) main.findViewById(R.id.tv_logout)).getText().toString());
	}

	@Test
	public void offlineEveryRowShowsNetworkToast() {
		O2osh_userApp.isConnectInternet = false;
		Usercenter_Main_Activity main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		int[] others = { R.id.rlyyy, R.id.rlhelp, R.id.rlabout };
		for (int[] rows : new int[][] { LOGIN_ROWS, others }) {
			for (int row : rows) {
				// The toasts are reset for each row, so each assertion sees that row's own toast.
				ShadowToast.reset();
				main.findViewById(row).performClick();
				assertEquals("您的网络不给力啊，查查吧...", ShadowToast.getTextOfLatestToast());
			}
		}
		// Offline, none of the rows may have started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
