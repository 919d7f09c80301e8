/*
 * Extends the JCA RSA key-generation spec with defaults of 1024 bits and exponent 65537; the
 * constructors fill these in, and the getters substitute them for out-of-range values.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public final class RSAKeyGenParameterSpec
  extends java.security.spec.RSAKeyGenParameterSpec
  implements AlgorithmParameterSpec
{
  private static final int DEFAULT_KEY_SIZE = 1024;
  public static final BigInteger DEFAULT_EXPONENT = new BigInteger("65537");
  
  public RSAKeyGenParameterSpec()
  {
    this(DEFAULT_KEY_SIZE, DEFAULT_EXPONENT);
  }
  
  public RSAKeyGenParameterSpec(int keySize)
  {
    this(keySize, DEFAULT_EXPONENT);
  }
  
  public RSAKeyGenParameterSpec(int keySize, BigInteger publicExponent)
  {
    super(keySize, publicExponent);
  }
  
  public int getKeySize()
  {
    int keySize = getKeysize();
    // Sizes below 512 bits, for example 256, are reported as 1024.
    return keySize < 512 ? DEFAULT_KEY_SIZE : keySize;
  }
  
  public BigInteger getE()
  {
    BigInteger publicExponent = getPublicExponent();
    // An even exponent, for example 4, is replaced by 65537, because an RSA public exponent must
    // be odd.
    return !publicExponent.testBit(0) ? DEFAULT_EXPONENT : publicExponent;
  }
}
