/*
 * Converts between DSA keys and their specs. generatePublic and generatePrivate accept value specs
 * or encodings and rethrow any key or parameter error as InvalidKeySpecException. engineGetKeySpec
 * goes the other way for any key exposing the JDK DSA interfaces. engineTranslateKey chains the
 * two, taking a JDK value spec from a foreign key and rebuilding it through engineGeneratePublic
 * or engineGeneratePrivate. A spec or key of an unmatched type, null included, ends in the
 * exception at the end of each method.
 */
package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.X509.X509EncodedKeySpec;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * DSA key factory: keys from DSA key specs (this package's or the JDK's) or from X.509 and PKCS#8
 * encodings, and key specs of any DSA key.
 */
public final class DSAKeyFactory extends com.ixvolix.security.crypto.dsa.interfaces.DSAKeyFactory {

	public DSAKeyFactory() {
	}

	@Override
	public PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DSAPublicKeySpec) {
				DSAPublicKeySpec s = (DSAPublicKeySpec) keySpec;
				return new DSAPublicKey(s.getY(), new DSAParameterSpec(s.getP(), s.getQ(), s.getG()));
			}
			// Both encoded forms, the JDK's and this package's, go to the same decoding
			// constructor.
			if (keySpec instanceof java.security.spec.X509EncodedKeySpec)
				return new DSAPublicKey(((java.security.spec.X509EncodedKeySpec) keySpec).getEncoded());
			if (keySpec instanceof X509EncodedKeySpec)
				return new DSAPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
		} catch (InvalidKeyException | InvalidParameterException e) {
			// Only the message is kept; the cause is not attached.
			throw new InvalidKeySpecException(e.getMessage());
		}
		throw new InvalidKeySpecException("DSAKeyFactory: Unknown KeySpec type.");
	}

	@Override
	public PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DSAPrivateKeySpec) {
				DSAPrivateKeySpec s = (DSAPrivateKeySpec) keySpec;
				return new DSAPrivateKey(s.getX(), new DSAParameterSpec(s.getP(), s.getQ(), s.getG()));
			}
			if (keySpec instanceof PKCS8EncodedKeySpec)
				return new DSAPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
		} catch (InvalidKeyException | InvalidParameterException e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
		throw new InvalidKeySpecException("DSAKeyFactory: Unknown KeySpec type.");
	}

	/**
	 * Gives the JDK DSA specs or the encoded specs of any DSA key.
	 */
	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		KeySpec spec = null;
		if (key instanceof java.security.interfaces.DSAPublicKey) {
			java.security.interfaces.DSAPublicKey k = (java.security.interfaces.DSAPublicKey) key;
			DSAParams p = k.getParams();
			// isAssignableFrom asks whether the requested class is a supertype of each candidate,
			// so requesting KeySpec itself yields the value spec, the first branch tried, while
			// requesting EncodedKeySpec yields the X.509 form.
			if (keySpec.isAssignableFrom(java.security.spec.DSAPublicKeySpec.class))
				spec = new java.security.spec.DSAPublicKeySpec(k.getY(), p.getP(), p.getQ(), p.getG());
			else if (keySpec.isAssignableFrom(java.security.spec.X509EncodedKeySpec.class))
				spec = new java.security.spec.X509EncodedKeySpec(key.getEncoded());
		} else if (key instanceof java.security.interfaces.DSAPrivateKey) {
			java.security.interfaces.DSAPrivateKey k = (java.security.interfaces.DSAPrivateKey) key;
			DSAParams p = k.getParams();
			// Same order as the public case: KeySpec yields the value spec, EncodedKeySpec the
			// PKCS#8 form.
			if (keySpec.isAssignableFrom(java.security.spec.DSAPrivateKeySpec.class))
				spec = new java.security.spec.DSAPrivateKeySpec(k.getX(), p.getP(), p.getQ(), p.getG());
			else if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
				spec = new PKCS8EncodedKeySpec(key.getEncoded());
		}
		// A requested class neither branch can supply, or a key of another algorithm, leaves spec
		// null.
		if (spec == null)
			throw new InvalidKeySpecException("Cannot give " + keySpec.getName() + " for " + key);
		return keySpec.cast(spec);
	}

	/**
	 * Rebuilds any DSA key as a key of this package.
	 */
	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		try {
			// Going through the value spec means the foreign key's getEncoded is never called
			// here.
			if (key instanceof java.security.interfaces.DSAPublicKey)
				return engineGeneratePublic(engineGetKeySpec(key, java.security.spec.DSAPublicKeySpec.class));
			if (key instanceof java.security.interfaces.DSAPrivateKey)
				return engineGeneratePrivate(engineGetKeySpec(key, java.security.spec.DSAPrivateKeySpec.class));
		} catch (InvalidKeySpecException e) {
			// A spec failure here becomes InvalidKeyException with the same message.
			throw new InvalidKeyException(e.getMessage());
		}
		throw new InvalidKeyException("DSA key expected");
	}
}
