package com.quavetia.o2osh_user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): brings up the stand-in server, starts the
 * launcher under Robolectric, lets the first tab load, prints the texts on screen and writes
 * target/start.png. Robolectric's TabHost only records its tabs, so the first tab's screen is started
 * from the launcher's own tab intent and drawn above the launcher's tab bar.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		MainTab_Activity main = Robolectric.buildActivity(MainTab_Activity.class).setup().visible().get();
		Activity tab = Robolectric.buildActivity(Near_Yhq_Activity.class,
				shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().visible().get();
		idle();
		View screen = tab.getWindow().getDecorView();
		View tabBar = (View) main.findViewById(R.id.menu_tab_yhq).getParent();
		System.out.println("==== screen texts ====");
		System.out.print(texts(screen));
		System.out.print(texts(tabBar));
		System.out.println("======================");

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFFFFFFF);
		screen.draw(canvas);
		canvas.translate(0, screen.getHeight() - tabBar.getHeight());
		tabBar.draw(canvas);
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}
}
