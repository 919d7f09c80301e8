/*
 * Converts between the parameter spec and its DER form. Specs come in through init(spec) or are
 * decoded from bytes, and getASN1Parameters builds the ASN.1 structure on demand, which getEncoded
 * then reuses. equals and hashCode both work on getEncoded, so two objects are equal when their
 * encodings match byte for byte. Both throw a RuntimeException before any init has run.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * AlgorithmParameters for the scheme. It holds a spec plus a lazily built ASN.1 form. init(spec)
 * sets the spec and drops the cached form. init(bytes) sets both.
 */
public class ECGostR3410Parameters extends AlgorithmParameters
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private ASN1ECGostR3410PublicKeyParameters asn1 = null;
  private ECGostR3410ParameterSpec paramSpec = null;

  public void init(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    // The cache is cleared before the type check, so even a rejected spec drops it, while the
    // previous spec stays in place.
    this.asn1 = null;
    if ((paramSpec instanceof ECGostR3410ParameterSpec))
      this.paramSpec = ((ECGostR3410ParameterSpec)paramSpec);
    else {
      throw new InvalidParameterSpecException("Unsupported AlgorithmParameterSpec: " + paramSpec.toString());
    }
  }

  /**
   * A null format means the default ASN.1; otherwise only the exact string "ASN.1" is accepted
   * here. getEncoded(String) trims its argument and ignores case.
   */
  public void init(byte[] params, String format) throws IOException
  {
    if (format != null && !format.equals("ASN.1")) {
      throw new IOException("Unsupported format");
    }
    init(params);
  }

  public void init(byte[] params) throws IOException
  {
    if (params == null) {
      // Null input raises the unchecked InvalidParameterException rather than an IOException.
      throw new InvalidParameterException("Input derEncoded must not be null.");
    }
    this.paramSpec = decodeParameters(params);
  }

  private ECGostR3410ParameterSpec decodeParameters(byte[] params) throws IOException
  {
    this.asn1 = new ASN1ECGostR3410PublicKeyParameters(params);

    if (this.asn1 == null) {
      throw new IOException("ASN.1 structure is error");
    }
    try
    {
      // Identifiers from the decoded structure pass through the spec constructor, which accepts
      // OIDs or names and supplies the default encryption set when that value is null; any
      // rejection becomes an IOException.
      this.paramSpec = new ECGostR3410ParameterSpec(
        this.asn1.getPublicKeyParamSet(), 
        this.asn1.getDigestParamSet(), 
        this.asn1.getEncryptionParamSet());
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
    return this.paramSpec;
  }

  public byte[] getEncoded() {
    try {
      if (this.asn1 == null) {
        this.asn1 = getASN1Parameters();
      }
      return this.asn1.getEncoded();
    } catch (Exception e) {
    }
    // Reached whenever building or encoding fails, for example when neither init has run and
    // getASN1Parameters throws.
    throw new RuntimeException("ECGostR3410Paramaters is not initialized.");
  }

  public byte[] getEncoded(String format)
    throws IOException
  {
    // For example, " asn.1 " is accepted after trimming, while "" or "DER" is rejected.
    if (format != null) {
      format = format.trim();
      if (format.length() == 0)
        throw new IOException("Format MUST NOT be an empty string");
      if (!format.equalsIgnoreCase("ASN.1")) {
        throw new IOException("Unknown or unsupported format: " + format);
      }
    }
    return getEncoded();
  }

  public AlgorithmParameterSpec getParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {
    if (this.paramSpec == null) {
      throw new InvalidParameterSpecException("ECGostR3410Parameters is not initialized.");
    }
    // Accepts the spec class or any supertype, such as AlgorithmParameterSpec.class, and returns
    // the stored instance itself.
    if (!paramSpec.isAssignableFrom(ECGostR3410ParameterSpec.class)) {
      throw new InvalidParameterSpecException(
        "Unsupported ParameterSpec class: " + paramSpec.getName());
    }
    return this.paramSpec;
  }

  public ASN1ECGostR3410PublicKeyParameters getASN1Parameters()
    throws IOException, InvalidParameterSpecException
  {
    if (this.paramSpec == null) {
      throw new InvalidParameterSpecException("Input paramSpec must not be null.");
    }
    if (this.asn1 == null) {
      // Built from the spec's three identifiers and cached until the next init(spec).
      this.asn1 = new ASN1ECGostR3410PublicKeyParameters(this.paramSpec.getPublicKeyParamSet(), this.paramSpec.getDigestParamSet(), this.paramSpec.getEncryptionParamSet());
    }

    return this.asn1;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof ECGostR3410Parameters)) {
      return java.util.Arrays.equals(getEncoded(), ((ECGostR3410Parameters)obj).getEncoded());
    }
    return false;
  }

  public int hashCode()
  {
    // Hashes the hex text of the encoding, so objects that equals finds equal get equal hashes.
    return Hex.encode(getEncoded()).hashCode();
  }

  public String toString()
  {
    if (this.paramSpec == null) {
      throw new RuntimeException("ECGostR3410Parameters is not initialized.");
    }
    return "\nECGostR3410Parameters [\n   publicKeyParamSet: " + this.paramSpec.getPublicKeyParamSet() + "\n      digestParamSet: " + this.paramSpec.getDigestParamSet() + "\n  encryptionParamSet: " + this.paramSpec.getEncryptionParamSet() + "\n]";
  }
}
