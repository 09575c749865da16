package calralia;

import java.util.ArrayList;
import java.util.List;

import calralia.network.Network;
import calralia.network.interaction.CreateLinkInteraction;
import calralia.network.interaction.CreateShapeInteraction;
import calralia.network.interaction.Interaction;
import calralia.network.interaction.MoveInteraction;
import calralia.network.interaction.PanInteraction;
import calralia.network.interaction.PointsInteraction;
import calralia.network.interaction.RectangleSelectionInteraction;
import calralia.network.interaction.ResizeInteraction;
import calralia.network.interaction.SelectionInteraction;
import calralia.network.interaction.ZoomInteraction;

/**
 * Library-wide default values.
 */
public class Defaults {

	// Image names resolved by ImageRegistry.
	public static final Object NODE_IMAGE = "node";
	public static final Object GROUP_IMAGE = "group";
	public static final Object SUBNETWORK_IMAGE = "subnetwork";

	/** Node content: 1 = image, 2 = named shape. */
	public static final int CONTENT_TYPE = 1;
	public static final Position NODE_ANCHOR_POSITION = Position.CENTER_MIDDLE;
	/** Size of a node whose content is a shape; shared, callers clone it. */
	public static final Size SHAPE_SIZE = new Size(30, 30);

	public static final boolean GROUP_EXPANDED = true;
	/** Shared, callers clone it. */
	public static final Size GROUP_MIN_SIZE = new Size(60, 40);

	public static final Position LINK_LABEL_POSITION = Position.CENTER_MIDDLE;
	public static final Position LINK_LABEL_ANCHOR_POSITION = Position.CENTER_TOP;

	// Attachments.
	public static final android.graphics.Typeface FONT = null;
	public static final float FONT_SIZE = 12;
	public static final int LABEL_COLOR = 0xFF000000;
	/** Shared by every label attachment; treat it as read-only. */
	public static final Insets LABEL_PADDING = new Insets(1, 2, 1, 2);
	public static final Position UI_ANCHOR_POSITION = Position.CENTER_MIDDLE;
	public static final float UI_CORNER_RADIUS = 0;
	public static final boolean POINTER_VISIBLE = false;
	public static final float POINTER_WIDTH = 6;
	public static final int OUTLINE_COLOR = 0xFF000000;
	public static final int SHAPE_FILL_COLOR = 0xFF2E86C1;
	public static final float SHAPE_STROKE = 1;
	public static final int SHAPE_STROKE_COLOR = 0xFF1B4F72;

	// View.
	public static final boolean ANTIALIAS = true;
	public static final int MASK_COLOR = 0x80000000;
	/** Hit tolerance in pixels. */
	public static final float SELECTION_TOLERANCE = 4;
	public static final int SELECTION_RECTANGLE_STROKE_COLOR = 0xFF3399FF;
	public static final float SELECTION_RECTANGLE_STROKE = 1;
	public static final int SELECTION_RECTANGLE_FILL_COLOR = 0x333399FF;
	// Interaction handle sizes in dp.
	public static final float INTERACTION_POINTER_SIZE = 12;
	public static final float INTERACTION_RESIZE_POINTER_SIZE = 10;
	public static final float INTERACTION_ANCHOR_POINTER_SIZE = 12;

	/**
	 * Builds a fresh list of interactions for a built-in mode on every call, since a mode switch
	 * destroys the outgoing ones; null for an unknown mode. Handle interactions (resize, points)
	 * come first, so they claim a drag before moving, rectangle selection and pan test
	 * isEditting; resize sees the selection before the selection interaction changes it.
	 */
	public static List<Interaction> getInteractions(String mode, Network network) {
		List<Interaction> interactions = new ArrayList<Interaction>();
		if ("default".equals(mode)) {
			interactions.add(new ResizeInteraction(network));
			interactions.add(new PointsInteraction(network));
			interactions.add(new MoveInteraction(network));
			interactions.add(new SelectionInteraction(network));
			interactions.add(new RectangleSelectionInteraction(network));
		} else if ("base".equals(mode)) {
			interactions.add(new MoveInteraction(network));
			interactions.add(new SelectionInteraction(network));
		} else if ("create.link".equals(mode)) {
			interactions.add(new CreateLinkInteraction(network));
		} else if ("create.shape".equals(mode)) {
			interactions.add(new CreateShapeInteraction(network));
		} else if (!"view".equals(mode)) {
			return null;
		}
		// every mode pans and zooms
		interactions.add(new PanInteraction(network));
		interactions.add(new ZoomInteraction(network));
		return interactions;
	}
}
