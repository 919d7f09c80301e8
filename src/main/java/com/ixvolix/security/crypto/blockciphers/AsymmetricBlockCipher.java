package com.ixvolix.security.crypto.blockciphers;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Base of the public key ciphers that take one message at a time (RSA PKCS #1). The input of
 * update calls is collected; doFinal encrypts or decrypts it as one message. Subclasses give the
 * key setup, which must set {@link #cipherTextSize} and {@link #maxPlainTextSize}, and the message
 * operations. The mode is ECB only; the padding name is kept for the subclass
 * ({@link #getPadding()}).
 */
public abstract class AsymmetricBlockCipher extends Cipher {

	/** Length in bytes of a cipher text. */
	protected int cipherTextSize;
	/** Largest plain text in bytes. */
	protected int maxPlainTextSize;

	private String padding;
	private boolean forEncryption;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	protected abstract void initCipherEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	protected abstract void initCipherDecrypt(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	protected abstract byte[] messageEncrypt(byte[] message) throws IllegalBlockSizeException, BadPaddingException;

	protected abstract byte[] messageDecrypt(byte[] cipherText) throws IllegalBlockSizeException, BadPaddingException;

	/** @return the padding name given to setPadding, or null. */
	public String getPadding() {
		return padding;
	}

	@Override
	public int getBlockSize() {
		return 0;
	}

	@Override
	public byte[] getIV() {
		return null;
	}

	@Override
	public AlgorithmParameterSpec getParameters() {
		return null;
	}

	@Override
	public int getOutputSize(int inputLen) {
		return forEncryption ? cipherTextSize : maxPlainTextSize;
	}

	@Override
	public void setMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
			throw new NoSuchAlgorithmException("Unsupported mode: " + mode);
	}

	@Override
	public void setPadding(String padding) throws NoSuchPaddingException {
		this.padding = padding;
	}

	@Override
	public void initEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		initCipherEncrypt(key, params, random);
		forEncryption = true;
		buffer.reset();
	}

	@Override
	public void initDecrypt(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		initCipherDecrypt(key, params);
		forEncryption = false;
		buffer.reset();
	}

	@Override
	public byte[] update(byte[] input, int inputOffset, int inputLen) {
		buffer.write(input, inputOffset, inputLen);
		return new byte[0];
	}

	@Override
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
		buffer.write(input, inputOffset, inputLen);
		return 0;
	}

	/** Encrypts or decrypts the collected input as one message. */
	public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
		byte[] in = buffer.toByteArray();
		buffer.reset();
		if (forEncryption) {
			if (in.length > maxPlainTextSize)
				throw new IllegalBlockSizeException("Message longer than " + maxPlainTextSize + " bytes");
			return messageEncrypt(in);
		}
		if (in.length != cipherTextSize)
			throw new IllegalBlockSizeException("Cipher text must be " + cipherTextSize + " bytes");
		return messageDecrypt(in);
	}

	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException {
		if (input != null)
			buffer.write(input, inputOffset, inputLen);
		return doFinal();
	}

	@Override
	public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (output.length - outputOffset < getOutputSize(inputLen))
			throw new ShortBufferException();
		byte[] out = doFinal(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	@Override
	public int doFinal(byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return doFinal(null, 0, 0, output, outputOffset);
	}
}
