/*
 * Holds the scheme's three parameter-set identifiers as dotted OID strings: public-key, digest and
 * encryption. The constructors either take defaults or normalize caller input, turning any value
 * without a dot into an OID through the named-curve, digest and cipher lookups. Equality, hashing
 * and toString all work on the stored strings.
 */
package com.ixvolix.security.crypto.ecgost34310;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class ECGostR3410ParameterSpec implements AlgorithmParameterSpec, Serializable
{
  private static final long serialVersionUID = 1L;
  private String publicKeyParamSet;
  private String digestParamSet;
  private String encryptionParamSet;

  public ECGostR3410ParameterSpec()
  {
    this.publicKeyParamSet = "1.2.643.2.2.35.1";
    this.digestParamSet = "1.2.643.2.2.30.1";
    this.encryptionParamSet = "1.2.643.2.2.31.1";
  }

  public ECGostR3410ParameterSpec(String publicKeyParamSetID, String digestParamSet)
    throws InvalidParameterSpecException
  {
    // Passes null for the encryption set, so the default encryption identifier is stored.
    this(publicKeyParamSetID, digestParamSet, null);
  }

  /**
   * Each parameter set may be given as an OID or as a name, which is resolved to its OID.
   */
  public ECGostR3410ParameterSpec(String publicKeyParamSetID, String digestParamSet, String encryptionParamSetID)
    throws InvalidParameterSpecException
  {
    if ((publicKeyParamSetID == null) || (publicKeyParamSetID.length() == 0)) {
      throw new InvalidParameterSpecException("Input publicKeyParamSet must not be null");
    }
    if ((digestParamSet == null) || (digestParamSet.length() == 0)) {
      throw new InvalidParameterSpecException("Input digestParamSet must not be null");
    }

    // A string with no dot is treated as a name: a value like "1.2.3" is kept as given, while a
    // dotless name is looked up in the named-curve table.
    if (publicKeyParamSetID.indexOf(".") == -1) {
      this.publicKeyParamSet = ECGost34310NamedCurves.getOID(publicKeyParamSetID);
    } else {
      this.publicKeyParamSet = publicKeyParamSetID;
    }
    if (digestParamSet.indexOf(".") == -1) {
      this.digestParamSet = new GostR3411ParamSetParameters(digestParamSet).getParamSetOID();
    } else {
      this.digestParamSet = digestParamSet;
    }
    // Unlike the other two sets, a null encryption set is allowed and falls back to the same
    // default as the no-argument constructor.
    if (encryptionParamSetID != null) {
      if (encryptionParamSetID.indexOf(".") == -1)
        this.encryptionParamSet = Gost28147ParamSetParameters.getOID(encryptionParamSetID);
      else
        this.encryptionParamSet = encryptionParamSetID;
    }
    else
      this.encryptionParamSet = "1.2.643.2.2.31.1";
  }

  public String getPublicKeyParamSet()
  {
    return this.publicKeyParamSet;
  }

  public String getDigestParamSet()
  {
    return this.digestParamSet;
  }

  public String getEncryptionParamSet()
  {
    return this.encryptionParamSet;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof ECGostR3410ParameterSpec)) {
      ECGostR3410ParameterSpec other = (ECGostR3410ParameterSpec)obj;
      return this.publicKeyParamSet.equals(other.publicKeyParamSet)
        && this.digestParamSet.equals(other.digestParamSet)
        && this.encryptionParamSet.equals(other.encryptionParamSet);
    }
    return false;
  }

  public int hashCode()
  {
    // XORs the three string hashes, matching equals, which compares the same three fields.
    return this.publicKeyParamSet.hashCode() ^ this.digestParamSet.hashCode() ^ this.encryptionParamSet.hashCode();
  }

  public String toString()
  {
    return "\nECGostR3410ParameterSpec [\n   publicKeyParamSet: " + this.publicKeyParamSet + "\n      digestParamSet: " + this.digestParamSet + "\n  encryptionParamSet: " + this.encryptionParamSet + "\n]";
  }
}
