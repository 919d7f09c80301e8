/*
 * Every cipher operation on this class forwards to one BlockCipher engine held for the object's
 * lifetime, so key, IV, mode, padding and buffered input all live in that engine and not here. A
 * nested class only picks the engine and a starting mode and padding. The superclass constructor
 * sets both on the engine before any init call, and setMode or setPadding can later replace them.
 * The one method that changes what passes through is getParameters, which rewrites GOST 28147
 * parameters.
 */
package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.blockciphers.AESCipher;
import com.ixvolix.security.crypto.blockciphers.BlockCipher;
import com.ixvolix.security.crypto.blockciphers.Cipher;
import com.ixvolix.security.crypto.blockciphers.DESCipher;
import com.ixvolix.security.crypto.blockciphers.DESedeCipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.blockciphers.RC2Cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * The JCA block ciphers: each nested class puts a block cipher engine behind the {@code Cipher}
 * service AMBProvider registers for it, with that service's default mode and padding. Modes and
 * paddings are those of {@link BlockCipher}; any key whose encoding is the raw key bytes is taken,
 * whatever its algorithm name.
 */
public class JCEBlockCipher extends Cipher
{
  /** The engine that does the work. */
  private final BlockCipher engine;

  /** Builds the service over engine with its default mode and padding. */
  protected JCEBlockCipher(BlockCipher engine, String mode, String padding)
  {
    // The engine is stored before it is configured. Each instance gets its own engine from its
    // nested class, so two cipher objects never share state.
    this.engine = engine;
    try
      {
        // Mode is set before padding, in the same order a caller would use through setMode and
        // setPadding.
        engine.setMode(mode);
        engine.setPadding(padding);
      }
    catch (Exception e)
      {
        // setMode and setPadding throw checked exceptions, and the nested no-argument constructors
        // declare none. So a bad default mode or padding is rethrown unchecked here, carrying only
        // the message and not the cause.
        throw new IllegalArgumentException(e.getMessage());
      }
  }

  public String getName()
  {
    return engine.getName();
  }

  public int getKeySize(Key key) throws InvalidKeyException
  {
    return engine.getKeySize(key);
  }

  public int getBlockSize()
  {
    return engine.getBlockSize();
  }

  public byte[] getIV()
  {
    return engine.getIV();
  }

  public int getOutputSize(int inputLen)
  {
    return engine.getOutputSize(inputLen);
  }

  /** For GOST 28147 a bare IV becomes a GOST28147ParameterSpec with the default S-box. */
  public AlgorithmParameterSpec getParameters()
  {
    // The spec may be whatever the engine reports, including null before any init; only the GOST
    // engine with a bare IV is rewritten. Example: GOST28147CFB initialised with an 8-byte IV
    // returns a GOST28147ParameterSpec carrying those 8 bytes and a null S-box. An AES
    // IvParameterSpec comes back unchanged.
    AlgorithmParameterSpec spec = engine.getParameters();
    if (engine instanceof GOST28147Cipher && spec instanceof IvParameterSpec)
      {
        try
          {
            return new GOST28147ParameterSpec((byte[]) null, ((IvParameterSpec) spec).getIV());
          }
        catch (InvalidParameterSpecException e)
          {
            // If the GOST spec cannot be built from the IV, callers get null instead of the
            // IvParameterSpec.
            return null;
          }
      }
    return spec;
  }

  public void initEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Only encryption receives the SecureRandom, so the engine has a source when it must create an
    // IV or other value itself; initDecrypt has none and relies on params.
    engine.initEncrypt(key, params, random);
  }

  public void initDecrypt(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    engine.initDecrypt(key, params);
  }

  public void setMode(String mode) throws NoSuchAlgorithmException
  {
    // Replaces the default mode the nested class set in the constructor; the current padding is
    // left as it was.
    engine.setMode(mode);
  }

  public void setPadding(String padding) throws NoSuchPaddingException
  {
    engine.setPadding(padding);
  }

  public byte[] update(byte[] input, int inputOffset, int inputLen)
  {
    // Output length depends on what the engine buffers, so a call may return fewer bytes than
    // inputLen, for example when an ECB engine holds back a partial block.
    return engine.update(input, inputOffset, inputLen);
  }

  public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
      throws ShortBufferException
  {
    return engine.update(input, inputOffset, inputLen, output, outputOffset);
  }

  public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException
  {
    return engine.doFinal(input, inputOffset, inputLen);
  }

  public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
    return engine.doFinal(input, inputOffset, inputLen, output, outputOffset);
  }

  public int doFinal(byte[] output, int outputOffset)
      throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
  {
    return engine.doFinal(output, outputOffset);
  }

  // Embedded CLASSES
  // ======================================================================

  /** GOST 28147-89, ECB by default. */
  public static class GOST28147 extends JCEBlockCipher
  {
    public GOST28147()
    {
      // ECB with PKCS5Padding, so an encryption always adds padding: 8 input bytes give 16 output
      // bytes for this 8-byte block cipher.
      super(new GOST28147Cipher(), "ECB", "PKCS5Padding");
    }
  }

  /** GOST 28147-89 in cipher feedback mode. */
  public static class GOST28147CFB extends JCEBlockCipher
  {
    public GOST28147CFB()
    {
      // NoPadding lets CFB output match the input length exactly.
      super(new GOST28147Cipher(), "CFB", "NoPadding");
    }
  }

  /** GOST 28147-89 in its counter mode ("gamma"), registered as OFB. */
  public static class GOST28147OFB extends JCEBlockCipher
  {
    public GOST28147OFB()
    {
      super(new GOST28147Cipher(), "OFB", "NoPadding");
    }
  }

  public static class AES extends JCEBlockCipher
  {
    public AES()
    {
      super(new AESCipher(), "ECB", "PKCS5Padding");
    }
  }

  public static class AES_CBC extends JCEBlockCipher
  {
    public AES_CBC()
    {
      super(new AESCipher(), "CBC", "PKCS5Padding");
    }
  }

  public static class DES extends JCEBlockCipher
  {
    public DES()
    {
      super(new DESCipher(), "ECB", "PKCS5Padding");
    }
  }

  public static class DESede extends JCEBlockCipher
  {
    public DESede()
    {
      super(new DESedeCipher(), "ECB", "PKCS5Padding");
    }
  }

  public static class DESedeCBC extends JCEBlockCipher
  {
    public DESedeCBC()
    {
      super(new DESedeCipher(), "CBC", "PKCS5Padding");
    }
  }

  public static class RC2 extends JCEBlockCipher
  {
    public RC2()
    {
      super(new RC2Cipher(), "ECB", "PKCS5Padding");
    }
  }

  public static class RC2_ECB extends JCEBlockCipher
  {
    public RC2_ECB()
    {
      // This has the same engine, mode and padding as RC2 above, so the two classes behave
      // identically.
      super(new RC2Cipher(), "ECB", "PKCS5Padding");
    }
  }

  public static class RC2_CBC extends JCEBlockCipher
  {
    public RC2_CBC()
    {
      super(new RC2Cipher(), "CBC", "PKCS5Padding");
    }
  }
}
