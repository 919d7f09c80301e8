/*
 * Encrypts and decrypts single RSA-OAEP blocks, and wraps and unwraps keys along the same path.
 * Each init call first chooses the OAEP parameters, either from the given spec or built from the
 * hash named in the padding string. It then loads the digest those parameters name through
 * initParams and sizes the block from the key's modulus. messageEncrypt and messageDecrypt rely on
 * the stored key, digest, random source and sizes, so an init call must come first. Each init
 * clears the key for the other direction, so an instance serves one direction at a time.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.crypto.blockciphers.AsymmetricBlockCipher;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.security.provider.Registry;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import sun.security.rsa.RSAPublicKeyImpl;

public class PKCS1_v2_1
  extends AsymmetricBlockCipher
  implements Serializable
{
  private static final long serialVersionUID = 776865318396834619L;
  public static final String OID = "1.2.840.113549.1.1.7";
  
  public PKCS1_v2_1() {}
  
  public String getName()
  {
    return "RSA-OAEP";
  }
  
  /**
   * An RSA key yields the bit length of its modulus. Any other key is rejected.
   */
  public int getKeySize(Key key)
    throws InvalidKeyException
  {
    if ((key instanceof RSAPrivateKey)) {
      return ((RSAPrivateKey)key).getN().bitLength();
    }
    if ((key instanceof RSAPublicKey)) {
      return ((RSAPublicKey)key).getN().bitLength();
    }
    throw new InvalidKeyException("PKCS1_v2_1: the key is not suitable for RSA the algorithm!");
  }
  
  /**
   * Hash name used to build the default OAEP parameters when init gets no spec;
   * getOaepHashAlgorithm updates it, and otherwise it stays SHA1.
   */
  private String oaepHashAlgorithm = "SHA1";
  
  /**
   * Upper-cases the padding and looks for a hash name with or without a hyphen, testing SHA-1,
   * then SHA-256, SHA-384 and SHA-512. For example, "OAEPWithSHA-256AndMGF1Padding" contains
   * "SHA-256" and selects SHA256. A null padding, or one that names none of these, leaves the
   * previous value.
   */
  private void getOaepHashAlgorithm()
  {
    String padding = getPadding();
    if (padding != null)
    {
      padding = padding.toUpperCase();
      if ((padding.indexOf("SHA1") != -1) || (padding.indexOf("SHA-1") != -1)) {
        this.oaepHashAlgorithm = "SHA1";
      } else if ((padding.indexOf("SHA256") != -1) || (padding.indexOf("SHA-256") != -1)) {
        this.oaepHashAlgorithm = "SHA256";
      } else if ((padding.indexOf("SHA384") != -1) || (padding.indexOf("SHA-384") != -1)) {
        this.oaepHashAlgorithm = "SHA384";
      } else if ((padding.indexOf("SHA512") != -1) || (padding.indexOf("SHA-512") != -1)) {
        this.oaepHashAlgorithm = "SHA512";
      }
    }
  }
  
  protected void initCipherEncrypt(Key key, AlgorithmParameterSpec spec, SecureRandom random)
    throws InvalidKeyException
  {
    // A standard RSA public key is rebuilt as this package's RSAPublicKey from its modulus and
    // public exponent; a key already of that type is used as it is.
    if (((key instanceof java.security.interfaces.RSAPublicKey)) || ((key instanceof RSAPublicKeyImpl))) {
      this.pubKey = new RSAPublicKey(((java.security.interfaces.RSAPublicKey)key).getModulus(), ((java.security.interfaces.RSAPublicKey)key).getPublicExponent());
    } else if ((key instanceof RSAPublicKey)) {
      this.pubKey = ((RSAPublicKey)key);
    } else {
      throw new InvalidKeyException("PKCS1 v2.1: initEncrypt - RSASSA-OAEP needs an RSAPublicKey for encrypting data.");
    }
    // The hash must be read from the padding before the default spec below is built from it.
    getOaepHashAlgorithm();
    if (spec == null) {
      this.paramSpec = new OAEPParameterSpec(this.oaepHashAlgorithm, "MGF1", new MGF1ParameterSpec(this.oaepHashAlgorithm), PSource.PSpecified.DEFAULT);
    } else if ((spec instanceof OAEPParameterSpec)) {
      this.paramSpec = ((OAEPParameterSpec)spec);
    } else {
      throw new InvalidParameterException("PKCS1 v2.1: initEncrypt - Invalid parameter specifaction!");
    }
    // Sets md from the chosen spec; md must be set before its digest length is read below.
    initParams(this.paramSpec);
    // Dropping the private key of an earlier decrypt init leaves the instance able to encrypt
    // only.
    this.privKey = null;
    this.sr = random;
    // Block size in bytes. Because + binds before >>, this is the modulus length rounded up to
    // whole bytes: 2048 bits gives 2055 >> 3 = 256.
    this.cipherTextSize = (this.pubKey.getN().bitLength() + 7 >> 3);
    // OAEP needs two digest lengths plus two bytes. With SHA1 (20 bytes) and a 256-byte block, 256
    // - 40 - 2 = 214 bytes are left. A 1024-bit key with a 64-byte digest gives 128 - 128 - 2 =
    // -2, which the next check rejects.
    this.maxPlainTextSize = (this.cipherTextSize - (md.getDigestLength() << 1) - 2);
    if (this.maxPlainTextSize <= 0) {
      throw new InvalidKeyException("PKCS1 v2.1: initEncrypt - Please use larger modulus!");
    }
  }
  
  protected void initCipherDecrypt(Key key, AlgorithmParameterSpec spec)
    throws InvalidKeyException
  {
    // Parameters are set up before the key here, so a bad spec fails before the key is checked.
    getOaepHashAlgorithm();
    if (spec == null) {
      this.paramSpec = new OAEPParameterSpec(this.oaepHashAlgorithm, "MGF1", new MGF1ParameterSpec(this.oaepHashAlgorithm), PSource.PSpecified.DEFAULT);
    } else if ((spec instanceof OAEPParameterSpec)) {
      this.paramSpec = ((OAEPParameterSpec)spec);
    } else {
      throw new InvalidParameterException("PKCS1 v2.1: initDecrypt - Invalid parameter specifaction.");
    }
    initParams(this.paramSpec);
    // Every standard RSA private key, CRT form or not, is reduced to its modulus and private
    // exponent.
    if (((key instanceof java.security.interfaces.RSAPrivateKey)) || ((key instanceof java.security.interfaces.RSAPrivateCrtKey)))
    {
      java.security.interfaces.RSAPrivateKey rsaKey = (java.security.interfaces.RSAPrivateKey)key;
      this.privKey = new RSAPrivateKey(rsaKey.getModulus(), rsaKey.getPrivateExponent());
    }
    else if ((key instanceof RSAPrivateCrtKey))
    {
      RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)key;
      this.privKey = new RSAPrivateKey(crtKey.getModulus(), crtKey.getPrivateExponent());
    }
    else
    {
      if ((key instanceof RSAPrivateKey)) {
        this.privKey = ((RSAPrivateKey)key);
      } else {
        throw new InvalidKeyException("PKCS1 v2.1: initDecrypt - RSASSA-OAEP needs a RSAPrivateKey for encrypting data.");
      }
    }
    this.pubKey = null;
    // Decryption takes its random source from the registry, not from the caller.
    this.sr = Registry.getSecureRandom();
    this.cipherTextSize = (this.privKey.getN().bitLength() + 7 >> 3);
    this.maxPlainTextSize = (this.cipherTextSize - (md.getDigestLength() << 1) - 2);
    if (this.maxPlainTextSize <= 0) {
      throw new InvalidKeyException("PKCS1 v2.1: initDecrypt - Please use larger modulus.");
    }
  }
  
  /**
   * Looks up the spec's digest identifier in the AMB provider and stores it in md, then runs the
   * spec through OAEPParameters, which rejects a spec they cannot hold. Every checked failure
   * becomes a RuntimeException, so callers of init get an unchecked error, not
   * InvalidKeyException.
   */
  private void initParams(OAEPParameterSpec spec)
  {
    byte[] encoded = null;
    String digestAlgOID = spec.getDigestAlgOID();
    try
    {
      md = MessageDigest.getInstance(digestAlgOID, "AMB");
      AlgorithmParameters parameters = new OAEPParameters();
      parameters.init(spec);
      encoded = parameters.getEncoded();
      this.paramSpec = spec;
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RuntimeException("RSAOAEP erro message digest '" + digestAlgOID + "'");
    }
    catch (NoSuchProviderException e)
    {
      throw new RuntimeException("RSAOAEP error message digest '" + digestAlgOID + "'");
    }
    catch (InvalidParameterSpecException e)
    {
      throw new RuntimeException("RSAOAEP error: " + e.toString());
    }
    catch (IOException e)
    {
      throw new RuntimeException("RSAOAEP error: " + e.toString());
    }
  }
  
  private OAEPParameterSpec paramSpec;
  private SecureRandom sr;
  private RSAPublicKey pubKey;
  private RSAPrivateKey privKey;
  /**
   * Digest shared by the init methods and by the encode and decode steps. Because it is transient,
   * it is not serialized and only initParams sets it again.
   */
  private transient MessageDigest md;
  
  /**
   * OAEP-encodes the message into a block of cipherTextSize bytes using md and sr, then turns it
   * into an integer. It applies the public-key RSA operation and converts the result back to
   * exactly cipherTextSize bytes, so leading zero bytes are kept.
   */
  protected byte[] messageEncrypt(byte[] message)
  {
    try
    {
      // The label argument is null, the empty label.
      BigInteger encoded = PKCS1Operations.OS2IP(PKCS1Operations.EME_OAEP_ENCODE(message, null, this.cipherTextSize, md, this.sr));
      BigInteger encrypted = PKCS1Operations.RSAEP(this.pubKey, encoded);
      return PKCS1Operations.I2OSP(encrypted, this.cipherTextSize);
    }
    catch (PKCS1Exception e)
    {
      throw new RuntimeException("PKCS1 v2.1 messageEncrypt error: " + e.toString());
    }
  }
  
  protected byte[] messageDecrypt(byte[] cipherText)
  {
    // Only full blocks are accepted; with a 2048-bit key that is exactly 256 bytes.
    if (cipherText.length != this.cipherTextSize) {
      throw new RuntimeException("PKCS1 v2.1: messageDecrypt - decryption error");
    }
    // Repeats the init-time overhead check against the current md before any RSA work is done.
    if (this.cipherTextSize < (md.getDigestLength() << 1) + 2) {
      throw new RuntimeException("PKCS1 v2.1: messageDecrypt - decryption error");
    }
    BigInteger cipherInt = PKCS1Operations.OS2IP(cipherText);
    try
    {
      BigInteger decrypted = PKCS1Operations.RSADP(this.privKey, cipherInt);
      byte[] encodedMessage = PKCS1Operations.I2OSP(decrypted, this.cipherTextSize);
      // Decoding must use the same empty label as encryption, because OAEP decoding checks the
      // hash of the label.
      return PKCS1Operations.EME_OAEP_DECODE(encodedMessage, null, this.cipherTextSize, md);
    }
    catch (PKCS1Exception e)
    {
      throw new RuntimeException("PKCS1 v2.1 messageDecrypt error: " + e.getMessage());
    }
  }
  
  protected byte[] engineWrap(Key key)
    throws InvalidKeyException, IllegalBlockSizeException
  {
    byte[] encoded = key.getEncoded();
    if ((encoded == null) || (encoded.length == 0)) {
      throw new InvalidKeyException("Could not obtain encoded key");
    }
    // The encoded key bytes are passed through the base cipher's update and doFinal as plaintext,
    // and a padding failure is reported as InvalidKeyException.
    update(encoded, 0, encoded.length);
    try
    {
      return doFinal();
    }
    catch (BadPaddingException e)
    {
      throw new InvalidKeyException("Wrapping failed", e);
    }
  }
  
  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int keyType)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    try
    {
      // Decrypts the wrapped bytes through update and doFinal, then builds a key of the requested
      // algorithm and type from the result. Padding failures and block-size failures are both
      // reported as InvalidKeyException.
      update(wrappedKey, 0, wrappedKey.length);
      return ConstructKeys.constructKey(doFinal(), algorithm, keyType);
    }
    catch (BadPaddingException e)
    {
      throw new InvalidKeyException("Unwrapping failed", e);
    }
    catch (IllegalBlockSizeException e)
    {
      throw new InvalidKeyException("Unwrapping failed", e);
    }
  }
  
  /**
   * Builds JCA parameters for the current spec through the AMB provider; any failure returns null
   * instead of throwing.
   */
  protected final java.security.AlgorithmParameters engineGetParameters()
  {
    try
    {
      java.security.AlgorithmParameters parameters = java.security.AlgorithmParameters.getInstance("RSA-OAEP", "AMB");
      parameters.init(this.paramSpec);
      return parameters;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
