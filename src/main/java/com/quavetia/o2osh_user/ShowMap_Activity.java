/*
 * Shows one point on a map screen. onCreate reads the shopaddr_bz extra, splits it at the comma
 * into two numbers and passes them to the map view together with the label from getPointName.
 * getPointName is the hook that subclasses override; here it returns null.
 */
package com.quavetia.o2osh_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.MapView;

public class ShowMap_Activity extends Activity {
	MapView mMapView = null;
	String shopaddr_bz;  //商户坐标："纬度,经度"

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showmap);

		TextView tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);   //顶部标题
		tvTitle.setText(R.string.showmap);
		Button btnReturn = (Button) findViewById(R.id.topbar_btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowMap_Activity.this.finish();  //返回原来的Activity
			}
		});

		shopaddr_bz = getIntent().getStringExtra("shopaddr_bz");
		// For an extra of "30.5, 114.3", point[0] is "30.5" and point[1] is " 114.3". The trim
		// calls drop that space before parsing.
		String[] point = shopaddr_bz.split(",");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showPoint(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()), getPointName());
	}

	//地图上标注的名称，没有时只显示坐标
	String getPointName() {
		return null;
	}
}
