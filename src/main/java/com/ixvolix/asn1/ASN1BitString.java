/*
 * Holds a BIT STRING as packed bytes plus a count of unused bits in the last byte. It converts
 * between that form, a boolean-per-bit view and the DER content octets, whose first octet is the
 * unused count.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.util.Hex;

/**
 * ASN.1 BIT STRING: the bytes, first bit in the high bit of the first byte, and the number of
 * unused bits in the last byte.
 */
public class ASN1BitString extends ASN1AbstractType
{
	private byte[] bytes_ = new byte[0];
	private int unused_;

	public ASN1BitString()
	{
	}

	public ASN1BitString(byte[] bytes, int unusedBits)
	{
		setBits(bytes, unusedBits);
	}

	public int getTag()
	{
		return 3;
	}

	public Object getValue()
	{
		return getBits();
	}

	public byte[] getBytes()
	{
		return bytes_;
	}

	public boolean[] getBits()
	{
		// Bit i sits in byte i>>3 under mask 0x80>>(i&7); e.g. bytes {0xA0} with 5 unused give the
		// three bits true, false, true.
		boolean[] bits = new boolean[bytes_.length * 8 - unused_];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = (bytes_[i >> 3] & (0x80 >> (i & 7))) != 0;
		}
		return bits;
	}

	/**
	 * @throws IllegalArgumentException if unusedBits is outside 0..7, or not 0 for no bytes
	 */
	public void setBits(byte[] bytes, int unusedBits)
	{
		if (unusedBits < 0 || unusedBits > 7 || (bytes.length == 0 && unusedBits != 0)) {
			throw new IllegalArgumentException("Bad number of unused bits: " + unusedBits);
		}
		bytes_ = bytes;
		unused_ = unusedBits;
	}

	public void setBits(boolean[] bits)
	{
		// Rounds up to whole bytes: 10 bits take 2 bytes, leaving 6 unused bits at the end of the
		// second.
		byte[] b = new byte[(bits.length + 7) / 8];
		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) {
				b[i >> 3] |= 0x80 >> (i & 7);
			}
		}
		bytes_ = b;
		unused_ = b.length * 8 - bits.length;
	}

	byte[] getContent()
	{
		byte[] c = new byte[bytes_.length + 1];
		c[0] = (byte) unused_;
		System.arraycopy(bytes_, 0, c, 1, bytes_.length);
		if (unused_ != 0) {
			// DER: unused bits are zero
			c[c.length - 1] &= (byte) (0xff << unused_);
		}
		return c;
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		// A content of only the count octet is the empty string, so that count must be 0.
		if (c.length == 0 || c[0] < 0 || c[0] > 7 || (c.length == 1 && c[0] != 0)) {
			throw new ASN1Exception("Bad BIT STRING encoding");
		}
		int unused = c[0];
		// The unused low bits of the last octet must be clear; for 3 unused bits the mask is 0x07.
		if (unused != 0 && (c[c.length - 1] & ((1 << unused) - 1)) != 0) {
			throw new ASN1Exception("BIT STRING with non-zero unused bits");
		}
		byte[] b = new byte[c.length - 1];
		System.arraycopy(c, 1, b, 0, b.length);
		bytes_ = b;
		unused_ = unused;
	}

	public String toString()
	{
		return Hex.encode(bytes_) + (unused_ == 0 ? "" : " (" + unused_ + " unused bits)");
	}
}
