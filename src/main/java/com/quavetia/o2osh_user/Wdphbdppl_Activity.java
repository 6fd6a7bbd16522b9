/*
 * Extends Phbdppl_Activity with its own row click. A tapped comment opens Hfpl_Activity with the
 * shop, the list, the comment's dp_id and its hfinfo. When the user comes back, onRestart reloads
 * the list from page one.
 */
package com.quavetia.o2osh_user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavetia.o2osh_user.view.XListView;

import java.util.HashMap;

/**
 * 我的排行榜店铺的评论列表（Phbdppl_Activity），点击评论进入回复（Hfpl_Activity），
 * 回来时重新加载，显示新的回复。
 */
public class Wdphbdppl_Activity extends Phbdppl_Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("排行榜店铺评论");

		final XListView list = (XListView) findViewById(R.id.xListView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position includes the header rows, so getHeaderViewsCount is
				// subtracted before indexing listItem. With one header, position 1 is listItem
				// index 0.
				HashMap<String, String> resultp = listItem.get(position - list.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putString("shop_id", get_shop_id);
				bundle.putString("shop_name", get_shop_name);
				bundle.putString("phb_id", get_phb_id);
				bundle.putString("dp_id", resultp.get("dp_id"));
				bundle.putString("hfinfo", resultp.get("hfinfo"));
				Intent i = new Intent(Wdphbdppl_Activity.this, Hfpl_Activity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}

	//回复后回到列表，从第一页重新加载
	@Override
	protected void onRestart() {
		super.onRestart();
		// Does nothing when listItem was never set up.
		if (listItem != null) {
			// Resets the offset and empties and redraws the list before onLoadMore requests page
			// one, so old rows do not stay above the reloaded ones.
			startnum = 0;
			listItem.clear();
			adapter.notifyDataSetChanged();
			onLoadMore();
		}
	}
}
