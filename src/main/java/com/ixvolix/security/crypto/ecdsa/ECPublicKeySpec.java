package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.security.crypto.math.ec.Point;

import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * An EC public key: the point Q with its curve parameters.
 */
public class ECPublicKeySpec implements KeySpec
{
	private Point q;

	private ECParameterSpec params;

	/**
	 * @param q the public point
	 * @param params the curve parameters
	 */
	public ECPublicKeySpec(Point q, ECParameterSpec params)
	{
		this.q = q;
		this.params = params;
	}

	/**
	 * Converts the JDK key specification.
	 * @throws InvalidParameterSpecException if the curve or the point is not supported
	 */
	public ECPublicKeySpec(java.security.spec.ECPublicKeySpec spec) throws InvalidParameterSpecException
	{
		this.params = new ECParameterSpec(spec.getParams());
		try
		{
			this.q = Point.OS2ECP(ECTools.encodePoint(spec.getW(), spec.getParams().getCurve()),
				params.getEllipticCurve());
		}
		catch (RuntimeException e)
		{
			throw new InvalidParameterSpecException(e.getMessage());
		}
	}

	public Point getQ()
	{
		return q;
	}

	public ECParameterSpec getParams()
	{
		return params;
	}

	/** @return the X9.62 uncompressed encoding of Q */
	public byte[] getEncodedQ()
	{
		return q.getEncoded();
	}
}
