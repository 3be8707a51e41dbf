package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a zlib stream (RFC 1950/1951) for stream compression. The data goes out in stored deflate
 * blocks: the zlib header before the first block, one or more non-final blocks at every flush, so
 * the receiver can inflate each flush's bytes at once, and a final empty block with the Adler-32
 * checksum at close. Counts the bytes it writes to the stream below.
 */
public class CompressingOutputStream extends OutputStream {

	private OutputStream out;
	private int level;
	private byte[] buffer = new byte[1024];
	private int length;
	private boolean headerWritten;
	private int adlerA = 1;
	private int adlerB;
	private int bytesWritten;

	/**
	 * level as in zlib: -1 default, 0 to 9; it is only announced in the header.
	 */
	public CompressingOutputStream(OutputStream out, int level) {
		this.out = out;
		this.level = level;
	}

	public void setCompressionLevel(int level) {
		this.level = level;
	}

	public int getBytesWritten() {
		return bytesWritten;
	}

	public void resetCount(int count) {
		bytesWritten = count;
	}

	public void write(int b) throws IOException {
		if (length == buffer.length) {
			writeBlock();
		}
		buffer[length++] = (byte) b;
		adlerA = (adlerA + (b & 0xff)) % 65521;
		adlerB = (adlerB + adlerA) % 65521;
	}

	public void flush() throws IOException {
		writeBlock();
		out.flush();
	}

	public void close() throws IOException {
		writeBlock();
		// The final block: BFINAL set, stored, empty.
		put(1);
		putLength(0);
		put(adlerB >> 8);
		put(adlerB);
		put(adlerA >> 8);
		put(adlerA);
		out.close();
	}

	/**
	 * Writes the buffered bytes as one stored block, after the zlib header the first time.
	 */
	private void writeBlock() throws IOException {
		if (!headerWritten) {
			headerWritten = true;
			// CMF 0x78: deflate with a 32K window. FLG holds the level class in its top two bits and
			// a check value that makes CMF * 256 + FLG a multiple of 31.
			int levelClass = level < 0 ? 2 : level < 2 ? 0 : level < 6 ? 1 : level == 6 ? 2 : 3;
			int flg = levelClass << 6;
			flg += (31 - (0x78 * 256 + flg) % 31) % 31;
			put(0x78);
			put(flg);
		}
		if (length == 0) {
			return;
		}
		// BFINAL clear, BTYPE 00 (stored); the rest of the byte is padding.
		put(0);
		putLength(length);
		out.write(buffer, 0, length);
		bytesWritten += length;
		length = 0;
	}

	/**
	 * LEN and its one's complement NLEN, least significant byte first.
	 */
	private void putLength(int len) throws IOException {
		put(len);
		put(len >> 8);
		put(~len);
		put(~len >> 8);
	}

	private void put(int b) throws IOException {
		out.write(b & 0xff);
		bytesWritten++;
	}
}
