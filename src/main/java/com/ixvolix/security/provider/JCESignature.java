package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.prng.JavaSecureRandomWrapper;

import java.io.Serializable;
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

/**
 * This abstract class is provides whole functionality for a {@link SignatureSpi}.
 */
public abstract class JCESignature extends SignatureSpi implements Serializable 
{
  /** Serial version UID.*/
  private static final long serialVersionUID = 1L;

  /** @see SignatureSpi#engineGetParameter(String) */
  @SuppressWarnings({ "deprecation" })
  @Override
  protected Object engineGetParameter(String param) throws InvalidParameterException
  {
    // Always null for every name, and the matching setter ignores every name and value; only the
    // AlgorithmParameterSpec path configures a subclass.
    return null;
  }

  /** @see SignatureSpi#engineSetParameter(String, Object) */
  @Override
  @SuppressWarnings({ "deprecation" })
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException
  {
  }

  /** @see SignatureSpi#engineInitSign(PrivateKey) */
  @Override
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
  {
    // A null key is rejected here, so subclasses never receive null through this entry point.
    if (privateKey == null)
      throw new InvalidKeyException();

    initSign(privateKey);
  }

  /** @see SignatureSpi#engineInitSign(PrivateKey, SecureRandom) */
  @Override
  protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException
  {
    if (privateKey == null)
      throw new InvalidKeyException();

    SecureRandom prng;

    // A null random falls back to the Registry source. A caller's random is wrapped in
    // JavaSecureRandomWrapper rather than passed as is.
    if (random == null)
      prng = Registry.getSecureRandom();
    else
      prng = new JavaSecureRandomWrapper(random);

    initSign(privateKey, prng);
  }

  /** @see SignatureSpi#engineInitVerify(PublicKey) */
  @Override
  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
  {
    if (publicKey == null)
      throw new InvalidKeyException();

    initVerify(publicKey);
  }

  /** @see SignatureSpi#engineSetParameter(AlgorithmParameterSpec) */
  @Override
  protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException
  {
    // A null spec is rejected before subclasses see it.
    if (params == null)
      throw new InvalidAlgorithmParameterException();

    setParameters(params);
  }

  /** @see SignatureSpi#engineUpdate(byte) */
  @Override
  protected void engineUpdate(byte input) throws SignatureException
  {
    update(input);
  }

  /** @see SignatureSpi#engineUpdate(byte[], int, int) */
  @Override
  protected void engineUpdate(byte[] input, int offset, int length) throws SignatureException
  {
    update(input, offset, length);
  }

  /** @see SignatureSpi#engineSign() */
  @Override
  protected byte[] engineSign() throws SignatureException
  {
    return sign();
  }

  /** @see SignatureSpi#engineVerify(byte[]) */
  @Override
  protected boolean engineVerify(byte[] signature) throws SignatureException
  {
    return verify(signature);
  }

  /** @see SignatureSpi#engineVerify(byte[], int, int) */
  @Override
  protected boolean engineVerify(byte[] signature, int offset, int length) throws SignatureException
  {
    // The range given here is the signature itself, not data; it is copied out and checked against
    // what has already been fed through update.
    return verify(signature, offset, length);
  }

  /** Initializes this {@link JCESignature} for signing. */
  public void initSign(PrivateKey privateKey) throws InvalidKeyException
  {
    // Any failure, including runtime exceptions, comes back as InvalidKeyException carrying only
    // the message; the original exception is not kept as the cause.
    try
      {
        initSign(privateKey, Registry.getSecureRandom());
      }
    catch (Exception x)
      {
        throw new InvalidKeyException(x.getMessage());
      }
  }

  /** Initializes this {@link JCESignature} for signing. */
  public abstract void initSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException;

  /** Initializes this {@link JCESignature} for verification. */
  public abstract void initVerify(PublicKey publicKey) throws InvalidKeyException;

  /** Sets the algorithm parameters; invoked by
   * {@link JCESignature#engineSetParameter(AlgorithmParameterSpec)}. */
  public abstract void setParameters(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException;

  /** Update this {@link JCESignature} with one more data byte. */
  public abstract void update(byte b);

  /** Update this {@link JCESignature} with some amount of data to sign or verify. Simple invokes
   * {@link JCESignature#update(byte[], int, int)}. */
  public void update(byte[] data) throws SignatureException
  {
    // A null array throws NullPointerException here before any subclass code runs.
    update(data, 0, data.length);
  }

  /** Update this {@link JCESignature} with some amount of data to sign or verify. */
  public abstract void update(byte[] data, int offset, int length);

  /** Generates signature which is align with the current (signing) state of this {@link JCESignature}. */
  public abstract byte[] sign() throws SignatureException;

  /** Finishes this {@link JCESignature} with transmitted data then finalize. */
  public byte[] sign(byte[] data) throws SignatureException
  {
    // Equivalent to update(data) followed by sign(); the data becomes the last part of the signed
    // input.
    update(data);
    return sign();
  }

  /** Verify given signature. */
  public abstract boolean verify(byte[] signature) throws SignatureException;

  /** Updates with the given data, then verifies the given signature. */
  public boolean verify(byte[] data, byte[] signature) throws SignatureException
  {
    update(data);
    return verify(signature);
  }

  /** Verify the signature stored in the given range of the array. */
  public boolean verify(byte[] data, int offset, int length) throws SignatureException
  {
    // A negative length throws NegativeArraySizeException, and a range outside data throws
    // IndexOutOfBoundsException from arraycopy, both before verification starts.
    byte[] signature = new byte[length];
    System.arraycopy(data, offset, signature, 0, length);
    return verify(signature);
  }

  /** Updates with the given data, then verifies the signature stored in the given range. */
  public boolean verify(byte[] data, byte[] signature, int offset, int length) throws SignatureException
  {
    // The whole data array is fed first; only the signature is taken from the given range.
    update(data);
    return verify(signature, offset, length);
  }

  /** @see SignatureSpi#engineGetParameters() */
  @Override
  protected AlgorithmParameters engineGetParameters()
  {
    // The SignatureSpi default throws UnsupportedOperationException, so this provider reports no
    // AlgorithmParameters.
    return super.engineGetParameters();
  }
}
