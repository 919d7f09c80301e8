package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * 타원 곡선 생성 식<br>
 * <em>y2 = x3 + ax + b</em>
 * 
 */	
public class Curve extends ASN1Sequence {

	/** a in {@link Curve}. */
	private ASN1OctetString a;
	/** b in {@link Curve}. */
	private ASN1OctetString b;
	/** seed in {@link Curve}. optional. */
	private ASN1BitString seed;

	
	/**
	 * No args constructor.
	 */
	public Curve() {
		super(3);
		a = new ASN1OctetString();
		add(a);
		b = new ASN1OctetString();
		add(b);
		seed = new ASN1BitString();
		// The seed starts out optional; only setSeed with at least one byte, or decoding a
		// three-element sequence, clears the flag.
		seed.setOptional(true);
		add(seed);
	}
	
	/**
	 * Constructor with {@code a}, {@code b} no seed.
	 * @param a byte[]
	 * @param b byte[]
	 * @throws IllegalArgumentException
	 */
	public Curve(byte[] a, byte[] b) throws IllegalArgumentException {
		this();
		setA(a);
		setB(b);
	}
	
	/**
	 * Constructor with {@link GFElement} without seed.
	 * @param a {@link GFElement}
	 * @param b {@link GFElement}
	 * @throws IllegalArgumentException
	 */
	public Curve(GFElement a, GFElement b) throws IllegalArgumentException {
		this();
		// The leading sign byte, if any, is dropped before storing, so a and b hold the plain
		// magnitude.
		setA(filterByteArray(a.toByteArray()));
		setB(filterByteArray(b.toByteArray()));
	}
	
	/**
	 * Constructor with {@code a}, {@code b} and {@code seed}.
	 * @param a {@link GFElement}
	 * @param b {@link GFElement}
	 * @param seed byte[]
	 * @throws IllegalArgumentException
	 */
	public Curve(GFElement a, GFElement b, byte[] seed) throws IllegalArgumentException {
		this(a, b);
		this.setSeed(seed);
	}
	
	/**
	 * Sets A.<br>
	 * @param bytes byte[]
	 * @throws IllegalArgumentException
	 */
	public void setA(byte[] bytes) throws IllegalArgumentException {
		try {
			this.a.setByteArray(bytes);
			this.set(0, this.a);
		} catch (Exception e) {
			// Any failure surfaces as IllegalArgumentException carrying only the message; the
			// original exception is not chained.
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Sets B.<br>
	 * @param bytes byte[]
	 * @throws IllegalArgumentException
	 */
	public void setB(byte[] bytes) throws IllegalArgumentException {
		try {
			this.b.setByteArray(bytes);
			this.set(1, this.b);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	/**
	 * Sets SEED; null or empty marks it as absent.<br>
	 * @param bytes byte[]
	 * @throws IllegalArgumentException
	 */
	public void setSeed(byte[] bytes) throws IllegalArgumentException {
		if (bytes == null || bytes.length <= 0) {
			// Null or empty input flags the seed optional and clears bits set by an earlier call.
			if (this.seed != null) {
				try {
					this.seed = new ASN1BitString();
					this.seed.setOptional(true);
					this.set(2, this.seed);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		} else {
			try {
				if (this.seed == null) {
					this.seed = new ASN1BitString();
					this.add(this.seed);
				}
				this.seed.setBits(bytes, 0);		// 0 : ASN.1로서의 제대로된 값은 0 이다
				this.seed.setOptional(false);
				this.set(2, this.seed);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}	
		}
	}
	
	/**
	 * A as byte array.
	 * @return byte[]
	 */
	public byte[] getA() {
		return this.a.getByteArray();
	}
	
	/**
	 * B as byte array.
	 * @return byte[]
	 */
	public byte[] getB() {
		return this.b.getByteArray();
	}
	
	/**
	 * {@code seed} field will not be init when decoding.
	 * @return seed byte[] or null if empty.
	 */
	public byte[] getSeed() {
		if (this.seed != null) {
			byte[] bytes = this.seed.getBytes();
			if (bytes == null || bytes.length == 0) {
				return null; 
			} else {
				return bytes;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Remove leading zero byte if present.
	 * @param src byte[] param
	 * @return byte[]
	 */
	private static byte[] filterByteArray(byte[] src) {
		// A leading zero goes only when the next byte has its high bit set, meaning it was a sign
		// byte: {00, 80} gives {80}, {00, 7F} stays. An empty array throws, as src[0] is read
		// first.
		if (src[0] == 0 && src.length > 1) {
			if (src[1] < 0) {
				byte[] b = new byte[src.length - 1];
				System.arraycopy(src, 1, b, 0, b.length);
				return b;
			} else {
				return src;
			}
		} else {
			return src;
		}
	}
	
	/** 
	 * Decoding constructor. 
	 * @param value DER encoded {@link Curve} (not including algorithm ID nothing)
	 * @throws IOException
	 */
	public Curve(byte[] value) throws IOException {
		try {
			ASN1OpenType inf = new ASN1OpenType();
			ASN1Tools.derDecode(value, inf);
			
			ASN1Type innerType = inf.getInnerType();
			// 16: SEQUENCE tag
			if (innerType.getTag() != 16) {
				throw new IOException("ASN.1 tag of Curve is not SEQUENCE.");
			}
			
			ASN1Sequence seq = (ASN1Sequence) innerType;
			this.a = (ASN1OctetString) seq.get(0);
			this.add(this.a);
			
			this.b = (ASN1OctetString) seq.get(1);
			this.add(this.b);
			
			// A two-element sequence leaves seed null, which getSeed, isSeed, hashCode and
			// toString all check for.
			if (seq.size() == 3) {
				this.seed = (ASN1BitString) seq.get(2);
				this.seed.setOptional(false);
				this.add(this.seed);
			}
		} catch (Exception e) {
			// Wrong element types fail as ClassCastException and end up here, reported as
			// IOException with the message only.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * return pretty formatted String with hex value. <br>
	 * USAGE: for debug. <br>
	 * Do not parse output to a value!
	 * @return String including hex values
	 */
	@Override
	public String toString() {
		String result = "\nCurve [";

		// A
		result += "\n  a: ";
		// Read as a non-negative number, so leading zero bytes vanish; an all-zero value gives
		// empty output, shown as 00.
		String _a = Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(new BigInteger(1, this.a.getByteArray())));
		if (_a == null || _a.equals("")) {
			_a = "00";
		}
		result += _a;

		// B
		result += "\n  b: ";
		String _b = Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(new BigInteger(1, this.b.getByteArray())));
		if (_b == null || _b.equals("")) {
			_b = "00";
		}
		result += _b;

		// SEED
		if (seed != null) {
			byte[] seedBytes = seed.getBytes();
			byte[] unsignedSeedBytes = BigIntegers.asUnsignedByteArray(new BigInteger(1, seedBytes));
			if (unsignedSeedBytes != null && unsignedSeedBytes.length != 0) {				
				result += "\n  seed: " + Hex.encodeWithSpace(unsignedSeedBytes);
			}
		}
		
		// Final
		result += "\n]";

		return result;
	}
	
	/**
	 * Equals method based on {@code a}, {@code b} and {@code seed} values.
	 */
	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (!(that instanceof Curve)) {
			return false;
		}

		// Curves count as equal when a, b and seed match field by field.
		Curve other = (Curve) that;
		return Arrays.equals(this.getA(), other.getA())
				&& Arrays.equals(this.getB(), other.getB())
				&& Arrays.equals(this.getSeed(), other.getSeed());
	}
	
	/** 
	 * Hashcode override matching the equals method.
	 */
	@Override
	public int hashCode() {
		// XOR is order-free, so swapping a and b yields the same hash.
		int hc = Hex.encode(this.getA()).hashCode() ^  Hex.encode(this.getB()).hashCode();
		if (this.isSeed()) {
			hc ^= Hex.encode(this.getSeed()).hashCode();
		}
		return hc;
	}
	
	/**
	 * {@code seed} field will not be init when decoding.
	 * @return true if the seed has at least one byte, else false
	 */
	public boolean isSeed() {
		if (seed == null) {
			return false;
		}
		byte[] bytes = seed.getBytes();
		if (bytes == null || bytes.length == 0) {
			return false;
		} else {
			return true;
		}
	}
	
}
