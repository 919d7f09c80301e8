/*
 * Provides the shared CipherSpi plumbing for key wrap ciphers. engineInit takes the encoded key
 * encryption key and lets the subclass's check validate it with the parameters. It then stores
 * kek, params and random for the later wrap or unwrap call. engineWrap and engineUnwrap need a
 * prior init (kek non-null) and pass raw key bytes to the subclass. On unwrap the recovered bytes
 * are rebuilt into a public, private or secret key object. The cbc, icv and reverse helpers supply
 * the building blocks subclasses combine, while update and doFinal always throw.
 */
package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.CBCBlockCipher;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the key wrap ciphers: they only wrap and unwrap (init in WRAP or UNWRAP mode; ENCRYPT and
 * DECRYPT are taken as the same). Subclasses check the key encryption key and parameters and wrap
 * or unwrap key bytes.
 */
abstract class KeyWrapCipher extends CipherSpi {

	/** The IV of the second encryption of RFC 3217. */
	static final byte[] RFC3217_IV = { 0x4a, (byte) 0xdd, (byte) 0xa2, 0x2c, 0x79, (byte) 0xe8, 0x21, 0x05 };

	/** The key encryption key. */
	byte[] kek;
	/** The parameters given at init, or null. */
	AlgorithmParameterSpec params;
	/** The random source given at init, or the default one. */
	SecureRandom random;

	/** Checks the key encryption key and the parameters. */
	abstract void check(byte[] kek, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * Receives the raw encoded bytes of the key to wrap and runs only after engineInit has set
	 * kek, params and random.
	 */
	abstract byte[] wrap(byte[] key) throws InvalidKeyException;

	/** @throws InvalidKeyException if the wrapped key is malformed or fails its check. */
	abstract byte[] unwrap(byte[] wrapped) throws InvalidKeyException;

	/** CBC over data (whole blocks) with the engine, the key encryption key and params. */
	byte[] cbc(BlockCipher engine, boolean encrypt, AlgorithmParameterSpec params, byte[] data)
		throws InvalidKeyException {
		// A new CBC wrapper is built on each call, so chaining state from an earlier wrap or
		// unwrap never carries over.
		CBCBlockCipher cbc = new CBCBlockCipher(engine);
		try {
			// Parameter problems are reported as InvalidKeyException because wrap and unwrap may
			// only declare that exception.
			cbc.init(encrypt, kek, params);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// The output has the input's length, and data must be whole 8-byte blocks since the loop
		// steps by 8; e.g. 24 bytes are processed as blocks at offsets 0, 8 and 16.
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i += 8)
			cbc.processBlock(data, i, out, i);
		return out;
	}

	/** @return the first 8 bytes of SHA-1(data), the ICV of RFC 3217. */
	static byte[] icv(byte[] data, int off, int len) {
		try {
			// SHA-1 is an algorithm every Java platform must provide, so the catch is not expected
			// to run; the 20-byte digest is cut to its first 8 bytes.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data, off, len);
			return java.util.Arrays.copyOf(md.digest(), 8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Returns a new array in reversed byte order and leaves b untouched; e.g. {1, 2, 3} gives {3,
	 * 2, 1}.
	 */
	static byte[] reverse(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	/**
	 * Mode and padding are fixed by the wrap algorithm, so any attempt to set either fails.
	 */
	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("Mode cannot be set");
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		throw new NoSuchPaddingException("Padding cannot be set");
	}

	@Override
	protected int engineGetBlockSize() {
		return 8;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return inputLen + 48;
	}

	@Override
	protected byte[] engineGetIV() {
		// Only an IvParameterSpec given at init yields an IV; with any other spec, or none, this
		// returns null.
		return params instanceof IvParameterSpec ? ((IvParameterSpec) params).getIV() : null;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		// The base has no parameters to encode; a subclass with encodable parameters overrides
		// this.
		return null;
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			// Delegates with null params and converts a parameter error to InvalidKeyException,
			// because this overload cannot throw InvalidAlgorithmParameterException.
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		// opmode is never consulted, so encrypt, decrypt, wrap and unwrap all initialize the same
		// way; a null key or one without an encoding is rejected before check.
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("No key bytes");
		// check runs before any field is assigned, so a failed init leaves the previous kek,
		// params and random in place.
		check(k, params);
		this.kek = k;
		this.params = params;
		// A default SecureRandom is created when none is given, so wrap can always draw padding
		// and IV bytes.
		this.random = random != null ? random : new SecureRandom();
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The AlgorithmParameters are turned into a spec through Cipher.specOf and then handled by
		// the spec overload.
		engineInit(opmode, key, Cipher.specOf(params), random);
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// Streaming encryption is refused; callers must use wrap or unwrap instead.
		throw new IllegalStateException("Only wrap and unwrap are supported");
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		throw new IllegalStateException("Only wrap and unwrap are supported");
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) {
		throw new IllegalStateException("Only wrap and unwrap are supported");
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		throw new IllegalStateException("Only wrap and unwrap are supported");
	}

	@Override
	protected byte[] engineWrap(Key key) throws InvalidKeyException {
		// kek stays null until an engineInit succeeds.
		if (kek == null)
			throw new IllegalStateException("Cipher not initialized");
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("The key has no encoding");
		return wrap(k);
	}

	@Override
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
		throws InvalidKeyException, NoSuchAlgorithmException {
		if (kek == null)
			throw new IllegalStateException("Cipher not initialized");
		// unwrap throws InvalidKeyException on a bad length or a failed integrity check, before
		// any key object is built.
		byte[] k = unwrap(wrappedKey);
		try {
			// Public keys are rebuilt from X.509 bytes and private keys from PKCS#8 bytes. Both go
			// through a KeyFactory for wrappedKeyAlgorithm, and an unknown algorithm escapes as
			// NoSuchAlgorithmException.
			if (wrappedKeyType == javax.crypto.Cipher.PUBLIC_KEY)
				return KeyFactory.getInstance(wrappedKeyAlgorithm).generatePublic(new X509EncodedKeySpec(k));
			if (wrappedKeyType == javax.crypto.Cipher.PRIVATE_KEY)
				return KeyFactory.getInstance(wrappedKeyAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(k));
		} catch (java.security.spec.InvalidKeySpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		// Any other key type, including SECRET_KEY, comes back as a SecretKeySpec over the raw
		// bytes.
		return new SecretKeySpec(k, wrappedKeyAlgorithm);
	}
}
