/*
 * Encrypts and decrypts single RSA blocks inside the AsymmetricBlockCipher framework. One of the
 * two init methods sets the key, clears the other key and fixes the block sizes through initSizes.
 * messageEncrypt then pads the message (unless the padding is NoPadding), applies the public
 * exponent and writes the result at the full modulus length. messageDecrypt runs the same steps
 * backwards with the private key. Padding faults from PKCS1Operations come out as
 * BadPaddingException.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.crypto.blockciphers.AsymmetricBlockCipher;
import com.ixvolix.security.provider.Registry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;

/**
 * RSA encryption with PKCS #1 v1.5 padding (RSAES-PKCS1-v1_5), or raw RSA with the padding
 * "NoPadding". The public key encrypts, the private key decrypts.
 */
public class PKCS1_v1_5
  extends AsymmetricBlockCipher
{
  private RSAPublicKey pubKey;
  private RSAPrivateKey privKey;
  /**
   * Random source for the random padding bytes; it is set only when encrypting.
   */
  private SecureRandom sr;
  /**
   * Set by initSizes from the padding name given to the cipher.
   */
  private boolean noPadding;

  public PKCS1_v1_5() {}

  public String getName()
  {
    return "RSA";
  }

  /**
   * The modulus size in bits.
   */
  public int getKeySize(Key key)
    throws InvalidKeyException
  {
    // Works for public and private keys alike, since both carry the modulus.
    if (key instanceof java.security.interfaces.RSAKey) {
      return ((java.security.interfaces.RSAKey)key).getModulus().bitLength();
    }
    throw new InvalidKeyException("PKCS1_v1_5: the key is not an RSA key.");
  }

  protected void initCipherEncrypt(Key key, AlgorithmParameterSpec spec, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (spec != null) {
      throw new InvalidAlgorithmParameterException("PKCS1_v1_5: no parameters expected.");
    }
    this.pubKey = RSASignaturePKCS1v15.toPublicKey(key);
    // Only one key is held at a time, so the cipher object serves the mode of its last init.
    this.privKey = null;
    // Falls back to the provider's shared random source when none is given.
    this.sr = random != null ? random : Registry.getSecureRandom();
    initSizes(this.pubKey.getN().bitLength());
  }

  protected void initCipherDecrypt(Key key, AlgorithmParameterSpec spec)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (spec != null) {
      throw new InvalidAlgorithmParameterException("PKCS1_v1_5: no parameters expected.");
    }
    this.privKey = RSASignaturePKCS1v15.toPrivateKey(key);
    this.pubKey = null;
    initSizes(this.privKey.getN().bitLength());
  }

  /**
   * PKCS #1 v1.5 padding takes at least 11 bytes of a block; NoPadding none.
   */
  private void initSizes(int modulusBits)
    throws InvalidKeyException
  {
    this.noPadding = "NOPADDING".equalsIgnoreCase(getPadding());
    // Byte length of the modulus, rounded up: 2048 bits give 256 bytes, and 2047 bits also give
    // 256.
    this.cipherTextSize = (modulusBits + 7) >> 3;
    // With padding, a 2048-bit key takes at most 245 plaintext bytes. A modulus of 88 bits or less
    // leaves no room and is refused.
    this.maxPlainTextSize = this.noPadding ? this.cipherTextSize : this.cipherTextSize - 11;
    if (this.maxPlainTextSize <= 0) {
      throw new InvalidKeyException("PKCS1_v1_5: Please use larger modulus.");
    }
  }

  protected byte[] messageEncrypt(byte[] message)
    throws BadPaddingException
  {
    try
    {
      // NoPadding passes the message on unchanged.
      byte[] em = this.noPadding ? message : PKCS1Operations.EME_PKCS1_v1_5_ENCODE(message, this.cipherTextSize, this.sr);
      // I2OSP writes the result left-filled with zeros to the full modulus length, so every
      // ciphertext has cipherTextSize bytes.
      return PKCS1Operations.I2OSP(PKCS1Operations.RSAEP(this.pubKey, PKCS1Operations.OS2IP(em)), this.cipherTextSize);
    }
    catch (PKCS1Exception e)
    {
      throw new BadPaddingException("PKCS1_v1_5: " + e.getMessage());
    }
  }

  protected byte[] messageDecrypt(byte[] cipherText)
    throws BadPaddingException
  {
    try
    {
      // The decrypted integer is written back at full modulus length before the padding is checked
      // and removed. With NoPadding the whole block is returned, leading zeros included.
      byte[] em = PKCS1Operations.I2OSP(PKCS1Operations.RSADP(this.privKey, PKCS1Operations.OS2IP(cipherText)), this.cipherTextSize);
      return this.noPadding ? em : PKCS1Operations.EME_PKCS1_v1_5_DECODE(em);
    }
    catch (PKCS1Exception e)
    {
      throw new BadPaddingException("PKCS1_v1_5: " + e.getMessage());
    }
  }
}
