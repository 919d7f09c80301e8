package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.util.JCA;
import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.util.Convert;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * Key derivation from a finite field DH shared secret ZZ, as RFC 2631 (2.1.2) gives it for
 * id-alg-ESDH: block i is the hash of ZZ || OtherInfo, where OtherInfo holds the key wrap
 * algorithm with the counter i, the optional party A info [0] and the key length in bits [2].
 * The hash is SHA1, or GOST34311 with the S-box of the parameters.
 */
public class DHKDF extends KeyDerivation
{
	private byte[] zz;
	private DHKDFParameterSpec spec;
	private String keyWrapOID;

	/**
	 * @param zz the shared secret
	 * @param params a DHKDFParameterSpec
	 */
	public void init(byte[] zz, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
	{
		if (!(params instanceof DHKDFParameterSpec))
			throw new InvalidAlgorithmParameterException("DHKDFParameterSpec expected");
		if (zz == null)
			throw new InvalidAlgorithmParameterException("Shared Secret ZZ must be not null.");
		this.zz = zz;
		this.spec = (DHKDFParameterSpec) params;
		String oid = JCA.getOID(spec.getAlgorithm());
		keyWrapOID = oid != null ? oid : spec.getAlgorithm();
	}

	/**
	 * Derives a key of the length the parameters give, in bits.
	 */
	public byte[] deriveKey()
	{
		return deriveKey(spec.getKeyLen());
	}

	/**
	 * Derives a key of the given length in bits.
	 */
	public byte[] deriveKey(int length)
	{
		DigestEngine digest = spec.getSBox() != null ? new GOST34311Digest(spec.getSBox()) : new SHA1Digest();
		byte[] out = new byte[(length + 7) / 8];
		byte[] block = new byte[digest.getDigestLength()];
		try
		{
			for (int off = 0, counter = 1; off < out.length; off += block.length, counter++)
			{
				byte[] otherInfo = otherInfo(counter, length);
				digest.update(zz, 0, zz.length);
				digest.update(otherInfo, 0, otherInfo.length);
				digest.doFinal(block, 0);
				System.arraycopy(block, 0, out, off, Math.min(block.length, out.length - off));
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
		return out;
	}

	private byte[] otherInfo(int counter, int length) throws IOException
	{
		DerOutputStream keyInfo = new DerOutputStream();
		keyInfo.putOID(ObjectIdentifier.of(keyWrapOID));
		keyInfo.putOctetString(Convert.integerToBytes(counter));
		DerOutputStream info = new DerOutputStream();
		info.write(DerValue.tag_Sequence, keyInfo);
		if (spec.getPartyAInfo() != null)
			info.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), octetString(spec.getPartyAInfo()));
		info.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 2), octetString(Convert.integerToBytes(length)));
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, info);
		return out.toByteArray();
	}

	private static DerOutputStream octetString(byte[] value) throws IOException
	{
		DerOutputStream out = new DerOutputStream();
		out.putOctetString(value);
		return out;
	}
}
