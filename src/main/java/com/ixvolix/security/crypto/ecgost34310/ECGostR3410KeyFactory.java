/*
 * Turns GOST R 34.10-2001 key specs into key objects and back by dispatching on the runtime type
 * of each argument. Work goes to the key classes' constructors for generation and to their getters
 * and getEncoded for engineGetKeySpec. Failures in those calls are rewrapped as
 * InvalidKeySpecException, and any unmatched type falls through to a final throw.
 */
package com.ixvolix.security.crypto.ecgost34310;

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
 * Фабрика ключей ГОСТ Р 34.10-2001 (KeyFactory "ECGostR3410"). Поддерживаемые спецификации:
 * ECGostR3410PublicKeySpec, X509EncodedKeySpec, ECGostR3410PrivateKeySpec, PKCS8EncodedKeySpec.
 */
public final class ECGostR3410KeyFactory extends KeyFactorySpi {

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		// Only InvalidKeyException is caught here; other runtime exceptions from the constructors
		// propagate unchanged, whereas engineGeneratePrivate wraps every exception.
		try {
			if (keySpec instanceof ECGostR3410PublicKeySpec) {
				return new ECGostR3410PublicKey((ECGostR3410PublicKeySpec) keySpec);
			} else if (keySpec instanceof X509EncodedKeySpec) {
				return new ECGostR3410PublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
			}
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
		// Reached when keySpec matches neither type, including null, because instanceof is false
		// for null.
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof ECGostR3410PrivateKeySpec) {
				return new ECGostR3410PrivateKey((ECGostR3410PrivateKeySpec) keySpec);
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				return new ECGostR3410PrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
			}
		} catch (Exception e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass)
			throws InvalidKeySpecException {
		try {
			if (key instanceof ECGostR3410PublicKey) {
				ECGostR3410PublicKey k = (ECGostR3410PublicKey) key;
				// isAssignableFrom lets a caller ask for a supertype such as KeySpec; the encoded
				// spec is tested first, so a request for KeySpec itself gets the X.509 form.
				if (keySpecClass.isAssignableFrom(X509EncodedKeySpec.class)) {
					return keySpecClass.cast(new X509EncodedKeySpec(k.getEncoded()));
				} else if (keySpecClass.isAssignableFrom(ECGostR3410PublicKeySpec.class)) {
					return keySpecClass.cast(new ECGostR3410PublicKeySpec(k.getQ(), k.getParams()));
				}
			} else if (key instanceof ECGostR3410PrivateKey) {
				ECGostR3410PrivateKey k = (ECGostR3410PrivateKey) key;
				// As with public keys, the PKCS #8 form is tested first and wins for a supertype
				// request.
				if (keySpecClass.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
					return keySpecClass.cast(new PKCS8EncodedKeySpec(k.getEncoded()));
				} else if (keySpecClass.isAssignableFrom(ECGostR3410PrivateKeySpec.class)) {
					return keySpecClass.cast(new ECGostR3410PrivateKeySpec(k.getD(), k.getParams()));
				}
			} else {
				// This exception is rethrown unchanged by the first catch instead of being wrapped
				// by the second.
				throw new InvalidKeySpecException("Inappropriate key type");
			}
		} catch (InvalidKeySpecException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidKeySpecException(e.toString());
		}
		// Reached when the key type matches but the requested class fits neither spec.
		throw new InvalidKeySpecException("Inappropriate key specification");
	}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Keys of these classes are returned as they are; keys of other classes are refused, and a
		// null key yields a message naming null.
		if (key instanceof ECGostR3410PublicKey || key instanceof ECGostR3410PrivateKey) {
			return key;
		}
		throw new InvalidKeyException("Unsupported key type: " + (key == null ? null : key.getClass()));
	}
}
