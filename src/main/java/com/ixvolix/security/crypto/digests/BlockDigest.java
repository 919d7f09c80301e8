package com.ixvolix.security.crypto.digests;

/**
 * Common part of the iterated digests (SHA family, RIPEMD-160, GOST 34.311): block buffering, the
 * byte count and the final padding (with 0x80, zeros and the bit length, or with zeros only).
 */
abstract class BlockDigest extends DigestEngine
{
	private static final long serialVersionUID = 1L;

	private final byte[] buf;
	private int bufOff;
	private long byteCount;

	protected BlockDigest(int blockSize)
	{
		buf = new byte[blockSize];
	}

	protected BlockDigest(BlockDigest other)
	{
		buf = other.buf.clone();
		bufOff = other.bufOff;
		byteCount = other.byteCount;
	}

	@Override
	public void update(byte in)
	{
		buf[bufOff++] = in;
		byteCount++;
		if (bufOff == buf.length)
		{
			processBlock(buf, 0);
			bufOff = 0;
		}
	}

	@Override
	public void update(byte[] in, int off, int len)
	{
		while (len > 0 && bufOff != 0)
		{
			update(in[off++]);
			len--;
		}
		while (len >= buf.length)
		{
			processBlock(in, off);
			off += buf.length;
			len -= buf.length;
			byteCount += buf.length;
		}
		while (len-- > 0)
			update(in[off++]);
	}

	@Override
	public int getByteLength()
	{
		return buf.length;
	}

	@Override
	public void reset()
	{
		bufOff = 0;
		byteCount = 0;
		java.util.Arrays.fill(buf, (byte) 0);
	}

	/**
	 * Pads the message and processes the last block(s).
	 * @param lenBytes size of the length field (8 or 16).
	 * @param littleEndian byte order of the length field.
	 */
	protected void finish(int lenBytes, boolean littleEndian)
	{
		long bits = byteCount << 3;
		long hiBits = byteCount >>> 61;
		buf[bufOff++] = (byte) 0x80;
		if (bufOff > buf.length - lenBytes)
		{
			java.util.Arrays.fill(buf, bufOff, buf.length, (byte) 0);
			processBlock(buf, 0);
			bufOff = 0;
		}
		java.util.Arrays.fill(buf, bufOff, buf.length, (byte) 0);
		int end = buf.length;
		for (int i = 0; i < lenBytes; i++)
		{
			long v = i < 8 ? bits >>> (8 * i) : hiBits >>> (8 * (i - 8));
			if (littleEndian)
				buf[end - lenBytes + i] = (byte) v;
			else
				buf[end - 1 - i] = (byte) v;
		}
		processBlock(buf, 0);
		bufOff = 0;
	}

	/**
	 * Pads a partly filled last block with zeros and processes it.
	 * @return the number of bytes hashed.
	 */
	long finishWithZeros()
	{
		if (bufOff > 0)
		{
			java.util.Arrays.fill(buf, bufOff, buf.length, (byte) 0);
			processBlock(buf, 0);
		}
		return byteCount;
	}

	/** Compresses one block of in from off into the chaining state. */
	protected abstract void processBlock(byte[] in, int off);

	protected static int getIntBE(byte[] b, int off)
	{
		return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	protected static void putIntBE(int v, byte[] b, int off)
	{
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
