/*
 * Updates a GOST 28147 key and IV in the CryptoPro key-meshing manner, using ECB from the "AMB"
 * provider. The constructor checks the S-box, IV and key, and stores them. Each getNext call first
 * decrypts the fixed 32-byte constant C under the current key, which gives the next key. It then
 * encrypts the current IV under that new key, which gives the next IV. K and IV are therefore
 * state shared across calls, and each call builds on the previous one.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;

import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoProKeyMeshing {
  private byte[] K;
  private byte[] IV;
  
  private static final String OID = "1.2.643.2.2.14.1";
  /**
   * 32 bytes, four 8-byte ECB blocks; decrypting them under the current key yields a full 32-byte
   * replacement key.
   */
  private static final byte[] C = {
	  (byte)0x69, (byte)0x00, (byte)0x72, (byte)0x22, (byte)0x64, (byte)0xC9, (byte)0x04,
	  (byte)0x23, (byte)0x8D, (byte)0x3A, (byte)0xDB, (byte)0x96, (byte)0x46, (byte)0xE9,
	  (byte)0x2A, (byte)0xC4, (byte)0x18, (byte)0xFE, (byte)0xAC, (byte)0x94, (byte)0x00,
	  (byte)0xED, (byte)0x07, (byte)0x12, (byte)0xC0, (byte)0x86, (byte)0xDC, (byte)0xC2,
	  (byte)0xEF, (byte)0x4C, (byte)0xA9, (byte)0x2B
  }; 
 
  private byte[] SBox;
  private Cipher cipher;
  private GOST28147ParameterSpec cipherParam;

  /**
   * Создание диверсификатора ключа шифрования по алгоритму CryptoPro KeyMeshing.
   * @param t255 - таблица замен
   * @param ukm - синхропосылка, для инициализации - случайное значение размером 8 байт
   * @param k - текущее значение ключа шифрования, для инициализации - текущее значение
     ключа шифрования.
   */
  public CryptoProKeyMeshing(byte[] t255, byte[] ukm, byte[] k) {
	// A 64-byte table is expanded through GOST28147Cipher.unpackSBox; a 128-byte table is used as
	// it is. Any other length is rejected.
	if (t255 == null || (t255.length != 64 && t255.length != 128))
		throw new InvalidParameterException("SecretKeyDiversification: S-BOX is invalid");
	if (t255.length == 64)
		SBox = GOST28147Cipher.unpackSBox(t255);
	else
		SBox = t255;
	if (ukm == null || ukm.length != 8)
		throw new InvalidParameterException("CryptoProKeyMeshing: IV is invalid");
	// The ukm and key arrays are kept by reference; getNext assigns new arrays to K and IV rather
	// than writing into these ones.
	IV = ukm;
	if (k == null || k.length != 32)
		throw new InvalidParameterException("CryptoProKeyMeshing: key is invalid");
	K = k;
	try {
		cipher = javax.crypto.Cipher.getInstance("GOST28147/ECB/NoPadding","AMB");
		// No IV is supplied because ECB needs only the S-box.
		cipherParam = new GOST28147ParameterSpec(SBox,null);
	} catch (Exception e) {
		throw new RuntimeException("Internal error: " + e.toString());
	}
  }

  // перемешивание ключа и синхропосылки; аргументы только проверяются, новые значения сохраняются в K и IV
  public void getNext(byte[] iv0, byte[] k){
	if (iv0 == null || iv0.length != 8) 
		throw new InvalidParameterException("CryptoProKeyMeshing: IV0 size is invalid");
	if (k == null || k.length != 32) 
			throw new InvalidParameterException("CryptoProKeyMeshing: K size is invalid");
	try {
      // The key is replaced before the IV is processed, so the new IV is encrypted under the new
      // key, not the old one.
      cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(K,"GOST28147"),cipherParam);
	  K = cipher.doFinal(C);
	} catch(Exception e) {
		throw new RuntimeException("CryptoProKeyMeshing: " + e.toString());
	}


	try {
		cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(K,"GOST28147"),cipherParam);
		// The 8-byte IV is exactly one ECB block, so NoPadding takes it whole.
		IV = cipher.doFinal(IV);
	} catch(Exception e) {
		throw new RuntimeException("CryptoProKeyMeshing: " + e.toString());
	}
  }
}
