package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.CBCBlockCipher;
import com.ixvolix.security.crypto.modes.CFBBlockCipher;
import com.ixvolix.security.crypto.modes.CTRBlockCipher;
import com.ixvolix.security.crypto.modes.GOFBBlockCipher;
import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.modes.OFBBlockCipher;
import com.ixvolix.security.crypto.paddings.BlockCipherPadding;
import com.ixvolix.security.crypto.paddings.ISO10126d2Padding;
import com.ixvolix.security.crypto.paddings.PKCS7Padding;
import com.ixvolix.security.provider.Registry;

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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Base of the block cipher engines and of the modes wrapped around them. A subclass gives only the
 * raw block function:
 * <ul>
 * <li>{@link #getName()} and {@link #getBlockSize()} (bytes);</li>
 * <li>{@link #init(boolean, byte[], AlgorithmParameterSpec)}: sets the key (raw bytes) for one
 * direction; throws InvalidKeyException for a key of the wrong length; reads from params only
 * what the engine needs (e.g. an S-box, RC2 effective bits) and ignores other specs or null;</li>
 * <li>{@link #processBlock(byte[], int, byte[], int)}: one block in, one block out;</li>
 * <li>{@link #reset()} if it keeps state between blocks (modes do).</li>
 * </ul>
 * The {@link Cipher} methods are implemented here: {@link #setMode} (ECB, CBC, CFB, OFB, CFBn, OFBn,
 * CTR/SIC/ICM; OFB of GOST 28147 is its counter mode "gamma") and {@link #setPadding} (NoPadding,
 * PKCS5Padding, PKCS7Padding, ISO10126Padding) wrap the engine in the mode and pad on doFinal. A mode
 * takes its IV from an IvParameterSpec, ModeParameterSpec, RC2ParameterSpec, GOST28147ParameterSpec,
 * AESParameterSpec, DESParameterSpec or DESedeParameterSpec; without one, encryption draws a random
 * IV.
 */
public abstract class BlockCipher extends Cipher {

	private String mode = "ECB";
	private String padding = "NOPADDING";
	private BufferedBlockCipher buffer;
	private AlgorithmParameterSpec params;
	private byte[] iv;
	/** What the padding may take off the final result: a block when decrypting with padding, else 0. */
	private int padSlack;

	/** Sets the key for one direction. */
	public abstract void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * Encrypts or decrypts one block.
	 *
	 * @return the number of bytes written (the block size).
	 */
	public abstract int processBlock(byte[] in, int inOff, byte[] out, int outOff);

	/** Brings a mode back to its state right after init; engines keep no such state. */
	public void reset() {
	}

	/**
	 * @return the IV the spec carries, or null.
	 */
	protected static byte[] ivOf(AlgorithmParameterSpec params) {
		if (params instanceof WithIV)
			return ((WithIV) params).iv;
		if (params instanceof IvParameterSpec)
			return ((IvParameterSpec) params).getIV();
		if (params instanceof ModeParameterSpec)
			return ((ModeParameterSpec) params).getIV();
		if (params instanceof RC2ParameterSpec)
			return ((RC2ParameterSpec) params).getIV();
		if (params instanceof GOST28147ParameterSpec)
			return ((GOST28147ParameterSpec) params).getIV();
		if (params instanceof KeySizeIVParameterSpec)
			return ivOf(((KeySizeIVParameterSpec) params).getModeParameterSpec());
		return null;
	}

	/** @return the spec for the engine under a mode, without an IV this class added. */
	protected static AlgorithmParameterSpec engineParams(AlgorithmParameterSpec params) {
		return params instanceof WithIV ? ((WithIV) params).params : params;
	}

	/** An engine's parameters with an IV drawn here. */
	private static final class WithIV implements AlgorithmParameterSpec {
		private final AlgorithmParameterSpec params;
		private final byte[] iv;

		private WithIV(AlgorithmParameterSpec params, byte[] iv) {
			this.params = params;
			this.iv = iv;
		}
	}

	@Override
	public int getKeySize(Key key) throws InvalidKeyException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("No key bytes");
		return k.length << 3;
	}

	@Override
	public byte[] getIV() {
		return iv == null ? null : iv.clone();
	}

	/** @return the spec given at init; with an IV drawn here, that spec with the IV added. */
	@Override
	public AlgorithmParameterSpec getParameters() {
		if (!(params instanceof WithIV))
			return params;
		AlgorithmParameterSpec p = ((WithIV) params).params;
		if (p instanceof RC2ParameterSpec)
			return new RC2ParameterSpec(((RC2ParameterSpec) p).getEffectiveKeyBits(), iv);
		if (p instanceof GOST28147ParameterSpec) {
			try {
				return new GOST28147ParameterSpec(((GOST28147ParameterSpec) p).getSbox(), iv);
			} catch (java.security.spec.InvalidParameterSpecException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
		return new IvParameterSpec(iv);
	}

	@Override
	public int getOutputSize(int inputLen) {
		return buffer == null ? inputLen + getBlockSize() : buffer.getOutputSize(inputLen);
	}

	@Override
	public void setMode(String mode) throws NoSuchAlgorithmException {
		String m = mode.toUpperCase();
		if (m.equals("SIC") || m.equals("ICM"))
			m = "CTR";
		if (!m.equals("ECB") && !m.equals("CBC") && !m.equals("CTR")) {
			if (!m.startsWith("CFB") && !m.startsWith("OFB"))
				throw new NoSuchAlgorithmException("Unsupported mode: " + mode);
			if (m.length() > 3) {
				int bits;
				try {
					bits = Integer.parseInt(m.substring(3));
				} catch (NumberFormatException e) {
					throw new NoSuchAlgorithmException("Unsupported mode: " + mode);
				}
				if (bits < 8 || bits > getBlockSize() * 8 || bits % 8 != 0
					|| (this instanceof GOST28147Cipher && m.startsWith("OFB")))
					throw new NoSuchAlgorithmException("Unsupported mode: " + mode);
			}
		}
		this.mode = m;
	}

	@Override
	public void setPadding(String padding) throws NoSuchPaddingException {
		String p = padding.toUpperCase();
		if (!p.equals("NOPADDING") && !p.equals("PKCS5PADDING") && !p.equals("PKCS7PADDING")
			&& !p.equals("ISO10126PADDING"))
			throw new NoSuchPaddingException("Unsupported padding: " + padding);
		this.padding = p;
	}

	@Override
	public void initEncrypt(Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		prepare(true, key, params, random);
	}

	@Override
	public void initDecrypt(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		prepare(false, key, params, null);
	}

	private void prepare(boolean forEncryption, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null)
			throw new InvalidKeyException("No key bytes");
		int bs = getBlockSize();
		BlockCipher cipher = this;
		boolean stream = true;
		if (mode.equals("ECB") || mode.equals("CBC"))
			stream = false;
		if (mode.equals("CBC"))
			cipher = new CBCBlockCipher(this);
		else if (mode.equals("CTR"))
			cipher = new CTRBlockCipher(this);
		else if (mode.startsWith("CFB"))
			cipher = new CFBBlockCipher(this, mode.length() > 3 ? Integer.parseInt(mode.substring(3)) : bs * 8);
		else if (mode.startsWith("OFB"))
			cipher = this instanceof GOST28147Cipher ? new GOFBBlockCipher(this)
				: new OFBBlockCipher(this, mode.length() > 3 ? Integer.parseInt(mode.substring(3)) : bs * 8);
		byte[] v = null;
		if (cipher != this) {
			v = ivOf(params);
			if (v == null) {
				if (!forEncryption)
					throw new InvalidAlgorithmParameterException("IV missing");
				v = new byte[bs];
				(random != null ? random : Registry.getSecureRandom()).nextBytes(v);
				params = new WithIV(params, v);
			}
		}
		cipher.init(forEncryption, k, params);
		BlockCipherPadding pad = null;
		if (padding.equals("PKCS5PADDING") || padding.equals("PKCS7PADDING"))
			pad = new PKCS7Padding();
		else if (padding.equals("ISO10126PADDING"))
			pad = new ISO10126d2Padding();
		if (pad != null)
			pad.init(random);
		this.buffer = new BufferedBlockCipher(cipher, pad, bs, stream);
		this.buffer.init(forEncryption);
		this.padSlack = forEncryption || pad == null ? 0 : bs;
		this.params = params;
		this.iv = v;
	}

	private BufferedBlockCipher buffer() {
		if (buffer == null)
			throw new IllegalStateException("Cipher not initialized");
		return buffer;
	}

	@Override
	public byte[] update(byte[] input, int inputOffset, int inputLen) {
		byte[] out = new byte[buffer().getUpdateOutputSize(inputLen)];
		int n = buffer.processBytes(input, inputOffset, inputLen, out, 0);
		return n == out.length ? out : java.util.Arrays.copyOf(out, n);
	}

	@Override
	public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException {
		if (output.length - outputOffset < buffer().getUpdateOutputSize(inputLen))
			throw new ShortBufferException();
		return buffer.processBytes(input, inputOffset, inputLen, output, outputOffset);
	}

	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException {
		byte[] out = new byte[buffer().getOutputSize(inputLen)];
		int n = buffer.processBytes(input, inputOffset, inputLen, out, 0);
		n += buffer.doFinal(out, n);
		return n == out.length ? out : java.util.Arrays.copyOf(out, n);
	}

	@Override
	public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (output.length - outputOffset < buffer().getOutputSize(inputLen) - padSlack)
			throw new ShortBufferException();
		byte[] out = doFinal(input, inputOffset, inputLen);
		if (output.length - outputOffset < out.length)
			throw new ShortBufferException();
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	@Override
	public int doFinal(byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		return doFinal(new byte[0], 0, 0, output, outputOffset);
	}
}
