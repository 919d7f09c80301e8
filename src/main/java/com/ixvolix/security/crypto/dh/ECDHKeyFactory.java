/*
 * Converts between ECDH keys and key specs. ECDH specs and X.509 or PKCS#8 encodings go to the
 * ECDHPublicKey and ECDHPrivateKey constructors, and their InvalidKeyException is rethrown as
 * InvalidKeySpecException. Going back, only the encoded spec forms are produced. Translation
 * passes ECDH keys through unchanged and wraps certain EC public key types, and any private key,
 * into ECDH keys.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;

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
 * Фабрика ключей ECDH (KeyFactory "ECDH"): ECDHPublicKeySpec, ECDHPrivateKeySpec и кодировки
 * X.509, PKCS#8 в ECDHPublicKey, ECDHPrivateKey; ключи EC, ДСТУ 4145 и ГОСТ Р 34.10-2001
 * переводятся в ключи ECDH.
 */
public class ECDHKeyFactory extends KeyFactorySpi
	{
	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
		{
		if(keySpec instanceof ECDHPublicKeySpec) return new ECDHPublicKey((ECDHPublicKeySpec)keySpec);
		if(keySpec instanceof X509EncodedKeySpec)
			{
			try	{ return new ECDHPublicKey(((X509EncodedKeySpec)keySpec).getEncoded()); }
			catch(InvalidKeyException e) { throw new InvalidKeySpecException(e.getMessage()); }
			}
		// A null spec is reported with null as its class name instead of failing on getClass.
		throw new InvalidKeySpecException("Inappropriate key specification: " + (keySpec == null ? null : keySpec.getClass().getName()));
		}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
		{
		if(keySpec instanceof ECDHPrivateKeySpec) return new ECDHPrivateKey((ECDHPrivateKeySpec)keySpec);
		if(keySpec instanceof PKCS8EncodedKeySpec)
			{
			try	{ return new ECDHPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded()); }
			catch(InvalidKeyException e) { throw new InvalidKeySpecException(e.getMessage()); }
			}
		throw new InvalidKeySpecException("Inappropriate key specification: " + (keySpec == null ? null : keySpec.getClass().getName()));
		}

	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException
		{
		// isAssignableFrom lets a caller ask for a broader class such as KeySpec or EncodedKeySpec
		// and still receive the X.509 form.
		if(key instanceof ECDHPublicKey && keySpecClass.isAssignableFrom(X509EncodedKeySpec.class))
			return keySpecClass.cast(new X509EncodedKeySpec(key.getEncoded()));
		if(key instanceof ECDHPrivateKey && keySpecClass.isAssignableFrom(PKCS8EncodedKeySpec.class))
			return keySpecClass.cast(new PKCS8EncodedKeySpec(key.getEncoded()));
		throw new InvalidKeySpecException("Inappropriate key specification: " + keySpecClass.getName());
		}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException
		{
		if(key instanceof ECDHPublicKey || key instanceof ECDHPrivateKey) return key;
		// Any PrivateKey that is not already ECDH goes to the ECDHPrivateKey constructor, whereas
		// public keys are accepted only as the types listed below.
		if(key instanceof PrivateKey) return new ECDHPrivateKey((PrivateKey)key);
		// The specific public key classes are tested before the
		// java.security.interfaces.ECPublicKey case, so a key matching both reaches its specific
		// constructor.
		if(key instanceof ECPublicKey) return new ECDHPublicKey((ECPublicKey)key);
		if(key instanceof DSTU4145PublicKey) return new ECDHPublicKey((DSTU4145PublicKey)key);
		if(key instanceof ECGostR3410PublicKey) return new ECDHPublicKey((ECGostR3410PublicKey)key);
		if(key instanceof java.security.interfaces.ECPublicKey) return new ECDHPublicKey((java.security.interfaces.ECPublicKey)key);
		// Any other key, or null, is rejected, with null reported as the class name.
		throw new InvalidKeyException("Unsupported key type: " + (key == null ? null : key.getClass().getName()));
		}
	}
