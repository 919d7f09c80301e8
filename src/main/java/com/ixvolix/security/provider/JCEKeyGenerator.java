/*
 * Adapts the provider's key-generation engines to the JCE KeyGeneratorSpi. Each nested subclass
 * fixes an algorithm name, a default key size and an engine, and the base class starts that engine
 * with a KeyGenerationParameters built from a random source and a size. An engineInit call picks
 * the random source and the size and clears the uninitialised flag. engineGenerateKey falls back
 * to the default size when no init call has succeeded, then wraps the engine's bytes in a
 * SecretKeySpec named after the algorithm. The random source is kept across calls, so a later init
 * with a null random reuses it.
 */
package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.blockciphers.AESKeyGenerator;
import com.ixvolix.security.crypto.blockciphers.DESKeyGenerator;
import com.ixvolix.security.crypto.blockciphers.DESedeKeyGenerator;
import com.ixvolix.security.crypto.blockciphers.RC2KeyGenerator;
import com.ixvolix.security.crypto.generators.CipherKeyGenerator;
import com.ixvolix.security.crypto.generators.KeyGenerationParameters;
import com.ixvolix.security.crypto.macs.HMacKeyGenerator;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract base class for JCE-compliant {@code KeyGenerator}'s.
 */
public abstract class JCEKeyGenerator extends KeyGeneratorSpi implements Serializable
{
  /** Serial version UID.*/
  private static final long serialVersionUID = 1L;

  /** The alogrithm name for which this KeyGenerator is used. For instance: AES.*/
  private String algorithmName;
  /** The default size of the generated keys.*/
  private int defaultKeySize = 256;
  /** The engine that performs the real job.*/
  private CipherKeyGenerator engine = null;
  /** A flag who shows that the engine is not yet initialized.*/
  private boolean uninitialised = true;
  /** The source of randomness for this generator.*/
  private SecureRandom random;

  /** The protected trivial constructor. */
  protected JCEKeyGenerator(String algName, int defKeySize, CipherKeyGenerator engine)
  {
    // Every nested subclass here uses this constructor, so the engine passed in decides how the
    // key bytes are produced.
    this.algorithmName = algName;
    this.defaultKeySize = defKeySize;
    this.engine = engine;
  }

  /** The protected trivial constructor. */
  protected JCEKeyGenerator(int keySize, String algName)
  {
    // The arguments come in the opposite order to the other constructor, and the engine is always
    // a plain CipherKeyGenerator.
    this.defaultKeySize = keySize;
    this.algorithmName = algName;
    this.engine = new CipherKeyGenerator();
  }

  /** @see KeyGeneratorSpi#engineInit(SecureRandom) */
  protected void engineInit(SecureRandom random)
  {
    // A caller-supplied random always replaces the stored one. A null keeps whatever an earlier
    // call stored, and falls back to Registry.getSecureRandom() only when nothing is stored yet.
    if (random != null)
      this.random = random;
    else
      {
        if (this.random == null)
          this.random = Registry.getSecureRandom();
      }
    // Only the default key size is used here; engineInit(int, SecureRandom) is the way to choose
    // another size.
    engine.init(new KeyGenerationParameters(this.random, defaultKeySize));
    uninitialised = false;
  }

  /** @see KeyGeneratorSpi#engineInit(AlgorithmParameterSpec, SecureRandom) */
  protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidAlgorithmParameterException
  {
    // Parameter specs are not supported, so JCE callers have to initialise with a size or a random
    // source instead.
    throw new InvalidAlgorithmParameterException("not implemented");
  }

  /** @see KeyGeneratorSpi#engineInit(int, SecureRandom) */
  protected void engineInit(int keySize, SecureRandom random)
  {
    if (random != null)
      this.random = random;
    else
      {
        if (this.random == null)
          this.random = Registry.getSecureRandom();
      }
    // An IllegalArgumentException from engine.init is rethrown as InvalidParameterException with
    // the same message, and in that case uninitialised keeps its previous value.
    try
      {
        engine.init(new KeyGenerationParameters(this.random, keySize));
        uninitialised = false;
      }
    catch (IllegalArgumentException x)
      {
        throw new InvalidParameterException(x.getMessage());
      }
  }

  /** @see KeyGeneratorSpi#engineGenerateKey() */
  protected SecretKey engineGenerateKey()
  {
    // With no successful engineInit, the engine is set up here with the default size and the
    // stored random, or a registry one. The flag is not cleared here, so this setup repeats on
    // every call until an engineInit succeeds.
    if (uninitialised)
      {
        if (random == null)
          random = Registry.getSecureRandom();

        engine.init(new KeyGenerationParameters(random, defaultKeySize));
      }
    // The engine's raw bytes become the key material, labelled with the name given to the
    // constructor, for example "AES".
    return new SecretKeySpec(engine.generateKey(), algorithmName);
  }

  public static class GOST28147 extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public GOST28147()
    {
      // 32 * 8 evaluates to 256, and a plain CipherKeyGenerator is used rather than an
      // algorithm-specific generator.
      super("GOST28147", 32 * 8, new CipherKeyGenerator());
    }
  }

  public static class DESede extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public DESede()
    {
      super("DESede", 192, new DESedeKeyGenerator());
    }
  }

  public static class DES extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public DES()
    {
      super("DES", 64, new DESKeyGenerator());
    }
  }

  public static class AES extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public AES()
    {
      super("AES", 128, new AESKeyGenerator());
    }
  }

  public static class RC2 extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public RC2()
    {
      super("RC2", 128, new RC2KeyGenerator());
    }
  }

  public static class HMACSHA1 extends JCEKeyGenerator
  {
    /** serial Version UID */
    private static final long serialVersionUID = 1L;

    public HMACSHA1()
    {
      super("HMACSHA1", 160, new HMacKeyGenerator.SHA1());
    }
  }

  public static class HMACSHA224 extends JCEKeyGenerator
  {
    /** serial verion UID. */
    private static final long serialVersionUID = 1L;

    public HMACSHA224()
    {
      super("HMACSHA224", 224, new HMacKeyGenerator.SHA224());
    }
  }

  public static class HMACSHA256 extends JCEKeyGenerator
  {
    /** serial verion UID. */
    private static final long serialVersionUID = 1L;

    public HMACSHA256()
    {
      super("HMACSHA256", 256, new HMacKeyGenerator.SHA256());
    }
  }

  public static class HMACSHA384 extends JCEKeyGenerator
  {
    /** serial verion UID. */
    private static final long serialVersionUID = 1L;

    public HMACSHA384()
    {
      super("HMACSHA384", 384, new HMacKeyGenerator.SHA384());
    }
  }

  public static class HMACSHA512 extends JCEKeyGenerator
  {
    /** serial verion UID. */
    private static final long serialVersionUID = 1L;

    public HMACSHA512()
    {
      super("HMACSHA512", 512, new HMacKeyGenerator.SHA512());
    }
  }

  public static class HMACGOSTR3411 extends JCEKeyGenerator
  {
    /** serial Version UID.*/
    private static final long serialVersionUID = 1L;

    public HMACGOSTR3411()
    {
      super("HMACGOSTR3411", 256, new HMacKeyGenerator.GOSTR3411());
    }
  }
}
