package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.dh.ECDHParameterSpec;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGFP;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;

/**
 * Выработка ключа VKO GOST R 34.10-2001 (RFC 4357, раздел 5.2):
 * KEK = ГОСТ Р 34.11-94(K), K = ((UKM * x) mod q) * (y * P), где x - свой закрытый ключ, y * P -
 * открытый ключ другой стороны, UKM - 8 байт little-endian; K кодируется как X || Y, каждая
 * координата 32 байта little-endian; хеш - с параметрами digestParamSet закрытого ключа.
 */
public class VKO_ECGostR3410
{
	private final BigInteger d;
	private final ECPoint q;
	private final ECGostR3410ParameterSpec params;
	private final byte[] ukm;

	/**
	 * @param privateKey свой закрытый ключ (параметры ГОСТ Р 34.10-2001)
	 * @param publicKey открытый ключ другой стороны на той же кривой
	 * @param ukm 8 байт UKM
	 * @throws InvalidKeyException если ключи не ГОСТ Р 34.10-2001 или UKM не 8 байт
	 */
	public VKO_ECGostR3410(ECDHPrivateKey privateKey, ECDHPublicKey publicKey, byte[] ukm) throws InvalidKeyException
	{
		if (ukm == null || ukm.length != 8)
			throw new InvalidKeyException("VKO: ukm must be 8 bytes long.");
		this.params = gostParams(privateKey.getParams());
		if (!params.getPublicKeyParamSet().equals(gostParams(publicKey.getParams()).getPublicKeyParamSet()))
			throw new InvalidKeyException("VKO: keys are on different curves.");
		this.d = privateKey.getD();
		this.q = publicKey.getQ();
		this.ukm = ukm.clone();
	}

	private static ECGostR3410ParameterSpec gostParams(AlgorithmParameterSpec spec) throws InvalidKeyException
	{
		if (spec instanceof ECDHParameterSpec)
			spec = ((ECDHParameterSpec) spec).getInnerParamSpec();
		if (!(spec instanceof ECGostR3410ParameterSpec))
			throw new InvalidKeyException("VKO: ECGostR3410ParameterSpec expected.");
		return (ECGostR3410ParameterSpec) spec;
	}

	/**
	 * @return KEK, 32 байта
	 * @throws InvalidKeyException если кривая неизвестна или K - нулевая точка
	 */
	public byte[] generateSecretKey() throws InvalidKeyException
	{
		Point k;
		try
		{
			ECDomainParameters dp = new ECGostR3410CurveParameterSpec(params.getPublicKeyParamSet()).getECDomainParameters();
			BigInteger p = dp.getQ();
			Point y = new PointGFP(new GFPElement(q.getAffineX(), p), new GFPElement(q.getAffineY(), p),
					(EllipticCurveGFP) dp.getEllipticCurve());
			BigInteger u = new BigInteger(1, reverse(ukm));
			if (u.signum() == 0)
				u = BigInteger.ONE;
			k = y.multiplyBy(u.multiply(d).mod(dp.getOrder()));
		}
		catch (Exception e)
		{
			throw new InvalidKeyException("VKO: " + e.toString());
		}
		if (k.isZero())
			throw new InvalidKeyException("VKO: K is the zero point.");
		byte[] kxy = new byte[64];
		littleEndian(k.getXAffin().toBigInteger(), kxy, 0);
		littleEndian(k.getYAffin().toBigInteger(), kxy, 32);
		GOST34311Digest digest = new GOST34311Digest(new GostR3411ParamSetParameters(params.getDigestParamSet()).getHUZ());
		return digest.digest(kxy);
	}

	private static byte[] reverse(byte[] b)
	{
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	private static void littleEndian(BigInteger v, byte[] out, int off)
	{
		byte[] b = v.toByteArray();
		for (int i = 0; i < 32 && i < b.length; i++)
			out[off + i] = b[b.length - 1 - i];
	}
}
