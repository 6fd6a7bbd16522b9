/*
 * Keeps each successfully downloaded bitmap in an in-memory map keyed by URL, so each address is
 * fetched once per loader. A failed download is not stored and is retried on the next call.
 * Downloads run on the caller's thread.
 */
package com.quavetia.o2osh_user;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quavetia.o2osh_user.Function.GetHttpImage;

import java.util.HashMap;

public class ImageLoader {
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();	// 图片缓存

	public ImageLoader(Context context) {
	}

	// 显示网络图片，相同地址只下载一次
	public void DisplayImage(String url, ImageView imageView) {
		if (url == null) {
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			bitmap = GetHttpImage.getHttpBitmap(url);
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
