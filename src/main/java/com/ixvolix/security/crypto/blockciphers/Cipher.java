package com.ixvolix.security.crypto.blockciphers;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the library's ciphers. Subclasses implement the public methods below; the JCA
 * {@code engine*} calls are routed to them, so a subclass works both directly and as a registered
 * {@code Cipher} service:
 * <ul>
 * <li>{@code engineInit} in ENCRYPT or WRAP mode calls {@link #initEncrypt}, in DECRYPT or UNWRAP
 * mode {@link #initDecrypt}; an {@code AlgorithmParameters} object is turned into its spec
 * first;</li>
 * <li>{@code engineUpdate}/{@code engineDoFinal} call {@code update}/{@code doFinal};</li>
 * <li>{@code engineGetParameters} encodes {@link #getParameters()} with the AlgorithmParameters
 * named {@link #getName()}.</li>
 * </ul>
 * Block cipher engines (AES, DES, GOST 28147 ...) extend {@link BlockCipher} instead and give only
 * their raw block function; BlockCipher does the modes and paddings.
 */
public abstract class Cipher extends CipherSpi {

	/** @return the name of the algorithm, e.g. "AES". */
	public abstract String getName();

	/** @return the size of the key in bits. */
	public abstract int getKeySize(Key key) throws InvalidKeyException;

	/** @return the block size in bytes. */
	public abstract int getBlockSize();

	/** @return the IV in use, or null. */
	public abstract byte[] getIV();

	/** @return the most bytes the next update or doFinal with inputLen bytes can give. */
	public abstract int getOutputSize(int inputLen);

	/** @return the parameters in use, or null. */
	public abstract AlgorithmParameterSpec getParameters();

	public abstract void initEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	public abstract void initDecrypt(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	public abstract void setMode(String mode) throws NoSuchAlgorithmException;

	public abstract void setPadding(String padding) throws NoSuchPaddingException;

	public abstract byte[] update(byte[] input, int inputOffset, int inputLen);

	public abstract int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException;

	public abstract byte[] doFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException;

	public abstract int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException;

	/** Finishes the operation, writing what is left to output. */
	public abstract int doFinal(byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException;

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		setMode(mode);
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		setPadding(padding);
	}

	@Override
	protected int engineGetBlockSize() {
		return getBlockSize();
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		return getOutputSize(inputLen);
	}

	@Override
	protected byte[] engineGetIV() {
		return getIV();
	}

	@Override
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return getKeySize(key);
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		AlgorithmParameterSpec spec = getParameters();
		if (spec == null)
			return null;
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance(getName(), "AMB");
			params.init(spec);
			return params;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE)
			initEncrypt(key, params, random);
		else
			initDecrypt(key, params);
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		engineInit(opmode, key, specOf(params), random);
	}

	/** @return the spec of the parameters (an IvParameterSpec from the JDK's own), or null. */
	static AlgorithmParameterSpec specOf(AlgorithmParameters params)
		throws InvalidAlgorithmParameterException {
		if (params == null)
			return null;
		try {
			return params.getParameterSpec(AlgorithmParameterSpec.class);
		} catch (Exception e) {
			// JDK parameters give only their own spec classes
			try {
				return params.getParameterSpec(IvParameterSpec.class);
			} catch (Exception x) {
				throw new InvalidAlgorithmParameterException(x.getMessage());
			}
		}
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		return update(input, inputOffset, inputLen);
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException {
		return update(input, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException {
		return doFinal(input, inputOffset, inputLen);
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return doFinal(input, inputOffset, inputLen, output, outputOffset);
	}
}
