package calralia.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import calralia.Action2;
import calralia.core.overlay.Overlay;
import calralia.core.overlay.ShapeUtils;

/**
 * The layer above the elements. It draws, in screen coordinates and with no transform, the
 * drawables that interactions add, then the tooltip.
 */
public class TopCanvas extends NetworkCanvas {

	private static final float TOOLTIP_FONT_SIZE_DP = 16;

	private List<Action2<Canvas, Paint>> drawables = new ArrayList<Action2<Canvas, Paint>>();

	private String tooltip;

	public TopCanvas(Context context, Network network) {
		super(context, network);
	}

	/**
	 * Adding a drawable twice is ignored and returns false.
	 */
	public boolean addDrawable(Action2<Canvas, Paint> drawable) {
		if (drawables.contains(drawable)) {
			return false;
		}
		drawables.add(drawable);
		postInvalidate();
		return true;
	}

	public boolean removeDrawable(Action2<Canvas, Paint> drawable) {
		if (!drawables.remove(drawable)) {
			return false;
		}
		postInvalidate();
		return true;
	}

	/**
	 * Null or blank text hides the tooltip.
	 */
	public void showTooltip(String tooltip) {
		if (tooltip != null && tooltip.trim().length() == 0) {
			tooltip = null;
		}
		this.tooltip = tooltip;
		postInvalidate();
	}

	/**
	 * Overlays keep their handles in screen coordinates, so the element canvas asks them to
	 * rebuild after a zoom or translation.
	 */
	public void refreshOverlays() {
		for (Action2<Canvas, Paint> drawable : new ArrayList<Action2<Canvas, Paint>>(drawables)) {
			if (drawable instanceof Overlay) {
				((Overlay) drawable).refresh();
			}
		}
	}

	/**
	 * Overlays drop the elements they work on when the box is cleared or replaced.
	 */
	public void cancelOverlays() {
		for (Action2<Canvas, Paint> drawable : new ArrayList<Action2<Canvas, Paint>>(drawables)) {
			if (drawable instanceof Overlay) {
				((Overlay) drawable).cancel();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A copy, so a drawable may remove itself while drawing.
		for (Action2<Canvas, Paint> drawable : new ArrayList<Action2<Canvas, Paint>>(drawables)) {
			paint.reset();
			drawable.action(canvas, paint);
		}
		if (tooltip != null) {
			float fontSize = ShapeUtils.dpToPx(TOOLTIP_FONT_SIZE_DP);
			ShapeUtils.drawShadowedText(canvas, tooltip, fontSize, getWidth() / 2f, getHeight() - fontSize * 3);
		}
	}

	@Override
	public void onDestroy() {
		drawables.clear();
		tooltip = null;
	}
}
