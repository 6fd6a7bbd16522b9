/*
 * Shows one news article in a WebView. It reads "zxid" from the launching intent's extras and
 * appends it to the detail page address. The page loads with JavaScript and zoom enabled, and the
 * loading view stays visible until the page finishes.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

// 资讯详情页面
public class ZxDetail_Activity extends Activity {

	String zxid; // 传递过来的zxid

	TextView tvTitle;
	Button btnReturn;
	final Activity activity = this;
	String zxurl;

	@Override
	public void onCreate(Bundle savedInstanceStance) {
		super.onCreate(savedInstanceStance);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle bundle = new Bundle();
		// The launching intent must carry extras holding "zxid"; without any extras, bundle is
		// null and the next line throws.
		bundle = this.getIntent().getExtras();
		zxid = bundle.getString("zxid");

		// The id is appended unencoded as the zxid query value, so "15" ends the address with
		// "zxid=15".
		zxurl = "http://www.shop.example/zixundetail_APP.php?zxid=" + zxid;
		setContentView(R.layout.zx_detail);

		//定义页面标题
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText(R.string.zx_detail);

		// 返回按钮事件
		btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ZxDetail_Activity.this.finish();	
			}
		});
		
		// WebView显示网页信息
		WebView webView = (WebView) this.findViewById(R.id.webView2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLightTouchEnabled(true);// 加上此方法会在点击链接时产生一个框框效果
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLightTouchEnabled(true);// 加上此方法会在点击链接时产生一个框框效果

		// Attention:在初始时，显示正在加载
		findViewById(android.R.id.empty).setVisibility(View.VISIBLE);

		//WebViewClient客户端对象
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps followed links inside this
				// WebView.
				view.loadUrl(url);// 在本页面打开链接
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Attention:页面加载完成后隐藏
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, "网络故障，请重试", Toast.LENGTH_SHORT).show();
			}
		});

		// The load starts after the client is set, so the callbacks also apply to this first page.
		webView.loadUrl(zxurl);

	}

}
