/*
 * Walks the food-ranking screens as chains: a test opens a screen, clicks a row, and passes the
 * intent that click started into the next screen. open() retargets an intent at the screen class
 * and runs setup and then idle(); next() checks the class of the next started activity and returns
 * its intent. choose() and search() drive a filter dialog or the search box, and both check that
 * the list was notified of its cleared rows before idle(). Tests also log in by setting
 * Login_Activity's static fields, write to and read from the stub store, and stop the server to
 * check each list's failure message, restarting it in finally.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The food rankings: experts board, popular rankings, a shop in a ranking, popular shops, rules. */
public class RankingsTest extends AppTestBase {

	/**
	 * A null intent becomes an empty one. Otherwise a copy keeps the extras of an intent from
	 * next() but is retargeted at the requested class.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent from) {
		T activity = Robolectric.buildActivity(screen, from == null ? new Intent() : new Intent(from).setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
		idle();
		return activity;
	}

	/** Row i of the screen's list, as its adapter draws it. */
	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.xListView);
		// Adding the header count lets i count data rows from 0.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void choose(Activity a, int viewId, int item) {
		a.findViewById(viewId).performClick();
		// The check comes after the click but before idle(), when rows cleared without a
		// notification would make the next layout throw.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		toldOfItsRows(a);
		idle();
	}

	/** A list whose rows were cleared but not told so throws on its next layout ("The content of the adapter has changed"). */
	private static void toldOfItsRows(Activity a) {
		ListView list = a.findViewById(R.id.xListView);
		// The list keeps its own count until it is notified, so a mismatch with the adapter's
		// count reveals an unnotified change.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	private static void search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.et_search)).setText(keyword);
		a.findViewById(R.id.btn_search).performClick();
		toldOfItsRows(a);
		idle();
	}

	@Test
	public void expertsBoardLeadsToAnExpertsRankingsItsShopsAndAShopWithItsReviews() {
		Msdrb_Activity board = open(Msdrb_Activity.class, null);
		assertTrue(texts(board.getWindow().getDecorView()).contains("美食达人数:2人"));
		assertTrue(texts(row(board, 0)).contains("美食家小王"));
		assertNotNull(((ImageView) row(board, 0).findViewById(R.id.user_logo)).getDrawable());	// no avatar address: the placeholder
		choose(board, R.id.filter1, 1);	// by number of rankings
		assertTrue(texts(row(board, 0)).contains("吃货老李\n排行榜：2"));
		row(board, 0).performClick();

		// The clicked expert's intent carries the extras, and both of that expert's rankings
		// appear until a category is chosen.
		Trmsphb_Activity rankings = open(Trmsphb_Activity.class, next(board, Trmsphb_Activity.class));
		String shown = texts(rankings.getWindow().getDecorView());
		assertTrue(shown.contains("约会餐厅榜") && shown.contains("海鲜大餐榜"));
		choose(rankings, R.id.filter2, 4);	// category 海鲜 (after 全部, 小吃, 火锅, 咖啡甜点)
		shown = texts(rankings.getWindow().getDecorView());
		assertTrue(shown.contains("海鲜大餐榜") && !shown.contains("约会餐厅榜"));
		choose(rankings, R.id.filter2, 3);	// 咖啡甜点
		choose(rankings, R.id.filter1, 0);	// by popularity, as at first
		row(rankings, 0).performClick();

		Trmsphbdp_Activity shops = open(Trmsphbdp_Activity.class, next(rankings, Trmsphbdp_Activity.class));
		// The title shows the ranking name with its shop count in brackets. The first row shows
		// name, address, popularity and review counts.
		assertTrue(texts(shops.getWindow().getDecorView()).contains("约会餐厅榜【6家店铺】"));
		assertTrue(texts(row(shops, 0)).contains("浦东海鲜酒楼\n浦东新区陆家嘴环路1000号\n人气指数:15\n点评指数:1"));
		choose(shops, R.id.filter1, 0);	// by popularity, as at first
		row(shops, 0).performClick();

		Trmsphbdpxq_Activity shop = open(Trmsphbdpxq_Activity.class, next(shops, Trmsphbdpxq_Activity.class));
		assertTrue(texts(shop.getWindow().getDecorView()).contains("评论(1)"));
		// Clicking rl_pl expands the reviews, which shows both review texts and the reply marker.
		shop.findViewById(R.id.rl_pl).performClick();
		shown = texts(shop.getWindow().getDecorView());
		assertTrue(shown, shown.contains("江景包间，气氛满分。") && shown.contains("江景真的很美，价格略贵。") && shown.contains("榜主已回复"));
		assertNotNull(((ImageView) shop.findViewById(R.id.shop_logo)).getDrawable());
	}

	@Test
	public void popularRankingsSearchAndSortLeadToAShopInTheRanking() {
		Rqmsphb_Activity popular = open(Rqmsphb_Activity.class, null);
		assertTrue(texts(row(popular, 0)), texts(row(popular, 0)).contains("上海小吃必吃榜\n人气指数：154"));
		search(popular, "小吃");
		// Subtracting 2 from the adapter count removes the header and footer, leaving one ranking
		// that matches 小吃.
		assertEquals(1, ((ListView) popular.findViewById(R.id.xListView)).getAdapter().getCount() - 2);
		row(popular, 0).performClick();

		Rqphbdp_Activity shops = open(Rqphbdp_Activity.class, next(popular, Rqphbdp_Activity.class));
		assertTrue(texts(row(shops, 0)).contains("城隍庙小笼馆"));
		choose(shops, R.id.filter1, 1);	// by reviews
		assertTrue(texts(row(shops, 0)).contains("南京路生煎王"));
		row(shops, 0).performClick();

		Phbdpxq_Activity shop = open(Phbdpxq_Activity.class, next(shops, Phbdpxq_Activity.class));
		String shown = texts(shop.getWindow().getDecorView());
		assertTrue(shown, shown.contains("生煎底脆汁多，一口下去满嘴香。") && shown.contains("人气指数:41") && shown.contains("评论(2)"));
	}

	@Test
	public void inAShopOfARankingTheVisitReviewsAndPhotosWork() throws Exception {
		Intent intent = new Intent().putExtra("phb_id", "4").putExtra("phb_name", "海鲜大餐榜")
				.putExtra("shop_id", "1").putExtra("shop_name", "城隍庙小笼馆");
		// The controller is kept so the shop screen can later be taken through stop and restart to
		// reload.
		ActivityController<Phbdpxq_Activity> controller = Robolectric.buildActivity(Phbdpxq_Activity.class, intent).setup();
		Phbdpxq_Activity shop = controller.get();
		idle();
		shop.findViewById(R.id.rl_pl).performClick();
		// In ranking 4, clicking ll_pl only raises the 暂无评论 toast.
		shop.findViewById(R.id.ll_pl).performClick();
		assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
		shop.findViewById(R.id.btn_jrdp).performClick();
		idle();
		assertEquals("1", next(shop, ShDetail_Activity.class).getStringExtra("shop_id"));
		// After btn_jrdp opens the shop and idle() runs, the ranking_shops entry for ranking 4 and
		// shop 1 has rq_num 6.
		assertEquals("6", entry("4", "1").getString("rq_num"));

		shop.findViewById(R.id.tv_wypl).performClick();	// a guest logs in first
		// Logged out, the review link starts login with gotoActivity 3. Setting the static login
		// fields then lets the same click open the review form.
		assertEquals(3, next(shop, Login_Activity.class).getIntExtra("gotoActivity", 0));
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		shop.findViewById(R.id.tv_wypl).performClick();
		Dpphbdp_Activity review = open(Dpphbdp_Activity.class, next(shop, Dpphbdp_Activity.class));
		int before = store.table("reviews").size();
		((EditText) review.findViewById(R.id.et_comment)).setText("好吃");
		// The short review is refused with a toast and the reviews table keeps its size. The
		// longer review posts, shows the success toast and finishes the form.
		review.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("亲，请多点评几句吧...", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store.table("reviews").size());
		((EditText) review.findViewById(R.id.et_comment)).setText("汤汁鲜美，值得再来");
		review.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("评论发布成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
		// Cycling the kept controller runs the shop's resume path again, after which the new
		// review appears above the 查看全部评论 link.
		controller.pause().stop().restart().start().resume();	// back on the shop, it reloads
		idle();
		shop.findViewById(R.id.rl_pl).performClick();
		assertTrue(texts(shop.findViewById(R.id.ll_pl)), texts(shop.findViewById(R.id.ll_pl)).contains("汤汁鲜美，值得再来\n查看全部评论"));

		// The same extras open the full review list, whose first row shows the new review under
		// member 1's nickname.
		Phbdppl_Activity reviews = open(Phbdppl_Activity.class, intent);
		assertTrue(texts(row(reviews, 0)).contains("美食家小王\n"));
		assertTrue(texts(row(reviews, 0)).contains("汤汁鲜美，值得再来"));

		shop.findViewById(R.id.ll_xc).performClick();
		MyPicslist_Activity album = open(MyPicslist_Activity.class, next(shop, MyPicslist_Activity.class));
		ListView list = album.findViewById(R.id.xListView);
		assertEquals(4, list.getAdapter().getCount());	// header, 2 photos of shop 1, footer
		String shown = texts(row(album, 0)) + texts(row(album, 1));
		assertTrue(shown, shown.contains("店堂一角") && shown.contains("小笼包出笼"));
		// performItemClick takes a list position, so the header count plus 1 selects the second
		// photo, and its picname is passed to the detail screen.
		list.performItemClick(row(album, 1), list.getHeaderViewsCount() + 1, 0);
		assertEquals("tp1.png", next(album, TpDetail_Activity.class).getStringExtra("picname"));
	}

	@Test
	public void ranksGoOnFromOnePageToTheNext() throws Exception {
		for (int i = 1; i <= 21; i++) {	// one more expert with 21 rankings: both lists get a second page
			store.insert("rankings", new JSONObject().put("member_id", "99").put("phb_name", "家常菜榜" + i).put("catalog_id", "1")
					.put("status", "published").put("fb_date", "2026-12-01"));
		}
		Rqmsphb_Activity popular = open(Rqmsphb_Activity.class, null);
		// onLoadMore is called directly. The 21st row reads No.21, so numbering continues from the
		// 20 rows of the first page instead of restarting.
		popular.onLoadMore();
		idle();
		assertEquals("No.21", ((TextView) row(popular, 20).findViewById(R.id.tv_num)).getText().toString());
		Trmsphb_Activity rankings = open(Trmsphb_Activity.class, new Intent().putExtra("member_id", "99").putExtra("usernick", "老饕"));
		rankings.onLoadMore();
		idle();
		assertEquals("No.21", ((TextView) row(rankings, 20).findViewById(R.id.tv_num)).getText().toString());
	}

	/**
	 * Scans ranking_shops for the matching ranking and shop pair, and returns null if none
	 * matches.
	 */
	private static JSONObject entry(String phbId, String shopId) {
		for (JSONObject e : store.table("ranking_shops")) {
			if (e.optString("phb_id").equals(phbId) && e.optString("shop_id").equals(shopId)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void popularShopsSearchAndOpenAShop() {
		Rqdplb_Activity shops = open(Rqdplb_Activity.class, null);
		assertTrue(texts(row(shops, 0)).contains("城隍庙小笼馆\n黄浦区豫园路85号\n人气指数:"));
		search(shops, "面馆");
		// One shop matches 面馆 once the header and footer are discounted, and clicking it passes
		// shop id 6.
		assertEquals(1, ((ListView) shops.findViewById(R.id.xListView)).getAdapter().getCount() - 2);
		row(shops, 0).performClick();
		assertEquals("6", next(shops, ShDetail_Activity.class).getStringExtra("shop_id"));
		search(shops, "火星餐厅");
		// A name that no shop has turns on no_result.
		assertEquals(View.VISIBLE, shops.findViewById(R.id.no_result).getVisibility());

		Wdmszj_map_Activity copy = open(Wdmszj_map_Activity.class, null);	// its copy, which nothing opens
		ListView list = copy.findViewById(R.id.xListView);
		((EditText) copy.findViewById(R.id.et_search)).setText("面馆");
		copy.findViewById(R.id.btn_search).performClick();
		assertEquals(list.getAdapter().getCount(), list.getCount());	// the list is told its rows went
		idle();
		row(copy, 0).performClick();
		assertEquals("6", next(copy, ShDetail_Activity.class).getStringExtra("shop_id"));
	}

	@Test
	public void rulesShowTheirTextAndLeadToMyRankingsOrLogin() {
		Phbhdgz_Activity rules = open(Phbhdgz_Activity.class, null);
		assertTrue(texts(rules.getWindow().getDecorView()).contains("每一次“进入店铺”都会为该店铺在榜中的人气指数加1"));
		rules.findViewById(R.id.iv_1).performClick();
		// Logged out, iv_1 starts login with gotoActivity 1. Logged in as member 1, it opens that
		// member's rankings.
		assertEquals(1, next(rules, Login_Activity.class).getIntExtra("gotoActivity", 0));
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		rules.findViewById(R.id.iv_1).performClick();
		assertEquals("1", next(rules, Wdmsphb_Activity.class).getStringExtra("member_id"));

		Hzhdgz_Activity badges = open(Hzhdgz_Activity.class, null);
		assertTrue(texts(badges.getWindow().getDecorView()).contains("每发布一个美食排行榜可获得一枚达人徽章"));
	}

	@Test
	public void listsSayTheNetworkFailedWhenTheServerCannotBeReached() throws Exception {
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		// This one intent carries every extra the listed screens are opened with, and open()
		// retargets it for each screen.
		Intent ranking = new Intent().putExtra("phb_id", "4").putExtra("phb_name", "海鲜大餐榜").putExtra("shop_id", "1")
				.putExtra("member_id", "1").putExtra("usernick", "老饕");
		StubServer.stop();
		try {
			for (Class<? extends Activity> screen : List.of(Msdrb_Activity.class, Trmsphb_Activity.class, Trmsphbdp_Activity.class,
					Rqmsphb_Activity.class, Rqphbdp_Activity.class, Phbdppl_Activity.class, Rqdplb_Activity.class, Wdmszj_map_Activity.class,
					Wdmsphb_Activity.class, Wdmsphbdp_Activity.class, Wddphz_Activity.class, Wdmszj_shop_Activity.class)) {
				String text = texts(open(screen, ranking).getWindow().getDecorView());
				// Each screen must show the network message with no loading text left over. The
				// simple name identifies which screen failed.
				assertTrue(screen.getSimpleName(), text.contains("您的网络不给力啊") && !text.contains("正在加载..."));
			}
		} finally {
			// Restarting in finally reassigns store even when an assertion above fails.
			store = StubServer.start();
		}
	}
}
