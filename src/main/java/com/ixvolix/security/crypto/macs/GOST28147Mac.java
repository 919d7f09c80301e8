package com.ixvolix.security.crypto.macs;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The GOST 28147-89 MAC (imitovstavka): each 8-byte block is added to the state, which then goes
 * through the 16-round step; the last block is padded with zeros, and a message of a single block
 * gets a zero block after it, since the standard asks for at least two. The MAC is the first 4
 * bytes of the state. A GOST28147ParameterSpec gives the S-box and, as in RFC 4357, an IV that
 * starts the state (zero otherwise).
 */
public class GOST28147Mac implements MacEngine
{
	private static final int BLOCK = 8;
	private static final int MAC_LENGTH = 4;

	private int[] table;
	private int[] key;
	private byte[] iv = new byte[BLOCK];
	private final byte[] state = new byte[BLOCK];
	private final byte[] buf = new byte[BLOCK];
	private int bufOff;
	private int blocks;

	public GOST28147Mac()
	{
	}

	@Override
	public int getMacLength()
	{
		return MAC_LENGTH;
	}

	/**
	 * @param key a 32-byte key.
	 * @param params null (default S-box, zero IV) or a GOST28147ParameterSpec.
	 * @throws InvalidKeyException if the key is not 32 bytes or the parameters are of another
	 *           kind.
	 */
	@Override
	public void init(Key key, AlgorithmParameterSpec params) throws InvalidKeyException
	{
		byte[] k = key == null ? null : key.getEncoded();
		if (k == null || k.length != 32)
			throw new InvalidKeyException("GOST28147Mac: key must be 32 bytes long");
		byte[] sbox = null;
		byte[] v = null;
		if (params instanceof GOST28147ParameterSpec)
		{
			sbox = ((GOST28147ParameterSpec) params).getSbox();
			v = ((GOST28147ParameterSpec) params).getIV();
		}
		else if (params != null)
			throw new InvalidKeyException("GOST28147Mac: GOST28147ParameterSpec expected");
		this.table = GOST28147Cipher.expandSBox(sbox);
		this.key = GOST28147Cipher.keyWords(k);
		this.iv = v != null ? v : new byte[BLOCK];
		reset();
	}

	@Override
	public void update(byte in)
	{
		if (key == null)
			throw new IllegalStateException("GOST28147Mac not initialised");
		if (bufOff == BLOCK)
		{
			processBlock();
		}
		buf[bufOff++] = in;
	}

	@Override
	public void update(byte[] in, int off, int len)
	{
		for (int i = 0; i < len; i++)
			update(in[off + i]);
	}

	/** Adds the buffered block to the state and runs the 16-round step. */
	private void processBlock()
	{
		for (int i = 0; i < BLOCK; i++)
			state[i] ^= buf[i];
		GOST28147Cipher.mac16(table, key, state, 0);
		bufOff = 0;
		blocks++;
	}

	@Override
	public int doFinal(byte[] out, int off)
	{
		if (key == null)
			throw new IllegalStateException("GOST28147Mac not initialised");
		if (bufOff > 0)
		{
			java.util.Arrays.fill(buf, bufOff, BLOCK, (byte) 0);
			processBlock();
			if (blocks == 1)
			{
				java.util.Arrays.fill(buf, (byte) 0);
				processBlock();
			}
		}
		System.arraycopy(state, 0, out, off, MAC_LENGTH);
		reset();
		return MAC_LENGTH;
	}

	/** Finishes the MAC and resets the engine. */
	public byte[] doFinal()
	{
		byte[] out = new byte[MAC_LENGTH];
		doFinal(out, 0);
		return out;
	}

	@Override
	public void reset()
	{
		System.arraycopy(iv, 0, state, 0, BLOCK);
		java.util.Arrays.fill(buf, (byte) 0);
		bufOff = 0;
		blocks = 0;
	}

	@Override
	public void copyTo(MacEngine other)
	{
		GOST28147Mac to = (GOST28147Mac) other;
		System.arraycopy(state, 0, to.state, 0, BLOCK);
		System.arraycopy(buf, 0, to.buf, 0, BLOCK);
		to.bufOff = bufOff;
		to.blocks = blocks;
	}
}
