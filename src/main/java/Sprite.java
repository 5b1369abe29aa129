/*
 * A rectangle on screen that draws its image, or fills itself in color when it has none, and
 * hit-tests points against its bounds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite {
	Image image;
	int x;
	int y;
	private int width;
	private int height;
	int color = 0xffffff;
	/**
	 * When true, draw paints nothing, while contains still answers as usual.
	 */
	boolean hidden;

	Sprite(Image image, int x, int y) {
		this(x, y, image.getWidth(), image.getHeight());
		this.image = image;
	}

	Sprite(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.hidden = false;
	}

	public final boolean contains(int px, int py) {
		// Strict bounds: a point on an edge is outside.
		if (this.x < px && this.x + this.width > px && this.y < py && this.y + this.height > py) {
			return true;
		}
		return false;
	}

	public final void draw(Graphics graphics) {
		if (!this.hidden) {
			if (this.image != null) {
				graphics.drawImage(this.image, this.x, this.y, 20);
				return;
			}
			graphics.setColor(this.color);
			graphics.fillRect(this.x, this.y, this.width, this.height);
		}
	}
}
