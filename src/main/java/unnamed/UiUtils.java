package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text fitting and formatting for the screens.
 */
public class UiUtils {

	/**
	 * The text as it is when it fits in width, else cut and ended with "..".
	 */
	public static String truncate(Font font, int width, String text) {
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int dots = font.stringWidth("..");
		int length = text.length();
		while (length > 0 && font.substringWidth(text, 0, length) + dots > width) {
			length--;
		}
		return text.substring(0, length) + "..";
	}

	/**
	 * Fits a one-line text, e.g. a title, to width, as truncate does.
	 */
	public static String wrap(Font font, int width, String text) {
		return truncate(font, width, text);
	}

	/**
	 * Splits text into lines: the first at most firstWidth wide, the others width. Line breaks in
	 * the text are kept. With atWords, lines break at the last space that fits; a word longer than
	 * a line, or every line without atWords, breaks at the last character that fits. A null text
	 * gives no lines.
	 */
	public static String[] wrapText(String text, Font font, int firstWidth, int width, boolean atWords) {
		Vector lines = new Vector();
		int length = text != null ? text.length() : 0;
		int start = 0;
		int lineWidth = firstWidth;
		while (start < length) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = length;
			}
			int cut = start;
			while (cut < end && font.substringWidth(text, start, cut + 1 - start) <= lineWidth) {
				cut++;
			}
			if (cut < end) {
				int space = atWords ? text.lastIndexOf(' ', cut) : -1;
				if (space > start) {
					cut = space;
				} else if (cut == start) {
					cut++;
				}
			}
			lines.addElement(text.substring(start, cut));
			start = cut;
			if (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
				start++;
			}
			lineWidth = width;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * E.g. 24.12.2026.
	 */
	public static String formatDate(long time) {
		Calendar calendar = calendar(time);
		return twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(calendar.get(Calendar.MONTH) + 1)
				+ "." + calendar.get(Calendar.YEAR);
	}

	/**
	 * E.g. 09:05.
	 */
	public static String formatTime(long time) {
		Calendar calendar = calendar(time);
		return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
	}

	/**
	 * A byte count in kilobytes with one decimal, rounded down, e.g. 1536 gives "1.5".
	 */
	public static String formatSize(long bytes) {
		return bytes / 1024 + "." + bytes % 1024 * 10 / 1024;
	}

	/**
	 * The size constant (Font.SIZE_...) of a font, for Font.getFont.
	 */
	public static int getFontSize(Font font) {
		return font.getSize();
	}

	/**
	 * A copy at half the opacity.
	 */
	public static Image dimImage(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = ((pixels[i] >>> 25) << 24) | (pixels[i] & 0xFFFFFF);
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	private static Calendar calendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		return calendar;
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
