/*
 * Adapts the JDK DSA key specs for the inherited key factory. Public and private DSA specs are
 * wrapped in this package's own spec classes before generation, and any other spec passes through
 * unchanged.
 */
package com.ixvolix.security.crypto.dsa.interfaces;

import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.KeyFactory;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class DSAKeyFactory extends KeyFactory {

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		if (keySpec instanceof DSAPublicKeySpec) {
			// Wrapping here means the inherited generatePublic receives the package's DSA spec
			// type rather than the JDK one.
			return generatePublic(new com.ixvolix.security.crypto.dsa.DSAPublicKeySpec(
					(DSAPublicKeySpec) keySpec));
		}
		return generatePublic(keySpec);
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		if (keySpec instanceof DSAPrivateKeySpec) {
			return generatePrivate(new com.ixvolix.security.crypto.dsa.DSAPrivateKeySpec(
					(DSAPrivateKeySpec) keySpec));
		}
		return generatePrivate(keySpec);
	}
}
