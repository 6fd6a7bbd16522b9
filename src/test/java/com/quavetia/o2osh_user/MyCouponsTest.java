package com.quavetia.o2osh_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.StubServer;

/** My coupons: the claimed coupons by status, and one's detail with its QR code. */
public class MyCouponsTest extends AppTestBase {
	@Test
	public void myCouponsByStatusAndDetailWithQrCode() throws Exception {
		Login_Activity.isLogin = true;
		Login_Activity.member_id = "1";
		Login_Activity.member_mobile = "13800138000";
		Usercenter_MyYhqList_Activity mine = Robolectric.buildActivity(Usercenter_MyYhqList_Activity.class).setup().get();
		idle();
		assertEquals(1, mine.listItem.size());
		assertEquals("生煎买一送一", mine.listItem.get(0).get("yhq_name"));
		ListView list = (ListView) mine.findViewById(R.id.xListView);
		list.performItemClick(null, 1, 0);	// row 0 is the list's header
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("consume_id"));

		mine.findViewById(R.id.sort_ysy).performClick();
		assertEquals(2, list.getCount());	// the old tab's rows go at once
		idle();
		assertEquals(1, mine.listItem.size());
		assertEquals("海鲜套餐立减50元", mine.listItem.get(0).get("yhq_name"));

		// A load that fails while online ends in the network message, not in 正在加载... for ever.
		StubServer.stop();
		mine.findViewById(R.id.sort_wsy).performClick();
		idle();
		store = StubServer.start();
		assertEquals(View.GONE, mine.findViewById(R.id.emptyProgress).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.connText).getVisibility());

		Usercenter_MyYhqDetail_Activity detail = Robolectric.buildActivity(Usercenter_MyYhqDetail_Activity.class, open).setup().get();
		detail.findViewById(R.id.btn_send).performClick();	// before the detail loaded: nothing to share yet
		assertNull(shadowOf(detail).getNextStartedActivity());
		idle();
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("生煎买一送一") && shown.contains("南京路生煎王"));
		detail.findViewById(R.id.btn_yhq_qrcode).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.LLyhq_qrcode).getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.yhq_qrcode)).getDrawable()).getBitmap());
	}
}
