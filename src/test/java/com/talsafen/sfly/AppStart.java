package com.talsafen.sfly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start, not a test: starts the local server, points the app at it, creates the
 * application, launches SplashActivity (or -Dactivity=.ui.Name), runs the main looper while the
 * app's timers and replies go on, follows each activity started, and prints the resumed
 * activity's class and texts, then writes target/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		grantPermissions();
		// A leading dot is relative to the app package: ".ui.Main" becomes
		// "com.talsafen.sfly.ui.Main".
		String name = System.getProperty("activity", ".ui.SplashActivity");
		Intent intent = new Intent().setClassName("com.talsafen.sfly",
				name.startsWith(".") ? "com.talsafen.sfly" + name : name);
		Activity activity = launch(intent);
		System.out.println("started: " + activity.getClass().getName());
		// Follows for -Dseconds of real time, 10 by default, because idle sleeps between looper
		// runs.
		activity = follow(activity, Integer.getInteger("seconds", 10) * 1000L);
		System.out.println("resumed: " + activity.getClass().getName());
		for (String text : visibleTexts(activity)) {
			System.out.println("  text: " + text);
		}
		View root = activity.getWindow().getDecorView().getRootView();
		// At least 1x1 because createBitmap rejects a zero width or height, which a view that was
		// never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// Relative to the working directory; FileOutputStream fails when target/ does not exist.
		String png = "target/" + activity.getClass().getSimpleName() + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}
}
