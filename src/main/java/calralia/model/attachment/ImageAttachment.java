/*
 * Attaches an image to an element. It keeps a raw image value, and validateData turns that value
 * into an IImage through the element's network, stores it as data and pushes the attachment size
 * onto the ImageUI. The raw value is written with its class short name and rebuilt from that type
 * on read.
 */
package calralia.model.attachment;

import calralia.Point;
import calralia.Utils;
import calralia.core.overlay.ClassRegistry;
import calralia.network.ElementUI;
import calralia.network.IImage;
import calralia.network.ImageUI;
import calralia.network.UI;

public class ImageAttachment extends Attachment<IImage> {

	private Object image;

	public ImageAttachment() {
		setUIClass(ImageUI.class);
	}
	
	public ImageAttachment(String name) {
		this(name, null, null);
	}

	public ImageAttachment(String name, Object image) {
		this(name, image, null);
	}

	public ImageAttachment(String name, Object image, Point offset) {
		super(name, null);
		setUIClass(ImageUI.class);
		this.image = image;
		setOffset(offset);
	}

	public Object getImage() {
		return image;
	}

	public void setImage(Object image) {
		// An equal value, as judged by Utils.equals, returns before invalidate, so no revalidation
		// is triggered.
		if(Utils.equals(this.image, image)) {
			return;
		}
		this.image = image;
		invalidate();
	}
	
	@Override
	public void validateData(UI<IImage> ui, ElementUI<?> elementUI) {
		// With no element UI or network there is nothing to resolve the image through, so the
		// current data is left as it is.
		if(elementUI == null || elementUI.getNetwork() == null) {
			return;
		}
		Object img = image;
		setData(img == null ? null : elementUI.getNetwork().getImage(img));
		((ImageUI)ui).setSize(getSize());
	}
	
	@Override
	public void serialize(StringBuffer buf) {
		super.serialize(buf);
		Object img = image;
		if(img != null) {
			serialize("image", img, Utils.getClassSortName(img.getClass()), buf);
		}
	}

	@Override
	protected void deserializeProperty(String property, String value, String type) {
		if("image".equals(property)) {
			image = ClassRegistry.parseValueOfType(value, type);
			return;
		}
		super.deserializeProperty(property, value, type);
	}

}
