package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.NullDigest;
import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA224Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;
import com.ixvolix.security.crypto.digests.SHA384Digest;
import com.ixvolix.security.crypto.digests.SHA512Digest;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.provider.JCESignature;
import com.ixvolix.security.provider.Registry;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base ECDSA engine. Subclasses choose the digest. Data from update() is hashed, and sign or
 * verify finalizes that hash.
 */
public abstract class ECDSASignature extends JCESignature
{
  private static final long serialVersionUID = 1L;

  /*
   * Digest algorithm.
   */
  private DigestEngine md;

  /*
   * Private key.
   */
  private BigInteger mD;

  /*
   * Public point.
   */
  private transient Point mQ;

  /*
   * EC Domain parameters.
   */
  private transient ECParameterSpec mParams;

  /*
   * Base point G
   */
  private transient Point mG;

  /*
   * Order of G
   */
  private BigInteger mN;

  /*
   * Bit length of n
   */
  private int nLength;

  /*
   * Reference to the SecureRandom instance. As random number
   * is only used in the sign operation, this value is set in the
   * initSign method.
   */
  private SecureRandom mSecureRandom;

  /*
   * Constant for BigInteger(1).
   */
  private static final BigInteger ONE = BigInteger.ONE;

  /**
   * Last signature produced by sign or decoded by verify. toString reports it.
   */
  private ECDSASignature.ECDSAASN1Signature signature;

  protected ECDSASignature(DigestEngine digest)
  {
    md = digest;
  }

  /**
   * Initialize this signature engine with the specified private key
   * for signing operations.
   *
   * @param privateKey the private key of the identity whose signature
   *          will be generated.
   * @param random the SecureRandom to be used when generating the signature
   * @throws InvalidKeyException if the specified key is not valid
   */
  public void initSign(PrivateKey privateKey, SecureRandom random)
    throws InvalidKeyException
  {
    if (!(privateKey instanceof ECPrivateKey))
      throw new InvalidKeyException(privateKey + " is not an instance" +
                                    " of ECPrivateKey");
    ECPrivateKey key = (ECPrivateKey) privateKey;
    // sign depends on mD, mN, nLength and mG, so initSign must run before any signing.
    mD = key.getD();
    mParams = key.getParams();
    mN = mParams.getOrder();
    nLength = mN.bitLength();
    mG = mParams.getBasePoint();
    // Discards any data hashed under a previous initialization.
    md.reset();
    mSecureRandom = random != null ? random : Registry.getSecureRandom();
  }

  /**
   * Initialize this signature engine with the specified public key
   * for verification operations.
   *
   * @param publicKey the verification key of the identity whose signature
   *          is going to be verified.
   * @throws InvalidKeyException if the specified key is not valid
   */
  public void initVerify(PublicKey publicKey)
    throws InvalidKeyException
  {
    if (publicKey instanceof java.security.interfaces.ECPublicKey)
      publicKey = new ECPublicKey(publicKey.getEncoded());
    if (!(publicKey instanceof ECPublicKey))
      throw new InvalidKeyException(publicKey + " is not ECPublicKey");
    ECPublicKey key = (ECPublicKey) publicKey;
    mQ = key.getQ();
    mParams = key.getParams();
    mN = mParams.getOrder();
    nLength = mN.bitLength();
    mG = mParams.getBasePoint();
    md.reset();
  }

  /**
   * Generic parameter setting method. Only an EC Parameter set is accepted.
   *
   * @param params the parameters.
   * @throws InvalidParameterException
   */
  public void setParameters (AlgorithmParameterSpec params)
      throws InvalidParameterException
  {
    // Only mParams is replaced here. sign and verify keep using mN, mG and nLength taken from the
    // key in initSign or initVerify.
    if (params instanceof ECParameterSpec)
      mParams = (ECParameterSpec) params;
    else
      throw new InvalidParameterException("Params is not ECParameterSpec.");
  }

  /**
   * Update the digest using the specified byte.
   *
   * @param b the byte to use for the update.
   */
  public void update (byte b)
  {
    md.update(b);
  }

  /**
   * Update the digest using the specified array of bytes.
   * A "length" of -1 is treated as 0.
   *
   * @param data the array of bytes.
   * @param offset the offset to start from in the array of bytes.
   * @param length the number of bytes to use.
   */
  public void update (byte[] data, int offset, int length)
  {
    md.update(data, offset, length == -1 ? 0 : length);
  }

  /**
   * Returns the signature bytes for all the data update()ed so far.
   *
   * @return the signature bytes of the signing operation's result.
   */
  public byte[] sign()
  {
    // Retries until k is in [1, n-1], coprime with n, and kG is not the point at infinity.
    for (;;)
    {
      // Draws from 0 to 2^nLength - 1, so values of n or more are rejected. For example, with n =
      // 13 (4 bits), the draws 0, 13, 14 and 15 are retried.
      BigInteger k = new BigInteger(nLength, mSecureRandom);
      if (k.compareTo(ONE) < 0 || k.compareTo(mN) >= 0)
        continue;
      // This keeps modInverse below from throwing.
      if (k.gcd(mN).compareTo(ONE) != 0)
        continue;
      Point kG = mG.multiplyBy(k);
      if (kG.isZero())
        continue;
      else
      {
        BigInteger kInverse = k.modInverse(mN);
        BigInteger r = (kG.getXAffin().toBigInteger()).mod(mN);
        // Computes s = k^-1 * (e + d*r) mod n. The message representative finalizes the digest of
        // all data updated so far.
        BigInteger eSUr = computeMessageRepresentative().add(mD.multiply(r));
        eSUr = eSUr.remainder(mN);
        
        BigInteger s = kInverse.multiply(eSUr).mod(mN);
        signature = new ECDSAASN1Signature(r, s);
        // DER SEQUENCE { r, s }.
        return ASN1Tools.derEncode(signature);
      }
    }
  }

  /**
   * Verify the given signature bytes.
   *
   * @param signatureBytes the signature bytes to verify.
   * @return true if the given signature bytes are verified.
   */
  public boolean verify(byte[] signatureBytes)
      throws SignatureException
  {
    Point q = mQ;
    signature = new ECDSAASN1Signature();
    try
    {
      ASN1Tools.derDecode(signatureBytes, signature);
    }
    catch (Exception e)
    {
      md.reset();
      throw new SignatureException(e.toString());
    }
    // The digest is finalized here even if the checks below fail or throw.
    BigInteger e = computeMessageRepresentative();
    //Check r and s within [1, n-1]
    BigInteger r = signature.getR();
    BigInteger s = signature.getS();
    // An out-of-range r or s gives false rather than an exception.
    if (r.compareTo(ONE) < 0 || r.compareTo(mN) > -1)
      return false;
    if (s.compareTo(ONE) < 0 || s.compareTo(mN) > -1)
      return false;
    // A non-invertible s throws instead of returning false.
    if (s.gcd(mN).compareTo(ONE) != 0)
      throw new SignatureException("gcd(s, n) != 1.");
    BigInteger sInverse = s.modInverse(mN);
    // Checks that the x coordinate of u1*G + u2*Q, taken mod n, equals r.
    BigInteger u1 = (e.multiply(sInverse)).mod(mN);
    BigInteger u2 = (r.multiply(sInverse)).mod(mN);
    Point temp = mG.multiplyBy(u1);
    // temp accumulates u1*G + u2*Q.
    temp.addToThis(q.multiplyBy(u2));
    if (temp.isZero())
      return false;
    else
      return (temp.getXAffin().toBigInteger().mod(mN)).equals(r);
  }
  
  /**
   * Returns the leftmost nLength bits of the hash as an unsigned integer. For example, a 64-byte
   * hash with a 256-bit n is shifted right by 512 - 256 = 256 bits. A hash shorter than n is used
   * unshifted. The bit count comes from the length returned by doFinal.
   */
  private BigInteger computeMessageRepresentative()
  {
    byte[] hash = new byte[md.getDigestLength()];
    int l = md.doFinal(hash, 0);
    BigInteger e = new BigInteger(1, hash);
    int s = 8 * l - nLength;
    if (s > 0)
      e = e.shiftRight(s);
    return e;
  }
  
  public String toString()
  {
    if (signature == null)
      return "\nECDSASignature is not initialized.";
    return "\nECDSASignature [\n" +
        "  r: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(signature.getR())) + 
        "\n  s: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(signature.getS())) +
        "\n]";
  }
  
  /**
   * Malformed DER input is reported as an IllegalArgumentException.
   */
  public static String toString(byte[] buffer)
  {
    ECDSASignature.ECDSAASN1Signature signature = 
        new ECDSASignature.ECDSAASN1Signature();
    try
    {
      ASN1Tools.derDecode(buffer, signature);
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(e.toString());
    }
    return signature.toString();
  }
  
  /******************************************************************
   * Inner Classes
   ******************************************************************/
  public static final class SHA1
      extends ECDSASignature
  {
    public static final String OID = "1.2.840.10045.4.1";

    private static final long serialVersionUID = 1L;

    public SHA1()
    {
      super(new SHA1Digest());
    }
  }

  public static final class SHA224
      extends ECDSASignature
  {
    public static final String OID = "1.2.840.10045.4.3.1";

    private static final long serialVersionUID = 1L;

    public SHA224()
    {
      super(new SHA224Digest());
    }
  }

  public static final class SHA256
      extends ECDSASignature
  {
    public static final String OID = "1.2.840.10045.4.3.2";

    private static final long serialVersionUID = 1L;

    public SHA256()
    {
      super(new SHA256Digest());
    }
  }

  public static final class SHA384
      extends ECDSASignature
  {
    public static final String OID = "1.2.840.10045.4.3.3";

    private static final long serialVersionUID = 1L;

    public SHA384()
    {
      super(new SHA384Digest());
    }
  }

  public static final class SHA512
      extends ECDSASignature
  {
    public static final String OID = "1.2.840.10045.4.3.4";

    private static final long serialVersionUID = 1L;

    public SHA512()
    {
      super(new SHA512Digest());
    }
  }

  public static final class Raw
      extends ECDSASignature
  {
    private static final long serialVersionUID = 1L;

    public Raw()
    {
      super(new NullDigest());
    }
  }

  private static class ECDSAASN1Signature
      extends ASN1Sequence
  {
    private ASN1Integer r;
    private ASN1Integer s;

    /**
     * Empty r and s slots that derDecode fills in.
     */
    public ECDSAASN1Signature()
    {
      super(2);
      r = new ASN1Integer();
      s = new ASN1Integer();
      add(r);
      add(s);
    }
    
    public ECDSAASN1Signature(BigInteger r, BigInteger s)
    {
      super(2);
      // Built from the unsigned magnitude with sign 1, so r and s encode as positive integers.
      this.r = new ASN1Integer(1, BigIntegers.asUnsignedByteArray(r));
      this.s = new ASN1Integer(1, BigIntegers.asUnsignedByteArray(s));
      add(this.r);
      add(this.s);
    }

    public BigInteger getR()
    {
      return r.getBigInteger();
    }
    
    public BigInteger getS()
    {
      return s.getBigInteger();
    }

    public String toString()
    {
      return "\nECDSASignature [\n" +
          "  r: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(r.getBigInteger())) + 
          "\n  s: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(s.getBigInteger())) +
          "\n]";
    }
  }
}
