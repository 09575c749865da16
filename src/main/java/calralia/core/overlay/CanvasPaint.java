package calralia.core.overlay;

import android.graphics.Paint;
import android.view.View;

import calralia.network.NetworkCanvas;

/**
 * The shared paint of a canvas. reset() keeps the canvas's anti-alias setting, so
 * NetworkCanvas.setAntiAlias takes effect on every paint reset.
 */
public class CanvasPaint extends Paint {

	private View view;

	public CanvasPaint(View view) {
		this.view = view;
		reset();
	}

	@Override
	public void reset() {
		super.reset();
		// Paint's own constructor may call reset before the view is stored.
		if (view instanceof NetworkCanvas) {
			setAntiAlias(((NetworkCanvas) view).isAntialias());
		}
	}
}
