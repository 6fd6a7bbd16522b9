/* Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.MapView), which can't be had. No map is drawn (a
   renderer is not rebuilt): a plain view that shows the point it is given (its name, latitude and longitude) as text
   on a plain background. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MapView extends TextView {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xE4, 0xEE, 0xD8));
		setTextColor(Color.rgb(0x33, 0x33, 0x33));
		setTextSize(18);
	}

	/** Shows the point, with its name above it when name is not null. */
	public void showPoint(double latitude, double longitude, String name) {
		setText((name == null ? "" : name + "\n") + "纬度：" + latitude + "\n经度：" + longitude);
	}
}
