/*
 * Builds elliptic-curve key pairs from domain parameters that come either from an ECParameterSpec
 * or from a key size mapped to a curve name through CurveRegistry and Registry. Both initialize
 * methods end in the spec overload, which stores curveParams, the order's bit length nLength and
 * the random source, then sets initialized. generateKeyPair reads that shared state, and if no
 * initialize call came first it initializes itself with the default size. The key pair is a random
 * scalar and that scalar times the base point.
 */
package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.security.crypto.math.ec.CurveRegistry;
import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generates a new Elliptic Curve Key Pair.
 */
public class ECKeyPairGenerator extends KeyPairGeneratorSpi
{
  /**
   * Key size used when initialize gets null params or when a key pair is requested before any
   * initialization.
   */
  public static final int DEFAULT_KEY_SIZE = 192;

  private SecureRandom mRandom = null;
  private int nLength;
  private ECParameterSpec curveParams;
  private boolean initialized;


  @Override
  public void initialize(final AlgorithmParameterSpec params, final SecureRandom random)
      throws InvalidAlgorithmParameterException
  {
    if (params == null)
    {
      initialize(DEFAULT_KEY_SIZE, random);
    }
    else if (params instanceof ECParameterSpec)
    {
      curveParams = (ECParameterSpec) params;
      // nLength bounds the private scalar drawn in generateKeyPair.
      nLength = curveParams.getOrder().bitLength();
      // A null random source is replaced by the registry's SecureRandom.
      mRandom = random != null ? random : Registry.getSecureRandom();
      initialized = true;
    }
    else
    {
      throw new InvalidAlgorithmParameterException("Unsupported type: " + params.getClass().getName());
    }
  }

  @Override
  public void initialize(final int keySize, final SecureRandom random)
  {
    ECParameterSpec paramSpec;

    try
    {
      final String curveName = CurveRegistry.getDefaultECDomainParameters(keySize);
      final AlgorithmParameterSpec algParamSpec = Registry.getAlgParamSpec(curveName);
      // The registry may hold ECDomainParameters, which are rebuilt into an ECParameterSpec from
      // their OID string; any other entry is cast directly.
      if (algParamSpec instanceof ECDomainParameters)
      {
        paramSpec = new ECParameterSpec(((ECDomainParameters) algParamSpec).getOID().toString());
      }
      else
      {
        paramSpec = (ECParameterSpec) Registry.getAlgParamSpec(curveName);
      }
    }
    catch (final Exception exp)
    {
      // Lookup failures, including a failed cast, become IllegalArgumentException because this JCA
      // method declares no checked exception.
      throw new IllegalArgumentException(exp.getMessage());
    }

    try
    {
      initialize(paramSpec, random);
    }
    catch (final InvalidAlgorithmParameterException e)
    {
      throw new IllegalArgumentException(e.toString());
    }
  }

  private void initializeDefault()
  {
    initialize(DEFAULT_KEY_SIZE, Registry.getSecureRandom());
  }

  @Override
  public KeyPair generateKeyPair()
  {
    BigInteger value;

    if (!initialized)
    {
      initializeDefault();
    }

    do
    {
      // new BigInteger(bits, rnd) is uniform in [0, 2^bits - 1], and the loop only rejects zero.
      // For a 192-bit order, nLength - 1 = 191, so the scalar lies in [1, 2^191 - 1].
      value = new BigInteger(nLength - 1, mRandom);
    }
    while (value.compareTo(BigInteger.ZERO) <= 0);

    try
    {
      final ECPrivateKey priKey = new ECPrivateKey(value, curveParams);
      // The public point is the base point multiplied by the private scalar.
      final ECPublicKey pubKey = new ECPublicKey(curveParams.getBasePoint().multiplyBy(value), curveParams);
      return new KeyPair(pubKey, priKey);
    }
    catch (final Exception exp)
    {
      throw new IllegalArgumentException(exp.toString());
    }
  }

}
