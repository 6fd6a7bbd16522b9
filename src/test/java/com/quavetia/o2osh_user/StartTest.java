/*
 * Clicks each of the launcher's five tab buttons and checks that the tab host switches to it.
 * Because Robolectric only records tab specs, each tab screen is built from the intent its spec
 * carries. The rankings tab is a view rather than an intent, so its hub entries are clicked inside
 * that view.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher: five tabs (four real screens and the rankings hub), each hub entry opens its screen. */
public class StartTest extends AppTestBase {
	@Test
	public void launcherOpensEachTabAndHubEntry() {
		MainTab_Activity main = Robolectric.setupActivity(MainTab_Activity.class);
		TabHost tabHost = main.getTabHost();
		int[] menus = { R.id.menu_tab_yhq, R.id.menu_tab_sh, R.id.menu_tab_cp, R.id.menu_tab_zx, R.id.menu_tab_mine };
		// null marks the rankings tab, whose content is a view taken by its "sh" tag below, not a
		// screen.
		Class<? extends Activity>[] tabs = new Class[] { Near_Yhq_Activity.class, null, Near_Cp_Activity.class, ZxList_Activity.class, Usercenter_Main_Activity.class };
		for (int i = 0; i < menus.length; i++) {
			main.findViewById(menus[i]).performClick();
			assertEquals(i, tabHost.getCurrentTab());
			Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			if (tabs[i] != null) {
				Activity screen = Robolectric.buildActivity(tabs[i], content).setup().get();
				assertEquals(tabs[i], screen.getClass());
			}
		}

		// The first tab fills from the stand-in server.
		Activity coupons = Robolectric.buildActivity(Near_Yhq_Activity.class).setup().get();
		idle();
		// The first tab's coupon list is filled from the stub server after idle().
		assertTrue(texts(coupons.getWindow().getDecorView()).contains("小笼包8折券"));

		View home = shadowOf(shadowOf(tabHost).getSpecByTag("sh")).getContentView();
		int[] entries = { R.id.iv_msdr, R.id.iv_rqbd, R.id.iv_rqdp, R.id.iv_phbhdgz, R.id.iv_hzhdgz };
		Class<?>[] screens = { Msdrb_Activity.class, Rqmsphb_Activity.class, Rqdplb_Activity.class, Phbhdgz_Activity.class, Hzhdgz_Activity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// Each hub entry starts its own ranking or activity-rules screen.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
