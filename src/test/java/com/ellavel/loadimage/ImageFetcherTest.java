package com.ellavel.loadimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.ellavel.dao.Urls;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;

/** The shared thumbnail worker, set up as InitAcitvity sets it up, loading icons from the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest extends AppTestBase {

	private static int served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in).getPixel(2, 2);
		}
	}

	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		if (d instanceof LayerDrawable)
			d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
		return ((BitmapDrawable) d).getBitmap();
	}

	@Test
	public void aReusedRowShowsItsNewIconAndKeepsItsTag() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ImageFetcher worker = new ImageFetcher(ctx, ctx.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
		worker.setImageCache(ImageCache.findOrCreateCache(ctx, new ImageCache.ImageCacheParams("images")));
		String first = Urls.main + "/upload/a/1001.jpg", second = Urls.main + "/upload/a/1002.jpg";
		assertNotEquals(served(first), served(second));

		ImageView other = new ImageView(ctx);
		worker.loadImage(second, other);
		idleUntil("the icon", () -> other.getDrawable() != null);
		assertEquals(served(second), shown(other).getPixel(2, 2));

		// a row still waiting for its old icon is reused for an item whose icon is in memory
		ImageView row = new ImageView(ctx);
		row.setTag("row 3");
		worker.loadImage(first, row);
		worker.loadImage(second, row);
		assertNotNull("the same URL again comes from memory at once", row.getDrawable());
		long end = System.currentTimeMillis() + 1500; // time enough for the old icon to come, if still asked for
		idleUntil("the old load's end", () -> System.currentTimeMillis() > end);
		assertEquals(served(second), shown(row).getPixel(2, 2));
		assertEquals("row 3", row.getTag());
	}
}
