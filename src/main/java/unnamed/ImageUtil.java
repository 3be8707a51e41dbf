package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images from the resources, made or combined in memory, and the fonts and fills that lists and
 * the pager draw with.
 */
public class ImageUtil {
	private static final int SELECTION_COLOR = 0x3366CC;

	/**
	 * The image mode in use (the images settings page, 1 to 3).
	 */
	public static int currentMode;

	public static Font defaultFont = Font.getDefaultFont();

	/**
	 * The fonts of the low, medium and high choices on the images page: small, medium and large.
	 */
	public static Font lowFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static Font highFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * "/" + name + ".png" from the resources, or null when there is none.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static Image loadResourceImage(String name) {
		return loadImage(name);
	}

	/**
	 * A width x height image of one colour (0xRRGGBB) at the given opacity (0 to 255).
	 */
	public static Image createBlank(int width, int height, int rgb, int alpha) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (alpha << 24) | rgb;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * A new image of base's size: base with top drawn over it.
	 */
	public static Image overlay(Image base, Image top) {
		Image image = Image.createImage(base.getWidth(), base.getHeight());
		Graphics g = image.getGraphics();
		g.drawImage(base, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(top, 0, 0, Graphics.TOP | Graphics.LEFT);
		return image;
	}

	/**
	 * The strip of square icons the program's pictures are cut from (icons.png), or null.
	 */
	public static Object getSourceImage() {
		return loadImage("icons");
	}

	/**
	 * Icon index of the strip source (each as wide as the strip is high), or null when there is
	 * no such icon.
	 */
	public static Image getImage(Object source, int index) {
		Image strip = (Image) source;
		if (strip == null || (index + 1) * strip.getHeight() > strip.getWidth()) {
			return null;
		}
		int size = strip.getHeight();
		return Image.createImage(strip, index * size, 0, size, size, 0);
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	/**
	 * The image level in the settings (1 to 3).
	 */
	public static int getLevel() {
		return AppController.getSettings().imageLevel;
	}

	/**
	 * The size constant of the default font.
	 */
	public static int getFontSize() {
		return defaultFont.getSize();
	}

	public static Font getPlainFont(int size) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
	}

	public static Font getEmphasisFont(int size) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
	}

	/**
	 * Fills the rectangle with a gradient from colour from to colour to (0xRRGGBB): top to
	 * bottom, or left to right when horizontal.
	 */
	public static void drawGradient(KeyEvent g, int x, int y, int width, int height, int from, int to,
			boolean horizontal) {
		int steps = horizontal ? width : height;
		for (int i = 0; i < steps; i++) {
			g.setColor(mix(from, to, i, steps));
			if (horizontal) {
				g.drawLine(x + i, y, x + i, y + height - 1);
			} else {
				g.drawLine(x, y + i, x + width - 1, y + i);
			}
		}
	}

	/**
	 * Fills the rectangle with the selection colour.
	 */
	public static void drawSelection(KeyEvent g, int x, int y, int width, int height) {
		g.setColor(SELECTION_COLOR);
		g.fillRect(x, y, width, height);
	}

	/**
	 * The colour step of steps on the way from from to to, channel by channel.
	 */
	private static int mix(int from, int to, int step, int steps) {
		int rgb = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = (from >> shift) & 0xFF;
			int b = (to >> shift) & 0xFF;
			rgb |= (a + (b - a) * step / Math.max(1, steps - 1)) << shift;
		}
		return rgb;
	}
}
