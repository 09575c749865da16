package calralia.core.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import calralia.Action2;
import calralia.network.Network;

/**
 * A drawing on the network's TopCanvas, in screen coordinates. It registers itself on the
 * TopCanvas when created and draws its path only while active.
 */
public abstract class Overlay implements Action2<Canvas, Paint> {

	protected Network network;

	protected Path path = new Path();

	private boolean active = false;

	public Overlay(Network network) {
		this.network = network;
		network.getTopCanvas().addDrawable(this);
	}

	/**
	 * Called by the TopCanvas on each draw; returns true if something was drawn.
	 */
	@Override
	public boolean action(Canvas canvas, Paint paint) {
		if (!active) {
			return false;
		}
		drawOverlay(canvas, paint);
		return true;
	}

	protected abstract void drawOverlay(Canvas canvas, Paint paint);

	/**
	 * Shows the current path and redraws the TopCanvas; an overlay disposed with its interaction
	 * (a registered mode may be entered again) registers itself again.
	 */
	public void invalidate() {
		active = true;
		if (!network.getTopCanvas().addDrawable(this)) {
			network.getTopCanvas().postInvalidate();
		}
	}

	/**
	 * Hides the overlay and empties its path; true if something was shown or held.
	 */
	public boolean clearAll() {
		boolean changed = active || !path.isEmpty();
		path.reset();
		active = false;
		if (changed) {
			network.getTopCanvas().postInvalidate();
		}
		return changed;
	}

	/**
	 * Deactivating always empties the path, since callers rebuild it right after. True if the
	 * state changed.
	 */
	public boolean setActive(boolean active) {
		if (!active) {
			path.reset();
		}
		if (this.active == active) {
			return false;
		}
		this.active = active;
		network.getTopCanvas().postInvalidate();
		return true;
	}

	/**
	 * Drops what the overlay works on, e.g. when the box is cleared or replaced.
	 */
	public boolean cancel() {
		return false;
	}

	/**
	 * Rebuilds screen-space state after the view's zoom or translation changed.
	 */
	public boolean refresh() {
		return false;
	}

	public void release() {
	}

	public void detach() {
		network.getTopCanvas().removeDrawable(this);
	}

	/**
	 * Releases and hides the overlay and takes it off the TopCanvas, so the overlays of the
	 * interactions a mode switch destroys do not pile up there.
	 */
	public void dispose() {
		release();
		clearAll();
		detach();
	}

	public void reset() {
		clearAll();
	}
}
