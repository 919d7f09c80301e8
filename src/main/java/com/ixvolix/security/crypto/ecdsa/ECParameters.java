/*
 * Holds EC domain parameters behind the JCA AlgorithmParameters interface and converts them to and
 * from the DER EcpkParameters CHOICE. init(spec) accepts several spec types and records the curve
 * OID. init(bytes) decodes through the inner ASN1EcpkParameters class, which picks one of three
 * alternatives by tag, and then rebuilds an explicit curve over a prime or characteristic-two
 * field. The encoding side chooses its alternative from the shared fields paramSpec, namedCurve
 * and implicitlyCA. Decoding resets all three fields before it fills them again.
 */
package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.security.crypto.math.ec.CharacteristicTwoField;
import com.ixvolix.security.crypto.math.ec.EllipticCurve;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.FieldID;
import com.ixvolix.security.crypto.math.ec.GF2nONBElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBField;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialElement;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialField;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PrimeField;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.ECKeySizeParameterSpec;

/**
 * This class represents the parameters used with the elliptic curve
 * cryptographic algorithm.
 */
public class ECParameters extends AlgorithmParameters
{
  /**
   * Null before any initialization, and also after decoding the implicitlyCA alternative.
   */
  private ECParameterSpec paramSpec;
  /**
   * Curve OID, taken from the spec in init(spec) or from the namedCurve alternative when decoding;
   * null for explicit parameters.
   */
  private ASN1ObjectIdentifier namedCurve = null;
  /**
   * Set only when decoding reads the NULL alternative; toString uses it to tell implicitlyCA apart
   * from uninitialized.
   */
  private boolean implicitlyCA = false;

  public ECParameters()
  {
  }

  @Override
  public void init(final AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    if (paramSpec instanceof ECParameterSpec)
    {
      this.paramSpec = (ECParameterSpec) paramSpec;
    }
    else if (paramSpec instanceof java.security.spec.ECParameterSpec)
    {
      // A JDK ECParameterSpec is converted through this package's ECParameterSpec constructor.
      this.paramSpec = new ECParameterSpec((java.security.spec.ECParameterSpec) paramSpec);
      if (this.paramSpec == null)
      {
        throw new InvalidParameterSpecException("Not a supported named curve: " + paramSpec);
      }
    }
    else if (paramSpec instanceof ECGenParameterSpec)
    {
      final String curveName = ((ECGenParameterSpec) paramSpec).getName();
      // The ECGenParameterSpec name goes straight to the ECParameterSpec constructor.
      this.paramSpec = new ECParameterSpec(((ECGenParameterSpec) paramSpec).getName());

      if (this.paramSpec == null)
      {
        throw new InvalidParameterSpecException("Unknown curve: " + curveName);
      }
    }
    else if (paramSpec instanceof ECKeySizeParameterSpec)
    {
      // The JDK asks for the default curve of a key size: the NIST prime curve of that size.
      this.paramSpec = new ECParameterSpec("P-" + ((ECKeySizeParameterSpec) paramSpec).getKeySize());
    }
    else if (paramSpec == null)
    {
      throw new InvalidParameterSpecException("Input paramSpec must not be null");
    }
    else
    {
      throw new InvalidParameterSpecException("ECParameterSpec and ECGenParameterSpec supported only.");
    }

    // Derived after every accepted branch so that encoding and getParameterSpec can offer the
    // named-curve form.
    namedCurve = this.paramSpec.getNamedCurve();
  }

  @Override
  public void init(final byte[] params) throws IOException
  {
    // decodeParameters sets namedCurve and implicitlyCA itself and returns null for implicitlyCA,
    // which leaves paramSpec null.
    paramSpec = decodeParameters(params);
  }

  @Override
  public void init(final byte[] params, final String format) throws IOException
  {
    // The comparison here is case-sensitive and a null format is dereferenced, unlike
    // getEncoded(String), which trims, ignores case and accepts null.
    if (!format.equals("ASN.1"))
    {
      throw new IOException("Unsupported format.");
    }
    init(params);
  }

  @Override
  public AlgorithmParameterSpec getParameterSpec(final Class paramSpec)
      throws InvalidParameterSpecException
  {
    if (this.paramSpec == null)
    {
      throw new InvalidParameterSpecException("Not initialized.");
    }

    // isAssignableFrom asks whether the requested class is a supertype, so a request for
    // AlgorithmParameterSpec.class matches this first branch and returns the stored spec.
    if (paramSpec.isAssignableFrom(ECParameterSpec.class))
    {
      return this.paramSpec;
    }
    else if (paramSpec.isAssignableFrom(java.security.spec.ECParameterSpec.class))
    {
      return this.paramSpec.getJavaECParameterSpec();
    }
    else if (paramSpec.isAssignableFrom(ECGenParameterSpec.class) && namedCurve != null)
    {
      return new ECGenParameterSpec(namedCurve.toString());
    }
    throw new InvalidParameterSpecException("Unsupported ParameterSpec class: " + paramSpec.getClass().getName());
  }

  public static String getCurveName(final ECParameterSpec paramSpec) throws InvalidParameterSpecException
  {
    final ASN1ObjectIdentifier curveOID = paramSpec.getNamedCurve();

    // Null when the spec carries no named curve.
    return (curveOID == null) ? null : curveOID.toString();
  }

  /**
   * Returns the encoding format of elliptic curve domain
   * parameters. <pre>
   *     EcpkParameters ::= CHOICE {
   *       ecParameters ECParameters,
   *       namedCurve   OBJECT IDENTIFIER,
   *       implicitlyCA NULL
   *  } </pre>
   */
  @Override
  public byte[] getEncoded()
  {
    final ASN1EcpkParameters ecpkParams;

    try
    {
      ecpkParams = new ASN1EcpkParameters();

      // The alternative follows the state: no spec and no OID gives NULL, an OID with an OID-only
      // spec gives the OID, and anything else gives the full explicit parameters.
      if (namedCurve == null
          && paramSpec == null)
      {
        // the "implicitlyCA" alternative
        ecpkParams.setImplicitlyCA();
      }
      else if (namedCurve != null && paramSpec.isOIDOnly())
      {
        // the "namedCurve" alternative
        ecpkParams.setNamedCurve(namedCurve);
      }
      else
      {
        // the "ecParameters" alternative
        ecpkParams.setECParameters(
            new ASN1ECParameters(
                paramSpec.getVersion(),
                paramSpec.getFieldID(),
                paramSpec.getCurve(),
                new ASN1OctetString(paramSpec.getBasePoint().getEncoded()),
                new ASN1Integer(paramSpec.getOrder()),
                new ASN1Integer(paramSpec.getCofactor()),
                paramSpec.getHashAlgorithm()));
      }

      // DER bytes of whichever alternative was set as the CHOICE's inner type.
      return ecpkParams.getEncoded();
    }
    catch (final Exception e)
    {
      // This method declares no checked exception, so every failure is rethrown as
      // InvalidParameterException with only its message.
      throw new InvalidParameterException(e.getMessage());
    }
  }

  /**
   * Returns the encoding of this algorithm parameters for the
   * specified format.
   *
   * @param fmt the name of the encoding format.
   * @return the encoded bytes.
   * @exception IOException on encoding errors.
   */
  @Override
  public byte[] getEncoded(final String fmt) throws IOException
  {
    // A null format selects the default ASN.1 encoding, and a format such as " asn.1 " is accepted
    // after trimming and a case-insensitive compare.
    if (fmt != null)
    {
      final String format = fmt.trim();

      if (format.length() == 0)
      {
        throw new IOException("Format MUST NOT be an empty string");
      }
      if (!format.equalsIgnoreCase("ASN.1"))
      {
        throw new IOException("Unknown or unsupported format: " + format);
      }
    }
    return getEncoded();
  }

  /**
   * Returns a formatted string describing the parameters.
   *
   * @return a formatted string describing the parameters.
   */
  @Override
  public String toString()
  {
    final StringBuffer paramInfo = new StringBuffer();

    // All three fields unset means neither init method has produced parameters.
    if (paramSpec == null && namedCurve == null && !implicitlyCA)
    {
      return "Not initialized.";
    }

    paramInfo.append("\nEcpkParameters [");

    if (paramSpec == null && namedCurve == null)
    {
      paramInfo.append("\n  implicitlyCA:  NULL");
    }
    else if (namedCurve != null && paramSpec.isOIDOnly())
    {
      paramInfo.append("\n  namedCurve: " + this.namedCurve.toString());
    }
    else if (paramSpec != null)
    {
      final ECPoint base = paramSpec.getBase();
      paramInfo.append("\n  ecParameters: ");
      paramInfo.append("\n ECParameters [");
      paramInfo.append("\n  version: " + paramSpec.getVersion());
      paramInfo.append("\n  fieldID: " + paramSpec.getFieldID().toString());
      paramInfo.append("\n    curve: " + paramSpec.getCurve().toString());
      paramInfo.append("\n     base: \nECPoint [\n"
          + "  x: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(base.getAffineX()))
          + "\n  y: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(base.getAffineY()))
          + "\n]");
      // Base coordinates use unsigned bytes, but the order uses toByteArray, so an order with its
      // top bit set prints with a leading 00 byte.
      paramInfo.append("\n    order: " + Hex.encodeWithSpace(paramSpec.getOrder().toByteArray()));
      // A cofactor of -1 is treated as absent and is omitted.
      if (paramSpec.getCofactor() != -1)
      {
        paramInfo.append("\n cofactor: " + paramSpec.getCofactor());
      }
      if (paramSpec.getHashAlgorithm() != null)
      {
        paramInfo.append("\n hashAlgorithm: " + paramSpec.getHashAlgorithm().toString());
      }
      paramInfo.append("\n ]");
    }
    paramInfo.append("\n]");
    return paramInfo.toString();
  }

  private ECParameterSpec decodeParameters(final byte[] params) throws IOException
  {
    // The DER decode runs here, before the try, so malformed input surfaces as the
    // InvalidParameterException thrown by this constructor rather than as an IOException.
    final ASN1EcpkParameters ecpkParams = new ASN1EcpkParameters(params);
    ASN1ObjectIdentifier namedCurve;
    ECParameterSpec spec;

    // Clears state from any earlier init so that only the decoded alternative's fields remain set.
    this.namedCurve = null;
    this.paramSpec = null;
    this.implicitlyCA = false;

    try
    {
      // get the "namedCurve" alternative
      namedCurve = ecpkParams.getNamedCurve();

      // check if the "implicitlyCA" alternative is applied
      if (ecpkParams.isImplicitlyCA())
      {
        implicitlyCA = true;
        // Returning null leaves paramSpec and namedCurve null, so getEncoded later re-emits the
        // NULL alternative.
        return null;
      }

      if (namedCurve != null)
      {
        spec = new ECParameterSpec(namedCurve.toString());
        this.namedCurve = namedCurve;
      }
      else
      {
        // the "ecParameters" alternative
        final ASN1ECParameters ecParameters = ecpkParams.getECParameters();
        final FieldID fieldID = ecParameters.getFieldId();
        final byte[] a = ecParameters.getA();
        final byte[] b = ecParameters.getB();
        final EllipticCurve curve;

        // The field type selects the arithmetic: elements mod p for a prime field, otherwise
        // GF(2^m) in either an optimal normal basis or a polynomial basis.
        if (fieldID.getFieldType().equals(FieldID.PRIME_FIELD))
        {
          final BigInteger p = ((PrimeField) fieldID.getParameters()).getBigInteger();
          final GFPElement a2 = new GFPElement(a, p);
          final GFPElement b2 = new GFPElement(b, p);

          curve = new EllipticCurveGFP(a2, b2, p);
        }
        else
        {
          final CharacteristicTwoField param = (CharacteristicTwoField) fieldID.getParameters();

          if (param.isONB())
          {
            final GF2nONBField f2m_4 = new GF2nONBField(param.getM());
            final GF2nONBElement ba = new GF2nONBElement(f2m_4, a);
            final GF2nONBElement bb = new GF2nONBElement(f2m_4, b);

            curve = new EllipticCurveGF2n(ba, bb, param.getM());
          }
          else
          {
            final GF2nPolynomialField f2m_3 = new GF2nPolynomialField(param.getM());
            final GF2nPolynomialElement ba = new GF2nPolynomialElement(f2m_3, a);
            final GF2nPolynomialElement bb = new GF2nPolynomialElement(f2m_3, b);

            curve = new EllipticCurveGF2n(ba, bb, param.getM());
          }
        }

        // The octet string G is decoded as a point on the rebuilt curve, and any decode failure is
        // rethrown as IOException below.
        final Point p = Point.OS2ECP(ecParameters.getG(), curve);
        // The spec keeps the ASN.1 curve from ecParameters; the curve object built above serves
        // only to decode the base point.
        spec = new ECParameterSpec(fieldID, ecParameters.getCurve(), p,
            ecParameters.getOrder(), ecParameters.getCofactor(),
            ecParameters.getHashAlgorithm());
      }

      return spec;
    }
    catch (final Exception e)
    {
      throw new IOException(e.toString());
    }
  }

  /**
   * Return the ASN.1 EcpkParameters object representing this
   * EC domain parameters.
   *
   * @return an {@link ASN1EcpkParameters} object.
   * @exception IOException thrown when encoding could not be
   *            constructed.
   */
  protected ASN1EcpkParameters getASN1Parameters() throws IOException
  {
    final ASN1EcpkParameters ecpkParams = new ASN1EcpkParameters();

    // An empty OID counts as no named curve, and the field stays cleared afterwards.
    if (namedCurve != null && namedCurve.equals(new ASN1ObjectIdentifier()))
    {
      namedCurve = null;
    }

    // Unlike getEncoded, a non-null OID alone selects the namedCurve alternative here, without
    // checking isOIDOnly.
    if (namedCurve == null && paramSpec == null)
    {
      // the "implicitlyCA" alternative
      ecpkParams.setImplicitlyCA();
    }
    else if (namedCurve != null)
    {
      // the "namedCurve" alternative
      ecpkParams.setNamedCurve(namedCurve);
    }
    else
    {
      // the "ecParameters" alternative
      ecpkParams.setECParameters(
          new ASN1ECParameters(
              paramSpec.getVersion(),
              paramSpec.getFieldID(),
              paramSpec.getCurve(),
              new ASN1OctetString(paramSpec.getBasePoint().getEncoded()),
              new ASN1Integer(paramSpec.getOrder()),
              new ASN1Integer(paramSpec.getCofactor()),
              paramSpec.getHashAlgorithm()));
    }
    return ecpkParams;
  }

  /**
   * The ASN.1 EcpkParameters type.
   */
  private class ASN1EcpkParameters extends ASN1Choice
  {
    /**
     * These three fields are filled only by the decoding constructor; the setters change the inner
     * type instead, so the getters return null on instances built for encoding.
     */
    private ASN1ObjectIdentifier namedCurve = null;
    private ASN1ECParameters ecParams = null;
    private boolean implicitlyCA = false;

    ASN1EcpkParameters()
    {
      // Registers the three CHOICE alternatives: OBJECT IDENTIFIER, ECParameters and NULL.
      super(3);
      addType(new ASN1ObjectIdentifier());
      addType(new ASN1ECParameters());
      addType(new ASN1Null());
    }

    ASN1EcpkParameters(final byte[] parameters)
    {
      this();

      // get a new openType object
      try
      {
        final ASN1OpenType openType = new ASN1OpenType();
        // Decoding into an open type accepts any tag, so the alternative is chosen by hand from
        // the inner type's tag below.
        ASN1Tools.derDecode(parameters, openType);

        final ASN1Type ecpkParams = openType.getInnerType();

        // 6 = OBJECT IDENTIFIER, 16 = SEQUENCE, 5 = NULL
        if (ecpkParams.getTag() == 6)
        {
          this.namedCurve = (ASN1ObjectIdentifier) ecpkParams;
        }
        else if (ecpkParams.getTag() == 16)
        {
          // The SEQUENCE is re-encoded and parsed again as ASN1ECParameters to get typed access to
          // its fields.
          this.ecParams = new ASN1ECParameters(((ASN1Sequence) ecpkParams).getEncoded());
        }
        else if (ecpkParams.getTag() == 5)
        {
          this.implicitlyCA = true;
        }
        else
        {
          throw new Exception("Incorrect ASN.1 tag of EcpkParameters: "
              + ecpkParams.getTag());
        }
      }
      catch (final Exception e)
      {
        // Every decode error, including an unknown tag, leaves as the unchecked
        // InvalidParameterException.
        throw new InvalidParameterException(e.getMessage());
      }
    }

    void setNamedCurve(final ASN1ObjectIdentifier namedCurve)
    {
      // Each setter replaces the inner type, so the last call decides which alternative getEncoded
      // writes.
      this.setInnerType(namedCurve);
    }

    void setECParameters(final ASN1ECParameters ecParams)
    {
      this.setInnerType(ecParams);
    }

    void setImplicitlyCA()
    {
      this.setInnerType(new ASN1Null());
    }

    ASN1ECParameters getECParameters()
    {
      return this.ecParams;
    }

    ASN1ObjectIdentifier getNamedCurve()
    {
      return this.namedCurve;
    }

    boolean isImplicitlyCA()
    {
      return this.implicitlyCA;
    }

    byte[] getEncoded()
    {
      final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      final DEREncoder encoder = new DEREncoder(outStream);

      try
      {
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the written
        // DER bytes.
        this.encode(encoder);
        outStream.close();
      }
      catch (final Exception e)
      {
        throw new InvalidParameterException(e.getMessage());
      }

      return outStream.toByteArray();
    }
  }
}
