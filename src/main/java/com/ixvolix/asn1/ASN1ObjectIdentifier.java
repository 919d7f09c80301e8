/*
 * Keeps an OBJECT IDENTIFIER as its dotted string. The string is checked and turned into base-128
 * arc octets on each encode, and decoding rebuilds the dotted string from those octets.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Objects;

/**
 * ASN.1 OBJECT IDENTIFIER, held in dotted form ("1.2.840.113549"). Equal by value.
 */
public class ASN1ObjectIdentifier extends ASN1AbstractType
{
	private static final BigInteger FORTY = BigInteger.valueOf(40);

	private String oid_;

	public ASN1ObjectIdentifier()
	{
	}

	/**
	 * @throws IllegalArgumentException if oid is not a valid dotted OID
	 */
	public ASN1ObjectIdentifier(String oid)
	{
		try {
			// Encodes only to validate the string; the octets are discarded.
			encodeArcs(oid);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid OID: " + oid);
		}
		oid_ = oid;
	}

	public int getTag()
	{
		return 6;
	}

	public Object getValue()
	{
		return oid_;
	}

	/**
	 * Returns the dotted form.
	 */
	public String getOID()
	{
		return oid_;
	}

	private static byte[] encodeArcs(String oid)
	{
		// The -1 limit keeps empty parts, so "1..2" or a trailing dot fail the digit check below.
		String[] parts = oid.split("\\.", -1);
		if (parts.length < 2) {
			throw new IllegalArgumentException();
		}
		BigInteger[] arcs = new BigInteger[parts.length];
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].matches("0|[1-9][0-9]*")) {
				throw new IllegalArgumentException();
			}
			arcs[i] = new BigInteger(parts[i]);
		}
		int first = arcs[0].intValue();
		// The first arc must be 0, 1 or 2, and under 0 or 1 the second must be below 40; the
		// bit-length test stops a huge first arc from wrapping in intValue.
		if (arcs[0].bitLength() > 2 || first > 2 || (first < 2 && arcs[1].compareTo(FORTY) >= 0)) {
			throw new IllegalArgumentException();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arcs share one subidentifier, 40 times the first plus the second: 1.2
		// gives 42, 2.999 gives 1079.
		writeArc(out, arcs[0].multiply(FORTY).add(arcs[1]));
		for (int i = 2; i < arcs.length; i++) {
			writeArc(out, arcs[i]);
		}
		return out.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc)
	{
		// Seven bits per octet, high group first, with 0x80 on all but the last: 1079 becomes 0x88
		// 0x37, and 0 still takes one octet.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = arc.shiftRight(7 * g).intValue() & 0x7f;
			out.write(g == 0 ? b : b | 0x80);
		}
	}

	byte[] getContent() throws ASN1Exception
	{
		if (oid_ == null) {
			throw new ASN1Exception("OBJECT IDENTIFIER without a value");
		}
		return encodeArcs(oid_);
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		// A set high bit in the last octet would leave the final arc unterminated.
		if (c.length == 0 || c[c.length - 1] < 0) {
			throw new ASN1Exception("Bad OBJECT IDENTIFIER encoding");
		}
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean start = true;
		for (int i = 0; i < c.length; i++) {
			if (start && c[i] == (byte) 0x80) {
				throw new ASN1Exception("Non-minimal OBJECT IDENTIFIER arc");
			}
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(c[i] & 0x7f));
			start = c[i] >= 0;
			if (start) {
				if (sb.length() == 0) {
					// Values from 80 up belong to first arc 2, so 1079 decodes to 2.999 and 42 to
					// 1.2.
					int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
					sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
				} else {
					sb.append('.').append(arc);
				}
				arc = BigInteger.ZERO;
			}
		}
		oid_ = sb.toString();
	}

	public boolean equals(Object o)
	{
		return o instanceof ASN1ObjectIdentifier
				&& Objects.equals(oid_, ((ASN1ObjectIdentifier) o).oid_);
	}

	public int hashCode()
	{
		return Objects.hashCode(oid_);
	}
}
