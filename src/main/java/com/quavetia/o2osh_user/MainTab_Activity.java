/*
 * Builds the main screen as a TabHost with five tabs. Four tabs host activities started from
 * intents; the second is a view inflated in place whose images open the ranking screens. Menu
 * views in the layout switch tabs by index, so the menus array must follow the order of the addTab
 * calls.
 */
package com.quavetia.o2osh_user;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 启动界面：底部五个选项卡（优惠券、商户、产品、资讯、我的），商户页为美食排行入口。
 */
@SuppressWarnings("deprecation")
public class MainTab_Activity extends TabActivity {
	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("yhq").setIndicator(getString(R.string.category_yhq))
				.setContent(new Intent(this, Near_Yhq_Activity.class)));
		// This tab's content is a plain view built by createHome through a content factory, not a
		// hosted activity.
		tabHost.addTab(tabHost.newTabSpec("sh").setIndicator(getString(R.string.category_sh))
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return createHome();
					}
				}));
		tabHost.addTab(tabHost.newTabSpec("cp").setIndicator(getString(R.string.category_cp))
				.setContent(new Intent(this, Near_Cp_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("zx").setIndicator(getString(R.string.category_zx))
				.setContent(new Intent(this, ZxList_Activity.class)));
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(getString(R.string.category_mine))
				.setContent(new Intent(this, Usercenter_Main_Activity.class)));

		int[] menus = { R.id.menu_tab_yhq, R.id.menu_tab_sh, R.id.menu_tab_cp, R.id.menu_tab_zx, R.id.menu_tab_mine };
		for (int i = 0; i < menus.length; i++) {
			// A final copy of i is needed by the anonymous listener; clicking the fourth menu
			// view, for example, selects tab 3, the zx list.
			final int tab = i;
			findViewById(menus[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTab(tab);
				}
			});
		}
	}

	// 商户页：美食排行各入口
	private View createHome() {
		View home = LayoutInflater.from(this).inflate(R.layout.home, null);
		((TextView) home.findViewById(R.id.topbar_tvTitle)).setText(R.string.home);
		bindEntry(home, R.id.iv_msdr, Msdrb_Activity.class);
		bindEntry(home, R.id.iv_rqbd, Rqmsphb_Activity.class);
		bindEntry(home, R.id.iv_rqdp, Rqdplb_Activity.class);
		bindEntry(home, R.id.iv_phbhdgz, Phbhdgz_Activity.class);
		bindEntry(home, R.id.iv_hzhdgz, Hzhdgz_Activity.class);
		return home;
	}

	/**
	 * Opens target as a separate activity on top of the tab screen. The view with the given id
	 * must exist in the home layout, or findViewById returns null.
	 */
	private void bindEntry(View home, int id, final Class<?> target) {
		home.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainTab_Activity.this, target));
			}
		});
	}
}
