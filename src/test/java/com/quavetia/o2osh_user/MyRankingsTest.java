package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 9: my rankings and their shops, my badges, my food footprint. */
public class MyRankingsTest extends AppTestBase {
	@Before
	public void logIn() {
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		Login_Activity.member_mobile = "13800138000";
	}

	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void badgesShopAndExpertThenHowToEarn() {
		Wddphz_Activity shopBadges = open(Wddphz_Activity.class, "member_id", "1");
		String text = shown(shopBadges);
		assertTrue(text, text.contains("共拥有2家店铺的徽章"));
		assertTrue(text, text.contains("南京路生煎王") && text.contains("生煎买一送一") && text.contains("浦东海鲜酒楼"));

		shopBadges.findViewById(R.id.btn_drhz).performClick();
		Wddrhz_Activity expert = Robolectric.buildActivity(Wddrhz_Activity.class, next(shopBadges, Wddrhz_Activity.class)).setup().get();
		idle();
		assertTrue(shown(expert).contains("2"));
		assertEquals(View.VISIBLE, expert.findViewById(R.id.iv_hz2).getVisibility());
		assertEquals(View.GONE, expert.findViewById(R.id.iv_hz3).getVisibility());

		expert.findViewById(R.id.btn_ok).performClick();
		Hqjyz_Activity howTo = Robolectric.buildActivity(Hqjyz_Activity.class, next(expert, Hqjyz_Activity.class)).setup().get();
		assertTrue(shown(howTo).contains("达人徽章：2枚"));
		howTo.findViewById(R.id.btn_dphz).performClick();
		assertEquals("1", next(howTo, Wddphz_Activity.class).getStringExtra("member_id"));
	}
}
