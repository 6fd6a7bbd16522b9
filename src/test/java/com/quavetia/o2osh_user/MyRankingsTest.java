/*
 * Covers a logged-in member's food rankings, the shops in them and their reviews, plus the badge
 * and footprint screens. logIn runs after AppTestBase's logged-out reset, because JUnit runs a
 * subclass's @Before methods after its superclass's, so every test starts as member 1. Tests that
 * need another member overwrite member_id before building screens. Data is seeded straight into
 * the shared store with insert and row(). Screens are reached either with open() from explicit
 * extras or with fromMine() by clicking a row of 我的, and each is idled so its server calls finish.
 * row() and rows() index data rows only, skipping the list's header and footer, and next() asserts
 * which screen was started before returning its intent.
 */
package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My rankings and their shops, my badges, my food footprint. */
public class MyRankingsTest extends AppTestBase {
	@Before
	public void logIn() {
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		Login_Activity.member_mobile = "13800138000";
	}

	/**
	 * Extras come in name, value pairs; an odd count would throw at extras[i + 1].
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** The screen that a row of 我的 (Usercenter_Main) opens, built from the intent it sends. */
	private static <T extends Activity> T fromMine(int rowId, Class<T> screen) {
		Usercenter_Main_Activity main = Robolectric.buildActivity(Usercenter_Main_Activity.class).setup().get();
		main.findViewById(rowId).performClick();
		// The intent the main screen actually sent is reused, so the screen gets the extras the
		// row attaches.
		T activity = Robolectric.buildActivity(screen, next(main, screen)).setup().get();
		idle();
		return activity;
	}

	private static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Asserts the class of the next started activity and returns its intent for building that
		// screen.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Row i of the screen's list, as the list would show it (with its click listeners). */
	private static View row(Activity activity, int i) {
		ListView list = activity.findViewById(R.id.xListView);
		// getView with a null convertView inflates a fresh row through the adapter, so the row's
		// listeners are attached even if the list never laid it out. For example, with one header,
		// data row 0 is adapter position 1.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(Activity activity) {
		ListView list = activity.findViewById(R.id.xListView);
		// Counts data rows only; for example, 23 adapter positions with one header and one footer
		// give 21 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void choose(int item) {
		// Picks an item of the most recent dialog and idles for the reload that the choice
		// triggers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static JSONObject entry(String phb, String shop) {
		// A linear scan of ranking_shops for the ranking and shop pair; it returns null when the
		// shop is not in that ranking.
		for (JSONObject e : store.table("ranking_shops")) {
			if (e.optString("phb_id").equals(phb) && e.optString("shop_id").equals(shop)) {
				return e;
			}
		}
		return null;
	}

	private static JSONObject row(String... fields) throws Exception {
		// Fields come in name, value pairs like open's extras; put can throw JSONException, which
		// is why callers declare throws Exception.
		JSONObject row = new JSONObject();
		for (int i = 0; i < fields.length; i += 2) {
			row.put(fields[i], fields[i + 1]);
		}
		return row;
	}

	@Test
	public void myRankingsByCategoryAndSortOpenTheirShops() throws Exception {
		// The four reviews on the hotpot ranking are expected to put it first under the
		// review-index sort, while the default order keeps 上海小吃必吃榜 first.
		String hotpot = store.insert("rankings", row("member_id", "1", "phb_name", "火锅测评榜", "catalog_id", "2", "status", "draft", "fb_date", ""));
		for (int i = 0; i < 4; i++) {
			store.insert("reviews", row("phb_id", hotpot, "shop_id", "1", "member_id", "2", "content", "好", "input_date", "2026-11-20 12:00:00", "hfcontent", "", "hf_date", "0000-00-00 00:00:00"));
		}
		Wdmsphb_Activity mine = fromMine(R.id.rlwdmsphb, Wdmsphb_Activity.class);
		assertTrue(texts(row(mine, 0)).contains("上海小吃必吃榜"));	// most popular first
		// The new ranking's draft status is expected to show as 未发布.
		assertTrue(shown(mine).contains("未发布"));

		mine.findViewById(R.id.filter1).performClick();
		choose(1);	// 按点评指数排序
		assertTrue(texts(row(mine, 0)).contains("火锅测评榜"));

		mine.findViewById(R.id.filter2).performClick();
		choose(2);	// 全部, 小吃, 火锅, ...
		// Only the hotpot ranking is in catalog 2, so one row remains.
		assertEquals(1, rows(mine));
		assertTrue(texts(row(mine, 0)).contains("火锅测评榜"));

		// Clicking a row built by row() fires its own listener. The started intent must carry the
		// ranking's id, its name and owner member 1.
		row(mine, 0).performClick();
		Intent shops = next(mine, Wdmsphbdp_Activity.class);
		assertEquals(hotpot, shops.getStringExtra("phb_id"));
		assertEquals("火锅测评榜", shops.getStringExtra("phb_name"));
		assertEquals("1", shops.getStringExtra("member_id"));
	}

	@Test
	public void myRankingsSecondPageNumbersGoOn() throws Exception {
		// Member 3 gets 21 rankings so they span two pages; the footer click loads the second
		// page.
		Login_Activity.member_id = "3";
		for (int i = 0; i < 21; i++) {
			store.insert("rankings", row("member_id", "3", "phb_name", "第" + i + "榜", "catalog_id", "1", "status", "draft", "fb_date", ""));
		}
		Wdmsphb_Activity mine = fromMine(R.id.rlwdmsphb, Wdmsphb_Activity.class);
		mine.findViewById(R.id.xlistview_footer_content).performClick();	// 查看更多
		idle();
		assertEquals(21, rows(mine));
		// Numbering continues across pages, so the 21st row reads No.21.
		assertEquals("No.21", ((TextView) row(mine, 20).findViewById(R.id.tv_num)).getText().toString());
	}

	@Test
	public void newRankingRefusesEmptyNameThenShowsInMyRankings() {
		// The table size taken here proves that the empty submit inserts nothing.
		int before = store.table("rankings").size();
		Wdmsphb_Activity mine = fromMine(R.id.rlwdmsphb, Wdmsphb_Activity.class);
		mine.findViewById(R.id.ll_fbxphb).performClick();
		Xjmsphb_Activity create = Robolectric.buildActivity(Xjmsphb_Activity.class, next(mine, Xjmsphb_Activity.class)).setup().get();
		idle();
		create.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("请输入排行榜名称", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store.table("rankings").size());

		((EditText) create.findViewById(R.id.et_phb)).setText("拉面寻味榜");
		create.findViewById(R.id.filter).performClick();
		choose(4);	// 小吃, 火锅, 咖啡甜点, 海鲜, 面食
		create.findViewById(R.id.btn_ok).performClick();
		idle();
		// Item 4 is stored as catalog 5: the dialog's positions start at 0 while catalog ids start
		// at 1.
		assertEquals("5", store.find("rankings", "phb_name", "拉面寻味榜").optString("catalog_id"));
		assertTrue(create.isFinishing());

		// After saving, the create screen starts the my-rankings screen and finishes; that new
		// instance must list the ranking.
		mine = Robolectric.buildActivity(Wdmsphb_Activity.class, next(create, Wdmsphb_Activity.class)).setup().get();
		idle();
		assertTrue(shown(mine).contains("拉面寻味榜"));
	}

	@Test
	public void rankingShopsDeleteAddAndPublish() throws Exception {
		// Four shops are added to ranking 2 to reach the 6 that the header shows, which is the
		// smallest count publishing accepts.
		for (String shop : new String[] { "2", "4", "5", "6" }) {
			store.insert("ranking_shops", row("phb_id", "2", "shop_id", shop, "rbly", "", "pf", "", "rq_num", "0", "input_date", "2026-11-19 09:00:00"));
		}
		Wdmsphbdp_Activity shops = open(Wdmsphbdp_Activity.class, "phb_id", "2", "phb_name", "老城厢早餐榜", "member_id", "1");
		assertTrue(shown(shops).contains("老城厢早餐榜【6 / 20家店铺】"));
		assertTrue(texts(row(shops, 0)).contains("城隍庙小笼馆"));

		ListView list = shops.findViewById(R.id.xListView);
		// The first row is shop 1. Deleting it after confirmation drops the count to 5, and
		// ranking 2 no longer holds shop 1.
		row(shops, 0).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(list.getAdapter().getCount(), list.getCount());	// the list is told its rows went
		idle();
		assertTrue(shown(shops).contains("【5 / 20家店铺】"));
		assertTrue(entry("2", "1") == null);

		// With 5 shops, publishing is refused at once with a toast.
		shops.findViewById(R.id.btn_fb).performClick();
		assertEquals("错误：排行榜店铺不能少于6家", ShadowToast.getTextOfLatestToast());

		// Adding goes through Xzdp_Activity. The first search result's star rating is kept so it
		// can be compared after the shop is added.
		shops.findViewById(R.id.btn_tjdp).performClick();
		Intent add = next(shops, Xzdp_Activity.class);
		Xzdp_Activity choose = Robolectric.buildActivity(Xzdp_Activity.class, add).setup().get();
		idle();
		((EditText) choose.findViewById(R.id.et_search)).setText("豫园路");
		choose.findViewById(R.id.btn_search).performClick();
		idle();
		float stars = ((RatingBar) row(choose, 0).findViewById(R.id.rb_pf)).getRating();
		row(choose, 0).performClick();
		confirm();
		assertEquals("添加店铺成功！", ShadowToast.getTextOfLatestToast());
		choose.findViewById(R.id.btn_search).performClick();
		idle();
		assertEquals(stars, ((RatingBar) row(choose, 0).findViewById(R.id.rb_pf)).getRating(), 0);	// it has no score in this ranking yet
		// Finishing with a shop added returns change 1, and handing that result to the shop list
		// makes it reload to 6.
		choose.finish();
		assertEquals("1", shadowOf(choose).getResultIntent().getStringExtra("change"));
		shadowOf(shops).receiveResult(add, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals(list.getAdapter().getCount(), list.getCount());
		idle();
		assertTrue(shown(shops).contains("【6 / 20家店铺】"));

		// With 6 shops, publishing succeeds and the stored status becomes published.
		shops.findViewById(R.id.btn_fb).performClick();
		idle();
		assertEquals("发布排行榜成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("published", store.find("rankings", "id", "2").optString("status"));
	}

	@Test
	public void refusalsAboveTwentyShopsAndEmptyReason() throws Exception {
		// The ranking gets 21 fresh shops, one over the limit of 20.
		String big = store.insert("rankings", row("member_id", "1", "phb_name", "大众点评榜", "catalog_id", "1", "status", "draft", "fb_date", ""));
		for (int i = 0; i < 21; i++) {
			String shop = store.insert("shops", row("shop_name", "小店" + i, "shop_addr", "", "shop_logo", "", "addr_bz", ""));
			store.insert("ranking_shops", row("phb_id", big, "shop_id", shop, "rbly", "", "pf", "", "rq_num", "0"));
		}
		Intent intent = new Intent().putExtra("phb_id", big).putExtra("phb_name", "大众点评榜").putExtra("member_id", "1");
		Wdmsphbdp_Activity shops = Robolectric.buildActivity(Wdmsphbdp_Activity.class, intent).setup().get();
		shops.findViewById(R.id.btn_fb).performClick();	// before its shops have loaded: nothing to check yet
		idle();
		// After the shops load, publishing is refused because there are 21 shops.
		shops.findViewById(R.id.btn_fb).performClick();
		assertEquals("错误：排行榜店铺不能超过20家", ShadowToast.getTextOfLatestToast());

		Xzdp_Activity choose = open(Xzdp_Activity.class, "phb_id", big, "member_id", "1", "phb_name", "大众点评榜");
		// Adding any shop to the full ranking must fail. choose then returns change 0, and the
		// ranking stays in draft.
		row(choose, 0).performClick();
		confirm();
		assertEquals("添加失败：店铺已在排行榜中，或已满20家", ShadowToast.getTextOfLatestToast());
		choose.finish();
		assertEquals("0", shadowOf(choose).getResultIntent().getStringExtra("change"));
		assertEquals("draft", store.find("rankings", "id", big).optString("status"));

		// An empty entry reason must be refused and the edit screen must stay open.
		Xgrbly_Activity reason = open(Xgrbly_Activity.class, "phb_id", "1", "shop_id", "1", "shop_name", "城隍庙小笼馆", "rbly", "");
		reason.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入入榜理由", ShadowToast.getTextOfLatestToast());
		assertTrue(!reason.isFinishing());
	}

	@Test
	public void shopInMyRankingEditReasonAndReplyToReview() {
		// Shop 3 in member 1's ranking 1 has a stored reason and reviews, and its logo must have
		// loaded.
		Wdmsphbdpxq_Activity detail = open(Wdmsphbdpxq_Activity.class, "phb_id", "1", "phb_name", "上海小吃必吃榜", "shop_id", "3", "shop_name", "南京路生煎王", "member_id", "1");
		assertTrue(shown(detail).contains("生煎底脆汁多"));
		assertTrue(((android.widget.ImageView) detail.findViewById(R.id.shop_logo)).getDrawable() != null);

		detail.findViewById(R.id.tv_xg).performClick();
		Intent edit = next(detail, Xgrbly_Activity.class);
		Xgrbly_Activity reason = Robolectric.buildActivity(Xgrbly_Activity.class, edit).setup().get();
		// The edit screen starts prefilled with the current reason.
		assertEquals("生煎底脆汁多，一口下去满嘴香。", ((TextView) reason.findViewById(R.id.et_comment)).getText().toString());
		((TextView) reason.findViewById(R.id.et_comment)).setText("百年老店，必吃。");
		reason.findViewById(R.id.btn_ok).performClick();
		idle();
		// The store changes before the result reaches the detail. After receiveResult, the detail
		// must show the new reason without reloading.
		assertEquals("百年老店，必吃。", entry("1", "3").optString("rbly"));
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
		assertEquals("百年老店，必吃。", ((TextView) detail.findViewById(R.id.tv_rbly)).getText().toString());

		detail.findViewById(R.id.ll_pl_more).performClick();
		org.robolectric.android.controller.ActivityController<Wdphbdppl_Activity> controller =
				Robolectric.buildActivity(Wdphbdppl_Activity.class, next(detail, Wdphbdppl_Activity.class)).setup();
		Wdphbdppl_Activity reviews = controller.get();
		idle();
		assertTrue(shown(reviews).contains("周末排队有点久"));
		ListView list = reviews.findViewById(R.id.xListView);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);	// the newest review, not answered yet
		Intent reply = next(reviews, Hfpl_Activity.class);
		// The newest review is id 2, and its hfinfo is empty because it has no reply yet.
		assertEquals("2", reply.getStringExtra("dp_id"));
		assertEquals("", reply.getStringExtra("hfinfo"));

		Hfpl_Activity answer = Robolectric.buildActivity(Hfpl_Activity.class, reply).setup().get();
		((TextView) answer.findViewById(R.id.et_comment)).setText("工作日中午人少，欢迎光临。");
		answer.findViewById(R.id.btn_ok).performClick();
		idle();
		// The review list is taken through stop and restart so it reloads. The reply must then
		// appear only once, meaning the reload replaces rows rather than appending them.
		controller.pause().stop().restart().start().resume();
		idle();
		assertTrue(shown(reviews).contains("榜主回复:工作日中午人少，欢迎光临。"));
		// split with limit -1 yields one more piece than there are occurrences, so 2 pieces means
		// the reply shows exactly once.
		assertEquals(2, shown(reviews).split("榜主回复:", -1).length);	// once
	}

	@Test
	public void footprintListsReviewedAndCommentedShopsOpensMap() {
		Wdmszj_shop_Activity footprint = fromMine(R.id.rlwdmszj, Wdmszj_shop_Activity.class);
		// Two shops are expected, and none named 城隍庙 may appear.
		assertEquals(2, rows(footprint));
		String text = shown(footprint);
		assertTrue(text, text.contains("浦东海鲜酒楼") && text.contains("南京路生煎王") && !text.contains("城隍庙"));
		// The second row, 南京路生煎王, opens the shop map with its id, name and coordinates.
		row(footprint, 1).performClick();
		Intent map = next(footprint, ShowShopMap_Activity.class);
		assertEquals("3", map.getStringExtra("shop_id"));
		assertEquals("南京路生煎王", map.getStringExtra("shop_name"));
		assertEquals("31.236500,121.480200", map.getStringExtra("shopaddr_bz"));
	}

	@Test
	public void badgesShopAndExpertThenHowToEarn() {
		// Member 2 holds one shop badge, for 城隍庙小笼馆 and its coupon.
		Login_Activity.member_id = "2";
		Wddphz_Activity shopBadges = fromMine(R.id.rlwdhz, Wddphz_Activity.class);
		String text = shown(shopBadges);
		assertTrue(text, text.contains("共拥有1家店铺的徽章"));
		assertTrue(text, text.contains("城隍庙小笼馆") && text.contains("小笼包8折券"));

		shopBadges.findViewById(R.id.btn_drhz).performClick();
		Wddrhz_Activity expert = Robolectric.buildActivity(Wddrhz_Activity.class, next(shopBadges, Wddrhz_Activity.class)).setup().get();
		idle();
		assertEquals("2", ((TextView) expert.findViewById(R.id.tv_wzhznum)).getText().toString());	// two published rankings
		// Two expert badges show iv_hz2 and keep iv_hz3 hidden.
		assertEquals(View.VISIBLE, expert.findViewById(R.id.iv_hz2).getVisibility());
		assertEquals(View.GONE, expert.findViewById(R.id.iv_hz3).getVisibility());

		expert.findViewById(R.id.btn_ok).performClick();
		Hqjyz_Activity howTo = Robolectric.buildActivity(Hqjyz_Activity.class, next(expert, Hqjyz_Activity.class)).setup().get();
		assertTrue(shown(howTo).contains("达人徽章：2枚"));
		howTo.findViewById(R.id.btn_dphz).performClick();
		// The shop-badge button on the how-to screen passes member id 2 on to Wddphz_Activity.
		assertEquals("2", next(howTo, Wddphz_Activity.class).getStringExtra("member_id"));
	}
}
