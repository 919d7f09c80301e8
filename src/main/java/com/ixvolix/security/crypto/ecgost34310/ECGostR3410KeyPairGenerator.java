/*
 * Generates key pairs for the elliptic-curve scheme. Initialization fixes four things: a parameter
 * spec, the curve parameters named by its public-key set, the bit length of the curve's q, and a
 * random source. generateKeyPair then draws a private scalar, multiplies the curve's base point by
 * it, and wraps both values in key objects that carry the same spec. Calling generateKeyPair
 * before any initialize falls back to the default parameter sets.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;

public class ECGostR3410KeyPairGenerator extends KeyPairGeneratorSpi
{
  public static final int DEFAULT_KEY_SIZE = 256;

  private ECGostR3410CurveParameterSpec curveParams;
  private ECGostR3410ParameterSpec keyParams;
  private SecureRandom mRandom = null;
  private boolean initialized;
  /**
   * Bit length of the curve's q; generateKeyPair draws scalars one bit shorter than this.
   */
  private int nLength;

  public ECGostR3410KeyPairGenerator() {}

  public void initialize(AlgorithmParameterSpec paramSpec, SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    // A null spec selects the default parameter sets through the int overload.
    if (paramSpec == null)
    {
      initialize(DEFAULT_KEY_SIZE, random);
      return;
    }

    try
    {
      if ((paramSpec instanceof ECGostR3410ParameterSpec))
      {
        this.keyParams = ((ECGostR3410ParameterSpec)paramSpec);
        this.curveParams = new ECGostR3410CurveParameterSpec(this.keyParams.getPublicKeyParamSet());
        this.nLength = this.curveParams.getQ().bitLength();
      }
      else
      {
        throw new InvalidAlgorithmParameterException("Unsupported type: " + paramSpec.getClass().getName());
      }
      this.mRandom = (random != null ? random : Registry.getSecureRandom());
    }
    catch (Exception e)
    {
      // Every failure is rewrapped here with its toString as the message, including the
      // unsupported-type exception thrown just above, and initialized stays false.
      throw new InvalidAlgorithmParameterException(e.toString());
    }
    this.initialized = true;
  }

  /**
   * The key size is ignored; the default parameter sets are always used.
   */
  public void initialize(int keySize, SecureRandom paramSecureRandom)
  {
    try
    {
      this.keyParams = new ECGostR3410ParameterSpec();
      // initialize(spec) rebuilds these curve parameters from the default spec's public-key set,
      // which names the same identifier.
      this.curveParams = new ECGostR3410CurveParameterSpec("1.2.643.2.2.35.1");
      initialize(this.keyParams, paramSecureRandom);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  private void initializeDefault()
  {
    initialize(DEFAULT_KEY_SIZE, Registry.getSecureRandom());
  }


  public KeyPair generateKeyPair()
  {
    if (!this.initialized) {
      initializeDefault();
    }

    // pick a non-zero private scalar shorter than the subgroup order
    BigInteger mMyPrivateKey;
    do
    {
      // With a 256-bit q this draws values in [0, 2^255 - 1], which is always below q because q is
      // at least 2^255; the loop only has to reject zero.
      mMyPrivateKey = new BigInteger(this.nLength - 1, this.mRandom);
    } while (mMyPrivateKey.compareTo(BigInteger.ZERO) <= 0);

    try
    {
      ECGostR3410PrivateKey privateKey = new ECGostR3410PrivateKey(mMyPrivateKey, this.keyParams);

      Point q = this.curveParams.getECDomainParameters().getBasePoint().multiplyBy(mMyPrivateKey);

      ECPoint mPublicECPoint =
        new ECPoint(q.getX().toBigInteger(), q.getY().toBigInteger());

      ECGostR3410PublicKey publicKey =
        new ECGostR3410PublicKey(mPublicECPoint, this.keyParams);

      return new KeyPair(publicKey, privateKey);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }
}
