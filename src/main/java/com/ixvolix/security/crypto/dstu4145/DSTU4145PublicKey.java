/*
 * Holds a DSTU 4145 public key over a binary field and builds its X.509 SubjectPublicKeyInfo
 * encoding. The key is either a decoded ECPoint or raw compressed bytes, which getValue decodes on
 * first use. The constructor derives the field (polynomial or optimal normal basis) from the curve
 * and picks the algorithm OID and name from it. getKeyData, getEncoded, isValid and getPoint all
 * depend on that field and on ecParams. getEncoded reverses the compressed point bytes before
 * wrapping them in an octet string. Depending on the parameter mode, it writes either a
 * named-curve OID with the packed S-box or the full ParametersWithSBox.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.X509.X509SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.math.ec.DSTUOptimalField;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.GF2nONBElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBField;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialElement;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialField;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGF2n;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;
import com.ixvolix.util.Misc;

import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

public class DSTU4145PublicKey implements PublicKey {

  private static final long serialVersionUID = 5321599929549929608L;

  private String algName;

  private String algOid;

  /**
   * Compressed point bytes, either given to the constructor (publicKey then starts null and
   * getValue decodes them) or filled in by getKeyData from publicKey on its first call.
   */
  private byte[] rawEncoded;

  /**
   * Transient, so it is not serialized; getValue can rebuild it from rawEncoded and
   * parametersWithSBox.
   */
  private transient ECPoint publicKey;

  private transient ECParameterSpec ecParams;

  private ParametersWithSBox parametersWithSBox;

  /**
   * When true, getEncoded writes the parameters as a named-curve OID plus the packed S-box, or the
   * whole ParametersWithSBox when no named curve matches. When false, it writes the whole
   * ParametersWithSBox.
   */
  private boolean oidOnly = true;

  /**
   * Binary field of the curve, set by the constructor; its type (DSTUPolyField or
   * DSTUOptimalField) decides algOid and algName.
   */
  private transient DSTUField field = null;

  /**
   * Reason for the last failed isValid call; a later successful call does not clear it.
   */
  private String isValidMessage = "";

  /**
   * publicKey stays null here, so getValue decodes these bytes on demand and getKeyData returns
   * them unchanged.
   */
  public DSTU4145PublicKey(ParametersWithSBox parametersWithSBox, byte[] rawEncoded) {
    this(parametersWithSBox);
    this.rawEncoded = rawEncoded;
  }

  /**
   * Same as the (parameters, point) constructor with the arguments in the other order.
   */
  public DSTU4145PublicKey(ECPoint publickey, ParametersWithSBox parameter) {
    this(parameter, publickey);
  }

  public DSTU4145PublicKey(ParametersWithSBox parameter, ECPoint publickey) {
    this(parameter);
    this.publicKey = publickey;
  }

  /**
   * The params inside parametersWithSBox must be either the library's ecdsa ECParameterSpec, which
   * is converted here to the JDK type, or a JDK ECParameterSpec; any other type fails with a
   * ClassCastException at the cast below.
   */
  public DSTU4145PublicKey(ParametersWithSBox parametersWithSBox) {
    this.parametersWithSBox = parametersWithSBox;

    AlgorithmParameterSpec _params = parametersWithSBox.getParams();

    if (_params instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
      com.ixvolix.security.crypto.ecdsa.ECParameterSpec spec = (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) _params;
      try {
        ecParams = new ECParameterSpec(spec.getJavaEllipticCurve(), spec.getBase(),
            spec.getOrder(), spec.getCofactor());
      } catch (Exception exception) {
        throw new IllegalArgumentException("DSTU4145PublicKey error AlgorithmParameters: "
            + exception.toString());
      }
    } else {
      ecParams = (ECParameterSpec) _params;
    }

    if (ecParams instanceof ECParameterSpec) {
      ECParameterSpec spec = ecParams;
      EllipticCurve _curve = spec.getCurve();

      // A DSTUCurve already carries its field. For any other curve the field must be an
      // ECFieldF2m: a null middle-term array (normal basis) yields an optimal normal basis field
      // of degree m, and otherwise a polynomial field with those middle terms.
      if (_curve instanceof DSTUCurve) {
        DSTUCurve curve = (DSTUCurve) _curve;
        field = curve.getField();
      } else if (_curve instanceof EllipticCurve) {
        ECFieldF2m fieldF2m = (ECFieldF2m) _curve.getField();
        int m = fieldF2m.getM();
        int[] mids = fieldF2m.getMidTermsOfReductionPolynomial();
        if (mids == null) {
          field = new DSTUOptimalField(m);
        } else {
          field = new DSTUPolyField(m, mids);
        }
      } else {
        throw new InvalidParameterException("Curve is not DSTUCurve.");
      }

      // The field type alone picks the OID and name; getEncoded compares algOid against these two
      // strings when it reverses key bytes and chooses a named-curve table.
      if (field instanceof DSTUPolyField) {
        algOid = "1.2.804.2.1.1.1.1.3.1.1";
        algName = "DSTU4145PB";
      } else if (field instanceof DSTUOptimalField) {
        algOid = "1.2.804.2.1.1.1.1.3.1.2";
        algName = "DSTU4145ONB";
      } else {
        throw new IllegalArgumentException("DSTU4145PublicKey error AlgorithmParameters: "
            + _params.toString());
      }
    } else {
      throw new IllegalArgumentException("DSTU4145PublicKey error AlgorithmParameters: "
          + _params.toString());
    }
  }

  public String getAlgorithm() {
    return algName;
  }

  public String getAlgorithmID() {
    return algOid;
  }

  public String getFormat() {
    return "X.509";
  }

  /**
   * Compressed point encoding, cached in rawEncoded on the first call. A curve that is not a
   * DSTUCurve is wrapped in one over the key's field.
   */
  public byte[] getKeyData() {
    // The cached array itself is returned on every call, not a copy; equals and hashCode read
    // these same bytes.
    if (rawEncoded == null) {
      EllipticCurve _curve = ecParams.getCurve();
      DSTUCurve curve = (_curve instanceof DSTUCurve) ? (DSTUCurve) _curve
          : new DSTUCurve(field, _curve.getA(), _curve.getB());
      rawEncoded = curve.encodePoint(publicKey, true);
    }
    return rawEncoded;
  }

  /**
   * Computed fresh on each call and never cached; it reads publicKey directly, so a key built from
   * raw bytes needs a getValue call first.
   */
  public byte[] getKeyDataUncompress() {
    EllipticCurve _curve = ecParams.getCurve();
    DSTUCurve curve = (_curve instanceof DSTUCurve) ? (DSTUCurve) _curve
        : new DSTUCurve(field, _curve.getA(), _curve.getB());
    return curve.encodePoint(publicKey, false);
  }

  /**
   * Builds a DER SubjectPublicKeyInfo from the byte-reversed compressed point in an OCTET STRING
   * and an AlgorithmId of algOid with DSTU4145 parameters from the AMB provider; any failure,
   * including a missing provider, is rethrown as a RuntimeException carrying only the cause's
   * text.
   */
  public byte[] getEncoded() {
    byte[] pubKeyEncoded;
    byte[] paramsEncoded;
    AlgorithmId algid;
    X509SubjectPublicKeyInfo xspki;

    ObjectIdentifier oid;
    ASN1Sequence seqParams = new ASN1Sequence();
    try {
      byte[] keyData = getKeyData();
      ASN1OctetString encodedKey;
      if (algOid.equals("1.2.804.2.1.1.1.1.3.1.1") || algOid.equals("1.2.804.2.1.1.1.1.3.1.2")) {
        encodedKey = new ASN1OctetString(Misc.arrayReverseToNewArray(keyData));
      } else {
        encodedKey = new ASN1OctetString(keyData);
      }

      pubKeyEncoded = ASN1Tools.derEncode(encodedKey);

      oid = ObjectIdentifier.of(algOid);

      AlgorithmParameters params;
      params = AlgorithmParameters.getInstance("DSTU4145", "AMB");

      if (oidOnly) {
        ASN1ObjectIdentifier paramsOID = null;
        // Only the field degree m is looked up in the named-curve tables; the key's curve
        // coefficients, base point and order are not compared with the named curve.
        int fieldSize = field.getM();
        if (algOid.equals("1.2.804.2.1.1.1.1.3.1.1")) {
          if (DSTUNamedCurve.polynomialMap.containsKey(fieldSize))
            paramsOID =
                new ASN1ObjectIdentifier(DSTUNamedCurve.polynomialOidMap.get(fieldSize));
        } else {
          if (DSTUNamedCurve.optimalMap.containsKey(fieldSize))
            paramsOID =
                new ASN1ObjectIdentifier(DSTUNamedCurve.optimalOidMap.get(fieldSize));
        }
        // With a match the parameters become SEQUENCE { curve OID, OCTET STRING S-box },
        // DER-encoded and passed to params.init as bytes; without one the whole ParametersWithSBox
        // is passed as a spec.
        if (paramsOID != null) {
          seqParams.add(paramsOID);

          byte[] sboc;
          if (algName.indexOf("DSTU4145") != -1) {
            sboc = parametersWithSBox.getSBoxPacked();
          } else {
            sboc = parametersWithSBox.getSBox();
          }
          seqParams.add(new ASN1OctetString(sboc));

          paramsEncoded = ASN1Tools.derEncode(seqParams);

          params.init(paramsEncoded);
        } else {
          params.init(getParameterSpec());
        }
      } else {
        params.init(getParameterSpec());
      }

      algid = new AlgorithmId(oid, params);

      xspki = new X509SubjectPublicKeyInfo(algid, pubKeyEncoded);

      return xspki.encode();

    } catch (Exception edata) {
      throw new RuntimeException("" + edata);
    }
  }

  /**
   * Decodes rawEncoded into publicKey on the first call for a key built from raw bytes, and later
   * calls return the cached point. It returns null when neither a point nor raw bytes exist. The
   * curve is rebuilt from parametersWithSBox rather than ecParams, and for a curve that is not a
   * DSTUCurve, field is overwritten with a newly built field of the same kind.
   */
  public ECPoint getValue() {

    if ((publicKey == null) && (rawEncoded != null) && (parametersWithSBox != null)) {

      AlgorithmParameterSpec aps = parametersWithSBox.getParams();

      ECParameterSpec spec;

      // Any spec that is not a JDK ECParameterSpec is cast to the library's ecdsa type, so other
      // types fail with a ClassCastException, not with the InvalidParameterException below.
      if (aps instanceof ECParameterSpec) {
        spec = (ECParameterSpec) aps;
      } else {
        com.ixvolix.security.crypto.ecdsa.ECParameterSpec _spec =
            (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) aps;
        try {
          spec = new ECParameterSpec(_spec.getJavaEllipticCurve(), _spec.getBase(),
              _spec.getOrder(), _spec.getCofactor());
        } catch (Exception exception) {
          throw new InvalidParameterException(exception.getMessage());
        }
      }

      DSTUCurve curve;
      java.security.spec.EllipticCurve _curve = spec.getCurve();
      if (_curve instanceof DSTUCurve) {
        curve = (DSTUCurve) _curve;
      } else if (_curve instanceof java.security.spec.EllipticCurve) {
        java.security.spec.EllipticCurve cu = _curve;
        ECFieldF2m fieldF2m = (ECFieldF2m) cu.getField();
        int m = fieldF2m.getM();
        int[] mids = fieldF2m.getMidTermsOfReductionPolynomial();
        if (mids == null) {
          field = new DSTUOptimalField(m);
        } else {
          field = new DSTUPolyField(m, mids);
        }

        curve = new DSTUCurve(field, cu.getA(), cu.getB());
      } else {
        throw new InvalidParameterException("Incorrect curve: " + _curve.getClass().getName());
      }

      // The bytes are passed to decodePoint in the order given to the constructor, with no
      // reversal.
      publicKey = curve.decodePoint(rawEncoded);
    }

    return publicKey;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return parametersWithSBox;
  }

  public ASN1ObjectIdentifier getOID() {
    return new ASN1ObjectIdentifier(algOid);
  }

  /**
   * Only getEncoded reads this flag, so set it before encoding.
   */
  public void setParamMode(boolean oidOnly) {
    this.oidOnly = oidOnly;
  }

  /**
   * Calls getValue, so printing a key built from raw bytes also decodes and caches its point.
   */
  @Override
  public String toString() {
    String ret = "\nDSTU4145PublicKey (";
    if (ecParams != null) {
      ret += field.getFieldSize() + " bits";
      if (field instanceof DSTUPolyField) {
        ret += ", Polynomial Basis";
      } else {
        ret += ", Optimal Normal Basis";
      }
    }
    ret += ") [";

    if (getValue() != null)
      ret +=
          "\n ECPoint {\n  x: "
              + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(publicKey.getAffineX()))
              + "\n  y: "
              + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(publicKey.getAffineY()))
              + "\n  }";

    if (parametersWithSBox != null)
      ret += "\n  " + parametersWithSBox.toString();

    ret += "\n" + "]";

    return ret;
  }

  public String getValidError() {
    return isValidMessage;
  }

  /**
   * Checks that Q lies on the curve and that n*Q, with n the base point order, is the point at
   * infinity; on failure it records the text returned by getValidError.
   */
  public boolean isValid() {
    java.security.spec.EllipticCurve curve;

    DSTUCurve cu;

    curve = ecParams.getCurve();

    if (curve instanceof java.security.spec.EllipticCurve) {
      cu = new DSTUCurve(curve);
    } else {
      cu = (DSTUCurve) curve;
    }

    ECPoint q = getValue();

    if (!DSTUCurve.verifyPoint(cu, q)) {
      isValidMessage = "Point Q is not on curve.";
      return false;
    }

    if (!cu.mul(ecParams.getOrder(), q).equals(ECPoint.POINT_INFINITY)) {
      isValidMessage = "n*Q != Zero.";
      return false;
    }
    return true;
  }

  /**
   * Converts the key point to the library's PointGF2n. Both affine coordinates become elements of
   * a polynomial-basis field when the ECFieldF2m has middle terms, and otherwise of an optimal
   * normal basis field of degree m. The point is bound to the curve of the ecdsa ECParameterSpec,
   * and any failure becomes an InvalidParameterException.
   */
  public Point getPoint() {
    try {
      com.ixvolix.security.crypto.ecdsa.ECParameterSpec spec;
      spec = new com.ixvolix.security.crypto.ecdsa.ECParameterSpec(ecParams);

      EllipticCurveGF2n curve = (EllipticCurveGF2n) spec.getEllipticCurve();

      ECFieldF2m fieldF2m = (ECFieldF2m) spec.getJavaEllipticCurve().getField();
      int[] mids = fieldF2m.getMidTermsOfReductionPolynomial();
      int m = fieldF2m.getM();

      Point p = null;

      ECPoint w = getValue();

      if (mids != null) {
        DSTUPolyField pf = new DSTUPolyField(m, mids);
        GF2nPolynomialField f = pf.getGF2nPolynomialField();
        GF2nPolynomialElement x = new GF2nPolynomialElement(f, w.getAffineX());
        GF2nPolynomialElement y = new GF2nPolynomialElement(f, w.getAffineY());
        p = new PointGF2n(x, y, curve);
      } else {
        DSTUOptimalField of = new DSTUOptimalField(m);
        GF2nONBField f = of.getGF2nONBField();
        GF2nONBElement x = new GF2nONBElement(f, w.getAffineX());
        GF2nONBElement y = new GF2nONBElement(f, w.getAffineY());
        p = new PointGF2n(x, y, curve);
      }

      return p;

    } catch (Exception exception) {
      throw new InvalidParameterException("DSTU4145PublicKey Point - " + exception.getMessage());
    }
  }

  /**
   * Keys are equal when their compressed encodings match byte for byte and their
   * ParametersWithSBox are equal; as a side effect, getKeyData is computed and cached on both
   * keys.
   */
  @Override
  public boolean equals(Object object) {
    if (object == null || !(object instanceof DSTU4145PublicKey))
      return false;

    DSTU4145PublicKey key = (DSTU4145PublicKey) object;

    if (!ByteUtils.equals(getKeyData(), key.getKeyData()))
      return false;

    return getParameterSpec().equals(key.getParameterSpec());
  }

  /**
   * Hashes only the compressed point bytes, which keeps it consistent with equals, since equal
   * keys have equal key data.
   */
  @Override
  public int hashCode() {
    return Arrays.hashCode(getKeyData());
  }
}
