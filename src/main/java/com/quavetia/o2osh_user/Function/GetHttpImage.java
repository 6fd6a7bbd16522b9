/*
 * Downloads one image over HTTP, with 10 second connect and read limits, and decodes it. A null
 * URL, any exception, or a body that does not decode all yield null.
 */
package com.quavetia.o2osh_user.Function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetHttpImage {
	// 从网络获取图片，失败返回null
	public static Bitmap getHttpBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
