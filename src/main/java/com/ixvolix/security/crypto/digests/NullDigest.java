package com.ixvolix.security.crypto.digests;

import java.io.ByteArrayOutputStream;

/**
 * The "NONE" digest: buffers its input and returns it unchanged. The digest length is the number
 * of bytes buffered so far.
 */
public class NullDigest extends DigestEngine
{
	private static final long serialVersionUID = 1L;

	private ByteArrayOutputStream buf = new ByteArrayOutputStream();

	public NullDigest()
	{
	}

	@Override
	public void update(byte in)
	{
		buf.write(in);
	}

	@Override
	public void update(byte[] in, int off, int len)
	{
		buf.write(in, off, len);
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		byte[] data = buf.toByteArray();
		System.arraycopy(data, 0, out, off, data.length);
		reset();
		return data.length;
	}

	@Override
	public int getDigestLength()
	{
		return buf.size();
	}

	@Override
	public int getByteLength()
	{
		return 0;
	}

	@Override
	public void reset()
	{
		buf.reset();
	}
}
