package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.security.crypto.dstu4145.DSTUParamsValidator;
import com.ixvolix.security.crypto.util.PrimeTools;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Convert;
import com.ixvolix.util.Hex;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Vector;

/**
 * Elliptic curve domain parameters: field order q, curve E, base point g, order n, cofactor h (-1
 * when unused), optional seed and OID. Subclasses fix the field type and build E and g. Hex inputs
 * may contain spaces, which are stripped before decoding.
 */
public abstract class ECDomainParameters implements AlgorithmParameterSpec, Serializable
{
	private static final long serialVersionUID = -3112560879353034242L;
	private ASN1ObjectIdentifier oid;
	BigInteger q; // order of the finite field which defines the elements
	EllipticCurve E; // Elliptic curve defining equation
	Point g; // Generator, base point on the Elliptic curve
	private BigInteger n; // order of the base point (prime)
	private int h; // cofactor
	private byte[] seed = null; // SEED to derive the coefficient a and b

	
	public static final int TYPE_GFP = 0;
	public static final int TYPE_GF2n_Trinominal = 1;
	public static final int TYPE_GF2n_Pentanominal = 2;
	public static final int TYPE_GF2n_ONB = 3;
	private int type;
	protected BigInteger FR = null;
	
	public BigInteger getFR()	{
		return FR;
	}

	protected ECDomainParameters(String n, String h) {
		n = filterSpaces(n);

		// Signum 1 reads the bytes as unsigned, so "FF" gives 255 rather than -1.
		this.n = new BigInteger(1, Hex.decode(n));
		h = filterSpaces(h);

		// h is parsed as hex: "10" gives 16, and "-1" gives -1, the value that marks an unused
		// cofactor.
		this.h = Integer.valueOf(h, 16).intValue();
	}

	protected ECDomainParameters() {
	}

	protected ECDomainParameters(String oid, String n, String h, String S)	{
		try	{
			// Every failure, including a malformed OID or hex digit, surfaces as
			// IllegalArgumentException carrying only the original message.
			this.oid = new ASN1ObjectIdentifier(oid);

			n = filterSpaces(n);
			this.n = new BigInteger(1, Hex.decode(n));
			h = filterSpaces(h);
			this.h = Integer.valueOf(h, 16).intValue();

			String filteredS = filterSpaces(S);
			if (!filteredS.equals(""))
				seed = Hex.decode(filteredS);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	
	protected ECDomainParameters(Point g, BigInteger n, int h)	{
		this.g = g;
		// The curve and field order are taken from g, so g must already be bound to its curve.
		this.E = g.getE();
		this.q = E.getQ();
		this.n = n;
		this.h = h;
	}

	/**
	 * Set the SEED.
	 * 
	 * @param s
	 *            the SEED as a byte array
	 */
	public void setSeed(byte[] s)
	{
		seed = s;
	}

	/**
	 * Get the SEED.
	 * 
	 * @return the SEED as a byte array
	 */
	public byte[] getSeed()
	{
		return seed;
	}

	/**
	 * Get the SEED.
	 * 
	 * @return the SEED
	 */
	byte[] getS()
	{
		return seed;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Get the OID that identifies the elliptic curve parameters.
	 * 
	 * @return the OID of the elliptic curve
	 */
	public ASN1ObjectIdentifier getOID()
	{
		return oid;
	}

	/**
	 * Get the order of the finite field, which defines the elements. In case of
	 * GF(2^m) it is the number 2^m, which is 1 bit longer than the binary
	 * polynomial that defines the field.
	 * 
	 * @return order of the finite field
	 */
	public BigInteger getQ()
	{
		return q;
	}

	/**
	 * Get the size (in bits) of a single field element.
	 * 
	 * @return the size (in bits) of a field element
	 */
	public BigInteger getFieldSize() {
		// For GF(2^m), q = 2^m has m + 1 bits, so this returns m; for example, m = 163 gives 163.
		// For GF(p), q is the prime itself, so its bit length is returned.
		return BigInteger.valueOf(this instanceof ECDomainParametersGF2n ? q.bitLength() - 1 : q.bitLength());
	}

	/**
	 * Get the elliptic curve defined over the ECDomainParameters.
	 * 
	 * @return the elliptic curve
	 */
	public EllipticCurve getE() {
		return E;
	}

	/**
	 * Get the elliptic curve defined over the ECDomainParameters.
	 * 
	 * @return the elliptic curve
	 */
	public EllipticCurve getEllipticCurve() {
		return E;
	}

	/**
	 * Get the base point of the elliptic curve.
	 * 
	 * @return the base point of the elliptic curve
	 */
	public Point getG() {
		return (Point) g.clone();
	}

	/**
	 * Get the base point of the elliptic curve.
	 * 
	 * @return the base point of the elliptic curve
	 */
	public Point getBasePoint() {
		return (Point) g.clone();
	}

	/**
	 * Get the order of the base point of the elliptic curve, which must be a
	 * prime.
	 * 
	 * @return the order of the base point of the elliptic curve
	 */
	public BigInteger getN() {
		return n;
	}

	/**
	 * Get the order of the base point of the elliptic curve, which must be a
	 * prime.
	 * 
	 * @return the order of the base point of the elliptic curve
	 */
	public BigInteger getOrder() {
		return n;
	}

	/**
	 * Get the cofactor, which is computed by <I>h = #E/n</I>, where
	 * <I>#E</I> is the number of points on the elliptic curve.
	 * 
	 * @return the cofactor. Returns <I>-1</I> if it is not to be
	 *         used.
	 */
	public int getH()
	{
		return h;
	}

	/**
	 * Get the cofactor, which is computed by <I>h = #E/n</I>, where
	 * <I>#E</I> is the number of points on the elliptic curve.
	 * 
	 * @return the cofactor. Returns <I>-1</I> if it is not to be
	 *         used.
	 */
	public int getCofactor() {
		return h;
	}

	/**
	 * Get a hash code value for the elliptic curve domain parameters.
	 * 
	 * @return the hash code value
	 */
	@Override
	public int hashCode()
	{
		return java.util.Objects.hashCode(oid) + q.hashCode() + E.hashCode() + g.hashCode()
				+ n.hashCode() + h;
	}

	public abstract boolean isValid();
	public abstract String getValidParamsError();
	
	
	/**
	 * Compare elliptic curves for equality.
	 * 
	 * @param o
	 *            the object to be compared.
	 * @return true if the ECDomainParameters are identical.
	 */
	@Override
	public boolean equals(Object o)	{
		if ((o == null) || !(o instanceof ECDomainParameters)) {
			return false;
		}

		ECDomainParameters ec = (ECDomainParameters)o;
		// When both sides carry a seed, differing seed bytes make the sets unequal; otherwise the
		// full field comparison below still runs.
		if ((ec.getSeed() != null) && (seed != null)) {
			if (!ByteUtils.equals(ec.getSeed(), seed))
				return false;
		}

		// A seed on exactly one side makes the sets unequal, so the full field comparison below
		// runs only when neither side or both sides have the same seed.
		if (((ec.getSeed() == null) && (seed != null)) ||
			((ec.getSeed() != null) && (seed == null)))	{
			return false;
		}

		// Reached only when neither side has a seed or both seeds are equal.
		return java.util.Objects.equals(oid, ec.oid) &&
		q.equals(ec.q) &&
		E.equals(ec.E) &&
		g.equals(ec.g) &&
		n.equals(ec.n) && (h == ec.h);
	}

	/**
	 * Filter spaces from string.
	 * 
	 * @param input
	 *            Input string
	 * @return Input string without spaces
	 */
	public static String filterSpaces(String input)
	{
		// Only the space character ' ' is removed; tabs and line breaks stay.
		StringBuffer buf = new StringBuffer(input);
		for (int i = 0; i < buf.length(); i++)
		{
			if (buf.charAt(i) == ' ')
			{
				buf = buf.deleteCharAt(i);
				// Steps back so the character shifted into position i is examined too; "0A  0B"
				// becomes "0A0B".
				i--;
			}
		}
		input = buf.toString();
		return input;
	}
	
	
/**
 * GF(p) parameters: q holds the prime p and the curve is y^2 = x^3 + ax + b.
 */
public static class ECDomainParametersGFP extends ECDomainParameters {
	private static final long serialVersionUID = 6693915950616916236L;
		/**
		 * Reason for the most recent failing isValid call. It is empty until a check fails and is
		 * not reset by a later passing call.
		 */
		private String isValidMessage = ""; 

		/**
		 * Construct a nameable domain parameters for the GF(p) from the real
		 * domain parameters.
		 * 
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param p
		 *            The field parameter p.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGFP(String a, String b, String p, String g,
				String n, String h, String S) throws IllegalArgumentException
		{
			// n and h are parsed by the superclass before p, a, b and G.
			super(n, h);
			super.type = ECDomainParameters.TYPE_GFP;
			FR = null;
			try
			{
				p = filterSpaces(p);
				// q is set before A and B because they are elements of GF(q), and E is set before
				// G because G is decoded as a point on E.
				q = new BigInteger(1, Hex.decode(p));

				a = filterSpaces(a);
				GFPElement A = new GFPElement(Hex.decode(a), q);
				b = filterSpaces(b);
				GFPElement B = new GFPElement(Hex.decode(b), q);
				E = new EllipticCurveGFP(A, B, q);

				g = filterSpaces(g);
				this.g = new PointGFP(Hex.decode(g), (EllipticCurveGFP)E);

				S = filterSpaces(S);
				if (!S.equals(""))
					super.seed = Hex.decode(S);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		protected ECDomainParametersGFP(PointGFP g, BigInteger n, int h)
		{
			super(g, n, h);
			super.type = ECDomainParameters.TYPE_GFP;
			FR = null;
		}

		/**
		 * Construct a nameable domain parameters for the GF(p) from the real
		 * domain parameters.
		 * 
		 * @param oid
		 *            Object identifier of the used elliptic curve parameters.
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param p
		 *            The field parameter p.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGFP(String oid, String a, String b,
				String p, String g, String n, String h, String S)
		{
			// The seed is set by the superclass constructor here, so no seed handling follows.
			super(oid, n, h, S);
			super.type = ECDomainParameters.TYPE_GFP;
			FR = null;
			try
			{
				p = filterSpaces(p);
				q = new BigInteger(1, Hex.decode(p));

				a = filterSpaces(a);
				GFPElement A = new GFPElement(Hex.decode(a), q);
				b = filterSpaces(b);
				GFPElement B = new GFPElement(Hex.decode(b), q);
				E = new EllipticCurveGFP(A, B, q);

				g = filterSpaces(g);
				this.g = new PointGFP(Hex.decode(g), (EllipticCurveGFP)E);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		
		/**
		 * Get a hash code value for the elliptic curve domain parameters.
		 * 
		 * @return the hash code value
		 */
		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		/**
		 * Compare elliptic curves for equality.
		 * 
		 * @param o
		 *            the object to be compared.
		 * @return true if the ECDomainParametersGFP are identical.
		 */
		@Override
		public boolean equals(Object o)
		{
			if ((o == null) || (!(o instanceof ECDomainParametersGFP)))
				return false;
			return super.equals(o);
		}

		/**
		 * Get a string representation of the elliptic curve domain parameters.
		 * 
		 * @return the string representation
		 */
		@Override
		public String toString()
		{
			String res = "\nECDomainParametersGFP (GFP PrimeField";
			Vector names = ECRegistry.getNames(8, String.valueOf(getOID()));
			for (int i = 0; i < names.size(); i++)
				res = res + ", " + names.get(i);
			res = res + ") [";

			res = res + "\n  p: " 
					+ Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(getQ()));
					
			res = res + "\n  a: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getA().toBigInteger()));
			res = res + "\n  b: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getB().toBigInteger()));
			res = res + "\n  G: "
					+ Hex.encodeWithSpace(getG().encodeCompressed());
			res = res + "\n  n: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getN()));
			byte[] hVectorTemp = Convert.integerToBytes(getH());
			int counter = 0;
			// Counts zero bytes among the first three and drops that many from the front, so at
			// least one byte of h is always printed.
			for (int i = 0; i < 3; i++)
			{
				if (hVectorTemp[i] == 0)
					counter++;
			}
			byte[] hVector = new byte[4 - counter];
			System.arraycopy(hVectorTemp, counter, hVector, 0, hVector.length);
			res = res + "\n  h: " + Hex.encodeWithSpace(hVector);

			byte[] ss = getSeed();
			if (ss != null)
			{
				// The round trip through BigInteger drops leading zero bytes of the seed from the
				// printout only; the stored seed is unchanged.
				BigInteger ss_BI = new BigInteger(1, ss);
				byte[] tmp = BigIntegers.asUnsignedByteArray(ss_BI);
				res = res + "\n  S: " + Hex.encodeWithSpace(tmp);
			}

			res = res + "\n]";
			return res;
		}
		
		@Override
		public String getValidParamsError() {
			return isValidMessage;
		}
		
		@Override
		public boolean isValid()
	        {
			boolean res = true;

			// definition of operands
			BigInteger two = BigInteger.valueOf(2);

			BigInteger q = getQ(); // field
			// q - 1 is the inclusive upper bound for a, b, x and y.
			BigInteger qMinusOne = q.subtract(BigInteger.ONE);

			// 1. Check the primality of q, q must be a prime number.
			if (!PrimeTools.isProbablePrime(q)) {
				// isValid returns at the first failed check and leaves its reason in
				// isValidMessage.
				isValidMessage = "P is not prime.";
				return false;
			}

			// 2.
			Point g = getBasePoint(); // base point
			GFPElement a = (GFPElement)getE().getA(); 
			GFPElement b = (GFPElement)getE().getB(); // elliptic curve equation
			GFPElement x = (GFPElement)g.getX(); 
			GFPElement y = (GFPElement)g.getY(); // base point

			// 2.1 Check if a lies in the interval [0, q-1].
			if (a.toBigInteger().compareTo(BigInteger.ZERO) < 0 || 
				a.toBigInteger().compareTo(qMinusOne) > 0) {
					isValidMessage = "A is not in the interval [0, p-1].";
					return false;
			}

			// 2.2 Check if b lies in the interval [0, q-1].
			if (b.toBigInteger().compareTo(BigInteger.ZERO) < 0 ||
			    b.toBigInteger().compareTo(qMinusOne) > 0)	{
					isValidMessage = "B is not in the interval [0, p-1].";
					return false;
			}

			// 2.3 Check if x lies in the interval [0, q-1].
			if (x.toBigInteger().compareTo(BigInteger.ZERO) < 0 || 
				x.toBigInteger().compareTo(qMinusOne) > 0)	{
					isValidMessage = "X is not in the interval [0, p-1].";
					return false;
			}

			// 2.4 Check if y lies in the interval [0, q-1].
			if (y.toBigInteger().compareTo(BigInteger.ZERO) < 0 || 
				y.toBigInteger().compareTo(qMinusOne) > 0)	{
					isValidMessage = "Y is not in the interval [0, p-1].";
					return false;
			}
			
			// 2.5 SEED - optional
			byte[] S = getSeed();
			if (S != null) {
				// A seed must be at least 20 bytes (160 bits); a null seed skips this check.
				if (S.length < 20) {
					isValidMessage = "SEED length is at least 160 bits.";
					return false;
				}
			}

			// 3. Compute 4*a^3+27*b^2 (mod q)
			GFPElement m = new GFPElement(BigInteger.valueOf(4), q);
			// Both constants live in GF(q), like a and b, so the discriminant 4a^3 + 27b^2 is
			// formed mod q; a value of 0 means the curve is singular.
			GFPElement m2 = new GFPElement(BigInteger.valueOf(27), q);

			// 4. The sum must not be 0 (mod q)
			if (a.multiply(a).multiply(a).multiply(m)
					.add(b.multiply(b).multiply(m2)).toBigInteger()
					.compareTo(BigInteger.ZERO) == 0) {
					isValidMessage = "(4*a^3 + 27*b^2) ) = 0 (mod p).";
					return false;
			}

			// 5. y^2 = x^3 + ax + b (mod q)
			GFPElement k = (GFPElement)x.multiply(x).multiply(x).add(x.multiply(a)).add(b);
			
			// G must satisfy the curve equation mod q.
			if (!k.equals(y.multiply(y))) {
					isValidMessage = "y^2 != x^3 + ax + b (mod p).";
					return false;
			}

			// 6. Check the primality of n, n must be prime.
			BigInteger n = getN();
			if (!PrimeTools.isProbablePrime(n)) {
				isValidMessage = "N is not prime.";
				return false;
			}

			// 7. If q is larger than 160 bits
			if (q.bitLength() > 160) {
				// 7.1
				if (n.compareTo(two.pow(160)) <= 0) { // n > 2^160
						isValidMessage = "n <= 2^160.";
						return false;
				}

				// 7.2
				if (n.multiply(n).compareTo(q.multiply(BigInteger.valueOf(16)))
						<= 0) { // n > 4*sqrt(q)
						// Squaring both sides: n <= 4*sqrt(q) holds exactly when n^2 <= 16q, so no
						// square root is needed.
						isValidMessage = "n <= 4*sqrt(p).";
						return false;
				}

				// 7.3
				if (n.compareTo(IntegerFunctions.squareRoot(q)
						.multiply(BigInteger.valueOf(4))) <= 0) {
						// Same bound computed with the integer square root, which rounds down; for
						// example, q = 1000 gives isqrt 31 and 4 * 31 = 124.
						isValidMessage = "n <= 4*sgrt(p)";
						return false;
				}
			}

			// 8. n*g = 0
			if (!(ScalarMultiply.multiply(n, g).isZero())) {
				// Because n is prime, nG = O leaves G with order 1 or n.
				isValidMessage = "nG != 0.";
				return false;
			}

			// 9.
			int h = getH();
			// A cofactor of -1 means unused; the cofactor check and the t bound below are then
			// skipped.
			if (h != -1) {
				BigInteger qRoot;
				qRoot = IntegerFunctions.squareRoot(q);
				qRoot = qRoot.add(BigInteger.ONE);

				// h = (sqrt(p)+1)^2 / n
				int tempH = qRoot.multiply(qRoot).divide(n).intValue();
				// tempH is floor((isqrt(q) + 1)^2 / n), the Hasse upper bound on #E divided by n.
				// Example: q = 23 and n = 7 give 25 / 7 = 3. A result of 0 is lifted to 1, the
				// smallest cofactor.
				if (tempH == 0) {
					tempH = 1;
				}
				if (tempH != h) {
						isValidMessage = "h != ((sqrt(p) + 1)^2)/n (is " + h + ", calculated " + tempH + ")";
						return false;
				}
				// 10.
				// If q is larger than 160 bits
				if (q.bitLength() > 160) {
					// 10.1
					int t;
					int bitLengthQ = q.bitLength();

					if (bitLengthQ == 521) {
						t = 256;

					} else if (bitLengthQ == 192) {
						t = 80;

					} else {
						t = bitLengthQ / 2;

					}

					// The cofactor may not exceed 2^(t/8). For a 192-bit q, t = 80 gives h <=
					// 1024; for a 256-bit q, t = 128 gives h <= 65536.
					if (h > (1 << (t / 8))) { // h > 2^(t/8)
							isValidMessage = "h > 2^(t/8).";
							return false;
					}
				}
			}

			return res;
		}
	}

	/**
	 * GF(2^m) parameters with q = 2^m. ks lists the middle exponents of the reduction polynomial
	 * and stays null for the normal basis.
	 */
	public abstract static class ECDomainParametersGF2n extends ECDomainParameters
	{
		private static final long serialVersionUID = -7982253644858519158L;
		protected int m;
		protected int[] ks = null;
		/**
		 * Reason for the most recent failing isValid call. It is empty until a check fails and is
		 * not reset by a later passing call.
		 */
		private String isValidMessage = ""; 
		/**
		 * Construct a nameable domain parameters for the GF(2^m).
		 * 
		 * @param n
		 *            The field parameter n.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2n(String n, String m, String h, String S)
		{
			super(n, h);
			try
			{
				m = filterSpaces(m);

				// m is decimal, unlike n and h, which are hex.
				this.m = Integer.valueOf(m).intValue();

				// q = 2^m; for example, m = 163 gives a 164-bit q.
				this.q = BigInteger.ONE.shiftLeft(this.m);

				S = filterSpaces(S);
				if (!S.equals(""))
					super.seed = Hex.decode(S);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			// ks is still null at this point, since subclasses assign it only after this
			// constructor returns, so FR stays null here and the trinomial and pentanomial
			// constructors compute it again.
			FR = getReductionPolynomial();
		}

		public int[] getKS()
		{
			return ks;
		}

		/**
		 * Determine the reduction polynomial f(x), which is used to define the
		 * polynomial basis, from m and ks[]. Further, sets FR with this value.
		 * ks[] must have the length 1 (trinomial) or 3 (five term polynomial)
		 * and is not altered.
		 * 
		 * @return the reduction polynomial, or null if ks[] is not set
		 */
		protected BigInteger getReductionPolynomial()
		{
			// Test for null reduction polynomial.
			if (ks == null)
				return null;

			// Check length of ks[]
			if (ks.length != 1 && ks.length != 3)
				throw new IllegalArgumentException(
						"Length of ks[] is neither 1 nor 3.");

			// Check if ks[] is within 1<=ks[]<=m-1 and sorted correctly
			for (int i = 0; i < ks.length; i++)
			{
				// m must already be assigned. An exponent of 0 or m would land on the fixed terms
				// 1 and x^m, so the range is [1, m-1].
				if (ks[i] < 1 || ks[i] > m - 1)
					throw new IllegalArgumentException("ks[" + i
							+ "] is out of range");
				if (i != 0)
				{
					// Strict descent also rules out duplicates, so every entry sets a distinct
					// bit.
					if (ks[i] >= ks[i - 1])
					{
						throw new IllegalArgumentException(
								"Values in ks[] are not in descending order.");
					}
				}
			}

			// FR has bit 0, bit m and one bit per ks entry. For example, m = 163 with ks = {7, 6,
			// 3} gives x^163 + x^7 + x^6 + x^3 + 1.
			FR = BigInteger.ONE;
			FR = FR.setBit(getM());
			for (int i = 0; i < ks.length; i++) {
				FR = FR.setBit(ks[i]);
			}
			return FR;
		}

		/**
		 * Sets the type.
		 * 
		 * @param type
		 *            Use This constants, to define the type:
		 *            ECDomainParameters.TYPE_GF2n_Trinominal,
		 *            ECDomainParameters.TYPE_GF2n_Pentanominal or
		 *            ECDomainParameters.TYPE_GF2n_ONB.
		 */
		protected void setType(int type)
		{
			super.type = type;
		}

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param oid
		 *            Object identifier of the used elliptic curve parameters.
		 * @param n
		 *            The field parameter n.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2n(String oid, String n, String m,
				String h, String S)
		{
			super(oid, n, h, S);
			m = filterSpaces(m);
			// A bad m throws NumberFormatException, which is a subclass of
			// IllegalArgumentException, so callers see the same exception type as in the other
			// constructors.
			this.m = Integer.valueOf(m).intValue();
			this.q = BigInteger.ONE.shiftLeft(this.m);
			if(FR == null)
				FR = getReductionPolynomial();
		}

	
		protected ECDomainParametersGF2n(PointGF2n g, BigInteger n, int m, int h)
		{
			super(g, n, h);
			// m is given separately from the curve of g; isValid rejects the pair when q is not
			// 2^m.
			this.m = m;
			if(FR == null)
				FR = getReductionPolynomial();
		}

		/**
		 * Get the degree m of the finite field.
		 * 
		 * @return the degree m of the finite field
		 */
		public int getM()
		{
			return m;
		}

		/**
		 * Get the degree m of the finite field. (Alias)
		 * 
		 * @return the degree m of the finite field
		 */
		public int getDegree()
		{
			return m;
		}

		/**
		 * Get a hash code value for the elliptic curve domain parameters.
		 * 
		 * @return the hash code value
		 */
		@Override
		public int hashCode()
		{
			return super.hashCode() + m;
		}

		@Override
		public String getValidParamsError() {
			return isValidMessage;
		}

		
		/**
		 * Determines if the set of domain parameters is valid.
		 * 
		 * @return true, if the domain parameters are valid.
		 */
		@Override
		public boolean isValid()
		{
			boolean res = true; // result

			// definition of operands
			BigInteger two = BigInteger.valueOf(2);

			int m = getM();
			BigInteger q = getQ(); // field
			// q = 2^m has bit length m + 1 (m = 163 gives 164). Any other length means q and m
			// disagree, which the point-based constructor allows because it takes q from the curve
			// and m as a separate argument.
			if (q.bitLength() != m + 1)	{
				isValidMessage = "Q is not equal 2^m.";
				return false;
			}
			
			PointGF2n g = (PointGF2n)getBasePoint(); // base point
			GF2nElement a = (GF2nElement)getE().getA();
			GF2nElement b = (GF2nElement)getE().getB(); // elliptic curve equation
			GF2nElement x = (GF2nElement)g.getX();
			GF2nElement y = (GF2nElement)g.getY(); // base point

			// Each element must fit in m bits, that is, be a polynomial of degree below m.
			if (a.toBigInteger().bitLength() > m) {
				isValidMessage = "A is not length m bits.";
				return false;
			}

			if (b.toBigInteger().bitLength() > m) {
				isValidMessage = "B is not length m bits.";
				return false;
			}

			if (x.toBigInteger().bitLength() > m) {
				isValidMessage = "X is not length m bits.";
				return false;
			}

			if (y.toBigInteger().bitLength() > m) {
				isValidMessage = "Y is not length m bits.";
				return false;
			}

			// 2. SEED - optional
			byte[] S = getSeed();
			if (S != null) {
				if (S.length < 20) {
					isValidMessage = "SEED length is at least 160 bits.";
					return false;
				}
			}

			// 3. b != 0 (mod 2^m)
			if (b.isZero()) {
					// With b = 0 the binary curve is singular.
					isValidMessage = "B is ZERO in F2m.";
					return false;
			}

			// 4. y^2+x*y = x^3 + a*x^2 + b (mod q)
			GF2nElement k, l;
			if (g.isGF2nONBField()) {
				k = (GF2nElement)y.squareRoot().add(((GF2nONBElement)x).mul(y));
				GF2nONBElement ONB_x = (GF2nONBElement)x.squareRoot();
				l = (GF2nElement)ONB_x.mul(x.add(a)).add(b);
			} else {
				k = (GF2nElement)y.square().add(x.multiply(y));
				l = (GF2nElement)x.square().multiply(x).add(x.square().multiply(a))
						.add(b);
			}
			if (!k.equals(l)) {
					isValidMessage = "y^2 + x*y != x^3 + a*x^2 + b.";
					return false;
			}

			// 5. Check the primality of n, n must be prime
			BigInteger n = getN();
			if (!PrimeTools.isProbablePrime(n)) {
				isValidMessage = "N is not prime.";
				return false;
			}

			// 6. If q is larger than 160 bits
			if (q.bitLength() > 160) {
				// 6.1
				if (n.compareTo(two.pow(160)) <= 0) { // n > 2^160
						isValidMessage = "n <= 2^160.";
						return false;
				}

				// 6.2
				if (n.multiply(n).compareTo(q.multiply(BigInteger.valueOf(16)))
						<= 0) { // n > 4*sqrt(p)
						// Squaring both sides: n <= 4*sqrt(q) holds exactly when n^2 <= 16q.
						isValidMessage = "n <= 4*sqrt(p).";
						return false;
				}
			}

			// 7. n*g = 0
			Point tmp;
			// The scalar multiplication routine must match the basis of g: optimal normal basis or
			// polynomial basis.
			if (g.isGF2nONBField()) {
				tmp = (g.mulGF2nOptimal(n, (EllipticCurveGF2n)getEllipticCurve()));
			} else {
				tmp = (g.mulGF2nPoly(n, (EllipticCurveGF2n)getEllipticCurve()));
			}
			if (!tmp.isZero()) {
					isValidMessage = "nG != 0.";
					return false;
			}

			int h = getH(); // cofactor
			// A cofactor of -1 means unused, which skips steps 8 and 9 only; steps 11 and 12 still
			// run.
			if (h != -1) {

				// 8.
				BigInteger sqrt;
				sqrt = IntegerFunctions.squareRoot(q);
				sqrt = sqrt.add(BigInteger.ONE);
				// Expected cofactor is floor((isqrt(q) + 1)^2 / n), the Hasse upper bound on #E
				// divided by n.
				int tempH = sqrt.multiply(sqrt).divide(n).intValue();
				// special case for h == 1
				if (tempH == 1) {
					// On y^2 + xy = x^3 + ax^2 + b, the point (0, sqrt(b)) is its own negative and
					// so has order 2. #E is therefore even, and the odd estimates 1 and 3 are
					// raised to 2 and 4.
					tempH = 2;
				}
				// special case for h == 3
				if (tempH == 3) {
					tempH = 4;
				}
				if (tempH != h) {
						isValidMessage = "h != ((sqrt(p) + 1)^2)/n (is " + h + ", calculated " + tempH + ")";
						return false;
				}

				// 9.
				// Cofactor bound for curves outside the 1.2.840.10045.3. OID arc
				int t;
				// This is a substring test, so any OID whose text contains "1.2.840.10045.3."
				// skips the cofactor bound.
				if (String.valueOf(getOID()).indexOf("1.2.840.10045.3.") == -1) {
					int bitLengthQ = q.bitLength();

					if (bitLengthQ == 521) {
						t = 256;

					} else if (bitLengthQ == 192) {
						t = 80;

					} else {
						t = bitLengthQ / 2;

					}
					if (h > (1 << (t / 8))) {
							isValidMessage = "h > 2^(t/8).";
							return false;
					}
				}
			}

			// 11.
			if (!DSTUParamsValidator.checkMOV(n, m)) {
				isValidMessage = "MOV Condition is not to hold.";
				return false;
			}

			// 12.
			if ((n.multiply(BigInteger.valueOf(h)).compareTo(q) == 0)) {
					isValidMessage = "n*h == 2^m (Anomalous attack).";
					return false;
			}

			return res;
		}

		/**
		 * Compare elliptic curves for equality.
		 * 
		 * @param o
		 *            the object to be compared.
		 * @return true if the ECDomainParameters are identical.
		 */
		@Override
		public boolean equals(Object o)
		{
			if ((o == null) || !(o instanceof ECDomainParametersGF2n)) {
				return false;
			}

			ECDomainParametersGF2n ec = (ECDomainParametersGF2n)o;
			return super.equals(o) && (m == ec.getM());
		}
	}
	
	/**
	 * Polynomial basis reduced by f(x) = x^m + x^tc + 1.
	 */
	public static class ECDomainParametersGF2nTrinomial extends ECDomainParametersGF2n
	{
	private static final long serialVersionUID = 1893668729241329843L;
		private int tc;

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param tc
		 *            The trinomial that defines the trinomial base.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nTrinomial(String a, String b, String g,
				String n, String m, String h, String tc, String S)
		{
			super(n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_Trinominal);
			try
			{
				a = filterSpaces(a);
				byte[] aBytes = Hex.decode(a);
				b = filterSpaces(b);
				byte[] bBytes = Hex.decode(b);
				g = filterSpaces(g);
				byte[] gBytes = Hex.decode(g);

				// tc is decimal, like m.
				this.tc = Integer.valueOf(tc).intValue();

				super.ks = new int[1];
				ks[0] = this.tc;

				// Determine the reduction polynomial x^m + x^tc + 1 and set up
				// the associated field.
				int[] tc_array = new int[(super.m + 32) >> 5];
				// Coefficients are packed 32 per int. Bit i goes into word i >> 5 at position i &
				// 0x1f, and word 0 bit 0 is the constant term. Example: m = 233 and tc = 74 give 8
				// words, with x^74 in word 2 bit 10 and x^233 in word 7 bit 9.
				tc_array[0] = 1;
				tc_array[this.tc >> 5] |= (1 << (this.tc & 0x1f));
				tc_array[super.m >> 5] |= (1 << (super.m & 0x1f));
				// A polynomial of degree m has m + 1 coefficients.
				GF2Polynomial fr = new GF2Polynomial(super.m + 1, tc_array);
				GF2nPolynomialField field = new GF2nPolynomialField(super.m, fr);

				GF2nPolynomialElement A = new GF2nPolynomialElement(field, aBytes);
				GF2nPolynomialElement B = new GF2nPolynomialElement(field, bBytes);

				this.E = new EllipticCurveGF2n(A, B, super.m);
				this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
				// FR is recomputed now that ks holds tc; this is where a tc outside [1, m-1] is
				// rejected, after the field and curve are already built.
				if(super.FR == null)
					super.FR = getReductionPolynomial();
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public ECDomainParametersGF2nTrinomial(PointGF2n g, BigInteger n, int m, int h, int tc)
		{
			super(g, n, m, h);
			this.tc = tc;
			super.ks = new int[1];
			super.ks[0] = tc;
			super.setType(ECDomainParameters.TYPE_GF2n_Trinominal);
			// The superclass constructor saw ks as null, so FR is derived here from tc.
			if(super.FR == null)
				super.FR = getReductionPolynomial();
		}

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param oid
		 *            Object identifier of the used elliptic curve parameters.
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param tc
		 *            The trinomial that defines the trinomial base.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nTrinomial(String oid, String a,
				String b, String g, String n, String m, String h, String tc,
				String S)
		{
			super(oid, n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_Trinominal);
			try
			{
				a = filterSpaces(a);
				byte[] aBytes = Hex.decode(a);
				b = filterSpaces(b);
				byte[] bBytes = Hex.decode(b);
				g = filterSpaces(g);
				byte[] gBytes = Hex.decode(g);

				this.tc = Integer.valueOf(tc).intValue();

				super.ks = new int[1];
				ks[0] = this.tc;

				// Determine the reduction polynomial x^m + x^tc + 1 and set up
				// the associated field.
				int[] tc_array = new int[(super.m + 32) >> 5];
				tc_array[0] = 1;
				tc_array[this.tc >> 5] |= (1 << (this.tc & 0x1f));
				tc_array[super.m >> 5] |= (1 << (super.m & 0x1f));
				GF2Polynomial fr = new GF2Polynomial(super.m + 1, tc_array);
				GF2nPolynomialField field = new GF2nPolynomialField(super.m, fr);

				GF2nPolynomialElement A = new GF2nPolynomialElement(field, aBytes);
				GF2nPolynomialElement B = new GF2nPolynomialElement(field, bBytes);

				this.E = new EllipticCurveGF2n(A, B, super.m);
				this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
				if(super.FR == null)
					super.FR = getReductionPolynomial();
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		/**
		 * Get The trinomial that defines the trinomial base.
		 * 
		 * @return the trinomial that defines the trinomial base
		 */
		public int getTC()
		{
			return tc;
		}

		/**
		 * Get a string representation of the elliptic curve domain parameters.
		 * 
		 * @return the string representation
		 */
		@Override
		public String toString()
		{
			String res = "\nECDomainParametersGF2mTrinomial (GF2m Trinomial";
			Vector names = ECRegistry.getNames(8, String.valueOf(getOID()));
			for (int i = 0; i < names.size(); i++)
				res = res + ", " + names.get(i);
			res = res + ") [";
			res = res + "\n  m: " + getM();
			BigInteger fr = super.getFR();
			if(fr != null)
				res = res + "\n FR: " 
						+ Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(fr));
			res = res + "\n  a: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getA().toBigInteger()));
			res = res + "\n  b: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getB().toBigInteger()));
			res = res + "\n  G: "
					+ Hex.encodeWithSpace(getG().encodeCompressed());
			res = res + "\n  n: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getN()));
			byte[] hVectorTemp = Convert.integerToBytes(getH());
			int counter = 0;
			for (int i = 0; i < 3; i++)
			{
				if (hVectorTemp[i] == 0)
					counter++;
			}
			byte[] hVector = new byte[4 - counter];
			System.arraycopy(hVectorTemp, counter, hVector, 0, hVector.length);
			res = res + "\n  h: " + Hex.encodeWithSpace(hVector);

			byte[] ss = getSeed();
			if (ss != null)
			{
				BigInteger ss_BI = new BigInteger(1, ss);
				byte[] tmp = BigIntegers.asUnsignedByteArray(ss_BI);
				res = res + "\n  S: " + Hex.encodeWithSpace(getSeed());
			}
			res = res + "\n]";
			return res;
		}

		/**
		 * Get a hash code value for the elliptic curve domain parameters.
		 * 
		 * @return the hash code value
		 */
		@Override
		public int hashCode()
		{
			return super.hashCode() + tc;
		}

		/**
		 * Compare elliptic curves for equality.
		 * 
		 * @param o
		 *            the object to be compared.
		 * @return true if the ECDomainParametersGF2nTrinomial are identical.
		 */
		@Override
		public boolean equals(Object o)
		{
			if ((o == null) || (!(o instanceof ECDomainParametersGF2nTrinomial)))
				return false;
			ECDomainParametersGF2nTrinomial ec = (ECDomainParametersGF2nTrinomial) o;
			return super.equals(o) && (tc == ec.tc);
		}
	}

	/**
	 * Optimal normal basis parameters: there is no reduction polynomial, so FR and ks stay null.
	 */
	public static class ECDomainParametersGF2nONB extends ECDomainParametersGF2n
	{
		private static final long serialVersionUID = -7426593417101897325L;

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nONB(String a, String b, String g,
				String n, String m, String h, String S)
		{
			super(n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_ONB);
			super.FR = null;
			byte[] aBytes;
			byte[] bBytes;
			byte[] gBytes;
			try
			{
				a = filterSpaces(a);
				aBytes = Hex.decode(a);
				b = filterSpaces(b);
				bBytes = Hex.decode(b);
				g = filterSpaces(g);
				gBytes = Hex.decode(g);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}

			// Set up the associated field.
			GF2nONBField field = new GF2nONBField(getM());

			// The field and elements are built outside the try, so their exceptions propagate
			// without rewrapping.
			GF2nONBElement A = new GF2nONBElement(field, aBytes);
			GF2nONBElement B = new GF2nONBElement(field, bBytes);

			E = new EllipticCurveGF2n(A, B, getM());
			this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
		}

		public ECDomainParametersGF2nONB(PointGF2n g, BigInteger n, int m, int h)
		{
			super(g, n, m, h);
			super.setType(ECDomainParameters.TYPE_GF2n_ONB);
			// The normal basis has no reduction polynomial; toString omits the FR line when FR is
			// null.
			super.FR = null;
		}

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param oid
		 *            Object identifier of the used elliptic curve parameters.
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nONB(String oid, String a, String b,
				String g, String n, String m, String h, String S)
		{
			super(oid, n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_ONB);
			super.FR = null;
			byte[] aBytes;
			byte[] bBytes;
			byte[] gBytes;
			try
			{
				a = filterSpaces(a);
				aBytes = Hex.decode(a);
				b = filterSpaces(b);
				bBytes = Hex.decode(b);
				g = filterSpaces(g);
				gBytes = Hex.decode(g);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}

			// Set up the associated field.
			GF2nONBField field = new GF2nONBField(getM());

			GF2nONBElement A = new GF2nONBElement(field, aBytes);
			GF2nONBElement B = new GF2nONBElement(field, bBytes);

			E = new EllipticCurveGF2n(A, B, getM());
			this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
		}

		/**
		 * Get a hash code value for the ECDomainParametersGF2nONB.
		 * 
		 * @return the hash code value
		 */
		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		/**
		 * Compare ECDomainParametersGF2nONBs for equality.
		 * 
		 * @param o
		 *            The object to be compared.
		 * @return true if the ECDomainParametersGF2nONBs are identical.
		 */
		@Override
		public boolean equals(Object o)
		{
			if ((o == null) || (!(o instanceof ECDomainParametersGF2nONB)))
				return false;
			return super.equals(o);
		}

		/**
		 * Get a string representation of the elliptic curve domain parameters.
		 * 
		 * @return the string representation
		 */
		@Override
		public String toString()
		{
			String res = "\nECDomainParametersGF2nONB (GF2m Gaussian normal basis";
			Vector names = ECRegistry.getNames(8, String.valueOf(getOID()));
			for (int i = 0; i < names.size(); i++)
				res = res + ", " + names.get(i);
			res = res + ") [";
			res = res + "\n  m: " + getM();
			BigInteger fr = super.getFR();
			if(fr != null)
				res = res + "\n FR: " 
						+ Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(fr));
			res = res + "\n  a: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getA().toBigInteger()));
			res = res + "\n  b: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getB().toBigInteger()));
			res = res + "\n  G: "
					+ Hex.encodeWithSpace(getG().encodeCompressed());
			res = res + "\n  n: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getN()));
			byte[] hVectorTemp = Convert.integerToBytes(getH());
			int counter = 0;
			for (int i = 0; i < 3; i++)
			{
				if (hVectorTemp[i] == 0)
					counter++;
			}
			byte[] hVector = new byte[4 - counter];
			System.arraycopy(hVectorTemp, counter, hVector, 0, hVector.length);
			res = res + "\n  h: " + Hex.encodeWithSpace(hVector);

			byte[] ss = getSeed();
			if (ss != null)
			{
				BigInteger ss_BI = new BigInteger(1, ss);
				byte[] tmp = BigIntegers.asUnsignedByteArray(ss_BI);
				res = res + "\n  S: " + Hex.encodeWithSpace(getSeed());
			}
			res = res + "\n]";
			return res;
		}
	}

	/**
	 * Polynomial basis reduced by f(x) = x^m + x^pc3 + x^pc2 + x^pc1 + 1.
	 */
	public static class ECDomainParametersGF2nPentanomial extends ECDomainParametersGF2n
	{
	private static final long serialVersionUID = 3188825273780471030L;
		private int pc1;
		private int pc2;
		private int pc3;

		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param pc1
		 *            The pentanomial that defines the pentanomial base.
		 * @param pc2
		 *            The pentanomial that defines the pentanomial base.
		 * @param pc3
		 *            The pentanomial that defines the pentanomial base.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nPentanomial(String a, String b,
				String g, String n, String m, String h, String pc1, String pc2,
				String pc3, String S)
		{
			super(n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_Pentanominal);

			try
			{
				a = filterSpaces(a);
				byte[] aBytes = Hex.decode(a);
				b = filterSpaces(b);
				byte[] bBytes = Hex.decode(b);
				g = filterSpaces(g);
				byte[] gBytes = Hex.decode(g);

				this.pc1 = Integer.valueOf(pc1).intValue();
				this.pc2 = Integer.valueOf(pc2).intValue();
				this.pc3 = Integer.valueOf(pc3).intValue();

				super.ks = new int[3];
				// ks is filled in reverse order because getReductionPolynomial demands strictly
				// descending values, so only pc3 > pc2 > pc1, each within [1, m-1], is accepted.
				ks[0] = this.pc3;
				ks[1] = this.pc2;
				ks[2] = this.pc1;

				// Computed here because the superclass constructor ran while ks was still null and
				// left FR null; a misordered or out-of-range pc throws and is rewrapped below.
				FR = super.getReductionPolynomial();

				int mask = 0x1f; // 0b11111

				// Determine the reduction polynomial and set up the
				// associated field.
				int[] pc_array = new int[(super.m + 32) >> 5];
				// Same packing as the trinomial case: bit i goes into word i >> 5 at position i &
				// 0x1f, with the constant term in word 0 bit 0.
				pc_array[0] = 1;
				pc_array[this.pc1 >> 5] |= (1 << (this.pc1 & mask));
				pc_array[this.pc2 >> 5] |= (1 << (this.pc2 & mask));
				pc_array[this.pc3 >> 5] |= (1 << (this.pc3 & mask));
				pc_array[super.m >> 5] |= (1 << (super.m & mask));

				GF2Polynomial fr = new GF2Polynomial(super.m + 1, pc_array);
				GF2nPolynomialField field = new GF2nPolynomialField(super.m, fr);

				GF2nPolynomialElement A = new GF2nPolynomialElement(field, aBytes);
				GF2nPolynomialElement B = new GF2nPolynomialElement(field, bBytes);

				this.E = new EllipticCurveGF2n(A, B, super.m);
				this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public ECDomainParametersGF2nPentanomial(PointGF2n g, BigInteger n, int m, int h, int pc1, int pc2, int pc3)
		{
			super(g, n, m, h);
			this.pc1 = pc1;
			this.pc2 = pc2;
			this.pc3 = pc3;
			super.ks = new int[3];
			ks[0] = this.pc3;
			ks[1] = this.pc2;
			ks[2] = this.pc1;
			// The superclass constructor saw ks as null, so FR is derived here from the freshly
			// filled ks.
			super.FR = super.getReductionPolynomial();
			super.setType(ECDomainParameters.TYPE_GF2n_Pentanominal);
		}
		
		/**
		 * Construct a nameable domain parameters for the GF(2^m) from the real
		 * domain parameters.
		 * 
		 * @param oid
		 *            Object identifier of the used elliptic curve parameters.
		 * @param a
		 *            The field parameter A.
		 * @param b
		 *            The field parameter B.
		 * @param g
		 *            The field parameter G.
		 * @param n
		 *            The field parameter N.
		 * @param m
		 *            The field parameter m.
		 * @param h
		 *            The cofactor. If h is a negative number, it will not be
		 *            used.
		 * @param pc1
		 *            The pentanomial that defines the pentanomial base.
		 * @param pc2
		 *            The pentanomial that defines the pentanomial base.
		 * @param pc3
		 *            The pentanomial that defines the pentanomial base.
		 * @param S
		 *            The S-Parameter.
		 */
		protected ECDomainParametersGF2nPentanomial(String oid, String a,
				String b, String g, String n, String m, String h, String pc1,
				String pc2, String pc3, String S)
		{
			super(oid, n, m, h, S);
			super.setType(ECDomainParameters.TYPE_GF2n_Pentanominal);

			try
			{
				a = filterSpaces(a);
				byte[] aBytes = Hex.decode(a);
				b = filterSpaces(b);
				byte[] bBytes = Hex.decode(b);
				g = filterSpaces(g);
				byte[] gBytes = Hex.decode(g);

				this.pc1 = Integer.valueOf(pc1).intValue();
				this.pc2 = Integer.valueOf(pc2).intValue();
				this.pc3 = Integer.valueOf(pc3).intValue();

				super.ks = new int[3];
				ks[0] = this.pc3;
				ks[1] = this.pc2;
				ks[2] = this.pc1;

				FR = super.getReductionPolynomial();

				int mask = 0x1f; // 0b11111

				// Determine the reduction polynomial and set up the
				// associated field.
				int[] pc_array = new int[(super.m + 32) >> 5];
				pc_array[0] = 1;
				pc_array[this.pc1 >> 5] |= (1 << (this.pc1 & mask));
				pc_array[this.pc2 >> 5] |= (1 << (this.pc2 & mask));
				pc_array[this.pc3 >> 5] |= (1 << (this.pc3 & mask));
				pc_array[super.m >> 5] |= (1 << (super.m & mask));

				GF2Polynomial fr = new GF2Polynomial(super.m + 1, pc_array);
				GF2nPolynomialField field = new GF2nPolynomialField(super.m, fr);

				GF2nPolynomialElement A = new GF2nPolynomialElement(field, aBytes);
				GF2nPolynomialElement B = new GF2nPolynomialElement(field, bBytes);

				this.E = new EllipticCurveGF2n(A, B, super.m);
				this.g = new PointGF2n(gBytes, (EllipticCurveGF2n)this.E);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		/**
		 * Get a string representation of the elliptic curve domain parameters.
		 * 
		 * @return the string representation
		 */
		@Override
		public String toString()
		{
			String res = "\nECDomainParametersGF2nPentanomial (GF2m Pentanominal";
			Vector names = ECRegistry.getNames(8, String.valueOf(getOID()));
			for (int i = 0; i < names.size(); i++)
				res = res + ", " + names.get(i);
			res = res + ") [";
			res = res + "\n  m: " + getM();
			BigInteger fr = super.getFR();
			if(fr != null)
				res = res + "\n FR: " 
						+ Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(fr));
			res = res + "\n  a: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getA().toBigInteger()));
			res = res + "\n  b: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getE().getB().toBigInteger()));
			res = res + "\n  G: "
					+ Hex.encodeWithSpace(getG().encodeCompressed());
			res = res + "\n  n: "
					+ Hex.encodeWithSpace(BigIntegers
							.asUnsignedByteArray(getN()));
			byte[] hVectorTemp = Convert.integerToBytes(getH());
			int counter = 0;
			for (int i = 0; i < 3; i++)
			{
				if (hVectorTemp[i] == 0)
					counter++;
			}
			byte[] hVector = new byte[4 - counter];
			System.arraycopy(hVectorTemp, counter, hVector, 0, hVector.length);
			res = res + "\n  h: " + Hex.encodeWithSpace(hVector);

			byte[] ss = getSeed();
			if (ss != null)
			{
				// The round trip through BigInteger drops leading zero bytes of the seed from the
				// printout only.
				BigInteger ss_BI = new BigInteger(1, ss);
				byte[] tmp = BigIntegers.asUnsignedByteArray(ss_BI);
				res = res + "\n  S: " + Hex.encodeWithSpace(tmp);
			}
			res = res + "\n]";
			return res;
		}

		public int getPC1()
		{
			return pc1;
		}

		public int getPC2()
		{
			return pc2;
		}

		public int getPC3()
		{
			return pc3;
		}

		/**
		 * Get a hash code value for the elliptic curve domain parameters.
		 * 
		 * @return the hash code value
		 */
		@Override
		public int hashCode()
		{
			return super.hashCode() + pc1 + pc2 + pc3;
		}

		/**
		 * Compare elliptic curves for equality.
		 * 
		 * @param o
		 *            the object to be compared.
		 * @return true if the ECDomainParametersGF2nPentanomial are identical.
		 */
		@Override
		public boolean equals(Object o)
		{
			if ((o == null) || (!(o instanceof ECDomainParametersGF2nPentanomial)))
				return false;
			ECDomainParametersGF2nPentanomial ec = (ECDomainParametersGF2nPentanomial) o;
			return super.equals(o) && (pc1 == ec.pc1) && (pc2 == ec.pc2) && (pc3 == ec.pc3);
		}
	}

}
