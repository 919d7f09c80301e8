package com.ixvolix.security.crypto.blockciphers;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * GOST 28147-89 parameters: the S-box and, for the feedback modes, the 8-byte IV (null for ECB).
 * The S-box is kept unpacked (128 bytes) as given or as looked up by name.
 */
public class GOST28147ParameterSpec implements AlgorithmParameterSpec, Serializable
{
	private static final long serialVersionUID = 1L;

	private final byte[] sbox;
	private final byte[] iv;

	/**
	 * @param sbox S-box, 128 bytes or 64 packed; null selects the default S-box ("SBOX-1").
	 * @param iv 8 bytes, or null.
	 * @throws InvalidParameterSpecException if a length is wrong.
	 */
	public GOST28147ParameterSpec(byte[] sbox, byte[] iv) throws InvalidParameterSpecException
	{
		if (sbox == null)
			this.sbox = GOST28147Cipher.getSBox("SBOX-1");
		else if (sbox.length == 128)
			this.sbox = sbox.clone();
		else if (sbox.length == 64)
			this.sbox = GOST28147Cipher.unpackSBox(sbox);
		else
			throw new InvalidParameterSpecException("GOST28147: S-box must be 64 or 128 bytes long");
		if (iv != null && iv.length != 8)
			throw new InvalidParameterSpecException("GOST28147: IV must be 8 bytes long");
		this.iv = iv == null ? null : iv.clone();
	}

	/**
	 * @param sboxName name or OID of a known S-box (see GOST28147Cipher.getSBox).
	 * @param iv 8 bytes, or null.
	 * @throws InvalidParameterSpecException if the S-box is unknown or the IV length wrong.
	 */
	public GOST28147ParameterSpec(String sboxName, byte[] iv) throws InvalidParameterSpecException
	{
		this(sbox(sboxName), iv);
	}

	private static byte[] sbox(String name) throws InvalidParameterSpecException
	{
		byte[] s = GOST28147Cipher.getSBox(name);
		if (s == null)
			throw new InvalidParameterSpecException("GOST28147: unknown S-box " + name);
		return s;
	}

	/** @return a copy of the unpacked S-box (128 bytes). */
	public byte[] getSbox()
	{
		return sbox.clone();
	}

	/** @return a copy of the IV, or null. */
	public byte[] getIV()
	{
		return iv == null ? null : iv.clone();
	}
}
