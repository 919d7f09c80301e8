/*
 * Signs and verifies GOST R 34.10-2001 signatures through the provider's signature interface, with
 * two nested variants that differ only in their starting digest. initSign or initVerify must come
 * first: each stores one key, clears the other and calls init, which loads the curve from the
 * key's parameters and prepares the digest. Message bytes flow through update into that digest,
 * and sign or verify turns it into the number e before doing the curve arithmetic.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.digests.NullDigest;
import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.security.provider.JCESignature;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;

/**
 * Подпись ГОСТ Р 34.10-2001 (RFC 5832) над хешем ГОСТ Р 34.11-94 (GOST34311) или над готовым
 * значением хеша (NONE). Хеш читается как число little-endian; подпись - 64 байта s || r,
 * каждое big-endian (RFC 4491).
 */
public class ECGostR3410Signature extends JCESignature
{
	private static final long serialVersionUID = 1L;
	/**
	 * In init this is replaced by a digest built with the key's hash S-box, except in the NONE
	 * variant, where the same digest is only reset.
	 */
	private DigestEngine md;
	private ECGostR3410PrivateKey privKey;
	private ECGostR3410PublicKey pubKey;
	private ECDomainParameters curve;
	private SecureRandom random;

	protected ECGostR3410Signature(DigestEngine md)
	{
		this.md = md;
	}

	/** Gost34311withECGost34310. */
	public static class GOST34311 extends ECGostR3410Signature
	{
		private static final long serialVersionUID = 1L;

		public GOST34311() { super(new GOST34311Digest()); }
	}

	/** NONEwithECGost34310: the input is the hash value itself. */
	public static class NONE extends ECGostR3410Signature
	{
		private static final long serialVersionUID = 1L;

		public NONE() { super(new NullDigest()); }
	}

	/** The parameters come from the key only. */
	public void setParameters(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException("Parameters are taken from the key.");
	}

	public void initSign(PrivateKey key, SecureRandom random) throws InvalidKeyException
	{
		if (!(key instanceof ECGostR3410PrivateKey))
			throw new InvalidKeyException("Unsupported type of PrivateKey: " + (key == null ? null : key.getClass().getName()));
		privKey = (ECGostR3410PrivateKey) key;
		pubKey = null;
		// Used only by sign, to draw the per-signature nonce k.
		this.random = (random == null ? Registry.getSecureRandom() : random);
		init(privKey.getParams());
	}

	public void initVerify(PublicKey key) throws InvalidKeyException
	{
		if (!(key instanceof ECGostR3410PublicKey))
			throw new InvalidKeyException("Unsupported type of PublicKey: " + (key == null ? null : key.getClass().getName()));
		pubKey = (ECGostR3410PublicKey) key;
		privKey = null;
		init(pubKey.getParams());
	}

	/** Loads the curve and, unless raw, a digest with the S-box of the digest parameter set. */
	private void init(ECGostR3410ParameterSpec spec) throws InvalidKeyException
	{
		try
		{
			curve = new ECGostR3410CurveParameterSpec(spec.getPublicKeyParamSet()).getECDomainParameters();
			// Bytes passed to update before init are lost here, because the digest is either reset
			// or replaced. Every failure, including an unknown parameter set, surfaces as
			// InvalidKeyException.
			if (md instanceof NullDigest)
				md.reset();
			else
				md = new GOST34311Digest(new GostR3411ParamSetParameters(spec.getDigestParamSet()).getHUZ());
		}
		catch (Exception e)
		{
			throw new InvalidKeyException(e.toString());
		}
	}

	public void update(byte b)
	{
		md.update(b);
	}

	public void update(byte[] data, int off, int len)
	{
		md.update(data, off, len);
	}

	/** e = alpha mod q, alpha the little-endian hash; e = 1 if it is 0. */
	private BigInteger messageRepresentative(BigInteger q)
	{
		byte[] h = new byte[md.getDigestLength()];
		int len = md.doFinal(h, 0);
		// Reversing the bytes lets BigInteger, which reads big-endian, see the little-endian hash.
		// For example, bytes 01 02 become 02 01, which gives 513.
		byte[] rev = new byte[len];
		for (int i = 0; i < len; i++)
			rev[i] = h[len - 1 - i];
		BigInteger e = new BigInteger(1, rev).mod(q);
		// Mapping e = 0 to 1 keeps e invertible modulo q, which verify relies on.
		return e.signum() == 0 ? BigInteger.ONE : e;
	}

	public byte[] sign() throws SignatureException
	{
		if (privKey == null)
			throw new SignatureException("Not initialized for signing.");
		BigInteger q = curve.getOrder();
		BigInteger d = privKey.getD();
		BigInteger e = messageRepresentative(q);
		BigInteger r, s;
		do
		{
			BigInteger k;
			do
			{
				// Rejection sampling draws bitLength(q) random bits and retries until 0 < k < q.
				k = new BigInteger(q.bitLength(), random);
			} while (k.signum() <= 0 || k.compareTo(q) >= 0);
			r = curve.getBasePoint().multiplyBy(k).getXAffin().toBigInteger().mod(q);
			// The loop restarts with a fresh k whenever r or s comes out zero.
			s = r.multiply(d).add(k.multiply(e)).mod(q);
		} while (r.signum() == 0 || s.signum() == 0);
		// This is the number of bytes per component: a 256-bit q gives 32, so the signature is 64
		// bytes with s first.
		int len = (q.bitLength() + 7) / 8;
		byte[] sig = new byte[2 * len];
		toOctets(s, sig, 0, len);
		toOctets(r, sig, len, len);
		return sig;
	}

	public boolean verify(byte[] sig) throws SignatureException
	{
		if (pubKey == null)
			throw new SignatureException("Not initialized for verification.");
		BigInteger q = curve.getOrder();
		int len = (q.bitLength() + 7) / 8;
		// A wrong length throws, while an out-of-range r or s below only yields false.
		if (sig == null || sig.length != 2 * len)
			throw new SignatureException("Signature must be " + (2 * len) + " bytes long.");
		BigInteger e = messageRepresentative(q);
		BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(sig, 0, len));
		BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(sig, len, 2 * len));
		if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0)
			return false;
		BigInteger v = e.modInverse(q);
		BigInteger z1 = s.multiply(v).mod(q);
		// z2 = -r*v mod q, written as (q - r)*v. Then C = z1*P + z2*Q, and the signature holds
		// when x(C) mod q equals r.
		BigInteger z2 = q.subtract(r).multiply(v).mod(q);
		Point c;
		try
		{
			ECPoint w = pubKey.getQ();
			BigInteger p = curve.getQ();
			// The public point is rebuilt with its coordinates taken as elements of the prime
			// field curve.getQ(), on the curve of the key's parameters.
			Point pq = new PointGFP(new GFPElement(w.getAffineX(), p), new GFPElement(w.getAffineY(), p),
					(EllipticCurveGFP) curve.getEllipticCurve());
			c = curve.getBasePoint().multiplyBy(z1);
			c.addToThis(pq.multiplyBy(z2));
		}
		catch (Exception ex)
		{
			throw new SignatureException(ex.toString());
		}
		if (c.isZero())
			return false;
		return c.getXAffin().toBigInteger().mod(q).equals(r);
	}

	private static void toOctets(BigInteger v, byte[] out, int off, int len)
	{
		// toByteArray may add a leading zero sign byte (33 bytes for a 256-bit value with its top
		// bit set) or return fewer than len bytes. Copying the last min(length, len) bytes
		// right-aligned handles both cases, and the untouched leading bytes of the new array stay
		// zero.
		byte[] b = v.toByteArray();
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, out, off + len - n, n);
	}
}
