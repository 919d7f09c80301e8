/*
 * Converts between EC key objects and key specifications for a KeyFactory service. Private keys
 * come from an EC private key spec or a PKCS#8 encoding. Public keys come from an EC public key
 * spec or from an X.509 SubjectPublicKeyInfo encoding, given in either the JDK's spec class or
 * this library's. The engineGenerate methods first turn the JDK's own EC key specs into this
 * package's equivalents, then delegate to generatePublic and generatePrivate; engineGetKeySpec
 * works the other way, and engineTranslateKey chains it with the generate methods.
 */
package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.math.ec.EllipticCurve;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGF2n;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.security.crypto.pkcs.pkcs8.PKCS8EncodedKeySpec;
import com.ixvolix.security.crypto.pki.PKITools;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * KeyFactory implementation for ECDSA keys.
 *
 */
public class ECKeyFactory
    extends KeyFactorySpi
{
  public static final String OID = "1.2.840.10045.2.1";

  /**
   * Generate a private key with the specified specification.
   *
   * @param spec KeySpec representing the required key.
   * @return the private key object that was generated.
   */
  public PrivateKey generatePrivate(final KeySpec spec)
      throws InvalidKeySpecException
  {
    // Any failure while building the key from its spec is reported as an InvalidKeySpecException
    // carrying the cause's toString.
    if (spec instanceof ECPrivateKeySpec)
    {
      try
      {
        return new ECPrivateKey((ECPrivateKeySpec) spec);
      }
      catch (Exception e)
      {
        throw new InvalidKeySpecException(e.toString());
      }
    }
    if (spec instanceof PKCS8EncodedKeySpec)
    {
      byte[] encoded = ((PKCS8EncodedKeySpec)spec).getEncoded();
      PrivateKeyInfo pki = new PrivateKeyInfo();
      try
      {
        ASN1Tools.derDecode(encoded, pki);
        // The decoded private key is read as a sequence whose element at index 1 is an octet
        // string holding D. Its bytes are taken as an unsigned big-endian number, so a leading
        // high bit never makes D negative.
        ASN1Sequence ecPrivateKey = (ASN1Sequence)pki.getDecodedRawKey();
        ASN1OctetString osD = (ASN1OctetString)ecPrivateKey.get(1);
        BigInteger D = new BigInteger(1,osD.getByteArray());
        
        // The domain parameters come from the algorithm identifier of the PrivateKeyInfo, not from
        // the inner private key sequence.
        ECParameterSpec params = PKITools.
            getAlgorithmIdentifier(pki).getParameters().
            getParameterSpec(ECParameterSpec.class);
        
        return new ECPrivateKey(D, params);
      }
      catch (Exception e)
      {
        // Failures here are reported by class name and message, so a ClassCastException from an
        // unexpected structure stays recognisable.
        throw new InvalidKeySpecException(e.getClass().getName() + ": " + 
            e.getMessage());
      }
    }
    
    // Reached for null and for any spec type other than the two handled above.
    throw new InvalidKeySpecException(
        "Unsupported key specification: " + spec + ".");
  }

  /**
   * Generate a public key with the specified specification.
   *
   * @param spec KeySpec representing the required key.
   * @return the public key object that was generated.
   */
  public PublicKey generatePublic(final KeySpec spec)
      throws InvalidKeySpecException
  {
    if (spec instanceof ECPublicKeySpec)
    {
      ECPublicKeySpec ecSpec = (ECPublicKeySpec) spec;
      try
      {
        // With parameters, the point object is used directly; without them, the key is built from
        // the encoded point alone.
        if (ecSpec.getParams() != null)
          return new ECPublicKey(ecSpec.getQ(), ecSpec.getParams());
        else
          return new ECPublicKey(ecSpec.getEncodedQ());
      }
      catch (Exception e)
      {
        throw new InvalidKeySpecException(e.toString());
      }
    }
    
    // The JDK's X509EncodedKeySpec and this library's class are both accepted and yield the same
    // SubjectPublicKeyInfo bytes.
    byte[] encoded;
    if (spec instanceof X509EncodedKeySpec)
      encoded = ((X509EncodedKeySpec)spec).getEncoded();
    else if (spec instanceof com.ixvolix.security.X509.X509EncodedKeySpec)
      encoded = ((com.ixvolix.security.X509.X509EncodedKeySpec)spec).getEncoded();
    else
      throw new InvalidKeySpecException(
          "Unsupported key specification: " + spec + ".");

    SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
    try
    {
      ASN1Tools.derDecode(encoded, spki);
      byte[] keyEnc = spki.getRawKey();
      AlgorithmParameters ap = PKITools.
          getAlgorithmIdentifier(spki).getParameters();
      // When the algorithm identifier carries no parameters, the raw key bytes alone build the
      // key, as in the parameterless branch above.
      if (ap == null)
        return new ECPublicKey(keyEnc);
      ECParameterSpec ecps = ap.getParameterSpec(ECParameterSpec.class);
      EllipticCurve ec = ecps.getEllipticCurve();
      Point q;
      // The encoded point is parsed against the curve, and the prime-field or binary-field point
      // type is chosen by the curve's class.
      if (ec instanceof EllipticCurveGFP)
        q = new PointGFP(keyEnc, (EllipticCurveGFP)ec);
      else if (ec instanceof EllipticCurveGF2n)
        q = new PointGF2n(keyEnc, (EllipticCurveGF2n)ec);
      else
        throw new InvalidKeySpecException(
            "EllipticCurve must be an instance either " +
            "of EllipticCurveGFP or EllipticCurveGF2n.");
      return new ECPublicKey(q, ecps);
    }
    catch (Exception e)
    {
      // This catch also wraps the InvalidKeySpecException thrown for an unknown curve type, so
      // that message gains the class-name prefix.
      throw new InvalidKeySpecException(e.getClass().getName() + ": " + 
          e.getMessage());
    }
  }

  /**
   * Returns a specification (key material) of the given key object.
   *
   * @param key the key
   * @param keySpec the requested keySpec.
   * @return the underlying key specification (key material).
   * @throws InvalidKeySpecException if the requested key spec is
   *           not appropriate for the given key or the given key
   *           cannot be dealt with (e.g., the given key is not an EC key).
   */
  public KeySpec engineGetKeySpec(final Key key, final Class keySpec)
      throws InvalidKeySpecException
  {
    // The first pass serves encoded specs: X.509 for public keys and PKCS#8 for private keys, both
    // built from the key's getEncoded. Keys of any other class are rejected here, before the
    // second pass.
    if (key instanceof ECPublicKey)
    {
      
      if (com.ixvolix.security.X509.X509EncodedKeySpec.class.isAssignableFrom(keySpec))
        return new com.ixvolix.security.X509.X509EncodedKeySpec(key.getEncoded());
    }
    else if (key instanceof ECPrivateKey)
    {
      
      if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
        return new PKCS8EncodedKeySpec(key.getEncoded());
    }
    else
      throw new InvalidKeySpecException(
          "Unsupported key type: " + key.getClass() + ".");

    // The second pass serves the EC specs. A request that matches neither pass falls through to
    // the final exception.
    if (key instanceof ECPublicKey)
    {
      if (ECPublicKeySpec.class.isAssignableFrom(keySpec))
      {
        ECPublicKey pub = (ECPublicKey) key;
        Point q;
        // An InvalidKeyException from getQ is reported as the missing-domain-parameters failure
        // below.
        try
        {
          q = pub.getQ();
        }
        catch (InvalidKeyException e)
        {
          throw new InvalidKeySpecException(
              "No EC domain parameters defined for this key. " +
              "KeySpec cannot be generated.");
        }
        return new ECPublicKeySpec(q, pub.getParams());
      }
    }
    else if (key instanceof ECPrivateKey)
    {
      if (ECPrivateKeySpec.class.isAssignableFrom(keySpec))
      {
        ECPrivateKey priv = (ECPrivateKey) key;
        try
        {
          return new ECPrivateKeySpec(priv.getD(), priv.getParams());
        }
        catch (Exception e)
        {
          throw new InvalidKeySpecException(e.toString());
        }
      }
    }
    throw new InvalidKeySpecException(
        "Unsupported key specification: " + keySpec + ".");
  }

  /**
   * Translates a key object, whose provider may be unknown or potentially
   * untrusted, into a corresponding key object of this key factory.
   *
   * @param key the key whose provider is unknown or untrusted.
   * @return the translated key
   * @throws InvalidKeyException if the given key cannot be processed by this
   *           key factory.
   */
  public Key engineTranslateKey(final Key key)
      throws InvalidKeyException
  {
    try
    {
      // Keys already of this package's EC classes are returned unchanged. Any other key goes
      // through engineGetKeySpec, which rejects classes outside this package's EC key types, so
      // such keys end as an InvalidKeyException carrying the spec failure's message.
      if (key instanceof PublicKey)
      {
        if (key instanceof ECPublicKey)
          return key;
        ECPublicKeySpec spec = (ECPublicKeySpec)
            engineGetKeySpec(key, ECPublicKeySpec.class);
        return generatePublic(spec);
      }
      else if (key instanceof PrivateKey)
      {
        if (key instanceof ECPrivateKey)
          return key;
        ECPrivateKeySpec spec = (ECPrivateKeySpec)
            engineGetKeySpec(key, ECPrivateKeySpec.class);
        return generatePrivate(spec);
      }
      else
      {
        throw new InvalidKeyException("Wrong key type: " +
                                      key.getClass().getName());
      }
    }
    catch (InvalidKeySpecException e)
    {
      throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
    }
  }

  protected PublicKey engineGeneratePublic(final KeySpec keySpec)
      throws InvalidKeySpecException
  {
    try
    {
      // Only the JDK EC public key spec is converted here. Both the conversion and the
      // generatePublic call sit inside the try, so their failures are rewrapped with toString.
      // Other specs, including null, go straight to generatePublic.
      if (keySpec instanceof java.security.spec.ECPublicKeySpec)
        return generatePublic(
            new ECPublicKeySpec((java.security.spec.ECPublicKeySpec) keySpec));
    }
    catch (Exception e)
    {
      throw new InvalidKeySpecException(e.toString());
    }
    return generatePublic(keySpec);
  }

  protected PrivateKey engineGeneratePrivate(final KeySpec keySpec)
      throws InvalidKeySpecException
  {
    // Null is rejected first. Otherwise this mirrors engineGeneratePublic, converting a JDK EC
    // private key spec before delegating.
    if (keySpec == null)
      throw new InvalidKeySpecException("keySpec must be not null.");
    try
    {
      if (keySpec instanceof java.security.spec.ECPrivateKeySpec)
        return generatePrivate(
            new ECPrivateKeySpec((java.security.spec.ECPrivateKeySpec)keySpec));
    }
    catch (Exception e)
    {
      throw new InvalidKeySpecException(e.toString());
    }
    return generatePrivate(keySpec);
  }
}
