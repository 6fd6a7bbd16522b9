/*
 * Exercises coupon screens that need no login at first: the nearby list driven by a simulated GPS
 * fix, with paging, the distance filter and keyword search. It also covers a coupon's detail, with
 * its map link, the bounce to login and claiming. Finally it covers the history of viewed coupons
 * shown by Yhq_VisitHistory_Activity. Each screen is built with Robolectric and idled so its
 * delayed server calls finish before the assertions read listItem, adapters, dialogs or the store.
 * search() goes through the keyword dialog as a user would. detail() builds and idles a detail
 * screen, and the history test relies on it to record views.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavetia.o2osh_user.SqlLite.Yhq_VisitHistory_Activity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Nearby coupons, a coupon's detail and claiming it, and the local visit history. */
public class CouponsTest extends AppTestBase {
	@Test
	public void nearbyCouponsPageFilterAndSearch() throws Exception {
		Near_Yhq_Activity near = Robolectric.buildActivity(Near_Yhq_Activity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2272);	// at 城隍庙小笼馆
		fix.setLongitude(121.4923);
		// The fix goes through the LocationManager shadow. Idling then runs the first page load,
		// expected to hold 20 rows with the nearest at 0 m.
		shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		assertEquals(20, near.listItem.size());
		assertEquals("距离： 0米", near.listItem.get(0).get("distance"));

		ListView list = (ListView) near.findViewById(R.id.xListView);
		ListAdapter adapter = list.getAdapter();
		// The footer is taken from the adapter's last position and clicked to load the next page,
		// which takes the list from 20 to 25 rows.
		adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		idle();
		assertEquals(25, near.listItem.size());
		assertEquals(0, list.getChildAt(0).getHeight());	// pull-refresh is off: its header takes no room
		// Measured to the coupon's own shop (人民广场店), not to the nearest shop of its company.
		assertEquals("距离： 1718米", near.listItem.stream().filter(r -> r.get("yhq_name").equals("人民广场店双人餐88元")).findFirst().get().get("distance"));

		near.findViewById(R.id.filter1).performClick();
		// Item 0 of the filter dialog is the 500 m choice, as the button text checked below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, list.getCount());	// the old rows go at once: header and footer only
		idle();
		assertEquals("附近500米", ((Button) near.findViewById(R.id.filter1)).getText().toString());
		assertEquals(5, near.listItem.size());
		// Within 500 m of this fix, every listed coupon is expected to come from the same company.
		for (HashMap<String, String> row : near.listItem) {
			assertEquals("来自:老城隍庙餐饮", row.get("shop_name"));
		}

		search(near, "小笼");
		assertEquals(2, near.listItem.size());
		// no_result stays hidden while a search has results and shows once a search returns none.
		assertEquals(View.GONE, near.findViewById(R.id.no_result).getVisibility());
		search(near, "火锅");
		assertEquals(0, near.listItem.size());
		assertEquals(View.VISIBLE, near.findViewById(R.id.no_result).getVisibility());

		// A search that fails while online ends in the network message, not in 正在加载... for ever.
		StubServer.stop();
		search(near, "小笼");
		// The server is restarted before the asserts, so a failing assert cannot leave later tests
		// without one; store is reassigned because start returns a new store.
		store = StubServer.start();
		assertEquals(View.GONE, near.findViewById(R.id.emptyProgress).getVisibility());
		assertEquals(View.VISIBLE, near.findViewById(R.id.connText).getVisibility());
	}

	@Test
	public void offlineNearbyCouponsShowTheNetworkMessage() {
		// The static offline flag is set before building, and the test expects the network message
		// after a pause and resume cycle.
		O2osh_userApp.isConnectInternet = false;
		Near_Yhq_Activity near = Robolectric.buildActivity(Near_Yhq_Activity.class).setup().pause().resume().get();
		assertEquals(View.VISIBLE, near.findViewById(R.id.connText).getVisibility());
	}

	/**
	 * Opens the keyword dialog, fills its et_keyword field, confirms with the positive button and
	 * idles so the search request completes.
	 */
	private static void search(Near_Yhq_Activity near, String keyword) {
		near.findViewById(R.id.btn_keyword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_keyword)).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void couponDetailMapLoginBounceAndClaim() {
		// This screen is not idled, so its detail has not loaded when share is tapped, and nothing
		// may start.
		YhqDetail_Activity early = Robolectric.buildActivity(YhqDetail_Activity.class, new Intent().putExtra("yhq_id", "1")).setup().get();
		early.findViewById(R.id.btn_send).performClick();	// before the detail loaded: nothing to share yet
		assertNull(shadowOf(early).getNextStartedActivity());

		YhqDetail_Activity detail = detail("1");
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小笼包8折券") && shown.contains("老城隍庙餐饮") && shown.contains("城隍庙小笼馆(人民广场店)"));
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.yhq_pic)).getDrawable()).getBitmap());

		ViewGroup firstShop = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.llShopinfo)).getChildAt(0);
		((ViewGroup) firstShop.getChildAt(1)).getChildAt(0).performClick();
		// The first shop row's second child holds the map link. The started intent must carry the
		// shop's coordinates as lat,lng with six decimals.
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowMap_Activity.class.getName(), map.getComponent().getClassName());
		assertEquals("31.227200,121.492300", map.getStringExtra("shopaddr_bz"));

		// Logged out, 领取 opens the login screen, which closes once logged in.
		detail.findViewById(R.id.btn_yhq_lq).performClick();
		// The claim is tried logged out. The started intent is fed to a real Login_Activity, so
		// the login flow itself, not a set flag, opens the session.
		idle();
		Intent toLogin = shadowOf(detail).getNextStartedActivity();
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.ET_Mobile_Login)).setText("13800138000");
		((EditText) login.findViewById(R.id.ET_Pass_Login)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// isFinishing shows that the login screen closed itself after a successful login.
		assertTrue(login.isFinishing());

		detail.findViewById(R.id.btn_yhq_lq).performClick();
		idle();
		// Exactly one consume row for coupon 1 and member 1 must exist after claiming, and the
		// dialog that follows must hold a QR bitmap.
		assertEquals(1, store.select("yhq_consume", c -> c.optString("yhq_id").equals("1") && c.optString("member_id").equals("1")).size());
		assertNotNull(((BitmapDrawable) ((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yhqqrcode_img)).getDrawable()).getBitmap());

		// A second claim must be refused with the server's message and must not add a row, so the
		// count stays 1.
		detail.findViewById(R.id.btn_yhq_lq).performClick();
		idle();
		assertEquals("出错:您已经领取过该优惠券", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.select("yhq_consume", c -> c.optString("yhq_id").equals("1") && c.optString("member_id").equals("1")).size());
	}

	@Test
	public void visitHistoryNewestFirstOpensDetail() {
		// Coupon 3 is viewed before coupon 2, so 2 is the newest and must head the history.
		detail("3");
		detail("2");
		Yhq_VisitHistory_Activity history = Robolectric.buildActivity(Yhq_VisitHistory_Activity.class).setup().get();
		idle();
		ListView list = history.getListView();
		// Rows are maps keyed by column name; corp_name already carries its 来自： prefix.
		assertEquals("生煎买一送一", ((Map<?, ?>) list.getItemAtPosition(0)).get("yhq_name"));
		assertEquals("来自：徐家汇咖啡", ((Map<?, ?>) list.getItemAtPosition(1)).get("corp_name"));
		// The first row reopens coupon 2's detail through an intent with yhq_id 2.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(history).getNextStartedActivity();
		assertEquals(YhqDetail_Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("yhq_id"));
	}

	/**
	 * Builds and idles a coupon detail for the id; a loaded detail is what the history screen
	 * later lists.
	 */
	private static YhqDetail_Activity detail(String id) {
		Intent intent = new Intent().putExtra("yhq_id", id);
		YhqDetail_Activity detail = Robolectric.buildActivity(YhqDetail_Activity.class, intent).setup().get();
		idle();
		return detail;
	}
}
