/*
 * Represents a private key as the scalar d together with its parameter spec. It keeps two lazily
 * filled encodings: the raw key as a DER INTEGER and the full PKCS#8 PrivateKeyInfo. Constructors
 * start from PKCS#8 bytes, from d, or from raw INTEGER bytes; those that hold bytes call
 * parseKeyBits to recover d, and those that hold d call getKeyData to produce the INTEGER.
 * getEncoded assembles PrivateKeyInfo from the OID, the parameters' encoding and getKeyData, and
 * equals and hashCode compare that encoding. isValid checks d against the curve bound and against
 * a given public key.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGFP;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

public class ECGostR3410PrivateKey
  implements PrivateKey, Serializable
{
  public static final String OID = "1.2.643.2.2.19";
  /**
   * Private scalar; after parseKeyBits it is always non-negative, because the INTEGER bytes are
   * read as a magnitude.
   */
  private BigInteger d;
  /**
   * Only the PKCS#8 constructor changes it; getEncoded writes version 0 regardless.
   */
  private int version = 0;
  private AlgorithmId algid;
  /**
   * Raw key: a DER INTEGER holding d, which becomes the content of the PKCS#8 OCTET STRING.
   */
  private byte[] encodedKey;
  /**
   * Cached PKCS#8 encoding, returned unchanged by getEncoded once it is set.
   */
  private byte[] encoded;
  private ECGostR3410ParameterSpec paramSpec;
  /**
   * Reason for the last false result of isValid; reset to empty at the start of each call.
   */
  private String isValidMessage = "";

  public BigInteger getD()
  {
    return this.d;
  }

  public ECGostR3410PrivateKey(byte[] encoded)
    throws InvalidKeyException
  {
    // Stored before decoding, so getEncoded later returns these exact input bytes instead of
    // re-encoding.
    this.encoded = encoded;

    PrivateKeyInfo asnPrivateKey = new PrivateKeyInfo();
    try
    {
      ASN1Tools.derDecode(encoded, asnPrivateKey);
      this.version = asnPrivateKey.getVersion();

      this.encodedKey = asnPrivateKey.getRawKey();
      // The spec comes from the AlgorithmIdentifier parameters; d is filled only after this block,
      // by parseKeyBits.
      this.paramSpec = asnPrivateKey.getAlgorithmIdentifier().getParameters().getParameterSpec(ECGostR3410ParameterSpec.class);
    }
    catch (Exception e) {
      throw new InvalidKeyException(e.getMessage());
    }
    parseKeyBits();
  }

  public ECGostR3410PrivateKey(ECGostR3410PrivateKeySpec keySpec)
    throws InvalidParameterSpecException, InvalidKeyException
  {
    this(keySpec.getD(), keySpec.getParams());
  }

  public ECGostR3410PrivateKey(BigInteger d, AlgorithmParameters algParams)
    throws InvalidKeyException, InvalidParameterException
  {
    if (algParams == null) {
      throw new InvalidParameterException("AlgorithmParameters must be not null.");
    }
    try {
      this.d = d;

      this.paramSpec = algParams.getParameterSpec(ECGostR3410ParameterSpec.class);

      this.algid = new AlgorithmId(ObjectIdentifier.of(OID), algParams);

      // A temporary key built from d produces the DER INTEGER, and parseKeyBits then reads d back
      // from it.
      this.encodedKey = new ECGostR3410PrivateKey(this.d, this.paramSpec).getKeyData();
    }
    catch (Exception e) {
      throw new InvalidKeyException(e.toString());
    }
    parseKeyBits();
  }

  public ECGostR3410PrivateKey(BigInteger d, ECGostR3410Parameters params)
    throws InvalidParameterSpecException
  {
    this.d = d;

    // This lookup sits outside the try, so its InvalidParameterSpecException propagates unchanged,
    // while later failures are rewrapped.
    this.paramSpec = ((ECGostR3410ParameterSpec)params.getParameterSpec(ECGostR3410ParameterSpec.class));
    try {
      AlgorithmParameters algParams = AlgorithmParameters.getInstance("ECGost34310", "AMB");
      algParams.init(params.getParameterSpec(ECGostR3410ParameterSpec.class));

      this.algid = new AlgorithmId(ObjectIdentifier.of(OID), algParams);

      // Called for its side effect of caching the DER INTEGER in encodedKey.
      getKeyData();
    }
    catch (Exception e) {
      throw new InvalidParameterSpecException(e.toString());
    }
  }

  /**
   * Used by the key pair generator. It encodes d eagerly, so a failure there surfaces as
   * InvalidParameterException rather than InvalidKeyException.
   */
  public ECGostR3410PrivateKey(BigInteger d, ECGostR3410ParameterSpec paramSpec)
    throws InvalidKeyException
  {
    this.d = d;
    this.paramSpec = paramSpec;
    try {
      AlgorithmParameters algParams = AlgorithmParameters.getInstance("ECGost34310", "AMB");
      algParams.init(paramSpec);
      this.algid = new AlgorithmId(ObjectIdentifier.of(OID), algParams);
    } catch (Exception e) {
      throw new InvalidKeyException(e.toString());
    }
    this.encodedKey = getKeyData();
  }

  public ECGostR3410PrivateKey(byte[] encodedKey, AlgorithmParameters algParams)
    throws InvalidKeyException, InvalidParameterSpecException
  {
    this.paramSpec = algParams.getParameterSpec(ECGostR3410ParameterSpec.class);
    try {
      AlgorithmParameters algParams1 = AlgorithmParameters.getInstance("ECGost34310", "AMB");
      algParams1.init(this.paramSpec);
      this.algid = new AlgorithmId(ObjectIdentifier.of(OID), algParams1);
    } catch (Exception e) {
      throw new InvalidParameterSpecException(e.toString());
    }
    // Raw INTEGER bytes are taken as given, and d is decoded from them.
    this.encodedKey = encodedKey;
    parseKeyBits();
  }

  public ECGostR3410PrivateKey(byte[] encodedKey, ECGostR3410ParameterSpec paramSpec)
    throws InvalidKeyException, InvalidParameterSpecException
  {
    this.paramSpec = paramSpec;
    try {
      AlgorithmParameters algParams = AlgorithmParameters.getInstance("ECGost34310", "AMB");
      algParams.init(paramSpec);
      this.algid = new AlgorithmId(ObjectIdentifier.of(OID), algParams);
    }
    catch (Exception e) {
      throw new InvalidParameterSpecException(e.toString());
    }
    this.encodedKey = encodedKey;
    parseKeyBits();
  }

  public void parseKeyBits()
    throws InvalidKeyException
  {
    try
    {
      DerInputStream in = new DerInputStream(this.encodedKey);
      DerValue derValue = in.getDerValue();
      // 2 is the DER INTEGER tag; any other first element is rejected.
      if (derValue.tag != 2)
      {
        throw new IOException("ASN.1 tag is not a IntegerSequence");
      }
      byte[] dBytes = derValue.getDataBytes();
      // Read as unsigned, so a sign pad is dropped: content bytes 00 80 give d = 128.
      this.d = new BigInteger(1, dBytes);
    } catch (Exception ex) {
      throw new InvalidKeyException("Invalid ECGostR3410 private key: ", ex);
    }
  }

  public ECGostR3410ParameterSpec getParams()
  {
    return this.paramSpec;
  }

  public ECGostR3410Parameters getParameters()
  {
    // Builds a fresh parameters object on each call, with no cached ASN.1 form.
    ECGostR3410Parameters ecGostParams = new ECGostR3410Parameters();
    try {
      ecGostParams.init(this.paramSpec);
      return ecGostParams;
    } catch (Exception e) {
      throw new InvalidParameterException(e.toString());
    }
  }

  public ASN1Type getAlgParams()
  {
    ECGostR3410Parameters ecGostParams = new ECGostR3410Parameters();
    try
    {
      ecGostParams.init(this.paramSpec);
      return ecGostParams.getASN1Parameters();
    } catch (Exception e) {
      throw new RuntimeException("Internal error: " + e.getMessage());
    }
  }

  public byte[] getEncoded(String format)
    throws IOException
  {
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

  public byte[] getEncoded()
  {
    if (this.encoded != null) {
      return this.encoded;
    }
    try
    {
      // PKCS#8 PrivateKeyInfo: version, AlgorithmIdentifier, OCTET STRING key
      DerOutputStream out = new DerOutputStream();

      out.putInteger(0);

      DerOutputStream algodos = new DerOutputStream();

      algodos.putOID(ObjectIdentifier.of(OID));

      // The parameters' DER encoding becomes the AlgorithmIdentifier's second element, after the
      // OID.
      algodos.putDerValue(new DerValue(getParameters().getEncoded()));

      out.write((byte) 48, algodos);

      // The OCTET STRING (tag 4) wraps the whole DER INTEGER from getKeyData, not just the bytes
      // of d.
      out.write((byte) 4, getKeyData());

      DerOutputStream der = new DerOutputStream();
      der.write((byte) 48, out);

      // Cached for later calls; any failure above becomes an IllegalStateException.
      this.encoded = der.toByteArray();

      return this.encoded;
    }
    catch (Exception e) {
      throw new IllegalStateException("" + e);
    }
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ECGostR3410PrivateKey)) {
      return false;
    }
    return Arrays.equals(getEncoded(), ((ECGostR3410PrivateKey)obj).getEncoded());
  }

  public int hashCode()
  {
    return Arrays.hashCode(getEncoded());
  }

  public int getVersion()
  {
    return this.version;
  }

  public String getValidError() {
    return this.isValidMessage;
  }

  public byte[] getKeyData()
  {
    if (this.encodedKey == null)
      try {
        byte[] dBytes = ECTools.trimZeroes(this.d.toByteArray());
        // If the trimmed content starts with a byte whose top bit is set, a 00 is put in front so
        // the INTEGER stays positive. For example, trimmed content C8 becomes 00 C8 and is encoded
        // as 02 02 00 C8.
        if (dBytes.length > 0 && (dBytes[0] & 0x80) != 0) {
          byte[] padded = new byte[dBytes.length + 1];
          System.arraycopy(dBytes, 0, padded, 1, dBytes.length);
          dBytes = padded;
        }
        this.encodedKey = new DerValue((byte)2, dBytes).toByteArray();
      }
      catch (Exception e) {
        throw new InvalidParameterException("ECGostR3410PrivateKey: " + e.toString());
      }
    if (this.encodedKey == null) {
      throw new InvalidParameterException("ECGostR3410PrivateKey is not initialized.");
    }
    return this.encodedKey;
  }

  public boolean isValid(ECGostR3410PublicKey publicKey) throws InvalidParameterSpecException
  {
    this.isValidMessage = "";

    String paramSetID = this.paramSpec.getPublicKeyParamSet();

    // Curve parameters come from the spec's public-key set, and getQ gives the upper bound for the
    // range check.
    ECGostR3410CurveParameterSpec curveParams = new ECGostR3410CurveParameterSpec(paramSetID);

    // Rejects d outside [1, q - 1]; for example, d = 0 or d = q fails before any point arithmetic.
    if ((this.d.compareTo(BigInteger.ZERO) <= 0) || (this.d.compareTo(curveParams.getQ()) >= 0)) {
      this.isValidMessage = "Private key d is not interval [1, n-1]";
      return false;
    }

    // check that the public point equals d * G
    boolean result = false;
    try {
      BigInteger p = curveParams.getP();
      GFPElement _a = new GFPElement(curveParams.getA(), p);
      GFPElement _b = new GFPElement(curveParams.getB(), p);
      // The curve and base point are rebuilt from the raw p, a, b, X and Y values. The public
      // key's affine coordinates are placed on the same curve so the two points can be compared.
      EllipticCurveGFP curve = new EllipticCurveGFP(_a, _b, p);
      GFPElement X = new GFPElement(curveParams.getX(), p);
      GFPElement Y = new GFPElement(curveParams.getY(), p);

      PointGFP point = new PointGFP(X, Y, curve);
      Point Q = point.multiplyBy(this.d);

      ECPoint qW = publicKey.getQ();
      _a = new GFPElement(qW.getAffineX(), p);
      _b = new GFPElement(qW.getAffineY(), p);
      PointGFP pK = new PointGFP(_a, _b, curve);
      result = Q.equals(pK);
    } catch (Exception e) {
      // result stays false, and the check below keeps this message.
      this.isValidMessage = e.toString();
    }

    if (!result) {
      if (this.isValidMessage.length() == 0) {
        this.isValidMessage = "Q != d*G.";
      }
      return false;
    }
    return true;
  }

  public String toString()
  {
    // Prints the version and parameters but never the value of d.
    return "\nECGostR3410PrivateKey [\n  version: " + this.version + "\n  value:  (not shown)" + "\n  parameters: " + this.paramSpec.toString() + "\n]";
  }

  public String getFormat()
  {
    return "PKCS#8";
  }

  public String getAlgorithm()
  {
    return "ECGost34310";
  }
}
