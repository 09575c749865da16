/*
 * An Android View bound to one Network that holds a CanvasPaint for it and an antialias flag.
 * setAntiAlias returns false and skips the redraw when the value is unchanged. Otherwise it
 * schedules one with postInvalidate, which Android allows from any thread.
 */
package calralia.network;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import calralia.Defaults;
import calralia.core.overlay.CanvasPaint;

public class NetworkCanvas  extends View {
	protected Network network;
	
	public Paint paint;
	
	public NetworkCanvas(Context context, Network network) {
		super(context);
		this.network = network;
		paint = new CanvasPaint(this);
		setDrawingCacheEnabled(true);
	}
	
	public void onDestroy() {
	}
	
	public boolean setAntiAlias(boolean antialias) {
		if(this.antialias == antialias) {
			return false;
		}
		this.antialias = antialias;
		postInvalidate();
		return true;
	}
	
	private boolean antialias = Defaults.ANTIALIAS;
	
	public boolean isAntialias() {
		return antialias;
	}
	
	public Network getNetwork() {
		return network;
	}
}
