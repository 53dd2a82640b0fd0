package io.fallback;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * {@link FallbackInputStream} uses additional buffer when requested bytes
 * couldn't be read from provided input stream.
 */
public class FallbackInputStream extends FilterInputStream {

	private final byte[] buffer;
	private int bufferPos;
	private int markPos;

	/**
	 * @param in
	 *            original input stream
	 * @param fallbackBuffer
	 *            fallback buffer which is read once the original input stream
	 *            ends
	 */
	public FallbackInputStream(InputStream in, byte[] fallbackBuffer) {
		super(in);
		// A null stream or buffer throws NullPointerException before the buffer is stored.
		Objects.requireNonNull(in);
		Objects.requireNonNull(fallbackBuffer);
		this.buffer = fallbackBuffer;
	}

	private int readFromBuffer() {
		if (this.bufferPos >= this.buffer.length)
			return -1;
		this.bufferPos++;
		// Masking keeps bytes 128 to 255 positive, so (byte) 0xFF returns 255 rather than -1.
		return 0xff & buffer[this.bufferPos - 1];
	}

	@Override
	public void mark(int readlimit) {
		if (this.in.markSupported()) {
			super.mark(readlimit);
			// The buffer position is saved with the wrapped stream's mark so reset rewinds both
			// together.
			this.markPos = this.bufferPos;
		}
	}

	@Override
	public int read() throws IOException {
		int result = this.in.read();
		if (result == -1) {
			result = readFromBuffer();
		}
		return result;
	}

	@Override
	public void reset() throws IOException {
		if (this.in.markSupported()) {
			this.in.reset();
			this.bufferPos = this.markPos;
		} else
			throw new IOException("mark is not supported");
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int result = this.in.read(b, off, len);

		if (result == -1) {
			// Per the InputStream contract, a zero-length read returns 0 even at end of stream.
			if (len == 0) {
				return 0;
			}
			result = 0;
			while (result < len) {
				int c = readFromBuffer();
				if (c == -1) {
					break;
				}
				b[off + result] = (byte) c;
				result++;
			}
			// -1 only once the fallback buffer is also exhausted.
			if (result == 0) {
				result = -1; // end of stream
			}
		}

		return result;
	}
}
