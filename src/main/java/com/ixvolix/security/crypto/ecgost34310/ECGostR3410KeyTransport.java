/*
 * Models a key-transport ASN.1 SEQUENCE made of an encrypted session key followed by transport
 * parameters under context tag [0]. Each constructor adds both components in that order, so
 * decoding and encoding use the same layout. The [0] element is flagged optional when no
 * parameters are supplied. While that flag is set, getTransportParameters, equals, hashCode and
 * toString all skip the parameters.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;

import sun.security.util.DerOutputStream;

public class ECGostR3410KeyTransport extends ASN1Sequence
{
  private ASN1Gost28147EncryptedKey sessionEncryptedKey = null;
  private ASN1ECGostR3410TransportParameters transportParameters = null;
  private ASN1TaggedType taggedTransportParameters = null;

  public ECGostR3410KeyTransport()
  {
    this.sessionEncryptedKey = new ASN1Gost28147EncryptedKey();
    add(this.sessionEncryptedKey);
    this.transportParameters = new ASN1ECGostR3410TransportParameters();
    // Flagged optional, so getTransportParameters returns null and equals and hashCode ignore the
    // parameters while the flag stays set.
    this.taggedTransportParameters = new ASN1TaggedType(0, this.transportParameters, false, true);
    add(this.taggedTransportParameters);
  }

  public ECGostR3410KeyTransport(ASN1Gost28147EncryptedKey asn1SessionKey, ASN1ECGostR3410TransportParameters asn1TransportParams) throws IllegalArgumentException
  {
    if (asn1SessionKey == null) {
      throw new IllegalArgumentException("sessionEncryptedKey must be non null.");
    }
    this.sessionEncryptedKey = asn1SessionKey;
    add(this.sessionEncryptedKey);
    if (asn1TransportParams != null)
    {
      this.transportParameters = asn1TransportParams;
      this.taggedTransportParameters = new ASN1TaggedType(0, this.transportParameters, false, false);
    }
    else
    {
      this.transportParameters = new ASN1ECGostR3410TransportParameters();
      // With no parameters given, an empty placeholder still occupies the [0] slot but is flagged
      // optional.
      this.taggedTransportParameters = new ASN1TaggedType(0, this.transportParameters, false, true);
    }
    add(this.taggedTransportParameters);
  }

  public ECGostR3410KeyTransport(byte[] asn1Encoded) throws IllegalArgumentException
  {
    // Builds the empty two-component layout first so that derDecode can fill it in place.
    this();
    try
    {
      ASN1Tools.derDecode(asn1Encoded, this);
      byte[] transportParamsAsn1Encoded = ASN1Tools.derEncode(this.taggedTransportParameters.getInnerType());
      // re-wrap the tagged contents as a SEQUENCE before parsing them
      DerOutputStream out = new DerOutputStream();
      // The parameters' byte-array constructor is given this wrapped form, and the result replaces
      // the placeholder built by this().
      out.write((byte) 48, transportParamsAsn1Encoded);
      this.transportParameters = new ASN1ECGostR3410TransportParameters(out.toByteArray());
    } catch (Exception e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public ASN1Gost28147EncryptedKey getSessionEncryptedKey()
  {
    return this.sessionEncryptedKey;
  }

  public ASN1ECGostR3410TransportParameters getTransportParameters()
  {
    if (this.taggedTransportParameters.isOptional()) {
      return null;
    }
    // Only reached when the field is null; the parameters are then rebuilt from the inner type's
    // DER encoding and cached.
    if (this.transportParameters == null)
    {
      byte[] asn1Encoded = ASN1Tools.derEncode(this.taggedTransportParameters.getInnerType());
      this.transportParameters = new ASN1ECGostR3410TransportParameters(asn1Encoded);
    }
    return this.transportParameters;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof ECGostR3410KeyTransport)) {
      return false;
    }
    ECGostR3410KeyTransport otherObj = (ECGostR3410KeyTransport)obj;
    if (!this.sessionEncryptedKey.equals(otherObj.sessionEncryptedKey)) {
      return false;
    }
    if (this.taggedTransportParameters.isOptional() != otherObj.taggedTransportParameters.isOptional()) {
      return false;
    }
    // Parameters are compared only when both sides carry them. Two objects with equal session keys
    // that are both flagged optional are therefore equal.
    return this.taggedTransportParameters.isOptional() || getTransportParameters().equals(otherObj.getTransportParameters());
  }

  public int hashCode()
  {
    int hash = this.sessionEncryptedKey.hashCode();
    if (!this.taggedTransportParameters.isOptional()) {
      // Mixes in the parameters only under the same condition equals uses, so equal objects keep
      // equal hashes.
      hash ^= getTransportParameters().hashCode();
    }
    return hash;
  }

  public String toString()
  {
    String result = "\nECGostR3410KeyTransport [\n sessionEncryptedKey: " + this.sessionEncryptedKey.toString();
    if (!this.taggedTransportParameters.isOptional())
    {
      result = result + "\n  " + getTransportParameters().toString();
    }
    return result + "]";
  }
}
