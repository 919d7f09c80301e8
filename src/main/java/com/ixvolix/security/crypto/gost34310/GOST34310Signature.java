/*
 * Produces and checks signatures (r, s) over the group given by p, q and a, DER-encoded as a
 * SEQUENCE of two INTEGERs. Data passes through update into the digest md, and sign or verify
 * finalizes it into a value e cut down to the bit length of q. initSign or initVerify must come
 * first, since they set paramSpec and the key from the key's parameters; sign throws
 * SignatureException without them, and verify throws InvalidParameterException after decoding.
 * NONE and GOST34311 differ only in the digest they start with.
 */
package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.digests.NullDigest;
import com.ixvolix.security.provider.JCESignature;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Signature over a digest of the updated data. Unless the digest is raw (NONE), initSign and
 * initVerify replace the digest given to the constructor with one built from the key's S-box.
 */
public class GOST34310Signature 
	extends JCESignature
{
	private static final long serialVersionUID = 1L;
	private DigestEngine md;
	private GOST34310PublicKey pubKey;
	private GOST34310PrivateKey privKey;
	private SecureRandom random; 
	private GOST34310ParameterSpec paramSpec = null;
	
	protected GOST34310Signature(DigestEngine md)
	{
		this.md = md;
	}

	public static class NONE 
		extends GOST34310Signature 
	{
		private static final long serialVersionUID = 1L;

		public NONE() { super(new NullDigest()); }
	}

	
	public static class GOST34311 
		extends GOST34310Signature 
	{
		public static final String OID = "1.2.804.2.1.1.1.1.3.2";
		private static final long serialVersionUID = 1L;

		public GOST34311() { super(new GOST34311Digest()); }
	}
		
	/**
	 *  GOST34310Signature ::= SEQUENCE  {
	 *      r          INTEGER,
	 *      s          INTEGER
	 *  }
	 */		
	private static class ASN1Signature extends ASN1Sequence
	{
		private ASN1Integer r;
		private ASN1Integer s;
		
		public ASN1Signature()
		{
			super(2);
			
			r = new ASN1Integer();
			s = new ASN1Integer();
			
			add(r);
			add(s);
		}
		public ASN1Signature(BigInteger r,BigInteger s)
		{
			super(2);
			
			this.r = new ASN1Integer(r);
			this.s = new ASN1Integer(s);
			
			add(this.r);
			add(this.s);
		}
		/**
		 * Both accessors reinterpret the decoded INTEGER's bytes as unsigned, so an encoded 0xFF,
		 * read as -1, comes back as 255.
		 */
		public BigInteger getR() {
			byte[] tmp = r.getBigInteger().toByteArray();

			return new BigInteger(1, tmp);
		}
		public BigInteger getS()
		{
			byte[] tmp = s.getBigInteger().toByteArray();
			return new BigInteger(1, tmp);
		}
	}
	
	/**
	 * A null clears paramSpec; initSign and initVerify overwrite paramSpec from the key, so a
	 * value set here before them does not affect signing or verifying.
	 */
	public void setParameters(AlgorithmParameterSpec params)
		throws InvalidAlgorithmParameterException
	{
		if(params != null && !(params instanceof GOST34310ParameterSpec))
			throw(new InvalidAlgorithmParameterException("Unsupported type of parameters")); 
		paramSpec = (GOST34310ParameterSpec)params;
	}

	
	public void initSign(PrivateKey key) 
		throws InvalidKeyException
	{
		initSign(key, null);
	}
	public void initSign(PrivateKey key, SecureRandom random)
       	throws InvalidKeyException
	{
		if(key instanceof GOST34310PrivateKey)
			privKey = (GOST34310PrivateKey)key;
		else
			throw(new InvalidKeyException("Usupported type of PrivateKey: " + key.getAlgorithm()));

		try
		{
			paramSpec = (GOST34310ParameterSpec)privKey.getParameters().getParameterSpec(GOST34310ParameterSpec.class);
		}
		catch(Exception e)
		{
			throw(new InvalidKeyException(e.getMessage()));
		}
		
		// Falls back to the randomness from Registry when none is given; initVerify never sets
		// this field.
		this.random = (random == null ? Registry.getSecureRandom() : random);
		
		// Except for NONE, a new digest is created here, so data passed to update before this is
		// discarded.
		byte[] sBox = paramSpec.getSBox();
		if(!(md instanceof NullDigest))
		if(sBox == null)
			md = new GOST34311Digest(); //Default S-box;
		else
			md = new GOST34311Digest(sBox);
	}
	public void initVerify(PublicKey key)
		throws InvalidKeyException
	{
		if(key instanceof GOST34310PublicKey)
			pubKey = (GOST34310PublicKey)(key);
		else
			throw(new InvalidKeyException("Usupported type of PublicKey: " + key.getAlgorithm()));
		try
		{
			paramSpec = (GOST34310ParameterSpec)pubKey.getParameters().getParameterSpec(GOST34310ParameterSpec.class);
		}
		catch(Exception e)
		{
			throw(new InvalidKeyException(e.getMessage()));
		}
		byte[] sBox = paramSpec.getSBox();
		if(!(md instanceof NullDigest))
		if(sBox == null)
			md = new GOST34311Digest(); //Default S-box;
		else
			md = new GOST34311Digest(sBox);
	}
	public void update(byte b)
	{
		md.update(b);
	}
	public void update(byte[] data, int off, int len)
	{
		md.update(data, off, len);
	}

	private static final BigInteger TWO = BigInteger.valueOf(2);
	public byte[] sign() 
		throws SignatureException
	{
		if(paramSpec == null || privKey == null)
			throw(new SignatureException("Not initialized."));


		BigInteger p = paramSpec.getP();
		BigInteger q = paramSpec.getQ();
		BigInteger a = paramSpec.getA();
		
		BigInteger e = computeMessageRepresentative(q.bitLength());
		BigInteger k; 
		// pick a random nonce with 0 < k < q
		do
		{
			// Rejection sampling: a draw of q's bit length is uniform over 0 to 2^bits - 1 and is
			// retried until it lies in 1..q-1; because q is at least 2^(bits-1), each draw
			// succeeds with a chance of about one half or more.
			k = new BigInteger(q.bitLength(), random);
		}while((k.compareTo(q) >= 0) || (k.compareTo(BigInteger.ZERO) <= 0));
		
		// r = (a^k mod p) mod q and s = (k*e + x*r) mod q, the relation verify inverts using y.
		BigInteger r = (a.modPow(k, p)).mod(q);
		BigInteger s = (k.multiply(e).add((privKey.getX().multiply(r)))).mod(q);

		ASN1Signature sig = new ASN1Signature(r, s);
		try
		{
			return ASN1Tools.derEncode(sig);
		}
		catch(Exception ee)
		{
			throw(new SignatureException(ee.getMessage()));
		}
	}
	public boolean verify(byte[] sigBytes)
	{
		ASN1Signature sig = new ASN1Signature();
		// The signature is decoded before the initialization check. A malformed one resets the
		// digest.
		try
		{
			ASN1Tools.derDecode(sigBytes, sig);
		}
		catch(RuntimeException ex)
		{
			md.reset();
			throw ex;
		}
		
		if(paramSpec == null || pubKey == null)
			throw(new InvalidParameterException("Not initialized."));
		
		BigInteger p = paramSpec.getP();
		BigInteger q = paramSpec.getQ();
		BigInteger a = paramSpec.getA();
		
		BigInteger r = sig.getR();
		BigInteger s = sig.getS();
		BigInteger y = pubKey.getY();
		BigInteger u1, u2, v, z, e;

		// The digest is finalized here even if r or s is out of range.
		e = computeMessageRepresentative(q.bitLength());
		if((r.compareTo(q) >= 0) || (r.compareTo(BigInteger.ZERO) <= 0) ||
		   (s.compareTo(q) >= 0) || (s.compareTo(BigInteger.ZERO) <= 0))
			return false;
		
		//v = 1/e
		//e^(q-2)mod(q) = 1/e
		v = e.modPow(q.subtract(TWO), q);
		
		u1 = (s.multiply(v)).mod(q);
		// q - r equals -r mod q, so u1 = s/e and u2 = -r/e. With y = a^x and a of order q, a^u1 *
		// y^u2 = a^((k*e + x*r)/e - x*r/e) = a^k, so z matches r for a genuine signature.
		u2 = ((q.subtract(r)).multiply(v)).mod(q);

		BigInteger ap = a.modPow(u1, p);
		BigInteger yp = y.modPow(u2, p);
		ap = ap.multiply(yp).mod(p);

		z = ap.mod(q);
		
		return 0 == r.compareTo(z);
	}
	
	private BigInteger computeMessageRepresentative(int keysize)
	{
		// The digest is read as an unsigned big-endian number; extra low bits beyond q's bit
		// length are shifted away. For example, a 32-byte result with a 255-bit q gives 256 - 255
		// = 1, a one-bit shift; otherwise e is used whole, even if it is not below q.
		byte[] hv = new byte[md.getDigestLength()];

		int hvlen = md.doFinal(hv, 0);
 
		BigInteger res = new BigInteger(1, hv);
		int bits = hvlen * 8 - keysize;
		if(bits > 0)
			return res.shiftRight(bits);
		else
			return res;
	}
}
