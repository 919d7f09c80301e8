/*
 * Wraps and unwraps a secret key under a 32-byte key-encryption key through the JCE Cipher
 * interface and refuses any other use. engineInit fixes the state both operations share: the KEK
 * bytes, a spec with the encryption parameter set and an 8-byte ukm, and a cipher parameter
 * holding that set's S-box with the ukm as IV. Wrapping ECB-encrypts the key, computes a GOST
 * 28147-89 MAC of the plaintext key under the same KEK and ukm, and encodes both. Unwrapping
 * decodes, decrypts, recomputes the MAC and compares, so it needs the same KEK and ukm, which
 * engineGetParameters exports.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.macs.GOST28147Mac;
import com.ixvolix.security.provider.Registry;
import com.ixvolix.util.ByteUtils;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * GOST 28147-89 key wrap (id-Gost28147-89-None-KeyWrap, RFC 4357 section 6.1): the key is
 * encrypted in ECB mode under the KEK, and its MAC (IMIT with the ukm as IV) is added; the
 * result is the Gost28147-89-EncryptedKey encoding. The ukm travels in the parameters and is
 * chosen at random when none is given. Only wrap and unwrap are supported.
 */
public class Gost28147KeyWrap extends CipherSpi {

	/**
	 * Private copy of the caller's spec holding the ukm actually used, which may be random;
	 * engineGetIV and engineGetParameters read it.
	 */
	private Gost28147KeyWrapParameterSpec wrapParamSpec;
	private GOST28147ParameterSpec cipherParam;
	private byte[] kek;
	/**
	 * Zero until a successful init. Until then engineGetOutputSize reports the wrap size, and both
	 * engineWrap and engineUnwrap throw.
	 */
	private int opmode;

	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equalsIgnoreCase("ECB"))
			throw new NoSuchAlgorithmException(mode + " cannot be used.");
	}

	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (!padding.equalsIgnoreCase("NoPadding"))
			throw new NoSuchPaddingException(padding + " cannot be used.");
	}

	protected int engineGetBlockSize() {
		return 8;
	}

	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return 256;
	}

	/** 32 bytes on unwrap, the 42-byte Gost28147-89-EncryptedKey of a 32-byte key on wrap. */
	protected int engineGetOutputSize(int inputLen) {
		return opmode == Cipher.UNWRAP_MODE ? 32 : 42;
	}

	protected byte[] engineGetIV() {
		return wrapParamSpec == null ? null : wrapParamSpec.getUkm();
	}

	protected AlgorithmParameters engineGetParameters() {
		try {
			// Encodes the current spec, ukm included, so the unwrapping party can initialize with
			// the same ukm. Any failure, including a call before init when the spec is still null,
			// is rethrown as InvalidParameterException.
			AlgorithmParameters params = AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB");
			params.init(wrapParamSpec);
			return params;
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
	}

	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			// Passing no parameters gives the default parameter set and a random ukm.
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			// Extracts the spec from AlgorithmParameters, for example those produced by the
			// wrapping side's engineGetParameters.
			engineInit(opmode, key, params == null ? null
					: params.getParameterSpec(Gost28147KeyWrapParameterSpec.class), random);
		} catch (java.security.spec.InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException("Wrong AlgorithmParameters: " + e.toString());
		}
	}

	/**
	 * @param params null (default parameter set, random ukm) or a Gost28147KeyWrapParameterSpec;
	 *           a missing ukm or one of another length than 8 is replaced by a random one.
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (opmode != Cipher.WRAP_MODE && opmode != Cipher.UNWRAP_MODE)
			throw new UnsupportedOperationException("This cipher can only be used for key wrapping and unwrapping");
		if (params == null)
			params = new Gost28147KeyWrapParameterSpec();
		if (!(params instanceof Gost28147KeyWrapParameterSpec))
			throw new InvalidAlgorithmParameterException("Gost28147KeyWrapParameterSpec expected.");
		Gost28147KeyWrapParameterSpec spec = (Gost28147KeyWrapParameterSpec) params;
		// A new spec is built, so the caller's object is never modified when a ukm is generated.
		wrapParamSpec = new Gost28147KeyWrapParameterSpec(spec.getEncryptionParamSet());
		byte[] ukm = spec.getUkm();
		// A ukm of the wrong length is replaced rather than rejected, so the ukm actually used has
		// to be read back through getIV or getParameters.
		if (ukm == null || ukm.length != 8) {
			ukm = new byte[8];
			(random != null ? random : Registry.getSecureRandom()).nextBytes(ukm);
		}
		wrapParamSpec.setUkm(ukm);
		kek = key == null ? null : key.getEncoded();
		// Only the key's encoded bytes are used; a key with no encoding, or one not 32 bytes long,
		// is rejected.
		if (kek == null || kek.length != 32)
			throw new InvalidKeyException("Gost28147KeyWrap: KEK must be 32 bytes long.");
		try {
			// An OID outside the encryption parameter sets throws here and is reported as
			// InvalidAlgorithmParameterException.
			byte[] sBox = new Gost28147ParamSetParameters(spec.getEncryptionParamSet()).getEUZ();
			cipherParam = new GOST28147ParameterSpec(sBox, ukm);
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
		// Set last, after every check has passed.
		this.opmode = opmode;
	}

	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// Only wrap and unwrap are supported, so every form of update and doFinal throws.
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	/** ECB encryption or decryption of whole 8-byte blocks under the KEK. */
	private byte[] ecb(boolean encrypt, byte[] in) throws InvalidKeyException {
		// Null and empty input are rejected as well; a 32-byte key is processed as four blocks.
		if (in == null || in.length == 0 || in.length % 8 != 0)
			throw new InvalidKeyException("Gost28147KeyWrap: key length must be a multiple of 8.");
		// A new engine is created on each call, keyed with the KEK and the S-box from init.
		GOST28147Cipher engine = new GOST28147Cipher();
		engine.init(encrypt, kek, cipherParam);
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i += 8)
			engine.processBlock(in, i, out, i);
		return out;
	}

	private byte[] mac(byte[] cek) throws InvalidKeyException {
		GOST28147Mac mac = new GOST28147Mac();
		// Keyed with the KEK itself and with cipherParam, whose ukm acts as the IV. The MAC runs
		// over the plaintext key, not the ciphertext.
		mac.init(new SecretKeySpec(kek, "GOST28147"), cipherParam);
		mac.update(cek, 0, cek.length);
		return mac.doFinal();
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		if (opmode != Cipher.WRAP_MODE)
			throw new IllegalStateException("Gost28147KeyWrap is not initialized for wrapping.");
		byte[] cek = key.getEncoded();
		byte[] encryptedKey = ecb(true, cek);
		try {
			return new ASN1Gost28147EncryptedKey(encryptedKey, null, mac(cek)).getEncoded();
		} catch (Exception e) {
			throw new InvalidKeyException("Gost28147KeyWrap: " + e.toString());
		}
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		if (opmode != Cipher.UNWRAP_MODE)
			throw new IllegalStateException("Gost28147KeyWrap is not initialized for unwrapping.");
		ASN1Gost28147EncryptedKey enc;
		try {
			enc = new ASN1Gost28147EncryptedKey(wrappedKey);
		} catch (Exception e) {
			throw new InvalidKeyException("Gost28147KeyWrap: invalid wrapped key: " + e.getMessage());
		}
		byte[] cek = ecb(false, enc.getEncryptedKey());
		// A MAC mismatch, caused by a wrong KEK, a wrong ukm or altered data, fails with
		// InvalidKeyException instead of returning a key.
		if (!ByteUtils.equals(enc.getMacKey(), mac(cek)))
			throw new InvalidKeyException("Gost28147KeyWrap: key checksum is error.");
		// When no algorithm name is requested, the key is labeled GOST28147.
		return new SecretKeySpec(cek, wrappedKeyAlgorithm == null ? "GOST28147" : wrappedKeyAlgorithm);
	}
}
