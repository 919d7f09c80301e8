package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rebuilds an unwrapped key from its encoding: a secret key from its raw bytes, a public key from
 * X.509 and a private key from PKCS#8, through the key factory of the algorithm.
 */
final class ConstructKeys {

	private ConstructKeys() {
	}

	static Key constructKey(byte[] encoded, String algorithm, int keyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		try {
			switch (keyType) {
			case Cipher.SECRET_KEY:
				return new SecretKeySpec(encoded, algorithm);
			case Cipher.PUBLIC_KEY:
				return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
			case Cipher.PRIVATE_KEY:
				return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
			default:
				throw new InvalidKeyException("Unknown key type " + keyType);
			}
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Cannot construct " + algorithm + " key", e);
		}
	}
}
