package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Decodes base64 text, such as the avatar chunks the server sends.
 */
public class StreamUtil {

	/**
	 * Decodes the base64 text into the buffer. Characters outside the base64 alphabet (line breaks,
	 * spaces) are skipped, and "=" ends the data.
	 */
	public static void write(String base64, ByteArrayOutputStream out) {
		int bits = 0;
		int count = 0;
		for (int i = 0; i < base64.length(); i++) {
			char c = base64.charAt(i);
			if (c == '=') {
				break;
			}
			int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c);
			if (v < 0) {
				continue;
			}
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
	}
}
