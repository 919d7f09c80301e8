/*
 * Provides a JCE CipherSpi for CryptoPro GOST 28147 key wrapping, and supports only the WRAP and
 * UNWRAP modes. Initialisation settles on a key-wrap parameter spec and a ukm, creating a random
 * one if it is missing. It then takes the S-box from the named parameter set and diversifies the
 * caller's key through CryptoProKEKDiversification. Finally it initialises an inner ECB cipher in
 * the matching direction. engineWrap MACs and encrypts the key bytes and encodes the result with
 * its checksum as ASN1Gost28147EncryptedKey. engineUnwrap reverses that and checks the checksum.
 * Plain update and doFinal always throw, and wrap or unwrap must follow an init.
 */
package com.ixvolix.security.crypto.ecgost34310;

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
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoProKeyWrap extends CipherSpi {

	public static final String OID = CryptoProOIDs.id_Gost28147_89_CryptoPro_KeyWrap;
	private byte[] ukm = null;
	private byte[] sBox = null;
	private SecretKey cipherKey = null;
	private Cipher cipher;
	private GOST28147ParameterSpec cipherParam;

	/**
	 * Holds the inner cipher's direction, 1 for wrap and 2 for unwrap; it stays 0 until the first
	 * init.
	 */
	private int cipherMode;

	/**
	 * These match the javax.crypto.Cipher opmode values, so cipherMode can be passed straight to
	 * the inner cipher's init.
	 */
	private static final int WRAP_MODE = 3;
	private static final int UNWRAP_MODE = 4;
	private static final int ENCRYPT_MODE = 1;
	private static final int DECRYPT_MODE = 2;

	private Gost28147KeyWrapParameterSpec wrapParamSpec;
	
	public CryptoProKeyWrap() {
		try {
			cipher = javax.crypto.Cipher.getInstance("GOST28147/ECB/NoPadding","AMB");
		} catch (Exception e) {
			throw new RuntimeException("Internal error: " + e.toString());
		}
	}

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

	/**
	 * Any non-null key is reported as 128 regardless of its actual length.
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		if (key == null)
			return 0;
		return 128;
	}

	/**
	 * The result ignores inputLen: 32 for unwrap and 42 otherwise, including before any init, when
	 * cipherMode is still 0.
	 */
	protected int engineGetOutputSize(int inputLen) {
		int retVal = 0;
		if (cipherMode == DECRYPT_MODE) {
			retVal = 32;
		} else {
			retVal = 42;
		}
		if (retVal < 0)
			retVal = 0;
		return retVal;
	}

	protected byte[] engineGetIV() {
		// Returns a copy so callers cannot change the ukm used for later MACs.
		return ukm == null ? null : ukm.clone();
	}

	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		try {
			// A null spec makes the other overload build a default wrap spec; any failure there,
			// including a bad parameter, is rethrown as InvalidKeyException.
			engineInit(opmode,key,(AlgorithmParameterSpec)null,random);
		} catch (Exception e) { throw new InvalidKeyException(e.toString()); }
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
					throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The random source is used only when a ukm has to be generated; without one, the
		// registry's SecureRandom is used.
		SecureRandom initRandom = random;
		if (initRandom == null) {
			initRandom = Registry.getSecureRandom();
		}
		// Accepted specs are null (defaults), a Gost28147KeyWrapParameterSpec used directly, or a
		// CryptoProGost28147ParameterSpec, whose parameter set is kept and whose IV becomes the
		// ukm.
		if (params == null)
			wrapParamSpec = new Gost28147KeyWrapParameterSpec();
		else if (params instanceof Gost28147KeyWrapParameterSpec)
			wrapParamSpec = (Gost28147KeyWrapParameterSpec)params;
		else if (params instanceof CryptoProGost28147ParameterSpec) {
			CryptoProGost28147ParameterSpec gostSpec = (CryptoProGost28147ParameterSpec)params;
			wrapParamSpec = new Gost28147KeyWrapParameterSpec(gostSpec.getEncryptionParamSet());
			wrapParamSpec.setUkm(gostSpec.getIV());
		} else
			throw new InvalidAlgorithmParameterException("Wrong parameter type: IV expected");
		// ENCRYPT_MODE and DECRYPT_MODE fall through to UnsupportedOperationException before the
		// key is read.
		if (opmode == WRAP_MODE) {
			this.cipherMode = ENCRYPT_MODE;
		} else if (opmode == UNWRAP_MODE) {
			this.cipherMode = DECRYPT_MODE;
		} else
			throw new UnsupportedOperationException("This cipher can only be used for " +
					"key wrapping and unwrapping");
		this.cipherKey = new SecretKeySpec(key.getEncoded(),"GOST28147");
		this.ukm = wrapParamSpec.getUkm();
		// A missing ukm, or one not 8 bytes long, is replaced by 8 random bytes. These are written
		// back into the spec so that engineGetParameters and engineGetIV report the value the
		// other side needs to unwrap.
		if (this.ukm == null || this.ukm.length != 8) { // create the ukm randomly
			this.ukm = new byte[8];
			initRandom.nextBytes(this.ukm);
			wrapParamSpec.setUkm(this.ukm);
		}
		try {
			// The S-box comes from the named parameter set. cipherParam pairs it with the ukm and
			// serves KEK diversification, the inner cipher and both MACs.
			Gost28147ParamSetParameters params28147 = new Gost28147ParamSetParameters(wrapParamSpec.getEncryptionParamSet()); 
			sBox = params28147.getEUZ();
			cipherParam = new GOST28147ParameterSpec(sBox,ukm);
			// диверсификация ключа шифрования KEK
			SecretKeySpec divKEKKey = (SecretKeySpec)(new CryptoProKEKDiversification(cipherKey.getEncoded(),cipherParam)).getDiversificatedKey();
			cipherKey = divKEKKey;
		} catch (Exception e) {
			throw new InvalidAlgorithmParameterException(e.toString());
		}
 		// The inner ECB cipher runs in the same direction as the wrap mode and is reused by every
 		// later wrap or unwrap until the next init.
 		cipher.init(cipherMode,cipherKey,cipherParam);
	}

	protected void engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		if (params == null) {
			throw new InvalidAlgorithmParameterException(
					"AlgorithmParameters must be not null.");
		}
		// Exceptions from the first getParameterSpec attempt are swallowed so the CryptoPro GOST
		// spec can be tried next; only the second failure is reported.
		wrapParamSpec = null;
		try {
			wrapParamSpec = params
			.getParameterSpec(Gost28147KeyWrapParameterSpec.class);
		} catch (Exception e) {
		}
		if (wrapParamSpec == null) {
			try {
				CryptoProGost28147ParameterSpec gostSpec = params.getParameterSpec(CryptoProGost28147ParameterSpec.class);
			  wrapParamSpec = new Gost28147KeyWrapParameterSpec(gostSpec.getEncryptionParamSet());
			  wrapParamSpec.setUkm(gostSpec.getIV());
			} catch (Exception thr) {
				throw new InvalidAlgorithmParameterException("Wrong AlgorithmParameters: " + thr.toString());}
		}
		if (wrapParamSpec == null)
			throw new InvalidAlgorithmParameterException("Wrong parameter type: " + params);
		engineInit(opmode, key, wrapParamSpec, random);
	}

	/**
	 * All four update and doFinal forms reject use, because this cipher only wraps and unwraps
	 * keys.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,	byte[] output, int outputOffset) throws ShortBufferException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)	throws IllegalBlockSizeException, BadPaddingException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected byte[] engineDoFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}

	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException, ShortBufferException, BadPaddingException {
		throw new IllegalStateException("Cipher has not been initialized for encryption/decryption.");
	}
	
	protected AlgorithmParameters engineGetParameters() {
		AlgorithmParameters retVal = null;
		try {
			retVal = AlgorithmParameters.getInstance(OID, "AMB");
			// wrapParamSpec carries the parameter set and the ukm, including a generated one, so
			// the returned parameters let the other side rebuild the same state.
			retVal.init(wrapParamSpec);
		} catch (Exception e) { throw new InvalidParameterException(e.toString()); }
		return retVal;
	}

	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
		// wrapParamSpec is set only by an init, so this rejects a wrap before init.
		if (wrapParamSpec == null)
			throw new InvalidParameterException("CryptoProWrap is not initialized.");
		byte[] encryptedKey = null;
		byte[] keyBytes = key.getEncoded();
		// вычисляем контрольную сумму
		byte[] checksum = new byte[4];
		GOST28147Mac mac = new GOST28147Mac();
		// The checksum is a GOST 28147 MAC over the plaintext key bytes under the diversified key
		// and cipherParam; doFinal(checksum, 0) writes its 4 bytes into checksum.
		mac.init(cipherKey,cipherParam);
		mac.update(keyBytes,0,keyBytes.length);
		mac.doFinal(checksum,0);
		
		try {
      // The inner cipher encrypts with no padding; a failure it raises, such as a length it
      // rejects, surfaces as InvalidKeyException.
      encryptedKey = cipher.doFinal(keyBytes);
	  } catch(Exception e) {
		  throw new InvalidKeyException("CryptoProKeyWrap: " + e.toString());
	  }
	  ASN1Gost28147EncryptedKey pkenc = new ASN1Gost28147EncryptedKey(encryptedKey,null,checksum);
	  try {
		  return pkenc.getEncoded();
	  } catch (Exception e) {throw new InvalidKeyException("CryptoProKeyWrap: " + e.toString());}
	}

	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType) throws InvalidKeyException,	NoSuchAlgorithmException {
		// получаем параметры ключа из wrappedKey
		if (wrappedKey == null)
			throw new InvalidKeyException("CryptoProKeyUnwrap: invalid wrappedKey.");
		// wrappedKeyAlgorithm and wrappedKeyType are ignored; the result is always a GOST28147
		// SecretKeySpec.
		ASN1Gost28147EncryptedKey pkDec = new ASN1Gost28147EncryptedKey(wrappedKey);	
		byte[] encryptedKey = pkDec.getEncryptedKey();
		byte[] s_in = pkDec.getMacKey();

		byte[] key = null;
		try {
			// The key is decrypted first because the checksum is computed over the plaintext key.
			key = cipher.doFinal(encryptedKey);
		} catch(Exception e) {
			throw new InvalidKeyException("CryptoProKeyUnwrap: " + e.toString());
		}
		// создаем имитовставку и сравниваем ее с полученной из wrappedKey. Если одинаковые - то, все ок.
		GOST28147Mac macDec = new GOST28147Mac();
		// This uses the same diversified key and cipherParam as engineWrap, so a wrap and an
		// unwrap agree only when the key, the parameter set and the ukm all match.
		macDec.init(cipherKey,cipherParam);
		macDec.update(key,0,key.length);
		byte[] s_calc = macDec.doFinal();

		// A mismatch rejects the whole result, so no key is returned.
		if (!ByteUtils.equals(s_in,s_calc))
			throw new InvalidKeyException("CryptoProKeyUnwrap: key checksum is error.");
		return new SecretKeySpec(key,"GOST28147");
	}
}
