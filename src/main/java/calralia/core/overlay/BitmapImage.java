package calralia.core.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.URL;

import calralia.Point;

/**
 * An image drawn from a Bitmap: a plain bitmap or drawable, a bitmap still loading from a URL, or
 * the current frame of a GIF movie. Hit tests and selection halos follow the bitmap's pixels.
 */
public class BitmapImage extends ListenableImage {

	/**
	 * Delay between two GIF frames, in milliseconds.
	 */
	private static final int FRAME_DELAY = 40;

	private Bitmap bitmap;
	private Movie movie;
	private long movieStart;
	private boolean frameScheduled;
	private boolean loading;

	public BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The drawable is drawn once into a bitmap of its intrinsic size; without one the image is
	 * 0x0.
	 */
	public BitmapImage(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			return;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
		}
	}

	/**
	 * A GIF movie; each draw shows the frame of the current time.
	 */
	public BitmapImage(Movie movie) {
		this.movie = movie;
		if (movie.width() > 0 && movie.height() > 0) {
			bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Loads the URL in the background; the image is 0x0 until the bitmap arrives, then its
	 * listeners hear of it on the main thread.
	 */
	public BitmapImage(final URL url) {
		loading = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					InputStream in = url.openStream();
					try {
						loaded = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						bitmap = result;
						loading = false;
						fireChange();
					}
				});
			}
		}).start();
	}

	@Override
	public float getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	@Override
	public float getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float width, float height) {
		if (bitmap == null) {
			return;
		}
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
			bitmap.eraseColor(0);
			movie.draw(new Canvas(bitmap), 0, 0);
		}
		canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
	}

	@Override
	public void drawSelection(Canvas canvas, Paint paint, float width, float height, float selectionBorder, int selectionBorderColor) {
		if (bitmap == null || selectionBorder <= 0) {
			return;
		}
		ShapeUtils.drawBlurredShadow(bitmap, selectionBorderColor, canvas, paint, selectionBorder, width, height);
	}

	@Override
	public boolean intersect(Point point, float width, float height) {
		return bitmap != null && width > 0 && height > 0 && ShapeUtils.hitTestBitmap(point, bitmap, width, height);
	}

	@Override
	public boolean isListenable() {
		return loading || (movie != null && movie.duration() > 0);
	}

	/**
	 * A GIF asks for its next frame a little after each draw.
	 */
	@Override
	public void notifyDrawn() {
		if (movie == null || movie.duration() <= 0 || frameScheduled) {
			return;
		}
		frameScheduled = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				frameScheduled = false;
				fireChange();
			}
		}, FRAME_DELAY);
	}
}
