/*
 * Drives the shop page and the screens it leads to under Robolectric, against the stub server
 * whose data the tests read and check through `store`. Each step clicks a view, takes the intent
 * that click started and builds the next screen from it, so extras such as shop_id and corp_id
 * travel along the chain as the app passes them. Login is faked by setting Login_Activity's static
 * fields. Tests that stop the server restart it in a finally block and reassign `store`, so later
 * tests see a running server.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The shop page (shop 3, 南京路生煎王, corp 2), its tabs, its comments and uploading a photo of it. */
public class ShopsTest extends AppTestBase {

	/**
	 * Runs the full create/start/resume lifecycle, then calls idle() before returning, so every
	 * screen a test opens has had its queued work run before anything is read from it.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * shop_id is sent as a String extra, so "99" is just an id with no matching record.
	 */
	static Activity detail(String shopId) {
		return open(ShDetail_Activity.class, new Intent().putExtra("shop_id", shopId));
	}

	/**
	 * Collects the texts of the whole window, so a check matches text anywhere on screen, list
	 * rows included.
	 */
	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Clicks a view and returns the screen it started. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Robolectric removes the intent it returns from its queue and gives null when nothing was
		// started, which the shop "99" checks rely on.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the first row of the screen's list and returns the screen it started. */
	static Intent clickRow(Activity a) {
		((ListView) a.findViewById(R.id.xListView)).performItemClick(null, 1, 0);
		// Position 1 is taken as the first row, as with getItemAtPosition(1) in the comments test.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void shopDetailShowsTheShopItsLogoAndShares() {
		// Shop 3 has a record, so its name, address, route, phone and products all appear as text.
		Activity a = detail("3");
		String text = shown(a);
		for (String s : new String[] { "南京路生煎王", "黄浦区南京东路720号", "地铁2号线南京东路站", "021-63510001", "30", "鲜肉生煎" }) {
			assertTrue(s, text.contains(s));
		}
		assertNotNull(((ImageView) a.findViewById(R.id.shop_logo)).getDrawable());

		Intent logo = click(a, R.id.shop_logo);
		// Tapping the logo hands the full picture URL to the next screen under "img_url".
		assertEquals("http://www.shopguide.example/pics/corp/shop3.png", logo.getStringExtra("img_url"));
		Intent share = click(a, R.id.btn_send);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the name, the phone and the address joined by full-width punctuation,
		// followed by a link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("南京路生煎王：021-63510001，黄浦区南京东路720号，http://"));

		Activity none = detail("99");
		assertEquals("查无此记录！", ShadowToast.getTextOfLatestToast());
		// the shop did not load: share and map do nothing but say so
		assertNull(click(none, R.id.btn_send));
		// With no shop loaded the map button starts no screen and shows a toast instead.
		assertNull(click(none, R.id.btn_bus_routes));
		assertEquals("暂无地图信息!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsSayTheNetworkFailedWhenTheServerCannotBeReached() throws Exception {
		Intent shop = new Intent().putExtra("shop_id", "3").putExtra("corp_id", "2");
		// The server stays down only for this loop; start() returns a fresh store, and reassigning
		// it in finally keeps later tests on a live one.
		StubServer.stop();
		try {
			for (Class<? extends Activity> screen : List.of(Sh_Yhq_Activity.class, Sh_Zx_Activity.class, Sh_Tp_Activity.class, Comment_Activity.class)) {
				String text = shown(open(screen, shop));
				// Each list must replace its loading text with the failure text, not show both.
				assertTrue(screen.getSimpleName(), text.contains("您的网络不给力啊") && !text.contains("正在加载..."));
			}
		} finally {
			store = StubServer.start();
		}
	}

	@Test
	public void tabsListTheShopsCouponsProductsNewsAndPhotos() {
		// The tab button passes corp_id on, and every later tab screen in this test is built from
		// the intent of the previous tab's button.
		Intent tab = click(detail("3"), R.id.shopmenu_yhq);
		assertEquals("2", tab.getStringExtra("corp_id"));
		Activity coupons = open(Sh_Yhq_Activity.class, tab);
		assertTrue(shown(coupons).contains("鸡汤馄饨满20减3"));	// the shop's coupons, newest first
		assertEquals("17", clickRow(coupons).getStringExtra("yhq_id"));

		Activity products = open(Sh_Cp_Activity.class, click(coupons, R.id.shopmenu_cp));
		assertTrue(shown(products).contains("牛肉粉丝汤"));	// the shop's products, newest first
		Intent product = clickRow(products);
		assertEquals(CpDetail_Activity.class.getName(), product.getComponent().getClassName());
		// The product id goes under the key "produce_id", spelled as the detail screen reads it.
		assertEquals("14", product.getStringExtra("produce_id"));

		Activity news = open(Sh_Zx_Activity.class, click(products, R.id.shopmenu_zx));
		assertTrue(shown(news).contains("生煎王周年庆"));
		assertEquals("5", clickRow(news).getStringExtra("zxid"));

		Activity photos = open(Sh_Tp_Activity.class, click(news, R.id.shopmenu_tp));
		assertTrue(shown(photos).contains("生煎特写"));
		// The photo detail is built from the row's intent, and its picture must already be loaded.
		Activity photo = open(TpDetail_Activity.class, clickRow(photos));
		assertTrue(shown(photo).contains("类型：食物图片"));
		assertNotNull(((ImageView) photo.findViewById(R.id.picname)).getDrawable());

		Activity full = open(ShowPic_Activity.class, click(photo, R.id.picname));
		ImageView pic = (ImageView) full.findViewById(R.id.pic);
		assertNotNull(pic.getDrawable());
		// two fingers 100 px apart spread to 200 px: the picture doubles
		pic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// The second finger's pointer index, 1, is shifted into the action bits, so this is a
		// pointer-down for the second pointer.
		pic.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
		// The fingers go from 100 and 200 (100 px apart) to 50 and 250 (200 px apart), so the
		// ratio is 200 / 100 = 2 and MSCALE_X should be 2.
		pic.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		float[] m = new float[9];
		pic.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void commentsListedAndWrittenAfterLogin() throws Exception {
		Activity a = detail("3");
		// Without a login the comment button opens the login screen, asking it to come back with
		// an int gotoActivity of 2.
		Intent login = click(a, R.id.btn_comment);
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("gotoActivity", 0));
		loginAs1();
		// The result hands gotoActivity back as the String "2", and the detail screen answers by
		// starting the comments screen.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("gotoActivity", "2"));
		Activity comments = open(Comment_Activity.class, shadowOf(a).getNextStartedActivity());
		String text = shown(comments);
		assertTrue(text.contains("生煎底部焦脆，肉馅多汁，价格实惠。") && text.contains("发布者：美食家小王"));
		ListView list = (ListView) comments.findViewById(R.id.xListView);
		// The row's data map holds a decoded Bitmap for the commenter's photo, not just its URL.
		assertTrue(((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("comment_photo") instanceof Bitmap);

		Intent edit = click(comments, R.id.btn_comment);
		Activity editor = open(Comment_Edit_Activity.class, edit);
		((TextView) editor.findViewById(R.id.et_comment)).setText("排队半小时，值得！");
		editor.findViewById(R.id.btn_ok).performClick();
		idle();
		assertTrue(editor.isFinishing());
		// The server stored the comment under member 1 (from loginAs1) and shop 3 (from the intent
		// chain).
		JSONObject row = store.find("comments", "content", "排队半小时，值得！");
		assertEquals("1", row.getString("member_id"));
		assertEquals("3", row.getString("shop_id"));
		// An OK result from the editor makes the comments screen reload; the new comment appears
		// only after idle().
		shadowOf(comments).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals(list.getAdapter().getCount(), list.getCount());	// the list is told its rows were cleared
		idle();
		assertTrue(shown(comments).contains("排队半小时，值得！"));
	}

	@Test
	public void photoTakenWithTheCameraIsUploadedAndListed() throws Exception {
		loginAs1();
		Intent upload = click(detail("3"), R.id.btn_upload_img);
		Activity camera = open(Camera_Activity.class, upload);
		Intent shoot = click(camera, R.id.btn_shoot);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The camera answers with a 64x48 thumbnail in the "data" extra.
		shadowOf(camera).receiveResult(shoot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		((TextView) camera.findViewById(R.id.et_pictitle)).setText("刚出锅的生煎");
		camera.findViewById(R.id.btn_pictype).performClick();
		// Item 1 of the type dialog is the one later shown as "类型：食物图片".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		camera.findViewById(R.id.btn_upload).performClick();
		idle();
		assertTrue(camera.isFinishing());
		JSONObject row = store.find("photos", "pictitle", "刚出锅的生煎");
		assertEquals("1", row.getString("member_id"));
		assertEquals("2", row.getString("corp_id"));
		// The picture file was uploaded under pics/yhtp/ with the file name the server recorded.
		assertTrue(store.uploads.containsKey("pics/yhtp/" + row.getString("picname")));

		// The upload intent carries the shop's extras, so it also opens that shop's photo list.
		Activity photos = open(Sh_Tp_Activity.class, upload);
		assertTrue(shown(photos).contains("刚出锅的生煎\n类型：食物图片"));
	}

	@Test
	public void shortCommentsAndIncompletePhotosAreNotSent() {
		loginAs1();
		Intent shop = new Intent().putExtra("shop_id", "3").putExtra("corp_id", "2");
		// Row counts from before; each refused send must leave them unchanged.
		int comments = store.table("comments").size(), photos = store.table("photos").size();
		Activity editor = open(Comment_Edit_Activity.class, shop);
		((TextView) editor.findViewById(R.id.et_comment)).setText(" 好吃 ");
		// " 好吃 " is two characters inside spaces and must be refused with a toast, without sending
		// anything.
		editor.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("亲，请多点评几句吧...", ShadowToast.getTextOfLatestToast());
		assertEquals(comments, store.table("comments").size());

		Activity camera = open(Camera_Activity.class, shop);
		camera.findViewById(R.id.btn_upload).performClick();
		// The checks run in order: picture first, then title, then type.
		assertEquals("请先拍照或选择图片", ShadowToast.getTextOfLatestToast());
		Intent gallery = click(camera, R.id.btn_uploadsdfile);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Serves real PNG bytes for the picked URI, so the screen can decode it and show it.
		shadowOf(camera.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		shadowOf(camera).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertNotNull(((ImageView) camera.findViewById(R.id.camera_pic)).getDrawable());
		camera.findViewById(R.id.btn_upload).performClick();
		assertEquals("请输入图片标题", ShadowToast.getTextOfLatestToast());
		((TextView) camera.findViewById(R.id.et_pictitle)).setText("门面");
		camera.findViewById(R.id.btn_upload).performClick();
		assertEquals("请选择图片类型", ShadowToast.getTextOfLatestToast());
		assertEquals(photos, store.table("photos").size());
	}

	/**
	 * Marks member 1 (mobile 13800138000) as logged in without going through the login screen.
	 */
	static void loginAs1() {
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		Login_Activity.member_mobile = "13800138000";
	}

	/**
	 * A real 30x20 PNG, so code that decodes it gets a valid image.
	 */
	static byte[] png() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A touch with one finger per x (all at y 100). */
	static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids are 0, 1, … in order, matching the pointer index used in the action.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		// Down and event times are 0 and x/y precision is 1; the pointer count is the number of
		// xs.
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
