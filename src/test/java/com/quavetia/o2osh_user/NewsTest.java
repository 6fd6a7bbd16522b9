/*
 * Drives the news list screen against a stub server: it checks the first rows, switches category
 * tabs, adds 21 news records, pages older rows in through the footer, pulls the header to load a
 * newer one, opens an article and fetches its page, then stops the server to check the failure
 * state. The helpers add records to the store's news table, send touch events to the list, and
 * collect each data row's text while skipping the first and last adapter positions. After the
 * stop, store is reassigned from the restarted server before the final checks.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.quavetia.o2osh_user.view.XListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** 资讯 tab: the list by category, paging older and newer, and the article page. */
public class NewsTest extends AppTestBase {
	@Test
	public void newsByCategoryPagesAndOpensArticle() throws Exception {
		ZxList_Activity screen = Robolectric.buildActivity(ZxList_Activity.class).setup().get();
		idle();
		XListView list = screen.findViewById(R.id.xListView);
		// Each row gives its title and then its date, each on its own line, so four rows give
		// eight lines.
		assertEquals("南京路新开三家网红店\n2026-11-20\n平台优惠券使用说明\n2026-11-15\n冬季进补饮食指南\n2026-11-10\n城隍庙美食节开幕\n2026-11-01\n", titles(list));
		screen.findViewById(R.id.sort_hd).performClick();
		// This runs before idle(), and a count of 2 leaves only the header and footer, so the rows
		// are cleared as soon as the tab is clicked.
		assertEquals(2, list.getCount());	// the old tab's rows go at once
		idle();
		assertEquals("城隍庙美食节开幕\n2026-11-01\n", titles(list));
		screen.findViewById(R.id.sort_gg).performClick();
		idle();
		assertEquals("平台优惠券使用说明\n2026-11-15\n", titles(list));

		// 资讯 with 21 more: 20 newest, then the older ones; a refresh puts a newer one on top.
		for (int id = 101; id <= 121; id++) {
			add(id);
		}
		screen.findViewById(R.id.sort_zx).performClick();
		idle();
		// Subtracting 2 removes the header and footer from the count. The first page holds 20 of
		// the tab's 23 items (the 21 added plus two seeded ones).
		assertEquals(20, list.getCount() - 2);
		// The footer's content view is taken from the adapter at the last position, and clicking
		// it loads the next page: 20 plus the remaining 3 gives 23.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		idle();
		assertEquals(23, list.getCount() - 2);
		assertTrue(titles(list).startsWith("资讯121\n"));
		assertTrue(titles(list).endsWith("资讯101\n2026-12-01\n南京路新开三家网红店\n2026-11-20\n冬季进补饮食指南\n2026-11-10\n"));
		// Pulled down past the header at the top of the list and let go, it loads the newer one.
		add(122);
		View header = screen.findViewById(R.id.xlistview_header_content);
		// The down event is at y 100. A move to 105 leaves the header in its pull state, a move to
		// 400 passes the release point, and the up at 400 starts the load.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 105);
		assertEquals("下拉刷新\n", texts(header));
		touch(list, MotionEvent.ACTION_MOVE, 400);
		assertEquals("松开刷新数据\n", texts(header));
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("正在加载...\n", texts(header));
		idle();
		assertEquals(24, list.getCount() - 2);
		assertTrue(titles(list).startsWith("资讯122\n2026-12-01\n资讯121\n"));
		// The header's second line is a last-refresh time: year, two-digit month and day, then
		// hour and minute. The message argument shows the actual text if the match fails.
		assertTrue(texts(header), texts(header).matches("下拉刷新\n\\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d\n"));

		// Position 1 is the first data row, 资讯122, and its id ends up in the article address.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZxDetail_Activity.class.getName(), open.getComponent().getClassName());
		ZxDetail_Activity article = Robolectric.buildActivity(ZxDetail_Activity.class, open).setup().get();
		String url = shadowOf((WebView) article.findViewById(R.id.webView2)).getLastLoadedUrl();
		assertEquals("http://www.shop.example/zixundetail_APP.php?zxid=122", url);
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>资讯122</h3><p>2026-12-01</p>"));
		}

		// A load that fails while online ends in the network message, not in 正在加载... for ever.
		StubServer.stop();
		// With the server stopped, the request from the all tab fails.
		screen.findViewById(R.id.sort_all).performClick();
		idle();
		store = StubServer.start();
		assertEquals(View.GONE, screen.findViewById(R.id.emptyProgress).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.connText).getVisibility());
	}

	private static void add(int id) throws Exception {
		store.table("news").add(new JSONObject().put("id", String.valueOf(id)).put("title", "资讯" + id).put("catalog", "资讯")
				.put("input_date", "2026-12-01").put("content", "第" + id + "条资讯。").put("shop_id", ""));
	}

	private static void touch(XListView list, int action, float y) {
		// Each call sends one event at x 50 with zero down and event times, so only the action and
		// y vary.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
	}

	private static String titles(XListView list) {
		StringBuilder sb = new StringBuilder();
		// The loop starts at 1 and stops before getCount() - 1 to skip the header and footer. Each
		// row is drawn afresh with a null convertView.
		for (int i = 1; i < list.getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(texts(row));
		}
		return sb.toString();
	}
}
