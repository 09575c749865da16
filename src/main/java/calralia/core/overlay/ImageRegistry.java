package calralia.core.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import calralia.Defaults;
import calralia.Utils;
import calralia.network.IImage;

/**
 * Images by name. A resource id or a built-in picture is decoded the first time it is asked for.
 */
public class ImageRegistry {

	private static ImageRegistry instance;

	public static synchronized ImageRegistry getInstance() {
		if (instance == null) {
			instance = new ImageRegistry();
		}
		return instance;
	}

	/**
	 * Name to IImage, or to what it is still to be decoded from: an Integer resource id or a
	 * String class path resource.
	 */
	private final Map<Object, Object> images = new HashMap<Object, Object>();

	private ImageRegistry() {
		images.put(Defaults.NODE_IMAGE, "/calralia/images/node.png");
		images.put(Defaults.GROUP_IMAGE, "/calralia/images/group.png");
		images.put(Defaults.SUBNETWORK_IMAGE, "/calralia/images/subnetwork.png");
	}

	/**
	 * @return the argument itself when it is an IImage, else the image registered under it; null
	 *         for an unknown name
	 */
	public IImage getImage(Object image) {
		if (image == null || image instanceof IImage) {
			return (IImage) image;
		}
		synchronized (images) {
			Object value = images.get(image);
			if (value instanceof Integer) {
				value = new BitmapImage(Utils.getContext().getResources().getDrawable((Integer) value, null));
				images.put(image, value);
			} else if (value instanceof String) {
				InputStream in = Utils.resourceLoader.getResourceAsStream((String) value);
				Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
				value = bitmap == null ? null : new BitmapImage(bitmap);
				images.put(image, value);
			}
			return (IImage) value;
		}
	}

	public void register(String name, IImage image) {
		put(name, image);
	}

	public void register(String name, Drawable drawable) {
		put(name, new BitmapImage(drawable));
	}

	/**
	 * The image loads in the background and is 0x0 until it arrives.
	 */
	public void register(String name, URL url) {
		put(name, new BitmapImage(url));
	}

	/**
	 * Reads a GIF from the stream now; an animated one keeps playing. A stream that is no image
	 * registers nothing.
	 */
	public void register(Object name, InputStream gif) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = gif.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(out.toByteArray())));
			put(name, new BitmapImage(drawable));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resource is decoded, with the Context given to Utils, when first asked for.
	 */
	public void register(String name, int resId) {
		put(name, resId);
	}

	public void register(String name, Bitmap bitmap) {
		put(name, new BitmapImage(bitmap));
	}

	private void put(Object name, Object image) {
		synchronized (images) {
			images.put(name, image);
		}
	}
}
