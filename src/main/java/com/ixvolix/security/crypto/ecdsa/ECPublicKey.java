package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.security.crypto.math.ec.CharacteristicTwoField;
import com.ixvolix.security.crypto.math.ec.EllipticCurve;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.FieldID;
import com.ixvolix.security.crypto.math.ec.GF2Polynomial;
import com.ixvolix.security.crypto.math.ec.GF2nONBElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBField;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialElement;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialField;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGF2n;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

import sun.security.ec.ECPublicKeyImpl;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class ECPublicKey
    implements PublicKey
{
  private static final long serialVersionUID =
          -6704735615866043199L;

  private transient Point        mQ;
  /**
   * mEncodedQ and encoded are the only non-static key fields without transient, so default
   * serialization writes only these two. The point and parameter objects are not written.
   */
  private byte[]        mEncodedQ;

  /**
   * <code>ECDomainParameters</code> implementation for this key.
   */
  private transient ECParameterSpec    mParams;
  private transient ECParameters params;

  /**
   * Cache for the X.509 form; it is filled by parsing or getEncoded.
   */
  private byte[] encoded       = null;

  /**
   *  ECPublicKey OBJECT IDENTIFIER.
   */
  public static final String                        OID = "1.2.840.10045.2.1";

  /** String represent not valid message. */
  private String               isValidMessage      = "";

  /**
   * Create a new <code>ECPublicKey</code> directly from a
   * java.security.spec.ECParameterSpec instance.
   *
   * @param _Q      the public point Q.
   * @param _params the elliptic curve parameters.
   * @throws InvalidParameterSpecException
   *
   */
  public ECPublicKey(Point _Q, ECParameterSpec _params)
      throws InvalidParameterSpecException
  {
    mQ = _Q;
    mParams = _params;

    // check the parameters of curve
    try
    {
      params = new ECParameters();
      params.init(_params);
    }
    catch (Exception _e)
    {
      // Any failure while checking the parameters is reported as InvalidParameterSpecException,
      // keeping only its text.
      throw new InvalidParameterSpecException(_e.toString());
    }
  }

  /**
   * Create a new <code>ECPublicKey</code> directly from a
   * AlgorithmsParameters.
   *
   * @param _Q      the public point Q.
   * @param _params the elliptic curve parameters.
   * @throws InvalidParameterSpecException
   *
   */
  public ECPublicKey(Point _Q, AlgorithmParameters _params)
      throws InvalidParameterSpecException
  {
    mQ = _Q;
    // A failure to get the spec propagates unchanged, and so does a failure from init below;
    // nothing here wraps them.
    mParams = _params.getParameterSpec(ECParameterSpec.class); // may be
                                                                 // throw
                                                                 // InvalidParameterSpecException
    params = new ECParameters();
    params.init(mParams);
  }

  /**
   * Create a new <code>ECPublicKey</code> directly from a
   * java.security.spec.ECParameterSpec instance.
   *
   * @param _W     the public point W.
   * @param _params the elliptic curve parameters.
   * @throws InvalidParameterSpecException
   *           if domain parameters initialized error
   */
  public ECPublicKey(ECPoint _W, ECParameterSpec _params)
      throws InvalidParameterSpecException
  {
    mParams = _params;

    // check the parameters of curve
    params = new ECParameters();
    params.init(mParams);

    // check the _w range
    EllipticCurve ellipticCurve =  mParams.getEllipticCurve();
    // Binary-field coordinates may be at most m bits long; prime-field coordinates must be below
    // p. Both are checked before any conversion.
    if (ellipticCurve instanceof EllipticCurveGF2n)
    {
      int m = ellipticCurve.getM();
      if (_W.getAffineX().bitLength() > m)
      {
        throw new InvalidParameterSpecException("Qx is not length m bits.");
      }

      if (_W.getAffineY().bitLength() > m)
      {
        throw new InvalidParameterSpecException("Qy is not length m bits.");
      }
    }
    else
    {
      BigInteger p = ellipticCurve.getQ();
      if (_W.getAffineX().compareTo(p) >= 0)
      {
        throw new InvalidParameterSpecException("Qx is not interval [0, p-1].");
      }

      if (_W.getAffineY().compareTo(p) >= 0)
      {
        throw new InvalidParameterSpecException("Qy is not interval [0, p-1].");
      }
    }

    // The JDK point is encoded to octets and then decoded against this key's own curve, so mQ is
    // built the same way as in the byte-array constructor.
    byte[] data = ECTools.encodePoint(_W, mParams
            .getJavaEllipticCurve());
    mQ = Point.OS2ECP(data, mParams.getEllipticCurve());
  }

  /**
   * Create a new <code>ECPublicKey</code> directly from a
   * java.security.spec.ECParameterSpec instance.
   *
   * @param _w     the public point W.
   * @param _params the elliptic curve parameters.
   * @throws InvalidParameterSpecException
   *           if domain parameters initialized error
   */
  public ECPublicKey(ECPoint _w, AlgorithmParameters _params)
      throws InvalidParameterSpecException
  {
    // check the parameters of curve
    mParams = _params.getParameterSpec(ECParameterSpec.class);
    params = new ECParameters();
    params.init(mParams);

    // check the _w range
    EllipticCurve ellipticCurve =  mParams.getEllipticCurve();
    if (ellipticCurve instanceof EllipticCurveGF2n)
    {
      int m = ellipticCurve.getM();
      if (_w.getAffineX().bitLength() > m)
      {
        throw new InvalidParameterSpecException("Qx is not length m bits.");
      }

      if (_w.getAffineY().bitLength() > m)
      {
        throw new InvalidParameterSpecException("Qy is not length m bits.");
      }
    }
    else
    {
      BigInteger p = ellipticCurve.getQ();
      if (_w.getAffineX().compareTo(p) >= 0)
      {
        throw new InvalidParameterSpecException("Qx is not interval [0, p-1].");
      }

      if (_w.getAffineY().compareTo(p) >= 0)
      {
        throw new InvalidParameterSpecException("Qy is not interval [0, p-1].");
      }
    }

    byte[] data = ECTools.encodePoint(_w, mParams
            .getJavaEllipticCurve());
    mQ = Point.OS2ECP(data, mParams.getEllipticCurve());
  }

  /**
   * It is the same public point.
   *
   * @param _impl the public key of jdk elliptic curve.
   * @throws InvalidKeyException
   *
   */
  public ECPublicKey(ECPublicKeyImpl _impl) throws InvalidKeyException
  {
    try
    {
      mParams = new ECParameterSpec(_impl.getParams());
      params = new ECParameters();
      params.init(mParams);
      // The point is decoded against this key's own curve, for binary and prime fields alike.
      mQ = Point.OS2ECP(_impl.getEncodedPublicValue(), mParams
              .getEllipticCurve());
    }
    catch (Exception _ex)
    {
      throw new InvalidKeyException(_ex.toString());
    }
  }

  /**
   * @param _encodedPoint encoded the public point Q.
   * @param _params     the elliptic curve parameters.
   * @throws InvalidParameterSpecException if domain parameters initialized
   *             error
   */
  public ECPublicKey(byte[] _encodedPoint, ECParameterSpec _params)
      throws InvalidParameterSpecException
  {
    mParams = _params;

    // check the parameters of curve
    try
    {
      params = new ECParameters();
      params.init(mParams);
    }
    catch (Exception _e)
    {
      throw new InvalidParameterSpecException(_e.toString());
    }

    mQ = Point.OS2ECP(_encodedPoint, mParams.getEllipticCurve());
  }

  /**
   * Constructor for X.509 encoding.
   *
   * encoded ECPublicKey ::= SEQUENCE { AlgorithmIdentifier, encoded }
   *
   * <p>The object identifier in AlgorithmIdentfier is "1.2.840.10045.2.1".
   * The parameters field of AlgorithmIdentifier holds the elliptic curve
   * parameters. <code>encoded</code> is a BIT STRING holding the public
   * point.
   *
   * @param _encoded byte[] encoded the public point Q and paramters.
   * @throws InvalidKeyException
   *           if error.
   */
  public ECPublicKey(byte[] _encoded) throws InvalidKeyException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(_encoded);
    DerValue val;
    try
    {
      val = new DerValue(bais);
      if (val.tag != DerValue.tag_Sequence)
        throw new InvalidKeyException("Invalid key format");

      DerValue alg = val.data.getDerValue();
      if (alg.tag != DerValue.tag_Sequence)
        throw new InvalidKeyException("AlgId is not a SEQUENCE");
      DerInputStream algId = alg.toDerInputStream();
      ObjectIdentifier oid = algId.getOID();
      if (oid == null)
      {
        throw new InvalidKeyException("Null OID");
      }

      // The AlgorithmIdentifier must carry curve parameters; an OID alone is rejected.
      if (algId.available() == 0)
      {
        throw new InvalidKeyException("Parameters missing");
      }

      //parse the parameters field
      params = new ECParameters();
      // Curve parameters are rebuilt from the DER bytes of the parameters element. The spec read
      // back here drives all field and curve construction below.
      params.init(algId.getDerValue().toByteArray());
      mParams = (ECParameterSpec) params.getParameterSpec(ECParameterSpec.class);

      /* * Parse the publicKey field */
      mEncodedQ = val.data.getBitString();

      // get the field type
      final FieldID fieldID = mParams.getFieldID();
      final ASN1ObjectIdentifier fieldType = fieldID.getFieldType();

      //check the public point Q
      BigInteger p = null;
      CharacteristicTwoField cf2 = null;
      int m;
      if (fieldType.equals(FieldID.PRIME_FIELD))
      {
        // For a prime field, m is only used to size the expected point encoding.
        p = ((ASN1Integer) fieldID.getParameters()).getBigInteger();
        m = p.bitLength();
      }
      else
      {
        cf2 = (CharacteristicTwoField) fieldID.getParameters();
        m = cf2.getM();
      }

      // Byte 4 is both the uncompressed-point prefix and the DER OCTET STRING tag, so the length
      // decides which it is. An uncompressed point is 1 + 2*ceil(m/8) bytes: m = 163 rounds up to
      // 168, 168/8 = 21, 2*21 + 1 = 43. For a prime field, m is the bit length of p, so a 256-bit
      // p gives 65 bytes. Anything longer is taken as a wrapped point.
      if (mEncodedQ[0] == 4)
      {
        // convert  from  bytes
        int rounds = m;
        if ((rounds & 0x07) != 0) rounds += 8 - (rounds & 0x07);
        rounds = ((rounds >>> 3 ) << 1) + 1;
        if (rounds < mEncodedQ.length)
        {
          // the point is wrapped in an OCTET STRING inside the bit string
          try
          {
            // Unwraps the form written by getEncodedOracle, where the point sits in an OCTET
            // STRING inside the BIT STRING.
            mEncodedQ = new DerInputStream(mEncodedQ).getOctetString();
          }
          catch (IOException _e)
          {
            throw new InvalidKeyException(
                "Error parsing key encoding: " + _e.toString());
          }
        }
      }

      //create elliptic curve
      if (fieldType.equals(FieldID.PRIME_FIELD))
      {
        GFPElement pa = new GFPElement(mParams.getCurve().getA(), p);
        GFPElement pb = new GFPElement(mParams.getCurve().getB(), p);
        EllipticCurveGFP curve = new EllipticCurveGFP(pa, pb, p);
        // create public point
        mQ = new PointGFP(mEncodedQ, curve);
      }
      else if (fieldType.equals(FieldID.CHARACTERISTIC_TWO_FIELD))
      {
        if (!cf2.getBasis().equals(FieldID.BASIS_TYPE_ONB))
        {
          BigInteger f = ((ECFieldF2m) mParams.getJavaECParameterSpec().getCurve()
              .getField()).getReductionPolynomial();
          // A degree-m reduction polynomial has m + 1 coefficients, hence the length m + 1.
          GF2Polynomial poly = new GF2Polynomial(m + 1, f);
          GF2nPolynomialField field = new GF2nPolynomialField(m, poly);
          GF2nPolynomialElement pa = new GF2nPolynomialElement(field,  mParams
                  .getCurve().getA());
          GF2nPolynomialElement pb = new GF2nPolynomialElement(field,  mParams
                  .getCurve().getB());

          EllipticCurveGF2n curve = new EllipticCurveGF2n(pa, pb, field);
          // create public point
          mQ  = new PointGF2n(mEncodedQ, curve);
        }
        else
        {
          // onb basis
          GF2nONBField field = new GF2nONBField(m);
          GF2nONBElement pa = new GF2nONBElement(field,  mParams.getCurve()
              .getA());
          GF2nONBElement pb = new GF2nONBElement(field,  mParams.getCurve()
              .getB());
          final EllipticCurveGF2n curve = new EllipticCurveGF2n(pa, pb, field);
          // create public point
          mQ = new  PointGF2n(mEncodedQ, curve);
        }
      }
      else
      {
        throw new InvalidKeyException(
          "Invalid field type: " + fieldType.toString());
      }

      // Any bytes after the BIT STRING inside the outer SEQUENCE reject the key.
      if (val.data.available() != 0)
      {
        throw new InvalidKeyException("Excess key data");
      }
      // Keeps the caller's array itself as the cached encoding, so getEncoded and equals use
      // exactly the bytes that were parsed.
      this.encoded = _encoded;
    }
    catch (Exception _e)
    {
      // This catch also catches the InvalidKeyExceptions thrown above. Every failure therefore
      // ends up rewrapped with this prefix, and the original exception becomes part of the message
      // text.
      throw new InvalidKeyException(
          "Error parsing key encoding: " + _e.toString());
    }
  }

  /**
   * Get the public point
   *
   * @return Point the public point
   * @throws InvalidKeyException the public point not initialized.
   */
  public Point getQ() throws InvalidKeyException
  {
    if (mQ == null)
    {
      throw new InvalidKeyException("No defined the public point.");
    }

    return mQ;
  }

  /**
   * Get encoded the public point
   *
   * @return byte[] the encoding of public point
   */
  public byte[] getEncodedQ()
  {
    if (mEncodedQ != null)
    {
      return mEncodedQ;
    }

    // Unlike getKeyData, this does not store the result, so each call re-encodes when nothing is
    // cached. When a value is cached, the stored array itself is returned.
    return mQ.EC2OSP(Point.ENCODING_TYPE_UNCOMPRESSED);
  }

  /**
   * Get the parameters of elliptic curve.
   *
   * @return ECParameterSpec the parameters.
   */
  public ECParameterSpec getParams()
  {
    return mParams;
  }

  /**
   * Public key algorithm name. The value will be "ECDSA" for X9.62 ECDSA keys.
   *
   * @return java.lang.String the name of algorithm.
   */
  public String getAlgorithm()
  {

    return "ECDSA";
  }

  /**
   * Get a string representation of the current public key.
   *
   * @return java.lang.String String representation
   */
  public String toString()
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("\nECPublicKey ");
    if (mParams != null)
    {
      // The bit count printed is taken from the point's curve, not from mParams.
      sb.append("(").append(mQ.getEllipticCurve().getM()).append(" bits)");
    }

    sb.append(" [\n   ");

    if (mQ == null)
    {
      sb.append("Q (encoded): \n");
      sb.append(ByteUtils.toHexString(mEncodedQ, "0x", ""));
    }
    else
    {
      sb.append("Q: ").append(mQ.toString());
    }

    if (mParams != null)
      sb.append("\n   parameters: ").append(params.toString());

    sb.append("\n]");

    return sb.toString();
  }

  /**
   * Compares this <CODE>ECPublicKey</CODE> to the specified <CODE>Object</CODE>.
   * The result is <CODE>true</CODE> if and only if the argument not
   * <CODE>null</CODE> and is a <CODE>ECPublicKey</CODE> that has the same
   * encoding as this <CODE>ECPublicKey</CODE>.
   *
   * @param  _obj - the Object to compare with.
   * @return <CODE>true</CODE> if the objects are the same, <CODE>false</CODE>
   *         otherwise.
   */
  public boolean equals(Object _obj)
  {
    if (_obj != null && _obj instanceof ECPublicKey)
    {
      ECPublicKey that = (ECPublicKey)_obj;
      // Compares full encodings, so keys with the same point but differently encoded parameters
      // are unequal. Each side fills its encoding cache as a side effect.
      return ByteUtils.equals(getEncoded(), that.getEncoded());
    }
    return false;
  }

  /**
   * Gets the hash code for this <CODE>ECPublicKey</CODE>.
   *
   * @return the hash code for this <CODE>ECPublicKey</CODE>.
   */
  public int hashCode()
  {
    return mQ.hashCode() + mParams.hashCode();
  }

  private void writeObject(ObjectOutputStream _out) throws IOException
  {
    if (params != null)
    {
      getEncoded();
    }
    _out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream _in)
      throws IOException, ClassNotFoundException
  {
    _in.defaultReadObject();
    if (encoded != null)
    {
      try
      {
        final ECPublicKey key = new ECPublicKey(encoded);
        mQ = key.mQ;
        mParams = key.mParams;
        params = key.params;
      }
      catch (InvalidKeyException _e)
      {
        throw new IOException(_e.toString());
      }
    }
  }

  /**
   * Get the <code>ASN1ObjectIdentifier</code> object of this public key.
   *
   * @return <code>ASN1ObjectIdentifier</code> object of this public key.
   */
  public ASN1ObjectIdentifier getOID()
  {
    return new ASN1ObjectIdentifier(OID);
  }

  /**
   * Get the <code>ECParameters</code> implementation of the elliptice curve.
   *
   * @return <code>ECParameters</code> implementation.
   */
  public ECParameters getParameters()
  {
    if (mParams == null)
    {
      return null;
    }

    // Builds a new ECParameters from mParams on every call rather than handing out the field.
    ECParameters params = new ECParameters();
    try
    {
      params.init(mParams);
    }
    catch (InvalidParameterSpecException e)
    {
      // Turns the checked exception into an unchecked one, because this getter declares none.
      throw new InvalidParameterException(e.toString());
    }
    return params;
  }

  /**
   * Get the encoded public point.
   *
   * @return byte array without certain redundancy.
   */
  public byte[] getKeyData()
  {
    if (mEncodedQ == null)
    {
      // Encodes once and keeps the result; later calls and getEncoded reuse it.
      mEncodedQ = mQ.EC2OSP(Point.ENCODING_TYPE_UNCOMPRESSED);
    }

    return mEncodedQ;
  }

  /**
   * Get the result of key pair format.
   *
   * @return String The result of key pair format <code>X.509</code>.
   */
  public String getFormat()
  {
    return "X.509";
  }

  /**
   * An X.509 public key in ASN.1 SubjectPublicKeyInfo format.
   *
   * @param _format the format of encoding , _format must be "ASN.1"
   * @return byte[] the X.509 encoding of public key
   * @throws IOException wrong encoding format
   */
  public byte[] getEncoded(String _format) throws IOException
  {
    if (_format != null)
    {
      // Null skips the check; otherwise surrounding blanks and letter case are ignored, so " asn.1
      // " is accepted. Every accepted value gives the same bytes as getEncoded().
      _format = _format.trim();
      if ( _format.length() == 0)
      {
        throw new IOException("Format MUST NOT be an empty string");
      }//format must be "ASN.1"

      if (! _format.equalsIgnoreCase("ASN.1"))
      {
        throw new IOException("Unknown or unsupported format: " + _format);
      }
    }

    return getEncoded(); // now _format not used.
  }

  /**
   * Get an X.509 encoding of the public key in which the public point is
   * wrapped in an OCTET STRING inside the subjectPublicKey BIT STRING.
   * @return byte[] the X.509 encoding of public key
   */
  public byte[] getEncodedOracle()
  {
    byte[] oracle = null;
    try
    {
      // SubjectPublicKeyInfo :: AlgorithmIdentifier
      final DerOutputStream algId = new DerOutputStream();
      algId.putOID(ObjectIdentifier.of(OID));
      // The parameter encoding becomes the second element of the AlgorithmIdentifier, after the
      // OID.
      algId.putDerValue(new DerValue(params.getEncoded()));
      DerOutputStream derValue = new DerOutputStream();
      derValue.write(DerValue.tag_Sequence, algId);

      // subjectPublicKey BIT STRING
      if (mEncodedQ == null)
      {
        mEncodedQ = getEncodedQ();
      }
      final DerOutputStream subPublicKey = new DerOutputStream();
      // Wraps the point in an OCTET STRING before it goes into the BIT STRING, the layout the
      // byte-array constructor unwraps by length.
      subPublicKey.write(DerValue.tag_OctetString, mEncodedQ);
      derValue.putBitString(subPublicKey.toByteArray());

      // SubjectPublicKeyInfo :: SEQUENCE
      final DerOutputStream subInfo = new DerOutputStream();
      subInfo.write(DerValue.tag_Sequence, derValue);
      // Kept apart from the shared cache, so getEncoded and equals still use the plain form.
      oracle = subInfo.toByteArray();
    }
    catch (IOException _e)
    {
      // Unlike getEncoded, this method does not clear the cache on failure; any value already in
      // encoded stays.
      return null;
    }

    return oracle;
  }

  /**
   * Get an X.509 public key in ASN.1 SubjectPublicKeyInfo format.
   * @return byte[] the X.509 encoding of public key
   */
  public byte[] getEncoded()
  {
    // Once set, either by parsing or by an earlier call, the cached bytes are returned as is.
    if (encoded != null)
    {
      return encoded;
    }

    try
    {
      // SubjectPublicKeyInfo :: AlgorithmIdentifier
      final DerOutputStream algId = new DerOutputStream();
      algId.putOID(ObjectIdentifier.of(OID));
      algId.putDerValue(new DerValue(params.getEncoded()));
      DerOutputStream derValue = new DerOutputStream();
      derValue.write(DerValue.tag_Sequence, algId);

      // subjectPublicKey BIT STRING
      if (mEncodedQ == null)
      {
        mEncodedQ = getEncodedQ();
      }
      derValue.putBitString(mEncodedQ);

      // SubjectPublicKeyInfo :: SEQUENCE
      final DerOutputStream subInfo = new DerOutputStream();
      subInfo.write(DerValue.tag_Sequence, derValue);
      encoded = subInfo.toByteArray();
    }
    catch (IOException _e)
    {
      // A failed encoding leaves the cache empty, so the next call tries again.
      encoded = null;
    }

    return encoded;
  }

  /**
   * Tests if this public key is valid (that it &quot;makes sense&quot;).
   * It means the following.
   * - The domain parameters of this key are set.
   * - The point Q is not zero.
   * - The Q coordinates are in the interval <code>[0, q-1]</code>
   *   (prime field) or at most m bits long (binary field).
   * - The Q is on elliptic curve.
   * - n.Q = P<sub>inf</sub>
   *
   * @return the result of validation
   */
  public boolean isValid()
  {
    // Cleared on every call, so getValidError reports only the most recent isValid result.
    isValidMessage = "";

    // the domain parameters of this key are set
    if (mParams == null)
    {
      isValidMessage = "Domain parameters are not initialized.";
      return false;
    }

    // Checked before the coordinate tests, so a zero point is reported as such and its coordinates
    // are never read.
    if (mQ.isZero())
    {
      isValidMessage = "Point is Zero.";
      return false;
    }

    // test public key value Q
    final EllipticCurve ellipticCurve = mParams.getEllipticCurve();
    if (ellipticCurve instanceof EllipticCurveGFP)
    {
      // test the prime p
      final BigInteger p = ellipticCurve.getQ();
      if (mQ.getXAffin().toBigInteger().compareTo(p) >= 0)
      {
        isValidMessage = "Qx is not bit strings of length m bits";
        return false;
      }

      if (mQ.getYAffin().toBigInteger().compareTo(p) >= 0)
      {
        isValidMessage = "Qy is not bit strings of length m bits";
        return false;
      }
    }
    else  // test the M
    {
      final int m = ellipticCurve.getM();
      if (mQ.getXAffin().toBigInteger().bitLength() > m)
      {
        isValidMessage = "Qx is not length m bits.";
        return false;
      }

      if (mQ.getYAffin().toBigInteger().bitLength() > m)
      {
        isValidMessage = "Qy is not length m bits.";
        return false;
      }
    }

    if (!mQ.onCurve())
    {
      isValidMessage = "Point not on curve.";
      return false;
    }

    try
    {
      // test n*Q = P<sub>inf</sub>
      final Point ng = mQ.multiplyBy(mParams.getOrder());
      if (!ng.isZero())
      {
        isValidMessage = "n*Q != Zero.";
        return false;
      }
    }
    catch (Exception e)
    {
      isValidMessage = "Invalid ParameterSpec: incorrect ECDomainParameters";
      return false;
    }
    return true;
  }

  /**
   * Get validator error message.
   *
   * @return The validator error message.
   */
  public String getValidError()
  {
    return isValidMessage;
  }
}
