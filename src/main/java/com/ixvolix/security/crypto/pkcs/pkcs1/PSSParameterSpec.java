/*
 * Holds RSA-PSS signature parameters: the digest identifier, salt length, mask generation function
 * with its MGF1 settings, and trailer field, each starting from the defaults below. The
 * constructors differ in how they get the salt length: it is given directly, derived from the
 * digest length, or copied from a standard JCA spec. The nested subclasses each fix a digest
 * identifier and a positive salt length. Equality and hashing look only at the digest name and the
 * salt length.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.util.JCA;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

public class PSSParameterSpec
  implements AlgorithmParameterSpec, KeySpec, Serializable
{
  private static final long serialVersionUID = -8963432776080796919L;
  private static final String DEFAULT_MD = "1.3.14.3.2.26";
  protected static final String DEFAULT_MGF = "1.2.840.113549.1.1.8";
  private static final int DEFAULT_SALT_LENGTH = 20;
  protected static final int DEFAULT_TRAILER_FIELD = 1;
  private String mdName = DEFAULT_MD;
  private int saltLength = DEFAULT_SALT_LENGTH;
  private String mgfName = DEFAULT_MGF;
  /**
   * MGF1 settings. The constructors that take a digest name rebuild these from that name, so the
   * mask digest matches the message digest.
   */
  private transient java.security.spec.MGF1ParameterSpec mgfSpec = new java.security.spec.MGF1ParameterSpec(DEFAULT_MD);
  private int trailerField = DEFAULT_TRAILER_FIELD;
  
  public PSSParameterSpec() {}
  
  /**
   * Copies every field from a standard JCA spec; if its MGF parameters are not an
   * MGF1ParameterSpec, the cast throws ClassCastException.
   */
  public PSSParameterSpec(java.security.spec.PSSParameterSpec spec)
  {
    this.mdName = spec.getDigestAlgorithm();
    this.saltLength = spec.getSaltLength();
    this.mgfName = spec.getMGFAlgorithm();
    this.mgfSpec = ((java.security.spec.MGF1ParameterSpec)spec.getMGFParameters());
    this.trailerField = spec.getTrailerField();
  }
  
  public PSSParameterSpec(String mdName, int saltLength)
  {
    // A null or empty name falls back to the default digest identifier.
    if ((mdName == null) || (mdName.equals(""))) {
      this.mdName = DEFAULT_MD;
    } else {
      this.mdName = mdName;
    }
    this.mgfSpec = new java.security.spec.MGF1ParameterSpec(this.mdName);
    // A salt length of zero or less is derived from the digest: its length minus two, but never
    // below 20. A 32-byte digest gives 30; a 20-byte digest gives 18, which is raised to 20. If
    // the AMB provider lacks the digest, the constructor throws a RuntimeException.
    if (saltLength <= 0)
    {
      MessageDigest digest = null;
      try
      {
        digest = MessageDigest.getInstance(this.mdName, "AMB");
      }
      catch (Exception e)
      {
        throw new RuntimeException(e.toString());
      }
      this.saltLength = (digest.getDigestLength() - 2);
      if (this.saltLength < 20) {
        this.saltLength = 20;
      }
    }
    else
    {
      this.saltLength = saltLength;
    }
  }
  
  public PSSParameterSpec(String mdName)
  {
    if ((mdName == null) || (mdName.equals(""))) {
      this.mdName = DEFAULT_MD;
    } else {
      this.mdName = mdName;
    }
    this.mgfSpec = new java.security.spec.MGF1ParameterSpec(this.mdName);
    MessageDigest digest = null;
    try
    {
      digest = MessageDigest.getInstance(this.mdName, "AMB");
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.toString());
    }
    // The salt equals the digest length, less two when the name text contains "512": a 64-byte
    // digest named that way gives 62. A name without those characters keeps the full length.
    this.saltLength = digest.getDigestLength();
    if (this.mdName.indexOf("512") != -1) {
      this.saltLength -= 2;
    }
  }
  
  /**
   * Checks run in this order: the two nulls, the negative values, then the MGF spec. A null spec
   * fails the instanceof test and gets IllegalArgumentException. A salt of zero is allowed and
   * kept, unlike in the two-argument constructor.
   */
  public PSSParameterSpec(String mdName, String mgfName, AlgorithmParameterSpec spec, int saltLength, int trailerField)
  {
    if (mdName == null) {
      throw new NullPointerException("Digest algorithm is null");
    }
    if (mgfName == null) {
      throw new NullPointerException("Mask generation function algorithm is null");
    }
    if (saltLength < 0) {
      throw new IllegalArgumentException("Negative saltLen value: " + saltLength);
    }
    if (trailerField < 0) {
      throw new IllegalArgumentException("Negative trailerField: " + trailerField);
    }
    if (!(spec instanceof java.security.spec.MGF1ParameterSpec)) {
      throw new IllegalArgumentException("The mgfSpec must be MGF1ParameterSpec.");
    }
    this.mdName = mdName;
    this.mgfName = mgfName;
    this.mgfSpec = ((java.security.spec.MGF1ParameterSpec)spec);
    this.saltLength = saltLength;
    this.trailerField = trailerField;
  }
  
  public String getHashAlgorithm()
  {
    return this.mdName;
  }
  
  public int getSaltLength()
  {
    return this.saltLength;
  }
  
  public String getMaskGenAlgorithm()
  {
    return this.mgfName;
  }
  
  public int getTrailerField()
  {
    return this.trailerField;
  }
  
  public java.security.spec.MGF1ParameterSpec getMGFParameters()
  {
    return this.mgfSpec;
  }
  
  /**
   * The mask function, MGF settings and trailer field are ignored; hashCode uses the same two
   * fields, so equal specs hash alike.
   */
  public boolean equals(Object o)
  {
    if ((o != null) && ((o instanceof PSSParameterSpec)))
    {
      PSSParameterSpec other = (PSSParameterSpec)o;
      return (this.mdName.equals(other.mdName)) && (this.saltLength == other.saltLength);
    }
    return false;
  }
  
  public int hashCode()
  {
    return this.mdName.hashCode() ^ this.saltLength;
  }
  
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("PSSParameterSpec [\n");
    builder.append("MD           : " + JCA.getName(this.mdName) + "\n");
    builder.append("MGF          : " + this.mgfName + "\n");
    builder.append("salt length  : " + this.saltLength + "\n");
    builder.append("trailer field: " + this.trailerField + "\n");
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * This class and the ones below pass a positive salt length, so they take the direct branch of
   * the two-argument constructor, and their MGF1 settings are built from the same digest
   * identifier.
   */
  protected static final class SHA512
    extends PSSParameterSpec
  {
    private static final long serialVersionUID = -6013464174777754680L;
    
    public SHA512()
    {
      super("2.16.840.1.101.3.4.2.3", 64);
    }
  }
  
  protected static final class SHA384
    extends PSSParameterSpec
  {
    private static final long serialVersionUID = -9112048198727628099L;
    
    public SHA384()
    {
      super("2.16.840.1.101.3.4.2.2", 48);
    }
  }
  
  protected static final class SHA256
    extends PSSParameterSpec
  {
    private static final long serialVersionUID = -1387627946447069513L;
    
    public SHA256()
    {
      super("2.16.840.1.101.3.4.2.1", 32);
    }
  }
  
  protected static final class SHA224
    extends PSSParameterSpec
  {
    private static final long serialVersionUID = 5086248817745546161L;
    
    public SHA224()
    {
      super("2.16.840.1.101.3.4.2.4", 28);
    }
  }
  
  protected static final class SHA1
    extends PSSParameterSpec
  {
    private static final long serialVersionUID = 1886710614458807374L;
    
    public SHA1()
    {
      super("1.3.14.3.2.26", 20);
    }
  }
}
