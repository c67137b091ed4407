package com.velsatro.webbrowser.cryptography.algorithms;

/**
 * This class calculates SipHash for the given key and the messages.
 **/
public class SipHash
{

	//
	// Static variables
	// -------------------------------------------------------------------------------------------

	static int					LONG_BYTES	= 8;

	private static final char[]	HEX_CHARS	= "0123456789ABCDEF".toCharArray();

	//
	// Private variables
	// -------------------------------------------------------------------------------------------

	// we only need to keep four version around

	private long				v0, v1, v2, v3;
	private byte				msg_byte_counter	= 0;
	private long				m;
	private int					m_idx				= 0;

	// -------------------------------------------------------------------------------------------
	public SipHash()
	{

	}

	/**
	 * Key is read as two little-endian 64-bit words, k0 from bytes 0..7 and k1 from bytes 8..15;
	 * any length other than 16 throws.
	 */
	public void initialize(byte[] key)
	{
		if (key.length != 16)
		{
			throw new IllegalArgumentException(
					"Key must be exactly 16 bytes.");
		}
		v0 = 0x736f6d6570736575L;
		v1 = 0x646f72616e646f6dL;
		v2 = 0x6c7967656e657261L;
		v3 = 0x7465646279746573L;

		long k0 = bytesLEtoLong(key, 0);
		long k1 = bytesLEtoLong(key, 8);

		v0 ^= k0;
		v1 ^= k1;
		v2 ^= k0;
		v3 ^= k1;
		// Only the byte counter is reset here; m and m_idx are not, so a fresh instance or a
		// completed finish() is needed for a clean start.
		msg_byte_counter = 0;
	}

	public void initialize(long k0, long k1)
	{
		v0 = 0x736f6d6570736575L;
		v1 = 0x646f72616e646f6dL;
		v2 = 0x6c7967656e657261L;
		v3 = 0x7465646279746573L;

		v0 ^= k0;
		v1 ^= k1;
		v2 ^= k0;
		v3 ^= k1;
		msg_byte_counter = 0;
	}

	/**
	 * Bytes are packed little-endian into m; every 8th byte triggers two compression rounds.
	 */
	public void updateHash(byte msgByte)
	{
		// keep track of the total number of bytes we use..
		msg_byte_counter++;

		// put bytes into message, if message is full..then perform a round of
		// siphash
		// on it.
		m |= ( (msgByte & 0xffL) << (m_idx * 8));
		// m_idx runs 0..7; for example the third byte lands in bits 16..23.
		m_idx++;
		if (m_idx >= SipHash.LONG_BYTES)
		{
			// m is full process it
			v3 ^= m;
			// perform two rounds here
			siphash_round();
			siphash_round();
			v0 ^= m;

			// and reset msg
			m_idx = 0;
			m = 0;
		}
	}

	/**
	 * The length byte b is a byte counter, so it wraps at 256 and holds the message length mod
	 * 256.
	 */
	public long finish()
	{
		// the last bytes are padded with the number of bytes we used for this
		// message
		byte b = msg_byte_counter;

		// pad everything before it with zeros..
		while (m_idx < SipHash.LONG_BYTES - 1)
		{
			// keep track of the total number of bytes we use..
			msg_byte_counter++;
			// put bytes into message, if message is full..then perform a round
			// of siphash
			// on it.
			m |= ( (0 & 0xffL) << (m_idx * 8));
			// Zero bytes are ORed in only by advancing m_idx up to 7, leaving slot 7 for the
			// length byte.
			m_idx++;
		}

		// and finally add original number of bytes
		updateHash(b);

		// finalize should perform all steps once more, with slight adjustment
		// for v2
		v2 ^= 0xff;

		// Four finalization rounds follow the v2 tweak; changing the count changes every output.
		siphash_round();
		siphash_round();
		siphash_round();
		siphash_round();

		// now we perform the xor operation over v0,v1,v2,v3
		v0 ^= v1;
		v0 ^= v2;
		v0 ^= v3;

		return v0;
	}

	//
	// Public methods
	// -------------------------------------------------------------------------------------------
	public long hash(byte[] key, byte[] message)
	{

		// initialize object
		initialize(key);

		// add all bytes to hash
		for (int i = 0; i < message.length; i++)
		{
			updateHash(message[i]);
		}

		return finish();
	}

	public void write(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
		{
			updateHash(buf[i]);
		}

	}

	//
	// Instrumental methods
	// -------------------------------------------------------------------------------------------
	private void siphash_round()
	{
		v0 += v1;
		v2 += v3;
		v1 = rotateLeft(v1, 13);
		v3 = rotateLeft(v3, 16);
		v1 ^= v0;
		v3 ^= v2;
		v0 = rotateLeft(v0, 32);
		v2 += v1;
		v0 += v3;
		v1 = rotateLeft(v1, 17);
		v3 = rotateLeft(v3, 21);
		v1 ^= v2;
		v3 ^= v0;
		v2 = rotateLeft(v2, 32);
	}

	/**
	 * Reads 8 bytes at offset as little-endian; throws when fewer than 8 remain.
	 */
	public static long bytesLEtoLong(byte[] buf, int offset)
	{
		// make sure we have enough data..
		if ( (buf.length - offset) < 8)
		{
			throw new IllegalArgumentException("Less then 8 bytes starting from offset:"
					+ offset);
		}

		long tmp;
		long r = 0;
		for (int i = 0; i < 8; i++)
		{
			tmp = (buf[i + offset] & 0xffL) << (8 * i);
			r |= tmp;
		}
		return r;
	}

	/**
	 * Turn long into 8 little-endian bytes.
	 */
	public static byte[] longToBytesLE(long val)
	{
		byte[] buf = new byte[8];
		long tmp;
		for (int i = 0; i < 8; i++)
		{
			tmp = val >>> (8 * i);

			// Mask out just the correct bits at this location
			tmp &= (0xffL);

			buf[i] = (byte) tmp;
		}

		return buf;
	}

	/**
	 * Turn long into 8 big-endian bytes into buf.
	 */
	public static byte[] longToBytes(long val)
	{
		byte[] buf = new byte[8];
		long tmp;
		for (int i = 0; i < 8; i++)
		{
			tmp = val >>> (8 * i);
			tmp &= (0xffL);
			// Big-endian: the lowest byte goes to buf[7], so 0x0102 gives ..., 0x01, 0x02.
			buf[8 - 1 - i] = (byte) (tmp);
		}

		return buf;
	}

	/**
	 * Turn i bytes into a 2*i length hex string.
	 *
	 */
	public final static String toHex(final byte[] buffer,
			final int startOffset, final int numBytes)
	{

		// make sure we have enough data..
		if ( (buffer.length - startOffset) < numBytes)
		{
			throw new IllegalArgumentException("Less then " + numBytes
					+ " bytes starting from offset:" + startOffset);
		}

		final char[] chars = new char[numBytes * 2]; // Since it takes to hex
														// chars to represent a
														// byte

		int offsetChar = 0;
		for (int offsetByte = 0; offsetByte < numBytes; offsetByte++)
		{
			final byte current = buffer[offsetByte + startOffset];
			// The mask drops the sign-extended bits, so byte 0xAB yields hi 0xA and lo 0xB, giving
			// "AB".
			final int hi = (current >>> 4) & 0xf;
			final int lo = current & 0xf;
			chars[offsetChar++] = HEX_CHARS[hi];
			chars[offsetChar++] = HEX_CHARS[lo];
		}

		return new String(chars);
	}

	/**
	 * Turn an entire byte array into a hex string
	 */
	public final static String toHex(final byte[] buffer)
	{
		return toHex(buffer, 0, buffer.length);
	}

	/**
	 * For each value print out the hex representation. Beware this is not
	 * threadsafe!
	 */
	@Override
	public String toString()
	{
		String retVal = "";

		// The state words are printed big-endian, the most significant byte first.
		byte[] v0b = longToBytes(v0);
		retVal += "v0=" + toHex(v0b, 0, v0b.length) + " ";

		byte[] v1b = longToBytes(v1);
		retVal += "v1=" + toHex(v1b, 0, v1b.length) + " ";

		byte[] v2b = longToBytes(v2);
		retVal += "v2=" + toHex(v2b, 0, v2b.length) + " ";

		byte[] v3b = longToBytes(v3);
		retVal += "v3=" + toHex(v3b, 0, v3b.length) + " ";

		return retVal;
	}

	public static long rotateLeft(long num, int bits)
	{
		// Valid for bits 1..63; the rounds only use 13, 16, 17, 21 and 32.
		return (num << bits) | (num >>> (64 - bits));
	}
}
