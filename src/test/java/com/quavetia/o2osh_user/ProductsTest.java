/*
 * Tests the nearby products list, a product's detail and the shake screen against a stub server
 * and Robolectric shadows. The list test pages through the footer, simulates a GPS fix to filter
 * by distance, searches through the keyword dialog, opens a detail, then stops the server to check
 * the failure state. The offline test clears a global connectivity flag before the screen is
 * built. The shake test registers a shadow media player and an accelerometer between create and
 * the later lifecycle steps. row() shifts indexes past the header, and search() drives the keyword
 * dialog and then calls idle().
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import stub.StubServer;

/** 产品 tab: nearby products, a product's detail, and the shake for a random product. */
public class ProductsTest extends AppTestBase {
	@Test
	public void nearbyProductsLoadMoreFilterSearchAndOpen() throws Exception {
		Near_Cp_Activity screen = Robolectric.buildActivity(Near_Cp_Activity.class).setup().get();
		idle();
		XListView list = screen.findViewById(R.id.xListView);
		// The first page holds 20 rows, and the footer click raises this to 24.
		assertEquals(20, list.getCount() - 2);	// header and footer
		// Distance shows 未知 because no location has been simulated yet. After the fix below, the
		// same field reads 0米.
		assertTrue(texts(row(list, 0)).contains("蟹粉小笼包\n价格：38元\n配料：猪肉、蟹粉、面粉\n距离： 未知"));
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		idle();
		assertEquals(24, list.getCount() - 2);

		// A fix at 城隍庙小笼馆, then within 500 m: only the products sold there.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2272);
		here.setLongitude(121.4923);
		// The fix goes through the shadow LocationManager, so the screen has a position before
		// item 0 of the filter dialog is chosen.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		screen.findViewById(R.id.filter1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This runs before idle(), and zero data rows shows the list is emptied as soon as a
		// filter is picked.
		assertEquals(0, list.getCount() - 2);	// the old rows go at once
		idle();
		assertEquals(5, list.getCount() - 2);
		assertTrue(texts(row(list, 4)).contains("五香豆\n价格：10元\n配料：蚕豆、五香料\n距离： 0米"));

		// 生煎 is sold only farther away; the whole city finds both.
		search(screen, "生煎");
		// no_result shows because the earlier distance filter still applies to the search.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result).getVisibility());
		screen.findViewById(R.id.filter1).performClick();
		// Item 4 sets the area to 全市区域, which the button label then shows, and the same search now
		// finds two rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		idle();
		assertEquals(View.GONE, screen.findViewById(R.id.no_result).getVisibility());
		assertEquals("全市区域", ((TextView) screen.findViewById(R.id.filter1)).getText().toString());
		assertEquals(2, list.getCount() - 2);
		assertTrue(texts(row(list, 1)).startsWith("虾仁生煎\n"));

		// Clicking the row view itself starts the detail screen with the product id as a string
		// extra.
		row(list, 1).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CpDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("produce_id"));

		// A search that fails while online ends in the network message, not in 正在加载... for ever.
		StubServer.stop();
		// This search fails with the server down. store then takes the restarted server's handle
		// before the visibility checks.
		search(screen, "生煎");
		store = StubServer.start();
		assertEquals(View.GONE, screen.findViewById(R.id.emptyProgress).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connText).getVisibility());
	}

	@Test
	public void offlineNearbyProductsShowTheNetworkMessage() {
		// The static flag is cleared before the activity is built. The extra pause and resume run
		// the resume path again while it is still false.
		O2osh_userApp.isConnectInternet = false;
		Near_Cp_Activity screen = Robolectric.buildActivity(Near_Cp_Activity.class).setup().pause().resume().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connText).getVisibility());
	}

	@Test
	public void productDetailShowsProductAndItsShops() {
		CpDetail_Activity screen = Robolectric.buildActivity(CpDetail_Activity.class,
				new Intent().putExtra("produce_id", "1")).setup().get();
		// The click comes before idle(), while the product is not yet loaded.
		screen.findViewById(R.id.btn_send).performClick();	// before the product loaded: nothing to share yet
		assertNull(shadowOf(screen).getNextStartedActivity());
		idle();
		// Each label and its value sit on separate lines. The 销售门店 heading follows, then two
		// shops, each as a name and then an address.
		assertTrue(texts(screen.getWindow().getDecorView()).contains("蟹粉小笼包\n价格：\n38元\n配料：\n猪肉、蟹粉、面粉\n口感：\n鲜香多汁\n"
				+ "规格：\n一笼十只\n适宜人群：\n所有人群\n保质期：\n当日\n所属公司：\n老城隍庙餐饮\n电话：\n021-63280000\n销售门店\n"
				+ "城隍庙小笼馆\n黄浦区豫园路85号\n城隍庙小笼馆(人民广场店)\n黄浦区西藏中路268号\n"));
		ImageView pic = screen.findViewById(R.id.produce_p_pic);
		assertNotNull(pic.getDrawable());
		// Once loaded, the picture has a drawable, and clicking it passes the full image address
		// to ShowPic_Activity.
		pic.performClick();
		Intent full = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowPic_Activity.class.getName(), full.getComponent().getClassName());
		assertEquals("http://www.lifeshop.example/pics/produce/cp1.png", full.getStringExtra("img_url"));

		// Child 1 of llShopinfo is the second shop block. Inside it, the first view of child 0
		// opens the shop and the first view of child 1 opens the map.
		ViewGroup secondShop = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.llShopinfo)).getChildAt(1);
		((ViewGroup) secondShop.getChildAt(0)).getChildAt(0).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShDetail_Activity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shop_id"));
		((ViewGroup) secondShop.getChildAt(1)).getChildAt(0).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMap_Activity.class.getName(), map.getComponent().getClassName());
		// The map extra is latitude then longitude, each with six decimals, joined by a comma.
		assertEquals("31.233100,121.475600", map.getStringExtra("shopaddr_bz"));
	}

	@Test
	public void shakeVibratesPlaysAndShowsARandomProduct() throws Exception {
		// A one-element array lets the lambda record the player the activity creates, since a
		// captured local must be effectively final.
		MediaPlayer[] players = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
		// Registering media info for the shake resource's android.resource address lets the shadow
		// player prepare that source, with a duration of 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + "com.quavetia.o2osh_user/" + R.raw.shake),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// Only create() runs at first, so the player exists to be configured and the accelerometer
		// is added before start, resume and visible run.
		ActivityController<Yyy_Activity> controller = Robolectric.buildActivity(Yyy_Activity.class).create();
		Yyy_Activity screen = controller.get();
		// EMULATE routes calls made in a wrong player state to the error path instead of ignoring
		// them, so the STARTED checks would catch such a call.
		shadowOf(players[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);	// as a device does
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		screen.findViewById(R.id.btn_send).performClick();	// before any product loaded: nothing to share yet
		assertNull(shadowOf(screen).getNextStartedActivity());
		idle();

		// The type spinner offers the store's product types.
		Spinner types = screen.findViewById(R.id.spinnerproduce_type);
		// Each of the 5 spinner entries must be the type of at least one stored product.
		assertEquals(5, types.getCount());
		for (int i = 0; i < types.getCount(); i++) {
			String type = types.getItemAtPosition(i).toString();
			assertFalse(store.select("products", p -> p.optString("type").equals(type)).isEmpty());
		}

		// Holding still (gravity only) does nothing; a jerk past 19 m/s² shakes.
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		TextView name = screen.findViewById(R.id.produce_name);
		// The name is blanked so that an empty text after the still reading proves nothing was
		// loaded.
		name.setText("");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		idle();
		assertEquals("", name.getText().toString());
		assertFalse(shadowOf(vibrator).isVibrating());
		// 22 on one axis passes the 19 m/s² threshold, while gravity alone at 9.8 does not. The
		// 500 ms vibration and the started sound are checked before idle().
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 3, 22, 9.8f }).build());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(R.raw.shake, shadowOf(players[0]).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players[0]).getState());
		idle();
		// The displayed name must belong to a stored product, and the price label is that
		// product's stored price followed by 元.
		JSONObject shown = store.find("products", "name", name.getText().toString());
		assertNotNull(shown);
		assertEquals(shown.optString("price") + "元", ((TextView) screen.findViewById(R.id.produce_price)).getText().toString());
		assertTrue(((ViewGroup) screen.findViewById(R.id.llShopinfo)).getChildCount() > 0);

		// Each shake gives a product of the type chosen.
		for (int i : new int[] { 2, 4 }) {
			types.setSelection(i);
			idle();
			for (int shake = 0; shake < 3; shake++) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 22, 0, 9.8f }).build());
				idle();
				assertEquals(types.getItemAtPosition(i).toString(), store.find("products", "name", name.getText().toString()).optString("type"));
			}
		}

		// Back from another screen, a shake still sounds.
		controller.pause().stop().restart().start().resume();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 25, 0, 9.8f }).build());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players[0]).getState());
	}

	private static View row(XListView list, int i) {
		// Adding 1 skips the header position, so i counts data rows from 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/**
	 * Callers rely on the idle() at the end, so the result rows or no_result are in place when
	 * they assert.
	 */
	private static void search(Near_Cp_Activity screen, String keyword) {
		screen.findViewById(R.id.btn_keyword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_keyword)).setText(keyword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
