/*
 * Keeps a GeneralizedTime as its string. setDate builds that string from a Date in UTC, decoding
 * checks a string against the DER pattern before taking it, and getDate parses it back on each
 * call.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * ASN.1 GeneralizedTime in the DER form "YYYYMMDDHHMMSS[.fff]Z" (UTC, no trailing zeros in the
 * fraction). The decoded string is kept, so an encoding is written back unchanged.
 */
public class ASN1GeneralizedTime extends ASN1AbstractType
{
	private String time_;

	public ASN1GeneralizedTime()
	{
	}

	public ASN1GeneralizedTime(Date date)
	{
		setDate(date);
	}

	/**
	 * @param encoding the DER encoding, or the time string alone as ASCII bytes
	 * @throws IllegalArgumentException if it is no valid GeneralizedTime
	 */
	public ASN1GeneralizedTime(byte[] encoding)
	{
		try {
			// A first byte of 0x18, the identifier of universal tag 24, marks a full encoding;
			// anything else is taken as the bare content string.
			if (encoding.length > 0 && encoding[0] == 0x18) {
				ASN1Tools.derDecode(encoding, this);
			} else {
				setContent(encoding);
			}
		} catch (ASN1Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public int getTag()
	{
		return 24;
	}

	public Object getValue()
	{
		return time_;
	}

	public Date getDate()
	{
		if (time_ == null) {
			return null;
		}
		try {
			return parse(time_);
		} catch (ASN1Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void setDate(Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = f.format(date);
		// floorMod keeps the milliseconds in 0..999 even for negative epoch times; 1234 ms gives
		// 234.
		long ms = Math.floorMod(date.getTime(), 1000L);
		if (ms != 0) {
			// Three digits with trailing zeros removed: 500 ms becomes ".5", 50 ms becomes ".05".
			String frac = String.format("%03d", ms);
			s += "." + frac.replaceAll("0+$", "");
		}
		time_ = s + "Z";
	}

	private static Date parse(String s) throws ASN1Exception
	{
		if (!s.matches("[0-9]{14}(\\.[0-9]*[1-9])?Z")) {
			throw new ASN1Exception("Bad GeneralizedTime: " + s);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		try {
			long t = f.parse(s.substring(0, 14)).getTime();
			if (s.length() > 15) {
				// Pads the fraction to three digits and drops any further ones: ".5" adds 500 ms,
				// ".123456" adds 123 ms.
				String frac = (s.substring(15, s.length() - 1) + "00").substring(0, 3);
				t += Integer.parseInt(frac);
			}
			return new Date(t);
		} catch (ParseException e) {
			throw new ASN1Exception("Bad GeneralizedTime: " + s);
		}
	}

	byte[] getContent() throws ASN1Exception
	{
		if (time_ == null) {
			throw new ASN1Exception("GeneralizedTime without a value");
		}
		return time_.getBytes(StandardCharsets.US_ASCII);
	}

	void setContent(byte[] c) throws ASN1Exception
	{
		// ISO-8859-1 maps each byte to one char, so a non-ASCII byte fails the pattern; time_
		// changes only after parse accepts the string.
		String s = new String(c, StandardCharsets.ISO_8859_1);
		parse(s);
		time_ = s;
	}

	public String toString()
	{
		return String.valueOf(getDate());
	}
}
