/*
 * Holds a non-negative integer as a mutable array of 32-bit words, most significant word first,
 * with in-place bit setting, one-bit shifts and xor. Values come in through the byte constructor
 * (the BigInteger one feeds it) and go out through toByteArray or toBigInteger; intLen words are
 * in use, and bit 0 is the low bit of the last one.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.util.Convert;
import com.ixvolix.util.Misc;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Mutable version of <code>BigInteger</code>
 *
 */
class MutableBigInteger
{
	/*
	 * The first element of this array is the most significant
	 * part of the number. The length of this array depends on
	 * the number of bits the number has. intLen is the
	 * number of elements of this array that are actually
	 * used
	 */

	/**
	 * Don´t change this!
	 */
	protected int value[];

	/**
	 * Don´t change this!
	 */
	protected int intLen;

	public MutableBigInteger()
	{
		value = new int[1];
		intLen = 0;
	}

	/**
	 * Allocates that many zeroed ints, all counted as in use.
	 */
	public MutableBigInteger(int bits)
	{
		value = new int[bits];
		intLen = bits;
	}

	public MutableBigInteger(MutableBigInteger bi)
	{
		// intLen takes the cloned array's length, not bi.intLen.
		value = bi.value.clone();
		intLen = value.length;
	}

	public MutableBigInteger(byte[] input)
	{
		if ((input[0] & 0x80) != 0) // no negative numbers!
		{
			throw new IllegalArgumentException("argument is negative");
		}

		// Rounds up to whole words: 5 bytes give 2 words, the leading odd byte right-aligned in a
		// zero-padded first word and the other 4 filling the second.
		intLen = (input.length + 3) / 4;
		value = new int[intLen];

		int j = 0;
		int k = 0;

		int remainder = input.length % 4;
		if (remainder != 0)
		{
			byte[] temp = new byte[4];
			System.arraycopy(input, 0, temp, 4 - remainder, remainder);
			value[k++] = Convert.BEndiansToInt(temp, j);
			j += remainder;
		}

		while (j < input.length)
		{
			value[k++] = Convert.BEndiansToInt(input, j);
			j += 4;
		}
	}

	public MutableBigInteger(BigInteger bi)
	{
		// BigInteger.toByteArray adds a zero sign byte when needed, so 255 becomes {0x00, 0xFF}
		// and passes the sign check, while negative values are rejected.
		this(bi.toByteArray());
	}

	public void setBit(int index)
	{
		if (index > intLen * 32)
		{
			throw new IndexOutOfBoundsException("setBit: out of bounds");
		}
		// Words count from the end: with intLen 2, index 33 gives word 0, bit 1.
		int int_index = intLen - 1 - index / 32;
		int bit_index = index % 32;
		value[int_index] |= 1 << bit_index;
	}

	public void clearBit(int index)
	{
		if (index > intLen * 32)
		{
			throw new IndexOutOfBoundsException("clearBit: out of bounds");
		}
		int int_index = intLen - 1 - index / 32;
		int bit_index = index % 32;
		value[int_index] &= ~(1 << bit_index);
	}

	public boolean testBit(int index)
	{
		boolean ret;
		if (index >= intLen * 32)
		{
			return false;
		}

		int i = 1 << (index % 32);

		if ((value[intLen - 1 - index / 32] & i) != 0)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	public int bitLength()
	{
		int n, tmp;
		// The bit count of the top nonzero word plus 32 for each word below it.
		int nonZeroInt = significants();
		if (0 != nonZeroInt)
		{
			tmp = value[intLen - nonZeroInt];
			n = Misc.bitPrecision(tmp);
			n += (nonZeroInt - 1) * 32;
		}
		else
		{
			n = 0;
		}
		return n;
	}

	public void xor(MutableBigInteger bi)
	{
		if (intLen < bi.intLen)
		{
			throw new IllegalArgumentException("xor: argument has bigger size");
		}

		// Aligns bi's words with the low end of this array.
		int biOffset = intLen - bi.intLen;
		for (int bval : bi.value)
		{
			value[biOffset++] ^= bval;
		}
	}

	public int significants()
	{
		for (int i = 0; i < intLen; i++)
		{
			if (value[i] != 0)
			{
				return intLen - i;
			}
		}
		return 0;
	}

	/**
	 * Shifts this Integer one bit left.
	 */
	public void shiftLeft()
	{
		if (intLen == 0) return;

		int carry = 0;

		// Runs from the low word up so each word's top bit carries into the next one; the top bit
		// of value[0] is dropped.
		for (int i = intLen - 1; i >= 0; i--)
		{
			int val = value[i];
			value[i] = (val << 1) | carry;
			carry = val >>> 31;
		}
	}

	/**
	 * Shifts this Integer one bit right.
	 */
	public void shiftRight()
	{
		if (intLen == 0) return;

		int carry = 0;

		for (int i = 0; i < intLen; i++)
		{
			int val = value[i];
			value[i] = (val >>> 1) | carry;
			carry = val << 31;
		}
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof MutableBigInteger)
			&& Arrays.equals(this.value, ((MutableBigInteger) obj).value);
	}

	public void toZero()
	{
		Arrays.fill(value, 0);
	}

	public byte[] toByteArray()
	{
		byte[] output = new byte[intLen * 4];

		for (int i = 0; i < intLen; i++)
		{
			Convert.intToBEndians(value[i], output, i * 4);
		}

		return output;
	}

	public BigInteger toBigInteger()
	{
		byte tmp[] = toByteArray();
		// Prepends a zero byte so BigInteger reads a set top bit as magnitude: 0x80000000 gives
		// 2^31, not a negative value.
		if ((tmp[0] & 0x80) != 0) // no negative numbers!
		{
			byte[] temp = new byte[tmp.length + 1];
			System.arraycopy(tmp, 0, temp, 1, tmp.length);
			tmp = temp;
		}
		return new BigInteger(tmp);
	}

}
