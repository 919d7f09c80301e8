package com.ixvolix.security.crypto.gost34310;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * GOST34310KeyFactory is SPI interface class for key factory used to construct
 * GOST34310 keys. Implementation of asymmetric
 * key factories can be requested by the name "GOST34310" through API of main
 * SPI interface class of JCA standard. Such requests going through this class.
 * 
 * 
 */
public final class GOST34310KeyFactory extends KeyFactorySpi {
	/**
	 * Generates a private key object from the provided key specification (key
	 * material). Supported key spec interfaces are
	 * GOST34310PrivateKeySpec, PKCS8EncodedKeySpec.
	 * 
	 * @param keySpec
	 *            the specification (key material) of the private key.
	 * @return the private key.
	 * @throws InvalidKeySpecException
	 *             if the key generation fails.
	 */
	@Override
	public PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		// Only InvalidKeyException from the key constructors is rewrapped. Its message is kept, so
		// callers see why decoding failed.
		try {
			// The raw spec types are tested before the encoded forms.
			if (keySpec instanceof GOST34310PrivateKeySpec) {
				GOST34310PrivateKeySpec param = (GOST34310PrivateKeySpec) keySpec;
				return new GOST34310PrivateKey(param.getX(), param
						.getParameters());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				// The PKCS#8 bytes are parsed by the key constructor, and decoding errors reach
				// the catch below as InvalidKeyException.
				return new GOST34310PrivateKey(((PKCS8EncodedKeySpec) keySpec)
						.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}

		} catch (InvalidKeyException exc) {
			throw new InvalidKeySpecException("Inappropriate key specification: "
					+ exc.getMessage());
		}
	}

	/**
	 * Generates a public key object from the provided key specification (key
	 * material). Supported key spec interfaces are
	 * GOST34310PublicKeySpec, X509EncodedKeySpec.
	 * @param keySpec
	 *            the specification (key material) of the public key.
	 * @return the public key.
	 * @throws InvalidKeySpecException
	 *             if the key generation fails.
	 */
	@Override
	public PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		try {
			if (keySpec instanceof GOST34310PublicKeySpec) {
				return new GOST34310PublicKey((GOST34310PublicKeySpec) keySpec);
			} else if (keySpec instanceof X509EncodedKeySpec) {
				// The X.509 bytes are parsed by the key constructor. Errors are rewrapped the same
				// way as for private keys.
				return new GOST34310PublicKey(((X509EncodedKeySpec) keySpec)
						.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} catch (InvalidKeyException exc) {
			throw new InvalidKeySpecException("Inappropriate key specification: "
					+ exc.getMessage());
		}
	}

	/**
	 * Translates a private or public key object of this key factory to a
	 * specification (key material) that
	 * can be used by implementation independent receiver.
	 * Supported public key spec interfaces are GOST34310PublicKeySpec,
	 * X509EncodedKeySpec. Supported private key spec interfaces are
	 * GOST34310PrivateKeySpec, PKCS8EncodedKeySpec.
	 * 
	 * @param keySpecClass
	 *            the key specifications class.
	 * @param key
	 *            the key to be translated.
	 * @return the key specifications.
	 * @throws InvalidKeySpecException
	 *             if translation fails.
	 */
	@Override
	protected KeySpec engineGetKeySpec(Key key, Class keySpecClass)
			throws InvalidKeySpecException {
		// isAssignableFrom also accepts a subclass of the spec type, but the object returned is
		// always of the base spec class. For public keys, X.509 is tried before the raw spec.
		if (key instanceof GOST34310PublicKey) {
			if (X509EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
				return new X509EncodedKeySpec(key.getEncoded());
			} else if (GOST34310PublicKeySpec.class.isAssignableFrom(keySpecClass)) {
				GOST34310PublicKey k = (GOST34310PublicKey) key;
				return new GOST34310PublicKeySpec(k.getY(), k.getParameters());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} else if (key instanceof GOST34310PrivateKey) {
			// For private keys, the raw spec is tried before PKCS#8.
			if (GOST34310PrivateKeySpec.class.isAssignableFrom(keySpecClass)) {
				GOST34310PrivateKey k = (GOST34310PrivateKey) key;
				return new GOST34310PrivateKeySpec(k.getX(), k.getParameters());
			} else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpecClass)) {
				return new PKCS8EncodedKeySpec(key.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} else {
			throw new InvalidKeySpecException("Inappropriate key type");
		}
	}

	/**
	 * Translates a private or public key to this GOST34310 key factory.
	 * 
	 * @param key
	 *            the key to be translated.
	 * @return the translated key.
	 * @throws InvalidKeyException
	 *             if translation fails.
	 */
	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Only keys that are already of these classes are accepted. The result is a new object
		// rebuilt from x or y and the shared parameters.
		if (key instanceof GOST34310PrivateKey) {
			GOST34310PrivateKey k = (GOST34310PrivateKey) key;
			return new GOST34310PrivateKey(k.getX(), k.getParameters());
		} else if (key instanceof GOST34310PublicKey) {
			GOST34310PublicKey k = (GOST34310PublicKey) key;
			return new GOST34310PublicKey(k.getY(), k.getParameters());
		} else {
			throw new InvalidKeyException("Unsupported key type: " + key.getClass()
					+ ".");
		}
	}
}
