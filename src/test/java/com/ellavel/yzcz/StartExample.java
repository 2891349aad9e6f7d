package com.ellavel.yzcz;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ellavel.yzcz.ui.InitAcitvity;
import com.ellavel.yzcz.ui.MainActivity;

/**
 * Starts the app the way a user does, with Robolectric as the host and the stub server answering
 * (AppTestBase starts it on port 80): the launcher activity InitAcitvity shows its tile animation
 * while its data thread registers the user and loads the author list and the hot recommendation;
 * then the intent it starts is followed into MainActivity. Each screen is written as a PNG to
 * target/start/ (with -Dbuild.dir=DIR: DIR/start/). Run it with the README's start command; the
 * normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

	private static final File OUT = new File(System.getProperty("build.dir", "target"), "start");

	@Test
	public void start() throws Exception {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleFor(1500);
		shot(init, "1-splash.png");
		idleUntil("the splash to start the main screen", () -> shadowOf(init).peekNextStartedActivity() != null);
		Intent next = nextStarted(init);
		System.out.println("splash finished: " + init.isFinishing() + ", started " + next.getAction());

		MainActivity main = launch(next);
		idleFor(3000);
		shot(main, "2-main-recommendation.png");
		View close = main.findViewById(R.id.hotnews_close_btn);
		if (close != null)
			close.performClick();
		idleFor(3000);
		shot(main, "3-main-news.png");

		int[] buttons = { R.id.path_button_image, R.id.path_button_helper, R.id.path_button_search,
				R.id.path_button_fav, R.id.path_button_setting, R.id.path_button_news };
		String[] names = { "image", "helper", "search", "fav", "setting", "news" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(R.id.path_button_select).performClick();
			idleFor(1500);
			if (i == 0)
				shot(main, "4-menu-open.png");
			main.findViewById(buttons[i]).performClick();
			idleFor(3000);
			shot(main, (5 + i) + "-section-" + names[i] + ".png");
		}
		System.out.println("screens written to " + OUT.getAbsolutePath());
	}

	/** Lets the main looper and the background threads run for about ms of app time. */
	private static void idleFor(long ms) {
		long[] left = { ms };
		idleUntil("time to pass", () -> (left[0] -= 100) <= 0);
	}

	private static void shot(Activity a, String name) throws IOException {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		OUT.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
