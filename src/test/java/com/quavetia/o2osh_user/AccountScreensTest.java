/*
 * Drives the account screens that 我的 opens for a logged-in member. Each test starts from open(),
 * which sets the static session fields on Login_Activity, taps a row of Usercenter_Main_Activity
 * and builds whichever activity that row's intent names. The test then types into that screen and
 * taps it, idling after each tap so the screen's delayed server work finishes. It checks toasts,
 * shown texts and the shared store. Password and mobile changes are confirmed end to end by
 * logging in again through LoginTest.logIn. Changes to the store persist across tests in the
 * class, because AppTestBase starts the store once per class.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The account screens that 我的 opens for a logged-in member. */
public class AccountScreensTest extends AppTestBase {
	/** Logs in as the given member, taps the row in 我的 and opens the screen it starts. */
	static Activity open(String memberId, String mobile, int row) {
		// The session fields are set before the main screen is built. When logged out, a row
		// starts the login screen instead, as LoginTest's rowsNeedLoginAndLogoutLogsOut shows.
		Login_Activity.isLogin = true;
		Login_Activity.member_id = memberId;
		Login_Activity.member_mobile = mobile;
		Usercenter_Main_Activity main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		main.findViewById(row).performClick();
		// The started intent supplies both the class to build and the intent handed to it, so the
		// new screen receives whatever extras the row attached.
		Intent started = shadowOf(main).getNextStartedActivity();
		try {
			Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			// Idling lets the screen's first delayed load run, so the returned screen already
			// holds server data.
			idle();
			return screen;
		} catch (ClassNotFoundException e) {
			// If the started class cannot be loaded, the test fails as an assertion rather than
			// with a checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Reports whether a fresh login attempt succeeds. isLogin is cleared first, so a true value
	 * left over from open() cannot make a failed attempt look like a success.
	 */
	static boolean logsIn(String mobile, String password) {
		Login_Activity.isLogin = false;
		LoginTest.logIn(new Intent(), mobile, password, false);
		return Login_Activity.isLogin;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Idling after each click matters because the screens do their server work in delayed
	 * main-looper handlers. Without it, the next toast check would still see the previous toast.
	 */
	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	@Test
	public void changePasswordNeedsTheOldOneThenOnlyTheNewOneLogsIn() {
		// Member 2 is used here, so member 1's seed password 123456 stays valid for the other
		// tests in this class.
		Activity screen = open("2", "13900139000", R.id.rlxgmm);
		type(screen, R.id.et_password, "000000");
		type(screen, R.id.et_password_new, "111111");
		tap(screen, R.id.btn_ok);
		assertEquals("原密码输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());

		// The new-password field keeps 111111 from the first attempt; only the old-password field
		// is retyped.
		type(screen, R.id.et_password, "654321");
		tap(screen, R.id.btn_ok);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		// Both checks log in through the server, which shows that the change reached the store and
		// not only the screen.
		assertFalse(logsIn("13900139000", "654321"));
		assertTrue(logsIn("13900139000", "111111"));
	}

	@Test
	public void bindMobileStoresTheNewNumberWhichThenLogsIn() {
		Activity screen = open("1", "13800138000", R.id.rlbdsj);
		// a number another member holds is refused
		type(screen, R.id.et_mobile, "13900139000");
		// Requesting a code records it in store.smsCodes under that number, and the next line
		// reads it back from there.
		tap(screen, R.id.btnsmsValid);
		type(screen, R.id.et_vaildNum, store.smsCodes.get("13900139000"));
		tap(screen, R.id.btn_ok);
		assertEquals("绑定失败，请重试!", ShadowToast.getTextOfLatestToast());
		// that code does not bind a number it was not sent to
		type(screen, R.id.et_mobile, "13600136000");
		// The mobile is changed without requesting a new code, so the code for 13900139000 stays
		// in the field. The server has to match codes per number for this to be refused.
		tap(screen, R.id.btn_ok);
		assertEquals("请输入正确的短信验证码！", ShadowToast.getTextOfLatestToast());
		// Neither refusal may touch member 1's stored mobile.
		assertEquals("13800138000", store.find("members", "id", "1").optString("mobile"));

		type(screen, R.id.et_mobile, "13700137000");
		tap(screen, R.id.btnsmsValid);
		assertEquals("短信验证码发送成功！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_vaildNum, store.smsCodes.get("13700137000"));
		tap(screen, R.id.btn_ok);
		assertEquals("新手机号码绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13700137000", store.find("members", "id", "1").optString("mobile"));
		// Besides the store, the static session mobile must follow the new number.
		assertEquals("13700137000", Login_Activity.member_mobile);
		// 123456 is member 1's unchanged password, so logging in with it shows that only the
		// mobile moved.
		assertTrue(logsIn("13700137000", "123456"));
	}

	/**
	 * NATIVE graphics mode renders a real bitmap whose pixels ZXing can read. Decoding the shown
	 * image proves the code carries member id 1.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myQrCodeEncodesMyMemberId() throws Exception {
		Activity screen = open("1", "13800138000", R.id.rlmyqr);
		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills ARGB ints row by row with a stride equal to the width, which is the
		// layout RGBLuminanceSource takes.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("1", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void myPhotosByTypeAndDeleteAfterConfirming() {
		Activity screen = open("1", "13800138000", R.id.rlwdtp);
		// On the first photo type the no_result view shows; pictype_sw then switches to the type
		// that holds member 1's photos.
		assertTrue(screen.findViewById(R.id.no_result).isShown());	// no 环境 photos
		tap(screen, R.id.pictype_sw);
		String shown = texts(screen.getWindow().getDecorView());
		// The index comparison fixes the order, 生煎特写 before 小笼包出笼. The message argument prints the
		// whole text on failure.
		assertTrue(shown, shown.indexOf("生煎特写") >= 0 && shown.indexOf("生煎特写") < shown.indexOf("小笼包出笼"));
		assertFalse(shown.contains("店堂一角"));	// another member's

		ListView list = (ListView) screen.findViewById(R.id.xListView);
		// Position 1 is the first photo because position 0 is the list's header. That photo is id
		// 3, which the positive button of the confirm dialog deletes.
		list.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("图片删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(store.find("photos", "id", "3"));
		// The texts are read again because the list reloads after the delete.
		shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.contains("小笼包出笼"));
		assertFalse(shown.contains("生煎特写"));
	}

	@Test
	public void myPhotosTellWhenTheServerIsDown() throws Exception {
		// Stopping the server makes the screen's load fail. The finally block restarts it and
		// reassigns store even if an assertion fails, so later tests in the class still have a
		// server.
		StubServer.stop();
		try {
			Activity screen = open("1", "13800138000", R.id.rlwdtp);
			assertTrue(screen.findViewById(R.id.connText).isShown());
			assertFalse(screen.findViewById(R.id.loadingText).isShown());
		} finally {
			store = StubServer.start();
		}
	}

	@Test
	public void myCommentsNewestFirstEachOpensItsShop() {
		Activity screen = open("1", "13800138000", R.id.rlwddp);
		String shown = texts(screen.getWindow().getDecorView());
		// The index of each review's text gives its position on screen; the newer review must come
		// first.
		int newer = shown.indexOf("海鲜新鲜，服务周到，适合请客。"), older = shown.indexOf("生煎底部焦脆，肉馅多汁，价格实惠。");
		assertTrue(shown, newer >= 0 && older > newer);
		assertFalse(shown.contains("小笼包皮薄馅大"));	// another member's

		((ListView) screen.findViewById(R.id.xListView)).performItemClick(null, 1, 0);
		// Clicking position 1, just after the header, opens the newest comment's shop, which is
		// expected to be shop 5.
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShDetail_Activity.class.getName(), shop.getComponent().getClassName());
		assertEquals("5", shop.getStringExtra("shop_id"));
	}

	@Test
	public void aboutShowsTextAndVersion() {
		Activity screen = open("1", "13800138000", R.id.rlabout);
		String shown = texts(screen.getWindow().getDecorView());
		// The about text is compared with the app's string resource, so editing that text keeps
		// the check valid; the version line is fixed.
		assertTrue(shown, shown.contains(screen.getString(R.string.about_o2o)) && shown.contains("当前版本：1.0"));
	}
}
