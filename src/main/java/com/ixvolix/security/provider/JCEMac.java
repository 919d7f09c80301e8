package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.blockciphers.AESCipher;
import com.ixvolix.security.crypto.blockciphers.DESCipher;
import com.ixvolix.security.crypto.blockciphers.DESedeCipher;
import com.ixvolix.security.crypto.blockciphers.RC2Cipher;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA224Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;
import com.ixvolix.security.crypto.digests.SHA384Digest;
import com.ixvolix.security.crypto.digests.SHA512Digest;
import com.ixvolix.security.crypto.macs.CBCBlockCipherMac;
import com.ixvolix.security.crypto.macs.CFBBlockCipherMac;
import com.ixvolix.security.crypto.macs.CMac;
import com.ixvolix.security.crypto.macs.GOST28147Mac;
import com.ixvolix.security.crypto.macs.HMac;
import com.ixvolix.security.crypto.macs.MacEngine;
import com.ixvolix.security.crypto.paddings.ISO7816d4Padding;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * The base class for MAC algorithms.
 */
public abstract class JCEMac extends MacSpi implements Cloneable
{
  /** The internal MAC engine that performs the actual hash algorithm. */
  private MacEngine macEngine = null;

  /** The key and parameters of the last init, which a clone's engine is given too. */
  private Key key;
  private AlgorithmParameterSpec params;

  /**The default protected constructor; builds a JCE-compliant MAC over the supplied
   * macEngine value.*/
  JCEMac(MacEngine engine)
  {
    super();
    // Every operation delegates to the engine; a clone gets an engine of its own (see clone).
    this.macEngine = engine;
  }

  @Override
  protected int engineGetMacLength()
  {
    return macEngine.getMacLength();
  }

  @Override
  protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException,
      InvalidAlgorithmParameterException
  {
    // The key and params, including a null params, reach the engine as given; any checks and
    // exceptions come from the engine.
    macEngine.init(key, params);
    this.key = key;
    this.params = params;
  }

  @Override
  protected void engineUpdate(byte oneByte)
  {
    macEngine.update(oneByte);
  }

  @Override
  protected void engineUpdate(byte[] buff, int offset, int len)
  {
    // The range is not checked here; offset and len go to the engine unchanged.
    macEngine.update(buff, offset, len);
  }

  @Override
  protected byte[] engineDoFinal()
  {
    // The output buffer is sized from the engine's current MAC length, so a length that depends on
    // the key or settings is read at finish time, not at construction.
    byte[] result = new byte[macEngine.getMacLength()];
    macEngine.doFinal(result, 0);
    return result;
  }

  @Override
  protected void engineReset()
  {
    macEngine.reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // The copy gets a new engine of the same kind, given the same key and parameters and then
    // the data fed to this one so far, so that the two go on apart.
    JCEMac copy = (JCEMac) super.clone();
    try
    {
      copy.macEngine = ((JCEMac) getClass().getConstructor().newInstance()).macEngine;
      if (key != null)
        copy.macEngine.init(key, params);
    }
    catch (ReflectiveOperationException | GeneralSecurityException e)
    {
      throw new CloneNotSupportedException(e.toString());
    }
    macEngine.copyTo(copy.macEngine);
    return copy;
  }

  // Embedded CLASSES
  // ======================================================================

  // Cipher algorithms.
  public static final class GOST28147 extends JCEMac
  {

    /** Trivial constructor to enable calls via reflection. */
    public GOST28147()
    {
      super(new GOST28147Mac());
    }
  }

  public static class AESCFB8 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public AESCFB8()
    {
      // A CFB-mode MAC built with the engine's default settings; DESedeCFB8, RC2CFB8 and DESCFB8
      // follow the same pattern with their own ciphers.
      super(new CFBBlockCipherMac(new AESCipher()));
    }
  }

  public static class AES extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public AES()
    {
      // The second argument 64 differs from the one-argument form used by the DES, DESede and RC2
      // CBC MACs, which rely on the engine default.
      super(new CBCBlockCipherMac(new AESCipher(), 64));
    }
  }

  public static class DESede64with7816d4 extends JCEMac
  {

    /** Trivial constructor to enable calls via reflection. */
    public DESede64with7816d4()
    {
      // The only CBC MAC here that passes an explicit padding, ISO7816d4Padding, together with the
      // value 64.
      super(new CBCBlockCipherMac(new DESedeCipher(), 64, new ISO7816d4Padding()));
    }
  }

  public static class DESedeCFB8 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public DESedeCFB8()
    {
      super(new CFBBlockCipherMac(new DESedeCipher()));
    }
  }

  public static class DESede extends JCEMac
  {

    /** Trivial constructor to enable calls via reflection. */
    public DESede()
    {
      super(new CBCBlockCipherMac(new DESedeCipher()));
    }
  }

  public static class RC2CFB8 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public RC2CFB8()
    {
      super(new CFBBlockCipherMac(new RC2Cipher()));
    }
  }

  public static class RC2 extends JCEMac
  {

    /** Trivial constructor to enable calls via reflection. */
    public RC2()
    {
      super(new CBCBlockCipherMac(new RC2Cipher()));
    }
  }

  public static class DESCFB8 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public DESCFB8()
    {
      super(new CFBBlockCipherMac(new DESCipher()));
    }
  }

  public static class DES extends JCEMac
  {

    /** Trivial constructor to enable calls via reflection. */
    public DES()
    {
      super(new CBCBlockCipherMac(new DESCipher()));
    }
  }

  public static class AES256 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public AES256()
    {
      super(new CMac(new AESCipher(), 256));
    }
  }

  public static class AES192 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public AES192()
    {
      super(new CMac(new AESCipher(), 192));
    }
  }

  public static class AES128 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public AES128()
    {
      // CmacAES builds exactly the same engine, CMac over AES with 128, so both names give
      // identical output.
      super(new CMac(new AESCipher(), 128));
    }
  }

  public static class CmacAES extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public CmacAES()
    {
      super(new CMac(new AESCipher(), 128));
    }
  }

  public static class CmacDES extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public CmacDES()
    {
      // With no size argument, the MAC length is the CMac engine's default for the wrapped cipher.
      super(new CMac(new DESCipher()));
    }
  }

  public static class CmacRC2 extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public CmacRC2()
    {
      super(new CMac(new RC2Cipher()));
    }
  }

  public static class CmacDESede extends JCEMac
  {
    /** Trivial constructor to enable calls via reflection. */
    public CmacDESede()
    {
      // Unlike CmacDES and CmacRC2, the DESede CMac passes an explicit 64.
      super(new CMac(new DESedeCipher(), 64));
    }
  }

  public static class GOSTR3411 extends JCEMac
  {
    /** The OID for this HMAC. */
    public static final String OID = "1.2.643.2.2.10";

    /** Trivial constructor to enable calls via reflection. */
    public GOSTR3411()
    {
      // An HMAC over the GOST 34.311 digest; the OID constant is only declared here and is not
      // used in this class.
      super(new HMac(new GOST34311Digest()));
    }
  }

  public static class SHA512 extends JCEMac
  {
    /** The virtual PKCS#5 OID for this HMAC. */
    public static final String PKCS5_OID = "1.2.840.113549.2.11";

    /** Trivial constructor to enable calls via reflection. */
    public SHA512()
    {
      super(new HMac(new SHA512Digest()));
    }
  }

  public static class SHA384 extends JCEMac
  {
    /** The virtual PKCS#5 OID for this HMAC. */
    public static final String PKCS5_OID = "1.2.840.113549.2.10";

    /** Trivial constructor to enable calls via reflection. */
    public SHA384()
    {
      super(new HMac(new SHA384Digest()));
    }
  }

  public static class SHA256 extends JCEMac
  {
    /** The virtual PKCS#5 OID for this HMAC. */
    public static final String PKCS5_OID = "1.2.840.113549.2.9";

    /** Trivial constructor to enable calls via reflection. */
    public SHA256()
    {
      super(new HMac(new SHA256Digest()));
    }
  }

  public static class SHA224 extends JCEMac
  {
    /** The virtual PKCS#5 OID for this HMAC. */
    public static final String PKCS5_OID = "1.2.840.113549.2.8";

    /** Trivial constructor to enable calls via reflection. */
    public SHA224()
    {
      super(new HMac(new SHA224Digest()));
    }
  }

  public static class SHA1 extends JCEMac
  {
    /** The official IETF Internet OID for this HMAC. */
    public static final String OID = "1.3.6.1.5.5.8.1.2";

    /** The virtual PKCS#5 OID for this HMAC. */
    public static final String PKCS5_OID = "1.2.840.113549.2.7";

    /** Trivial constructor to enable calls via reflection. */
    public SHA1()
    {
      super(new HMac(new SHA1Digest()));
    }
  }
}
