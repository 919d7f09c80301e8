package com.ixvolix.util;

/**
 * Small helpers for arrays and bit counts.
 */
public final class Misc
{
	private Misc()
	{
	}

	/**
	 * Reverses the array in place and returns the same array.
	 */
	public static byte[] arrayReverse(byte[] a)
	{
		for (int i = 0, j = a.length - 1; i < j; i++, j--)
		{
			byte t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
		return a;
	}

	/**
	 * Reverses the array in place.
	 */
	public static void arrayReverse(int[] a)
	{
		for (int i = 0, j = a.length - 1; i < j; i++, j--)
		{
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/**
	 * Returns a reversed copy; the argument is left as it is.
	 */
	public static byte[] arrayReverseToNewArray(byte[] a)
	{
		return arrayReverse(a.clone());
	}

	public static int Max(int a, int b)
	{
		return Math.max(a, b);
	}

	/**
	 * Returns how many 32-bit ints hold the given number of bits.
	 */
	public static int bitsToInts(int bits)
	{
		return (bits + 31) >>> 5;
	}

	/**
	 * Returns the bit length of an int taken as unsigned: the position of its highest set bit plus one.
	 */
	public static int bitPrecision(int value)
	{
		return 32 - Integer.numberOfLeadingZeros(value);
	}
}
