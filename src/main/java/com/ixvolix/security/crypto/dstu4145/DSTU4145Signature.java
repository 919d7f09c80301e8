/*
 * Signature SPI for DSTU 4145. Message bytes feed a GOST34311Digest whose S-box comes from the
 * key's ParametersWithSBox. engineSign and engineVerify finalize the digest, reverse it, turn it
 * into a field element and pass the curve work to DSTUSigner. An init call must come first: it
 * sets the private scalar d or the public point Q, and through engineSetParameter it sets ecParams
 * and the digest. Signatures travel as a DER OCTET STRING holding DSTUSigner's fixed-width r and s
 * bytes in reversed order.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.X509.X509EncodedKeySpec;
import com.ixvolix.security.crypto.digests.DigestEngine;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.Misc;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.x509.X509Key;

public class DSTU4145Signature extends SignatureSpi implements Serializable {

  private static final long serialVersionUID = -2114529834112910679L;

  /**
   * Replaced with a fresh digest whenever engineSetParameter gets a ParametersWithSBox, so data
   * given to update before init is dropped.
   */
  private DigestEngine gostDigest;

  // DSTU parts
  private BigInteger d;

  /**
   * Last ParametersWithSBox set; engineGetParameters returns it, and it stays null if only a bare
   * ECParameterSpec was ever set.
   */
  private ParametersWithSBox sboxParameter;

  /**
   * Public point set by engineInitVerify and read only by engineVerify.
   */
  private transient ECPoint Q;

  private transient ECParameterSpec ecParams;

  /**
   * Shared by every instance. engineInitSign with a SecureRandom sets a source for that instance
   * only. If the static lookup fails it stays null and is retried in engineSign.
   */
  private static SecureRandom random;

  static {
    try {
      // Any exception here, including a missing AMB provider, is ignored.
      random = SecureRandom.getInstance("DSTU4145", "AMB");
    } catch (Exception e) {
    }
  }

  /**
   * 
   * Constructor for dstu4145.
   */
  public DSTU4145Signature() {
    super();
    // Default digest built without an S-box argument, used only until parameters carrying an S-box
    // are set.
    gostDigest = new GOST34311Digest();
  }

  /**
   * 
   * Method engineInitVerify.
   * 
   * @param publicKey PublicKey
   * 
   * @throws InvalidKeyException
   * 
   * @see java.security.SignatureSpi#engineInitVerify(PublicKey)
   */
  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    // A DSTU4145PublicKey gives its point directly, decoding raw bytes if needed. An X509Key is
    // first re-encoded and parsed into one by DSTU4145KeyFactory. Parameter errors become an
    // InvalidKeyException.
    if (publicKey instanceof DSTU4145PublicKey) {
      DSTU4145PublicKey key = (DSTU4145PublicKey) publicKey;

      this.Q = key.getValue();

      try {
        engineSetParameter(key.getParameterSpec());
      } catch (Exception ex) {
        throw new InvalidKeyException(ex.getMessage());
      }
    } else if (publicKey instanceof X509Key) {
      try {
        X509EncodedKeySpec keySpec;
        keySpec = new X509EncodedKeySpec(publicKey.getEncoded());

        DSTU4145KeyFactory keyFactory = new DSTU4145KeyFactory();
        DSTU4145PublicKey key = (DSTU4145PublicKey) keyFactory.engineGeneratePublic(keySpec);

        this.Q = key.getValue();
        engineSetParameter(key.getParameterSpec());
      } catch (Exception e) {
        throw new InvalidKeyException("Invalid DSTU4145PublicKey: " + e.toString());
      }
    } else {
      throw new InvalidKeyException("Invalid public key type: " + publicKey.getClass());
    }
  }

  /**
   * 
   * Method engineInitSign.
   * 
   * @param privateKey PrivateKey
   * 
   * @throws InvalidKeyException
   * 
   * @see java.security.SignatureSpi#engineInitSign(PrivateKey)
   */
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    // Takes the scalar d and the key's parameters; a parameter failure becomes an
    // InvalidKeyException carrying only its message.
    if (privateKey instanceof DSTU4145PrivateKey) {
      DSTU4145PrivateKey key = (DSTU4145PrivateKey) privateKey;

      this.d = key.getKey();

      try {
        engineSetParameter(key.getParameters());
      } catch (Exception ex) {
        throw new InvalidKeyException(ex.getMessage());
      }
    } else {
      throw new InvalidKeyException("Invalid private key type: " + privateKey.getClass());
    }
  }

  /**
   * 
   * Method engineInitSign.
   * 
   * @param privateKey PrivateKey
   * @param s SecureRandom
   * 
   * @throws InvalidKeyException
   * 
   * @see java.security.SignatureSpi#engineInitSign(PrivateKey, SecureRandom)
   */
  @Override
  public void engineInitSign(PrivateKey privateKey, SecureRandom s) throws InvalidKeyException {
    // The given source is kept for this instance only.
    engineInitSign(privateKey);
    this.appRandom = s;
  }

  /**
   * 
   * Method engineUpdate.
   * 
   * @param b byte
   * 
   * @throws SignatureException
   * 
   * @see java.security.SignatureSpi#engineUpdate(byte)
   */
  protected void engineUpdate(byte b) throws SignatureException {
    this.gostDigest.update(b);
  }

  /**
   * 
   * Method engineUpdate.
   * 
   * @param bytes byte[]
   * 
   * @throws SignatureException
   */
  protected void engineUpdate(byte[] bytes) throws SignatureException {
    this.gostDigest.update(bytes, 0, bytes.length);
  }

  /**
   * 
   * Method engineUpdate.
   * 
   * @param bytes byte[]
   * @param off int
   * @param len int
   * 
   * @throws SignatureException
   * 
   * @see
   *      java.security.SignatureSpi#engineUpdate(byte[], int, int)
   */
  @Override
  protected void engineUpdate(byte[] bytes, int off, int len) throws SignatureException {
    this.gostDigest.update(bytes, off, len);
  }

  /**
   * 
   * Method engineSign.
   * 
   * @return byte[]
   * 
   * @throws SignatureException
   * 
   * @see java.security.SignatureSpi#engineSign()
   */
  @Override
  protected byte[] engineSign() throws SignatureException {
    try {
      byte[] digest = new byte[gostDigest.getDigestLength()];

      gostDigest.doFinal(digest, 0);

      // Reversed before conversion to a field element; engineVerify does the same, so signer and
      // verifier derive the same alpha.
      digest = Misc.arrayReverse(digest);

      // random is static, so a successful retry here is kept for every instance.
      if (random == null)
        random = SecureRandom.getInstance("DSTU4145", "AMB");

      DSTUCurve curve = (DSTUCurve) ecParams.getCurve();
      DSTUField field = curve.getField();

      ECPoint basePoint = ecParams.getGenerator();
      BigInteger order = ecParams.getOrder();

      // k has at most order.bitLength() - 1 bits, so k < n; for example, a 257-bit order draws k
      // from [0, 2^256). The instance's own source, when set, takes priority over the shared one.
      BigInteger k = new BigInteger(order.bitLength() - 1, appRandom != null ? appRandom : random);

      BigInteger preSign = DSTUSigner.calcPreSign(curve, basePoint, order, k);

      BigInteger alpha = field.elementFromByteArray(digest);
      // A zero hash element becomes 1, exactly as in engineVerify, so both sides use the same
      // nonzero alpha.
      if (alpha.compareTo(BigInteger.ZERO) == 0)
        alpha = BigInteger.ONE;

      BigInteger[] signature = DSTUSigner.doSign(field, order, preSign, alpha, k, d);
      BigInteger r = signature[0];
      BigInteger s = signature[1];

      // Twice the maximum element size in bits; for example, a 33-byte element encoding gives 33 *
      // 8 * 2 = 528 bits for r and s together.
      int signatureBits = field.getMaxElementEncodedSize() * Byte.SIZE * 2;

      byte[] encoded = DSTUSigner.fromIntegers(r, s, signatureBits);
      encoded = encode(encoded);

      return encoded;
    } catch (Exception ex) {
      throw new SignatureException("DSTU4145 Sign: " + ex.getMessage());
    }
  }

  /**
   * 
   * Method engineVerify.
   * 
   * @param signature byte[]
   * 
   * @return boolean
   * 
   * @throws SignatureException
   * 
   * @see java.security.SignatureSpi#engineVerify(byte[])
   */
  @Override
  protected boolean engineVerify(byte[] signature) throws SignatureException {
    try {
      byte[] digest = new byte[this.gostDigest.getDigestLength()];

      this.gostDigest.doFinal(digest, 0);

      digest = Misc.arrayReverse(digest);

      // Undoes encode: reads the octet string and reverses it back.
      signature = decode(signature);

      // The bit width used to split r and s comes from the length of the decoded signature, not
      // from the curve.
      BigInteger[] rs = DSTUSigner.toIntegers(signature, signature.length * Byte.SIZE);

      DSTUCurve curve = (DSTUCurve) ecParams.getCurve();
      ECPoint basePoint = ecParams.getGenerator();
      BigInteger order = ecParams.getOrder();

      BigInteger alpha = curve.getField().elementFromByteArray(digest);
      if (alpha.compareTo(BigInteger.ZERO) == 0)
        alpha = BigInteger.ONE;

      // Q must have been set by engineInitVerify; any exception, including a signature that does
      // not parse, is reported as a SignatureException instead of false.
      return DSTUSigner.doVerify(curve, basePoint, order, alpha, Q, rs);
    } catch (Exception ex) {
      throw new SignatureException("DSTU4145 Verify: " + ex.getMessage());
    }
  }

  /**
   * 
   * Method engineSetParameter.
   * 
   * @param arg0 String
   * @param arg1 Object
   * 
   * @throws InvalidParameterException
   * 
   * @see java.security.SignatureSpi#engineSetParameter(String,
   *      Object)
   */
  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  protected void engineSetParameter(String arg0, Object arg1) throws InvalidParameterException {
    // String-keyed parameters are not supported.
    throw new UnsupportedOperationException();
  }

  /**
   * 
   * Method engineSetParameter.
   * 
   * @param params AlgorithmParameterSpec
   * 
   * @throws InvalidAlgorithmParameterException
   * 
   * @see java.security.SignatureSpi#engineSetParameter(AlgorithmParameterSpec)
   */
  @Override
  protected void engineSetParameter(AlgorithmParameterSpec params)
      throws InvalidAlgorithmParameterException {

    // The S-box must be 64 or 128 bytes, and it seeds a new digest. ecParams is taken from the
    // inner params only when they are a JDK ECParameterSpec, and other inner types leave it as it
    // was. A bare ECParameterSpec updates only ecParams and keeps the current digest and
    // sboxParameter.
    if (params instanceof ParametersWithSBox) {
      sboxParameter = (ParametersWithSBox) params;

      byte[] sbox = sboxParameter.getSBox();

      if ((sbox == null) || (sbox.length != 64 && sbox.length != 128))
        throw new InvalidAlgorithmParameterException("Invalid parameters: " + params.getClass());

      gostDigest = new GOST34311Digest(sbox);

      AlgorithmParameterSpec aps = sboxParameter.getParams();
      if (aps == null)
        throw new InvalidAlgorithmParameterException("Invalid parameters: " + params.getClass());

      if (aps instanceof ECParameterSpec) {
        ecParams = (ECParameterSpec) aps;
      }
    } else if (params instanceof ECParameterSpec) {
      ecParams = (ECParameterSpec) params;
    } else {
      throw new InvalidAlgorithmParameterException("Invalid parameters: " + params.getClass());
    }
  }

  /**
   * 
   * Method engineGetParameters.
   * 
   * @return AlgorithmParameters
   * 
   * @throws IllegalStateException
   * 
   * @see java.security.SignatureSpi#engineGetParameters()
   */
  @Override
  protected AlgorithmParameters engineGetParameters() throws IllegalStateException {
    try {
      // Uses the first provider that offers DSTU4145, not a named one; any failure becomes an
      // IllegalStateException.
      AlgorithmParameters ap = AlgorithmParameters.getInstance("DSTU4145");

      ap.init(sboxParameter);

      return ap;
    } catch (Exception ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

  /**
   * 
   * Method engineGetParameter.
   * 
   * @param arg0 String
   * 
   * @return Object
   * 
   * @throws InvalidParameterException
   * 
   * @see java.security.SignatureSpi#engineGetParameter(String)
   */
  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  protected Object engineGetParameter(String arg0) throws InvalidParameterException {
    throw new UnsupportedOperationException();
  }

  /**
   * Reverses the signature bytes and wraps them in a DER OCTET STRING; decode reverses these
   * steps.
   */
  private byte[] encode(byte[] sign) throws IOException {
    DerOutputStream outputStream = new DerOutputStream();
    byte[] encoded = Misc.arrayReverse(sign);
    outputStream.putOctetString(encoded);
    outputStream.close();
    return outputStream.toByteArray();
  }

  private byte[] decode(byte[] encoded) throws IOException {
    return Misc.arrayReverse(new DerInputStream(encoded).getOctetString());
  }

}
