package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.digests.NullDigest;
import com.ixvolix.security.crypto.digests.RIPEMD160Digest;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA224Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;
import com.ixvolix.security.crypto.digests.SHA384Digest;
import com.ixvolix.security.crypto.digests.SHA512Digest;

import java.io.Serializable;
import java.security.MessageDigestSpi;

/**
 * The basic class for message digests has been created in order to simplify the implementation
 * process of a new digest.
 */
public abstract class JCEMessageDigest extends MessageDigestSpi implements Cloneable, Serializable
{
  /** Serial version UID. */
  private static final long serialVersionUID = 1L;

  /** {@link DigestEngine} who performs the hash algorithm. */
  protected DigestEngine digest = null;

  /** The default protected constructor; builds a JCE-compliant MessageDigest over the supplied
   * emgine value. */
  protected JCEMessageDigest(DigestEngine digest)
  {
    super();
    // The engine is held in a protected field so that subclass clone methods can replace it on the
    // copy.
    this.digest = digest;
  }

  /** @see MessageDigestSpi#engineUpdate(byte) */
  @Override
  protected void engineUpdate(byte input)
  {
    digest.update(input);
  }

  /** @see MessageDigestSpi#engineUpdate(byte[], int, int) */
  @Override
  protected void engineUpdate(byte[] input, int offset, int len)
  {
    // The range is not checked here; bounds errors surface from the engine.
    digest.update(input, offset, len);
  }

  /** @see MessageDigestSpi#engineDigest() */
  @Override
  protected byte[] engineDigest()
  {
    // The result array is sized from the engine's digest length, and doFinal fills it from offset
    // 0.
    byte[] result = new byte[digest.getDigestLength()];
    digest.doFinal(result, 0);
    return result;
  }

  /** @see MessageDigestSpi#engineGetDigestLength() */
  @Override
  protected int engineGetDigestLength()
  {
    return digest.getDigestLength();
  }

  /** @see MessageDigestSpi#engineReset() */
  @Override
  protected void engineReset()
  {
    digest.reset();
  }

  // Embedded CLASSES
  // ======================================================================

  public static class GOST34311 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public GOST34311()
    {
      super(new GOST34311Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      // super.clone() copies only the reference, so the copy gets its own engine built from this
      // one; without this the clone and the original would feed one shared digest.
      GOST34311 copy = (GOST34311) super.clone();
      copy.digest = new GOST34311Digest((GOST34311Digest) this.digest);
      return copy;
    }
  }

  public static class SHA1 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA1()
    {
      super(new SHA1Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      SHA1 copy = (SHA1) super.clone();
      copy.digest = new SHA1Digest((SHA1Digest) this.digest);
      return copy;
    }
  }

  public static class SHA224 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA224()
    {
      super(new SHA224Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      SHA224 copy = (SHA224) super.clone();
      copy.digest = new SHA224Digest((SHA224Digest) this.digest);
      return copy;
    }
  }

  public static class SHA256 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA256()
    {
      super(new SHA256Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      SHA256 copy = (SHA256) super.clone();
      copy.digest = new SHA256Digest((SHA256Digest) this.digest);
      return copy;
    }
  }

  public static class SHA384 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA384()
    {
      super(new SHA384Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      SHA384 copy = (SHA384) super.clone();
      copy.digest = new SHA384Digest((SHA384Digest) this.digest);
      return copy;
    }
  }

  public static class SHA512 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public SHA512()
    {
      super(new SHA512Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      SHA512 copy = (SHA512) super.clone();
      copy.digest = new SHA512Digest((SHA512Digest) this.digest);
      return copy;
    }
  }

  public static class NONE extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public NONE()
    {
      // NONE does not override clone, so cloning it leaves both objects holding the same engine
      // instance.
      super(new NullDigest());
    }
  }

  public static class RIPEMD160 extends JCEMessageDigest
  {
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    public RIPEMD160()
    {
      super(new RIPEMD160Digest());
    }

    /** @see MessageDigestSpi#clone() */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      RIPEMD160 copy = (RIPEMD160) super.clone();
      copy.digest = new RIPEMD160Digest((RIPEMD160Digest) this.digest);
      return copy;
    }
  }
}
