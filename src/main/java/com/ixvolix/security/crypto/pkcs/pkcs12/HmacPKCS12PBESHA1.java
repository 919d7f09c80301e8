package com.ixvolix.security.crypto.pkcs.pkcs12;

import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12ParameterSpec;
import com.ixvolix.security.crypto.macs.HMac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 keyed from a password, as the PKCS #12 integrity mode does (RFC 7292 appendix B.4):
 * the 20-byte MAC key is derived with the PKCS #12 key derivation (ID 3) from the password (any
 * key with a RAW encoding, one byte per char) and the salt and iteration count of a
 * PBEParameterSpec.
 */
public class HmacPKCS12PBESHA1 extends MacSpi {

	private final HMac hmac = new HMac(new SHA1Digest());
	private final KeyDerivation kdf = new PBKDF1_PKCS12.SHA1();

	public HmacPKCS12PBESHA1() {
		super();
	}

	@Override
	protected int engineGetMacLength() {
		return hmac.getMacLength();
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] password = key == null ? null : key.getEncoded();
		if (password == null || !"RAW".equalsIgnoreCase(key.getFormat())) {
			throw new InvalidKeyException("Password key with RAW encoding expected");
		}
		if (!(params instanceof PBEParameterSpec)) {
			throw new InvalidAlgorithmParameterException("PBEParameterSpec expected");
		}
		PBEParameterSpec p = (PBEParameterSpec) params;
		kdf.init(password, new PBKDF1_PKCS12ParameterSpec(p.getSalt(), p.getIterationCount(),
			PBKDF1_PKCS12ParameterSpec.ID_INTEGRITY));
		hmac.init(new SecretKeySpec(kdf.deriveKey(hmac.getMacLength()), "HmacSHA1"), null);
	}

	@Override
	protected void engineUpdate(byte input) {
		hmac.update(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		hmac.update(input, offset, len);
	}

	@Override
	protected byte[] engineDoFinal() {
		byte[] out = new byte[hmac.getMacLength()];
		hmac.doFinal(out, 0);
		return out;
	}

	@Override
	protected void engineReset() {
		hmac.reset();
	}
}
