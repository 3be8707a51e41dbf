package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates the server's zlib stream (RFC 1950/1951: stored, fixed and dynamic Huffman blocks) and
 * counts the compressed bytes it reads, also into the traffic statistics. It reads the stream
 * below only as far as the data asked for needs, so a read returns as soon as the server's last
 * flush is inflated.
 */
public class CountingInputStream extends InputStream {

	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3,
			3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
			257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8,
			9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	/** The order in which a dynamic block gives the code lengths of its code length code. */
	private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private static final int ZLIB_HEADER = 0, BLOCK_HEADER = 1, STORED = 2, HUFFMAN = 3, ENDED = 4;

	private InputStream in;
	private int bytesRead;
	private int unrecorded;
	private int bitBuffer;
	private int bitCount;
	private int state = ZLIB_HEADER;
	private boolean lastBlock;
	private int storedLeft;
	/** The last 32K of output, which back references copy from; pending bytes at its end are unread. */
	private byte[] window = new byte[32768];
	private int windowPos;
	private int pending;
	private short[] literalCount = new short[16], literalSymbol = new short[288];
	private short[] distCount = new short[16], distSymbol = new short[30];

	public CountingInputStream(InputStream in) {
		this.in = in;
	}

	public int getBytesRead() {
		return bytesRead;
	}

	public void resetCount(int count) {
		bytesRead = count;
	}

	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return window[(windowPos - pending--) & 0x7fff] & 0xff;
	}

	/**
	 * Returns the inflated bytes at hand, inflating only when there are none.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, pending);
		for (int i = 0; i < n; i++) {
			b[off + i] = window[(windowPos - pending--) & 0x7fff];
		}
		return n;
	}

	public int available() {
		return pending;
	}

	public void close() throws IOException {
		in.close();
	}

	/**
	 * Inflates until at least one byte is pending; false at the end of the zlib stream.
	 */
	private boolean fill() throws IOException {
		try {
			while (pending == 0) {
				if (state == ENDED) {
					return false;
				}
				step();
			}
			return true;
		} finally {
			if (unrecorded > 0) {
				AppController.getStatistics().receivedBytes += unrecorded;
				unrecorded = 0;
			}
		}
	}

	private void step() throws IOException {
		switch (state) {
		case ZLIB_HEADER:
			// CMF and FLG; no preset dictionary is used on a stream.
			bits(16);
			state = BLOCK_HEADER;
			break;
		case BLOCK_HEADER:
			lastBlock = bits(1) == 1;
			int type = bits(2);
			if (type == 0) {
				// A stored block starts on a byte boundary: drop the rest of the current byte.
				bitBuffer = 0;
				bitCount = 0;
				storedLeft = bits(16);
				bits(16);
				state = storedLeft > 0 ? STORED : endOfBlock();
			} else if (type == 1) {
				fixedTables();
				state = HUFFMAN;
			} else if (type == 2) {
				dynamicTables();
				state = HUFFMAN;
			} else {
				throw new IOException("bad deflate block");
			}
			break;
		case STORED:
			output(bits(8));
			if (--storedLeft == 0) {
				state = endOfBlock();
			}
			break;
		case HUFFMAN:
			int symbol = decode(literalCount, literalSymbol);
			if (symbol < 256) {
				output(symbol);
			} else if (symbol == 256) {
				state = endOfBlock();
			} else {
				symbol -= 257;
				int length = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
				symbol = decode(distCount, distSymbol);
				int distance = DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]);
				while (length-- > 0) {
					output(window[(windowPos - distance) & 0x7fff]);
				}
			}
			break;
		}
	}

	/**
	 * The state after a block: the next block header, or, after the last block, the end (the
	 * Adler-32 trailer is read, not checked).
	 */
	private int endOfBlock() throws IOException {
		if (!lastBlock) {
			return BLOCK_HEADER;
		}
		bitBuffer = 0;
		bitCount = 0;
		bits(16);
		bits(16);
		return ENDED;
	}

	private void output(int b) {
		window[windowPos & 0x7fff] = (byte) b;
		windowPos++;
		pending++;
	}

	/**
	 * The next n bits, least significant first. Reads a byte of the stream below only when the bits
	 * at hand are too few.
	 */
	private int bits(int n) throws IOException {
		while (bitCount < n) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			bytesRead++;
			unrecorded++;
			bitBuffer |= b << bitCount;
			bitCount += 8;
		}
		int value = bitBuffer & ((1 << n) - 1);
		bitBuffer >>>= n;
		bitCount -= n;
		return value;
	}

	/**
	 * Decodes one symbol of a canonical Huffman code given as the number of codes of each length
	 * and the symbols in code order, reading one bit at a time.
	 */
	private int decode(short[] count, short[] symbol) throws IOException {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int c = count[len];
			if (code - c < first) {
				return symbol[index + code - first];
			}
			index += c;
			first = (first + c) << 1;
			code <<= 1;
		}
		throw new IOException("bad deflate code");
	}

	/**
	 * Builds count and symbol from the code lengths lengths[off .. off + n - 1].
	 */
	private static void build(short[] count, short[] symbol, int[] lengths, int off, int n) {
		for (int len = 0; len < 16; len++) {
			count[len] = 0;
		}
		for (int s = 0; s < n; s++) {
			count[lengths[off + s]]++;
		}
		int[] offsets = new int[16];
		for (int len = 1; len < 15; len++) {
			offsets[len + 1] = offsets[len] + count[len];
		}
		for (int s = 0; s < n; s++) {
			if (lengths[off + s] != 0) {
				symbol[offsets[lengths[off + s]]++] = (short) s;
			}
		}
	}

	private void fixedTables() {
		int[] lengths = new int[288 + 30];
		for (int s = 0; s < 288; s++) {
			lengths[s] = s < 144 ? 8 : s < 256 ? 9 : s < 280 ? 7 : 8;
		}
		for (int s = 288; s < 318; s++) {
			lengths[s] = 5;
		}
		build(literalCount, literalSymbol, lengths, 0, 288);
		build(distCount, distSymbol, lengths, 288, 30);
	}

	private void dynamicTables() throws IOException {
		int literals = bits(5) + 257;
		int distances = bits(5) + 1;
		int codes = bits(4) + 4;
		int[] lengths = new int[320];
		for (int i = 0; i < codes; i++) {
			lengths[ORDER[i]] = bits(3);
		}
		short[] lengthCount = new short[16];
		short[] lengthSymbol = new short[19];
		build(lengthCount, lengthSymbol, lengths, 0, 19);
		int index = 0;
		while (index < literals + distances) {
			int symbol = decode(lengthCount, lengthSymbol);
			if (symbol < 16) {
				lengths[index++] = symbol;
			} else {
				int len = 0;
				int repeat;
				if (symbol == 16) {
					len = lengths[index - 1];
					repeat = 3 + bits(2);
				} else if (symbol == 17) {
					repeat = 3 + bits(3);
				} else {
					repeat = 11 + bits(7);
				}
				while (repeat-- > 0) {
					lengths[index++] = len;
				}
			}
		}
		build(literalCount, literalSymbol, lengths, 0, literals);
		build(distCount, distSymbol, lengths, literals, distances);
	}
}
