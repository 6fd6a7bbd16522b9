/*
 * Checks the location-driven parts of the app by feeding GPS fixes through Robolectric's
 * LocationManager shadow. These are the nearby coupon and product lists before and after a fix,
 * the two map screens that read a lat,lng extra, and the push switch in 我的 that starts and stops
 * Location_Service. fix() enables the GPS provider and simulates a timed location on the
 * application's LocationManager, so listeners registered by any screen or by the service receive
 * it. The push test follows a fixed order: switch on, create the service, check it holds one
 * listener, deliver a fix at a shop, check one notification, check there is no repeat at the same
 * shop, then switch off.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Location and maps: nearby lists with distances from the fix, the map screens, the coupon-push service. */
public class LocationTest extends AppTestBase {
	/**
	 * Uses the application's LocationManager, the same system service the activities and the
	 * service obtain, so one simulated fix reaches all their listeners.
	 */
	private static void fix(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		lm.simulateLocation(location);
	}

	@Test
	public void nearbyListsShowDistancesFromTheFix() {
		// A screen built before any fix shows 未知 as the distance.
		Activity before = Robolectric.buildActivity(Near_Yhq_Activity.class).setup().get();
		idle();
		assertTrue(texts(before.getWindow().getDecorView()).contains("距离： 未知"));

		// Both screens are built before the fix, so their listeners are already registered when it
		// arrives; one fix then updates both lists.
		Activity coupons = Robolectric.buildActivity(Near_Yhq_Activity.class).setup().get();
		Activity products = Robolectric.buildActivity(Near_Cp_Activity.class).setup().get();
		fix(31.2272, 121.4923);	// at 城隍庙小笼馆 (shop 1, corp 1)
		idle();
		String couponTexts = texts(coupons.getWindow().getDecorView());
		assertTrue(couponTexts, couponTexts.contains("小笼包8折券") && couponTexts.contains("距离： 0米"));
		assertFalse(couponTexts.contains("未知"));
		String productTexts = texts(products.getWindow().getDecorView());
		assertTrue(productTexts, productTexts.contains("蟹粉小笼包") && productTexts.contains("距离： 0米"));
	}

	@Test
	public void showMapShowsThePoint() {
		Intent intent = new Intent().putExtra("shopaddr_bz", "31.227200,121.492300");	// as YhqDetail, CpDetail, ShDetail pass it
		Activity map = Robolectric.buildActivity(ShowMap_Activity.class, intent).setup().get();
		// bmapView is read as a TextView here, and its text must contain the extra's coordinates,
		// compared at four decimals.
		String shown = ((TextView) map.findViewById(R.id.bmapView)).getText().toString();
		assertTrue(shown, shown.contains("31.2272") && shown.contains("121.4923"));
	}

	@Test
	public void showShopMapShowsTheShopWithItsName() {
		Intent intent = new Intent().putExtra("shop_id", "3").putExtra("shop_name", "南京路生煎王").putExtra("shopaddr_bz", "31.236500,121.480200");	// as Wdmszj_shop passes it
		Activity map = Robolectric.buildActivity(ShowShopMap_Activity.class, intent).setup().get();
		String shown = ((TextView) map.findViewById(R.id.bmapView)).getText().toString();
		// Besides the coordinates, this map's text must carry the shop name passed in the extras.
		assertTrue(shown, shown.contains("南京路生煎王") && shown.contains("31.2365") && shown.contains("121.4802"));
	}

	@Test
	public void pushSwitchRunsTheNearbyShopService() {
		Application app = RuntimeEnvironment.getApplication();
		Activity mine = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		// With the service not running, the switch starts it by action and sets AutoPush true in
		// the O2OPushInfo preferences.
		mine.findViewById(R.id.rlpush).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.quavetia.o2osh_user.Location_Service", started.getAction());
		assertTrue(app.getSharedPreferences("O2OPushInfo", 0).getBoolean("AutoPush", false));

		// The service is created from the exact intent the switch started. Idling runs its
		// repeated location requests before the listener count is checked.
		ServiceController<Location_Service> service = Robolectric.buildService(Location_Service.class, started).create();
		idle();
		// Each second without a fix asks again, but keeps a single listener.
		assertEquals(1, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
		fix(31.2365, 121.4802);	// at 南京路生煎王 (shop 3)
		idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// Exactly one notification is expected, titled with the shop's name, and its content
		// intent opens that shop's detail with shop_id 3.
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("欢迎光临：南京路生煎王", shadowOf(notification).getContentTitle());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ShDetail_Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("shop_id"));

		manager.cancelAll();	// still at the same shop: nothing new
		idle();
		assertEquals(0, notifications.size());

		// The service is listed as running before the second click. With it listed, the click is
		// expected to stop the service and clear AutoPush.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, Location_Service.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		mine.findViewById(R.id.rlpush).performClick();
		assertEquals("com.quavetia.o2osh_user.Location_Service", shadowOf(app).getNextStoppedService().getAction());
		assertFalse(app.getSharedPreferences("O2OPushInfo", 0).getBoolean("AutoPush", true));
		service.destroy();
	}
}
