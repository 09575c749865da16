package calralia.core.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import calralia.Point;

/**
 * An image drawn from a Bitmap: a plain bitmap or drawable, a bitmap still loading from a URL, or
 * the current frame of an animated drawable (a GIF). Hit tests and selection halos follow the
 * bitmap's pixels.
 */
public class BitmapImage extends ListenableImage {

	/**
	 * Delay between two frames of an animation, in milliseconds.
	 */
	private static final int FRAME_DELAY = 40;

	private Bitmap bitmap;
	private Drawable animation;
	private boolean frameScheduled;
	private boolean loading;

	public BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The drawable is drawn into a bitmap of its intrinsic size: once, or on every draw when it
	 * is Animatable (it is started). Without an intrinsic size the image is 0x0.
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
			if (drawable instanceof Animatable) {
				animation = drawable;
				((Animatable) drawable).start();
			}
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
		if (animation != null) {
			bitmap.eraseColor(0);
			animation.draw(new Canvas(bitmap));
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
		return loading || animation != null;
	}

	/**
	 * An animation asks for its next frame a little after each draw.
	 */
	@Override
	public void notifyDrawn() {
		if (animation == null || frameScheduled) {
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
