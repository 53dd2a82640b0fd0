/*
 * Tests a stream that returns the wrapped stream's bytes, then the bytes of a fixed fallback
 * buffer, then -1. Single-byte reads, array reads and zero-length reads are checked, as well as
 * mark and reset across the join and reset over a wrapped stream that has no mark support.
 */
package io.fallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class FallbackInputStreamTest {

	/**
	 * Takes the fallback bytes as ints so that values like 0xff need no casts; the cast keeps only
	 * the low eight bits.
	 */
	private static FallbackInputStream stream(InputStream in, int... fallback) {
		byte[] buffer = new byte[fallback.length];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) fallback[i];
		return new FallbackInputStream(in, buffer);
	}

	@Test
	public void readsTheStreamThenTheFallbackBuffer() throws IOException {
		FallbackInputStream in = stream(new ByteArrayInputStream(new byte[] { 1, 2 }), 3, 4);
		for (int expected : new int[] { 1, 2, 3, 4, -1 })
			assertEquals(expected, in.read());
	}

	@Test
	public void arrayReadsFillFromTheFallbackOnceTheStreamEnds() throws IOException {
		FallbackInputStream in = stream(new ByteArrayInputStream(new byte[] { 1 }), 0xff, 0x80, 5);
		byte[] read = new byte[5];
		// An array read stops at the end of the wrapped stream, so it returns 1 byte, not 5; later
		// reads draw 2 bytes and then the last 1 from the fallback.
		assertEquals(1, in.read(read));
		assertEquals(0, in.read(read, 1, 0));
		assertEquals(2, in.read(read, 1, 2));
		assertEquals(1, in.read(read, 3, 2));
		assertArrayEquals(new byte[] { 1, (byte) 0xff, (byte) 0x80, 5, 0 }, read);
		assertEquals(-1, in.read(read));
		// Zero-length reads return 0, not -1, even at the end.
		assertEquals(0, in.read(read, 0, 0));

		// Bytes 128 to 255 read one at a time stay positive.
		in = stream(new ByteArrayInputStream(new byte[0]), 0xff, 0x80);
		assertEquals(255, in.read());
		assertEquals(128, in.read());
	}

	@Test
	public void resetRewindsStreamAndFallbackOnlyWhereMarksAreSupported() throws IOException {
		FallbackInputStream in = stream(new ByteArrayInputStream(new byte[] { 1 }), 2, 3);
		// The mark spans both sources: reset after reading past the join rewinds to the wrapped
		// stream's first byte, while a mark set inside the fallback rewinds only to that point.
		in.mark(8);
		for (int expected : new int[] { 1, 2, 3, -1 })
			assertEquals(expected, in.read());
		in.reset();
		assertEquals(1, in.read());
		assertEquals(2, in.read());
		in.mark(8);
		assertEquals(3, in.read());
		in.reset();
		assertEquals(3, in.read());

		FallbackInputStream unmarked = stream(new ByteArrayInputStream(new byte[] { 1 }) {
			@Override
			public boolean markSupported() {
				return false;
			}
		}, 2);
		// Without mark support in the wrapped stream, reset throws after a read that came from it.
		unmarked.mark(8);
		unmarked.read();
		assertThrows(IOException.class, unmarked::reset);
	}
}
