package com.ixvolix.security.crypto.ecdsa;

import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Encoding helpers for EC keys.
 */
public final class ECTools
{
	private ECTools()
	{
	}

	/**
	 * @return b without its leading zero bytes (at least one byte is kept)
	 */
	public static byte[] trimZeroes(byte[] b)
	{
		int i = 0;
		while (i < b.length - 1 && b[i] == 0)
		{
			i++;
		}
		byte[] r = new byte[b.length - i];
		System.arraycopy(b, i, r, 0, r.length);
		return r;
	}

	/**
	 * @return the X9.62 uncompressed encoding 04 || X || Y of the point
	 */
	public static byte[] encodePoint(ECPoint point, EllipticCurve curve)
	{
		int l = (curve.getField().getFieldSize() + 7) / 8;
		byte[] x = trimZeroes(point.getAffineX().toByteArray());
		byte[] y = trimZeroes(point.getAffineY().toByteArray());
		if (x.length > l || y.length > l)
		{
			throw new IllegalArgumentException("Point coordinates do not match the field size.");
		}
		byte[] r = new byte[1 + 2 * l];
		r[0] = 4;
		System.arraycopy(x, 0, r, 1 + l - x.length, x.length);
		System.arraycopy(y, 0, r, 1 + 2 * l - y.length, y.length);
		return r;
	}
}
