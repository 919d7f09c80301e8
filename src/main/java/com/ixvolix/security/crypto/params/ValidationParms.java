package com.ixvolix.security.crypto.params;

import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import sun.security.util.BitArray;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * Domain parameter validation data of ANSI X9.42 / FIPS 186:
 * <pre>
 * ValidationParms ::= SEQUENCE {
 *   seed        BIT STRING,
 *   pgenCounter INTEGER }
 * </pre>
 */
public class ValidationParms implements Serializable
{
	private static final long serialVersionUID = 5303316371405254935L;

	private final byte[] seed;
	private final int counter;

	/** From the seed and the counter of the parameter generation. */
	public ValidationParms(byte[] seed, int counter)
	{
		this.seed = seed.clone();
		this.counter = counter;
	}

	/** From the DER encoding of the whole SEQUENCE. */
	public ValidationParms(byte[] encoded) throws IOException
	{
		DerValue seq = new DerValue(encoded);
		if (seq.tag != DerValue.tag_Sequence)
			throw new IOException("ValidationParms: SEQUENCE expected");
		this.seed = seq.data.getUnalignedBitString().toByteArray();
		this.counter = seq.data.getInteger();
		if (seq.data.available() != 0)
			throw new IOException("ValidationParms: extra data");
	}

	public byte[] getSeed()
	{
		return seed.clone();
	}

	public int getCounter()
	{
		return counter;
	}

	/** The DER encoding of the SEQUENCE. */
	public byte[] getEncoded()
	{
		try
		{
			DerOutputStream content = new DerOutputStream();
			content.putUnalignedBitString(new BitArray(seed.length * 8, seed));
			content.putInteger(counter);
			DerOutputStream out = new DerOutputStream();
			out.write(DerValue.tag_Sequence, content);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ValidationParms))
			return false;
		ValidationParms that = (ValidationParms) obj;
		return counter == that.counter && Arrays.equals(seed, that.seed);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(seed) ^ counter;
	}

	@Override
	public String toString()
	{
		return "ValidationParms [seed: " + Hex.encode(seed) + ", counter: " + counter + "]";
	}
}
