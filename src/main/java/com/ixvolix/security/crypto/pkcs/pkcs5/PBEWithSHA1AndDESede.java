/*
 * Implements password-based DESede-CBC encryption on top of PBES1. The password key, salt and
 * iteration count go through a SHA-1 PKCS#12 key derivation twice: once for a 24-byte DESede key
 * and once for an 8-byte IV. Both results then initialise the inherited JCE cipher. Encryption and
 * decryption use the same derivation, so the same password, salt and count reproduce the same key
 * and IV. Key wrapping and unwrapping are refused.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.security.crypto.blockciphers.BufferedBlockCipher;
import com.ixvolix.security.crypto.blockciphers.DESedeCipher;
import com.ixvolix.security.crypto.blockciphers.DESedeKeyFactory;
import com.ixvolix.security.crypto.blockciphers.DESedeKeySpec;
import com.ixvolix.security.crypto.blockciphers.interfaces.SecretKeyFactory;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12ParameterSpec;
import com.ixvolix.security.crypto.modes.CBCBlockCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PBEWithSHA1AndDESede
	extends PBES1
{
	/**
	 * Identifier for this PBES1 scheme. PKCS5_OID is the DESede-CBC identifier that
	 * PBES2ParameterSpec uses as its default scheme.
	 */
	public static final String OID = "1.2.840.113549.1.12.1.3";
	public static final String PKCS5_OID = "1.2.840.113549.3.7";

	/**
	 * Turns the 24 derived bytes into a DESede SecretKey in both init methods.
	 */
	private SecretKeyFactory desKeyFactory = null;

	/**
	 * A single derivation object is reused for both key and IV, and each use re-initialises it
	 * with a new parameter spec, so its state is shared across init calls on one instance.
	 */
	private KeyDerivation kdf;
	private BufferedBlockCipher cipherEngine;

	public PBEWithSHA1AndDESede()
	{
		try {
			cipherEngine = new BufferedBlockCipher(new CBCBlockCipher(new DESedeCipher()));
			// The inherited cipher field does the actual encryption. It is requested from a named
			// provider, and a missing provider or transformation becomes a RuntimeException.
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "AMB");
		} catch (Exception e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}

   		desKeyFactory = new DESedeKeyFactory();

		try {
			kdf = new PBKDF1_PKCS12.SHA1();
		} catch (Exception e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}
	}


	public String getName()
	{
		// Cipher.getAlgorithm returns the transformation string requested in the constructor, here
		// "DESede/CBC/PKCS5Padding".
		return cipher.getAlgorithm();
	}


	public int getKeySize(Key key) throws InvalidKeyException
	{
		// Reports a fixed 112 for any PBEKey, whatever the password length; any other key type is
		// rejected.
		if (key instanceof PBEKey) {
			return 112;
		} else {
			throw new InvalidKeyException("Unsupported key: "+key);
		}
	}
	

	public void initEncrypt(
		Key key,
		AlgorithmParameterSpec params,
		SecureRandom random)
		throws
			InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		// Check params
		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException("Unsupported type: "+key);
		}
		// The key's encoded bytes, the password, are the input to both derivations.
		byte[] password = key.getEncoded();

		// Nota
		// Como se inicializa con PBE not necesario que este SecureRandom
		
		// PBE params
		PBEParameterSpec pbeSpec;
		// Accepts this package's PBEParameterSpec or the JCE one, converting the latter; anything
		// else, including null, is rejected.
		if (params instanceof PBEParameterSpec) {
			pbeSpec = (PBEParameterSpec)params;
		} else if (params instanceof javax.crypto.spec.PBEParameterSpec) {
			pbeSpec = new PBEParameterSpec((javax.crypto.spec.PBEParameterSpec)params);
		} else {
			throw new InvalidAlgorithmParameterException("Unsupported type: "+params);
		}

		byte[] salt = pbeSpec.getSalt();
		int count = pbeSpec.getIterationCount();
		
		// KEY
		// Derivo la clave DESede (ID 1 = material de clave)
		PBKDF1_PKCS12ParameterSpec par = new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_ENCRYPTION);
		// kdf must be initialised before deriveKey. The 24 bytes derived here supply the three
		// 8-byte DES keys of a DESede key.
		kdf.init(password, par);
		byte[] rawKey = kdf.deriveKey(24);
		// Genero clave DESede
		DESedeKeySpec desKeySpec = new DESedeKeySpec(rawKey);
		SecretKey desKey;
		try {
			desKey = desKeyFactory.generateSecret(desKeySpec);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}

		// IV (ID 2 = material de IV)
		par = new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_IV);
		// The derivation is re-initialised with the IV purpose before deriving 8 bytes, one DES
		// block.
		kdf.init(password, par);
		rawKey = kdf.deriveKey(8);
		IvParameterSpec iv = new IvParameterSpec(rawKey);
		
		// Cipher
		cipher.init(Cipher.ENCRYPT_MODE, (SecretKeySpec)desKey, iv);

	}


	public void initDecrypt(
		Key key, 
		AlgorithmParameterSpec params)
		throws
			InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		// Check params
		if (!(key instanceof PBEKey)) {
			throw new InvalidKeyException("Unsupported type: "+key);
		}
		// Decryption repeats the exact derivation of initEncrypt, so any change to one must be
		// mirrored in the other or encrypt-then-decrypt round trips fail.
		byte[] password = key.getEncoded();

		// PBE params
		PBEParameterSpec pbeSpec;
		if (params instanceof PBEParameterSpec) {
			pbeSpec = (PBEParameterSpec)params;
		} else if (params instanceof javax.crypto.spec.PBEParameterSpec) {
			pbeSpec = new PBEParameterSpec((javax.crypto.spec.PBEParameterSpec)params);
		} else {
			throw new InvalidAlgorithmParameterException("Unsupported type: "+params);
		}
		byte[] salt = pbeSpec.getSalt();
		int count = pbeSpec.getIterationCount();

		// KEY
		// Derivo la clave DESede (ID 1 = material de clave)
		PBKDF1_PKCS12ParameterSpec par = new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_ENCRYPTION);
		kdf.init(password, par);
		byte[] rawKey = kdf.deriveKey(24);
		// Genero clave DESede
		DESedeKeySpec desKeySpec = new DESedeKeySpec(rawKey);
		SecretKey desKey;
		try {
			desKey = desKeyFactory.generateSecret(desKeySpec);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}

		// IV (ID 2 = material de IV)
		par = new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_IV);
		kdf.init(password, par);
		rawKey = kdf.deriveKey(8);
		IvParameterSpec iv = new IvParameterSpec(rawKey);
		
		// Cipher
		SecretKeySpec spec = new SecretKeySpec(desKey.getEncoded(), desKey.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, spec, iv);
	}


	protected byte[] engineWrap(Key key)
		throws
			IllegalBlockSizeException,
			InvalidKeyException
	{
		// Wrapping is refused for every key.
		throw new InvalidKeyException("No supported algorithm.");
	}


	protected Key engineUnwrap(
		byte[] wrappedKey,
		String wrappedKeyAlgorithm,
		int wrappedKeyType)
		throws
			InvalidKeyException,
			NoSuchAlgorithmException
	{
		// Unwrapping always fails as well, here with NoSuchAlgorithmException.
		throw new NoSuchAlgorithmException("No supported algorithm.");
	}
}
