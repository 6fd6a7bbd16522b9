/*
 * Starts every flow from a real Login_Activity and walks screen to screen through the intents its
 * buttons start. SMS codes are taken from the stub server's store.smsCodes, and saved members are
 * checked in its "members" table. Whether someone is logged in is read from Login_Activity's
 * static isLogin, member_id and member_mobile, which logsIn clears before each attempt. QQ and
 * Weibo sign-in reach the app through stub SDKs that hand over an open id or uid at once.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavetia.o2osh_user.Sina.SinaReg_Activity;
import com.quavetia.o2osh_user.Tencent.QQReg_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Register, forgotten password, and QQ / Weibo sign-in (bind or register), from the login screen. */
public class SignupTest extends AppTestBase {

	@Test
	public void registerThenLogIn() {
		// next() builds the screen a button starts, so this is the register screen reached from
		// login.
		Activity reg = next(login(), R.id.btn_reg_new);
		assertTrue(reg instanceof Register_Activity);
		Spinner districts = reg.findViewById(R.id.spSXSQ);
		// The district list is loaded from the server, and 黄浦区 is its first entry.
		assertEquals("黄浦区", districts.getItemAtPosition(0).toString());
		// Index 2 is stored as sxsq_id "3", so here an entry's id is its index plus 1; the Weibo
		// test relies on this, where the untouched default gives "1".
		districts.setSelection(2);
		idle();
		send(reg, "13700137000", null, "abc123");
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		JSONObject member = store.find("members", "mobile", "13700137000");
		assertEquals("3", member.optString("sxsq_id"));
		assertTrue(logsIn("13700137000", "abc123"));
		assertEquals(member.optString("id"), Login_Activity.member_id);
	}

	@Test
	public void registerRefusesBadMobileWrongCodeAndTakenMobile() {
		Activity reg = next(login(), R.id.btn_reg_new);
		((EditText) reg.findViewById(R.id.et_mobile)).setText("12345");
		// A five-digit number is refused as soon as a code is asked for.
		reg.findViewById(R.id.btnsmsValid).performClick();
		assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
		send(reg, "13600136000", "0000", "abc123");
		assertEquals("请输入正确的短信验证码！", ShadowToast.getTextOfLatestToast());
		// the code sent to 13600136000 does not register another number
		((EditText) reg.findViewById(R.id.et_mobile)).setText("13600136001");
		((EditText) reg.findViewById(R.id.et_vaildNum)).setText(store.smsCodes.get("13600136000"));
		// The code belongs to 13600136000, so registering 13600136001 with it must fail and leave
		// no member.
		reg.findViewById(R.id.btn_register).performClick();
		idle();
		assertEquals("请输入正确的短信验证码！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, store.find("members", "mobile", "13600136001"));
		// 13800138000 is already member 1, so registering it is refused even with a valid code.
		send(reg, "13800138000", null, "abc123");
		assertEquals("该手机号码已注册过，请重新输入！", ShadowToast.getTextOfLatestToast());
		// 13600136000 was never registered, because its code was refused earlier with the wrong
		// value "0000".
		assertEquals(null, store.find("members", "mobile", "13600136000"));
		assertFalse(Login_Activity.isLogin);
	}

	@Test
	public void registerTellsWhenTheDistrictsDoNotLoad() throws Exception {
		// With the server down, the district list cannot load and the register screen shows the
		// network toast.
		StubServer.stop();
		try {
			next(login(), R.id.btn_reg_new);
			assertEquals("您的网络不给力啊,查查看吧...", ShadowToast.getTextOfLatestToast());
		} finally {
			store = StubServer.start();
		}
	}

	@Test
	public void forgottenPasswordIsReset() {
		Activity wjmm = next(login(), R.id.btn_wjmm);
		assertTrue(wjmm instanceof Wjmm_Activity);
		send(wjmm, "13900139000", null, "newpass1");
		assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
		// Member 13900139000's old password 654321 must stop working after the reset.
		assertFalse(logsIn("13900139000", "654321"));
		assertTrue(logsIn("13900139000", "newpass1"));
	}

	@Test
	public void qqBindsAnExistingMember() {
		Activity choice = next(login(), R.id.btn_bind_qq);
		assertTrue(choice instanceof QQReg_Activity);
		// The stub QQ sign-in hands its open id to the choice screen as "mOpenId".
		String openId = choice.getIntent().getStringExtra("mOpenId");
		Activity bind = next(choice, R.id.btn_bind_qq);
		bind(bind, "wrong1");
		assertEquals("验证错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(Login_Activity.isLogin);
		// 123456 is member 1's password, so the bind succeeds and logs member 1 in.
		bind(bind, "123456");
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Login_Activity.isLogin);
		assertEquals("1", Login_Activity.member_id);
		// The bind saves the QQ open id on member 1.
		assertEquals(openId, store.find("members", "id", "1").optString("qq_openid"));
	}

	@Test
	public void qqRegistersANewMember() {
		Activity choice = next(login(), R.id.btn_bind_qq);
		Activity reg = next(choice, R.id.btn_register);
		send(reg, "13500135000", null, "abc123");
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		JSONObject member = store.find("members", "mobile", "13500135000");
		assertEquals(choice.getIntent().getStringExtra("mOpenId"), member.optString("qq_openid"));
		assertEquals(member.optString("id"), Login_Activity.member_id);
	}

	@Test
	public void weiboBindsAnExistingMember() {
		Activity choice = next(login(), R.id.btn_bind_sina);
		assertTrue(choice instanceof SinaReg_Activity);
		// The Weibo choice screen's bind button also has the id btn_bind_qq.
		bind(next(choice, R.id.btn_bind_qq), "123456");
		assertEquals("1", Login_Activity.member_id);
		assertEquals(choice.getIntent().getStringExtra("sina_uid"), store.find("members", "id", "1").optString("sina_uid"));
	}

	@Test
	public void weiboRegistersANewMember() {
		Activity choice = next(login(), R.id.btn_bind_sina);
		Activity reg = next(choice, R.id.btn_register);
		send(reg, "13400134000", null, "abc123");
		JSONObject member = store.find("members", "mobile", "13400134000");
		assertEquals(choice.getIntent().getStringExtra("sina_uid"), member.optString("sina_uid"));
		// No district was picked, so the first one, id "1", is saved.
		assertEquals("1", member.optString("sxsq_id"));
		assertTrue(logsIn("13400134000", "abc123"));
	}

	private static Activity login() {
		return Robolectric.buildActivity(Login_Activity.class).setup().get();
	}

	/** Taps a button and builds the screen it starts. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from, int button) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The started intent names its screen class, which is loaded by name so it can be
			// built with that intent.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing screen class fails the test instead of throwing a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Asks for an SMS code for mobile, then submits code (null: the one the SMS gateway got) and password. */
	private static void send(Activity a, String mobile, String code, String password) {
		((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
		a.findViewById(R.id.btnsmsValid).performClick();
		// Waiting here lets the SMS request reach the server, so store.smsCodes holds the code
		// before it is read.
		idle();
		((EditText) a.findViewById(R.id.et_vaildNum)).setText(code == null ? store.smsCodes.get(mobile) : code);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_register).performClick();
		idle();
	}

	/**
	 * Binds with member 1's mobile; only the password changes between attempts.
	 */
	private static void bind(Activity a, String password) {
		((EditText) a.findViewById(R.id.et_mobile)).setText("13800138000");
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		idle();
	}

	private static boolean logsIn(String mobile, String password) {
		// Cleared first, so a login left over from an earlier step can't count as this attempt.
		Login_Activity.isLogin = false;
		Activity login = login();
		((EditText) login.findViewById(R.id.ET_Mobile_Login)).setText(mobile);
		((EditText) login.findViewById(R.id.ET_Pass_Login)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// The mobile must also match, so a login as some other member is not counted.
		return Login_Activity.isLogin && mobile.equals(Login_Activity.member_mobile);
	}
}
