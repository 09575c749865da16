/*
 * Draws a link between two nodes as a stroked path inside a ShapeUI body, and can show an optional
 * bundle label. The path is built lazily. Invalidation only sets pointsInvalid, and checkPoints
 * rebuilds the segments when doValidate, getPathSegments or getLength next runs. A normal link is
 * routed between the body bounds of its from and to nodes. A looped link with no explicit segments
 * is drawn as an arc around its node. Property changes either push a style straight into the body
 * or label, or invalidate the path and the link bundle.
 */
package calralia.network;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import calralia.Insets;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.core.overlay.LinkBundleImpl;
import calralia.core.overlay.ElementHelper;
import calralia.core.overlay.ShapeUtils;
import calralia.core.model.ILinkBundle;
import calralia.event.PropertyChangeEvent;
import calralia.model.Link;
import calralia.model.Node;

public class LinkUI extends ElementUI<Link> implements IPathUI {

	/**
	 * Created in createChildren; resetStyles, the property handlers and getLineWidth dereference
	 * it without a null check.
	 */
	protected ShapeUI body;
	/**
	 * Starts true so the first checkPoints computes the path.
	 */
	private boolean pointsInvalid = true;
	protected LabelUI linkBundleLabel;
	/**
	 * Starts true so the first doValidate builds or clears the bundle label.
	 */
	private boolean linkBundleInvalid = true;
	/**
	 * Reused buffer: calculatePath clears it and refills it on every validation.
	 */
	private List<PathSegment> pathSegments = new ArrayList<PathSegment>();

	/**
	 * Cached path length; only validatePoints updates it, so callers go through checkPoints first.
	 */
	private float length = 0;

	public void invalidateLinkBundle() {
		linkBundleInvalid = true;
	}

	protected void validateLinkBundle() {
		// Cleared before any early return, so a null label text does not trigger work again on
		// every validation.
		linkBundleInvalid = false;
		String text = network.getLinkBundleLabel(data);
		if (text == null) {
			if (linkBundleLabel == null) {
				return;
			}
			// A label created earlier stays as a child and only has its data cleared, so later
			// text can reuse it.
			linkBundleLabel.setData(null);
			return;
		}
		if (linkBundleLabel == null) {
			linkBundleLabel = new LabelUI(this);
			addChild(linkBundleLabel);
		}

		// Every label style is reapplied on each validation, so one invalidateLinkBundle call
		// picks up any changed link.bundle.label.* style.
		linkBundleLabel.setPosition((Position) getStyle("link.bundle.label.position"));
		linkBundleLabel.setAnchorPosition((Position) getStyle("link.bundle.label.anchor.position"));
		linkBundleLabel.setColor(getIntStyle("link.bundle.label.color"));
		linkBundleLabel.setBackgroundColor(getIntStyle("link.bundle.label.background.color"));
		linkBundleLabel.setBackgroundShader(getShaderStyle("link.bundle.label.background.shader"));

		Insets padding = getInsetsStyle("link.bundle.label.padding");
		if (padding != null) {
			// The label receives clone() of the style Insets, and copy() of the offset below, not
			// the style object itself.
			linkBundleLabel.setPadding(padding.clone());
		}
		Typeface font = network.getFontStyle(data, "link.bundle.label.font");
		if (font != null) {
			linkBundleLabel.setFont(font);
		}
		linkBundleLabel.setFontSize(getFloatStyle("link.bundle.label.font.size"));
		Point offset = network.getPointStyle(data, "link.bundle.label.offset");
		if (offset != null) {
			linkBundleLabel.setOffset(offset.copy());
		}
		linkBundleLabel.setOutlineColor(getColorStyle("link.bundle.label.outline.color"));
		linkBundleLabel.setOutline(getFloatStyle("link.bundle.label.outline.width"));
		linkBundleLabel.setCornerRadius(getFloatStyle("link.bundle.label.corner.radius"));
		linkBundleLabel.setPointerVisible(getBooleanStyle("link.bundle.label.pointer.visible"));
		linkBundleLabel.setPointerWidth(getFloatStyle("link.bundle.label.pointer.width"));
		linkBundleLabel.setShowOnTop(getBooleanStyle("link.bundle.label.on.top"));
		linkBundleLabel.setRotatable(getBooleanStyle("link.bundle.label.rotatable"));

		// Text is set last, after all styling has been applied.
		linkBundleLabel.setData(text);
	}

	public LinkUI(Link data, Network network) {
		super(data, network);

	}

	@Override
	protected void resetStyles() {
		// Copies the link stroke styles into the body. Arrows are then invalidated because they
		// depend on these stroke settings.
		super.resetStyles();
		body.setStrokeOutline(getFloatStyle("link.outline.width"));
		body.setStrokeOutlineColor(network.getOutlineColor(data));
		body.setStroke(getFloatStyle("link.width"));
		body.setStrokeColor(getColorStyle("link.color"));
		body.setStrokeShader(getShaderStyle("link.shader"));

		body.setStrokeJoin((Paint.Join) getStyle("link.stroke.join"));
		body.setStrokeCap((Paint.Cap) getStyle("link.stroke.cap"));
		body.setDashPattern((float[]) getStyle("link.stroke.pattern"));
		body.invalidateArrows();
	}

	@Override
	public boolean isDrawBackground() {
		return false;
	}

	@Override
	public boolean isDrawOutline() {
		return false;
	}

	@Override
	protected void createChildren() {
		super.createChildren();
		// The body is created here, so it exists only after createChildren has run.
		body = new ShapeUI(this);
		setBody(body);
	}

	protected void validatePoints() {
		// Rebuilds pathSegments in place and hands it to the body. The length is then measured
		// from the same list; the field is never reassigned, so the zero fallback is not reached
		// here.
		calculatePath(pathSegments);
		body.setPathSegment(pathSegments, true);
		length = pathSegments == null ? 0 : ElementHelper.computeLength(pathSegments);
	}

	protected void calculatePath(List<PathSegment> list) {
		// The list is cleared first, so a link missing either endpoint ends up with an empty path
		// and a length of 0.
		list.clear();
		Node fromNode = data.getFromAgent();
		Node toNode = data.getToAgent();
		if (fromNode == null || toNode == null) {
			return;
		}
		ElementUI fromUI = network.getElementUI(fromNode);
		Rect fromBounds = fromUI.getBodyBounds();
		// Only a looped link without explicit segments gets the arc. A looped link that has
		// segments is routed with both bounds taken from the same node.
		if (data.isLooped() && !data.hasPathSegments()) {
			drawLoopedLink(fromBounds, list);
		} else {
			ElementUI toUI = network.getElementUI(toNode);
			Rect toBounds = toUI.getBodyBounds();
			drawLink(fromBounds, toBounds, list);
		}
	}

	protected void drawLink(Rect fromBounds, Rect toBounds, List<PathSegment> list) {
		// Routing is delegated to ElementHelper.routeLink, with this link passed in so its styles
		// can be read.
		ElementHelper.routeLink(this, fromBounds, toBounds, list);
	}

	/**
	 * 绘制自环
	 *
	 * @param b
	 * @param segments
	 */
	protected void drawLoopedLink(Rect b, List<PathSegment> segments) {
		// The loop size comes from link.looped.extand, grown by the y offset of an expanded
		// bundle, so each link in that bundle gets its own loop size.
		float extand = getFloatStyle("link.looped.extand");
		Point offset = getLinkBundleOffset();
		if (offset != null) {
			extand += offset.y;
		}
		// The arc passes through three points: the top centre of the body, a corner pushed up and
		// left by extand, and the left centre.
		Point p1 = new Point(b.getCenterX(), b.y);// 顶上
		Point p2 = new Point(b.x - extand, b.y - extand);// 左上角
		Point p3 = new Point(b.x, b.getCenterY());// 左边

		float x1 = p1.x;
		float y1 = p1.y;
		float x2 = p2.x;
		float y2 = p2.y;
		float x3 = p3.x;
		float y3 = p3.y;
		// center of the circle through p1, p2 and p3
		double centerX = ((y3 - y1) * (y2 * y2 - y1 * y1 + x2 * x2 - x1 * x1) + (y2 - y1) * (y1 * y1 - y3 * y3 + x1 * x1 - x3 * x3)) / (2 * (x2 - x1) * (y3 - y1) - 2 * (x3 - x1) * (y2 - y1));
		// If b is at (0,0) with size 100 by 100 and extand is 20, then p1=(50,0), p2=(-20,-20) and
		// p3=(0,50), which gives a centre of about (9.44,9.44).
		double centerY = ((x3 - x1) * (x2 * x2 - x1 * x1 + y2 * y2 - y1 * y1) + (x2 - x1) * (x1 * x1 - x3 * x3 + y1 * y1 - y3 * y3)) / (2 * (y2 - y1) * (x3 - x1) - 2 * (y3 - y1) * (x2 - x1));
		// Radius is the distance from the centre to p1; for the example above it is about 41.6.
		double r = Math.sqrt((x1 - centerX) * (x1 - centerX) + (y1 - centerY) * (y1 - centerY));
		// Angles come from atan2 in view coordinates, where y points down. In the example sa is
		// about -0.229 and se about 1.799.
		float sa = (float) Math.atan2(p1.y - centerY, p1.x - centerX);
		float se = (float) Math.atan2(p3.y - centerY, p3.x - centerX);
		// The difference is moved into [0, 2π). In the example, -2.028 becomes about 4.255.
		float extent = sa - se;
		if (extent < 0) {
			extent = (float) (extent + Math.PI * 2);
		}
		// The arc starts at se and is passed a sweep of -extent, with equal x and y radii.
		ShapeUtils.createArcSegments(centerX, centerY, se, -extent, r, r, segments);
	}

	public Point getLinkBundleOffset() {
		// Returns null unless bundling is enabled and the bundle exists, is valid and is expanded.
		// x is a shared style value, while y comes from this link's place in the bundle.
		if (!network.isLinkBundleEnabled(data)) {
			return null;
		}
		ILinkBundle bundle = network.getLinkBundle(data);
		if (bundle == null || !bundle.isValid(network) || !bundle.isExpanded()) {
			return null;
		}
		float xoffset = getFloatStyle("link.bundle.xoffset");
		float yoffset = bundle.getOffset(this);
		return new Point(xoffset, yoffset);
	}

	@Override
	protected boolean onElementPropertyChange(String property, PropertyChangeEvent e) {
		// Changes are ignored once the model link reports itself invalid.
		if (data.isInvalid()) {
			return false;
		}
		// arrow.* properties only rebuild the arrows; the path stays as it is.
		if (property.startsWith("arrow.")) {
			body.invalidateArrows();
			return true;
		} else if (property.startsWith("link")) {
			return onLinkPropertyChange(property, e);
		} else {
			return super.onElementPropertyChange(property, e);
		}
	}

	protected boolean onLinkPropertyChange(String property, PropertyChangeEvent e) {
		// These properties change the endpoints or routing, so the path is rebuilt and the bundle
		// recomputes the offsets of its links.
		if ("link.type".equals(property) || "link.from.agent".equals(property) || "link.to.agent".equals(property) || "link.path.segments".equals(property)) {
			invalidatePoints();
			network.getLinkBundle(data).invalidate();
			return true;
		} else if ("link.bundle.enable".equals(property)) {
			network.getLinkBundle(data).invalidate();
			return true;
		} else if ("link.width".equals(property)) {
			body.setStroke(getFloatStyle("link.width"));
			invalidateSize();
			return true;
		} else if ("link.color".equals(property)) {
			body.setStrokeColor(getColorStyle("link.color"));
			return true;
		} else if ("link.shader".equals(property)) {
			body.setStrokeShader(getShaderStyle("link.shader"));
			return true;
		} else if ("link.outline.width".equals(property)) {
			// Size is invalidated only if the body reports a real change; otherwise the method
			// falls through and returns false.
			if (body.setStrokeOutline(getFloatStyle("link.outline.width"))) {
				invalidateSize();
				return true;
			}
		} else if ("link.outline.color".equals(property)) {
			return body.setStrokeOutlineColor(network.getOutlineColor(data));
		} else if ("link.stroke.join".equals(property)) {
			return body.setStrokeJoin((Paint.Join) getStyle("link.stroke.join"));
		} else if ("link.stroke.cap".equals(property)) {
			return body.setStrokeCap((Paint.Cap) getStyle("link.stroke.cap"));
		} else if ("link.stroke.pattern".equals(property)) {
			return body.setDashPattern((float[]) getStyle("link.stroke.pattern"));
		} else if (property == null) {
			return super.onElementPropertyChange(property, e);
		} else if (property.startsWith("link.bundle")) {
			invalidateLinkBundle();
			ILinkBundle bundle = network.getLinkBundle(data);
			if (!bundle.isExpanded()) {
				if (bundle.isAgent(data)) {
					invalidatePoints();
				} else {
					invalidateRender();
				}
			} else {
				invalidatePoints();
				if ("link.bundle.gap".equals(property) || "link.bundle.looped.gap".equals(property) || "link.bundle.enable".equals(property)) {
					((LinkBundleImpl) network.getLinkBundle(data)).reset(network);
				}
			}
			return true;
		} else if (data.isLooped()) {
			if (property.equals("link.looped.extand")) {
				invalidatePoints();
				network.getLinkBundle(data).invalidate();
				return true;
			}
		} else if (property.equals("link.extend") && (ElementHelper.isExtendType(getStringStyle("link.type")) || ElementHelper.isOrthogonalType(getStringStyle("link.type")))) {
			invalidatePoints();
			network.getLinkBundle(data).invalidate();
			return true;
		} else {
			// Control point, split and corner properties are accepted only for non-looped links
			// without explicit segments whose type is one of the listed orthogonal or extend
			// types.
			if (property.equals("link.control.point") || property.equals("link.split.by.percent") || property.equals("link.split.percent") || property.equals("link.split.value") || property.equals("link.corner") || property.equals("link.corner.xradius") || property.equals("link.corner.yradius")) {
				boolean accept = false;
				if (getData().hasPathSegments()) {
					accept = false;
				} else if (getData().isLooped()) {
					accept = false;
				} else {
					String type = getStringStyle("link.type");
					accept = type.equals("orthogonal") || type.equals("orthogonal.horizontal") || type.equals("orthogonal.H.V") || type.equals("orthogonal.vertical") || type.equals("orthogonal.V.H") || type.equals("extend.top") || type.equals("extend.left") || type.equals("extend.bottom") || type.equals("extend.right");
				}
				if (accept) {
					invalidatePoints();
					network.getLinkBundle(data).invalidate();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void resetShape() {
	}

	@Override
	public boolean isLayoutByAnchorPoint() {
		return false;
	}

	@Override
	protected boolean doValidate() {
		// The path and the bundle label are refreshed before the base validation runs.
		checkPoints();
		if (linkBundleInvalid) {
			validateLinkBundle();
		}
		return super.doValidate();
	}

	public void checkPoints() {
		// Lazy check that is public so outside callers can force the current geometry before
		// reading it.
		if (!isInvalidatePoints()) {
			return;
		}
		validatePoints();
		pointsInvalid = false;
	}

	public void invalidatePoints() {
		pointsInvalid = true;
		// Size is invalidated as well, since a new path changes the link's extent.
		invalidateSize();
	}

	public boolean isInvalidatePoints() {
		return pointsInvalid;
	}

	@Override
	public List<PathSegment> getPathSegments() {
		// Returns the body's segment list after validation, or null if createChildren has not yet
		// created the body.
		checkPoints();
		if (body == null) {
			return null;
		}
		return body.getPathSegments();
	}

	@Override
	public boolean isLayoutByPath() {
		return true;
	}

	@Override
	public boolean isRelativeLocation() {
		return false;
	}

	@Override
	public float getLength() {
		// Validates first, so the length always matches the current path.
		checkPoints();
		return length;
	}

	@Override
	public float getLineWidth() {
		return body.getLineWidth();
	}
}
