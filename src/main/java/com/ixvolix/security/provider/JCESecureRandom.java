/*
 * Adapts the provider's random engines to the JCE SecureRandomSpi. Each nested subclass builds one
 * RandomEngine and hands it to the base constructor. The three SPI methods pass seeding, byte
 * filling and seed generation straight to that engine, so all behaviour, including how a new seed
 * mixes with earlier state, is whatever the engine implements.
 */
package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.prng.DSTURandom;
import com.ixvolix.security.crypto.prng.NullRandom;
import com.ixvolix.security.crypto.prng.RandomEngine;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandomSpi;

/**
 * The secure random SPI of this provider.
 */
public abstract class JCESecureRandom extends SecureRandomSpi implements Serializable
{
  
  /** Serial version UID. */
  private static final long serialVersionUID = 1910462513760672765L;
  
  /**
   * Set only by the constructor and never replaced, so every call on this SPI instance works on
   * the same engine state.
   */
  private RandomEngine randomEngine;
  
  /** The protected constructor. */
  protected JCESecureRandom(RandomEngine engine)
  {
    super();
    this.randomEngine = engine;
  }
  
  /** @see SecureRandomSpi#engineSetSeed(byte[]) */
  @Override
  protected void engineSetSeed(byte[] seed)
  {
    this.randomEngine.setSeed(seed);
  }
  
  /** @see SecureRandomSpi#engineNextBytes(byte[]) */
  @Override
  protected void engineNextBytes(byte[] buff)
  {
    this.randomEngine.nextBytes(buff);
  }
  
  /** @see SecureRandomSpi#engineGenerateSeed(int) */
  @Override
  protected byte[] engineGenerateSeed(int cnt)
  {
    // No check on cnt is made here; zero or negative counts reach the engine unchanged.
    return this.randomEngine.generateSeed(cnt);
  }
  
  // =========================================================================
  
  /** The {@link DSTURandom} provider. */
  public static class DSTU4145 extends JCESecureRandom
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 4398768795339181112L;

    /**
     * The throws clause lets a failure while the engine is being built surface when this SPI is
     * constructed.
     */
    public DSTU4145() throws NoSuchAlgorithmException
    {
      super(new DSTURandom());
    }
  }
  
  public static class SHA1PRNG extends JCESecureRandom
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA1PRNG() throws NoSuchAlgorithmException
    {
      super(new com.ixvolix.security.crypto.prng.SHA1PRNG());
    }
  }
  
  public static class Hash_DRBG extends JCESecureRandom
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public Hash_DRBG() throws NoSuchAlgorithmException
    {
      super(new com.ixvolix.security.crypto.prng.Hash_DRBG());
    }
  }
  
  public static class NONE extends JCESecureRandom
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public NONE()
    {
      super(new NullRandom());
    }
  }
}
