/*
 * Tests elliptic-curve point arithmetic on named curves and the binary field operations beneath
 * it. Points on the named curves are multiplied, encoded and decoded, and bad encodings must be
 * refused. Field elements are inverted, squared and square-rooted in polynomial and optimal normal
 * bases. The last test solves a quadratic in an optimal-basis field. Every curve comes from
 * ECRegistry through the curve helper.
 */
package com.ixvolix.security.crypto.math.ec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * Point arithmetic over the named curves of the three field kinds: prime, binary with a
 * trinomial, binary with a pentanomial (SEC 2 / FIPS 186-4 constants).
 */
class ECArithmeticTest
{
	/**
	 * Names mix both naming styles, covering prime fields and binary fields with trinomial and
	 * pentanomial moduli.
	 */
	private static final String[] CURVES = { "secp256r1", "P-384", "sect233k1", "B-163", "sect283k1" };

	private static ECDomainParameters curve(String name)
	{
		// Registration is repeated on every lookup so each test can run alone; the registry lookup
		// depends on it.
		ECRegistry.registerAlgorithms();
		return (ECDomainParameters) ECRegistry.getAlgParamSpec(name);
	}

	@Test
	void orderTimesBasePointIsInfinity()
	{
		for (String name : CURVES)
		{
			ECDomainParameters p = curve(name);
			assertTrue(p.isValid(), name + ": " + p.getValidParamsError());
			assertTrue(p.getBasePoint().multiplyBy(p.getN()).isZero(), name);
			Point q = p.getBasePoint().multiplyBy(p.getN().subtract(BigInteger.ONE));
			// addToThis changes q in place; (n-1)G + G must reach the point at infinity through
			// the addition path, not just multiplication.
			q.addToThis(p.getBasePoint());
			assertTrue(q.isZero(), name + ": (n-1)G + G");
		}
	}

	@Test
	void compressedAndUncompressedDecodeToTheSamePoint()
	{
		for (String name : CURVES)
		{
			ECDomainParameters p = curve(name);
			// An arbitrary multiple of G, so the test does not use the base point itself.
			Point q = p.getBasePoint().multiplyBy(BigInteger.valueOf(123456789));
			Point a = Point.OS2ECP(q.encodeCompressed(), p.getE());
			Point b = Point.OS2ECP(q.getEncoded(), p.getE());
			assertEquals(q, a, name);
			assertEquals(q, b, name);
			// The hybrid encoding must decode to the same point as the other two.
			assertEquals(q, Point.OS2ECP(q.EC2OSP(Point.ENCODING_TYPE_HYBRID), p.getE()), name);
		}
	}

	@Test
	void offCurveAndMalformedPointsAreRefused()
	{
		for (String name : CURVES)
		{
			ECDomainParameters p = curve(name);
			byte[] enc = p.getBasePoint().getEncoded();
			// Flipping the low bit of the last coordinate byte must give an encoding the decoder
			// refuses.
			enc[enc.length - 1] ^= 1;
			assertThrows(IllegalArgumentException.class, () -> Point.OS2ECP(enc, p.getE()), name);
			byte[] shortEnc = new byte[enc.length - 1];
			System.arraycopy(enc, 0, shortEnc, 0, shortEnc.length);
			// An encoding one byte short must be refused as well.
			assertThrows(IllegalArgumentException.class, () -> Point.OS2ECP(shortEnc, p.getE()), name);
		}
		// y^2 = x^3 + x + 1 over GF(7): (1, 1) is not on it
		BigInteger seven = BigInteger.valueOf(7);
		EllipticCurveGFP e = new EllipticCurveGFP(GFPElement.ONE(seven), GFPElement.ONE(seven), seven);
		// For (1, 1): y^2 = 1 while x^3 + x + 1 = 3 mod 7, so the point is off the curve.
		assertFalse(new PointGFP(GFPElement.ONE(seven), GFPElement.ONE(seven), e).onCurve());
		// The same point in uncompressed form must be refused by the decoder too.
		assertThrows(IllegalArgumentException.class, () -> Point.OS2ECP(new byte[] { 4, 1, 1 }, e));
	}

	@Test
	void binaryFieldInversesInBothBases()
	{
		GF2nPolynomialField pf = new GF2nPolynomialField(163);
		assertFalse(pf.isTrinomial());
		// Degree 163 uses a pentanomial; entries 0 and 2 of its middle exponents are 3 and 7.
		assertEquals(3, pf.getPc()[0]);
		assertEquals(7, pf.getPc()[2]);
		// Degree 233 uses a trinomial with middle exponent 74.
		assertEquals(74, new GF2nPolynomialField(233).getTc());
		GF2nONBField of = new GF2nONBField(173);
		BigInteger v = new BigInteger("1234567890abcdef1234567890abcdef12345678", 16);
		GF2nElement[] xs = { new GF2nPolynomialElement(pf, v), new GF2nONBElement(of, v) };
		for (GF2nElement x : xs)
		{
			assertTrue(x.multiply(x.invert()).isOne(), x.getClass().getSimpleName());
			// (x^2)^-1 * x * x must be 1, tying squaring and inversion together.
			assertTrue(x.square().invert().multiply(x).multiply(x).isOne(), x.getClass().getSimpleName());
			// The square root must undo squaring, giving back x.
			assertEquals(x, ((GF2nElement) x.square()).squareRoot());
		}
		// An optimal normal basis field of degree 176 must be refused.
		assertThrows(RuntimeException.class, () -> new GF2nONBField(176));
	}

	@Test
	void optimalBasisElementSquareSolveGivesARoot()
	{
		DSTUOptimalField f = new DSTUOptimalField(173);
		GF2nONBField of = f.getGF2nONBField();
		GF2nONBElement a = new GF2nONBElement(of, new BigInteger("1234567890abcdef1234567890abcdef12345678", 16));
		GF2nONBElement y = new GF2nONBElement(of, new BigInteger("fedcba98765432100123456789abcdef", 16));
		GF2nONBElement a0 = (GF2nONBElement) a.clone();
		GF2nONBElement[] roots = new GF2nONBElement[1];
		// z^2 + a*z = y^2 + a*y has the roots y and y + a
		assertEquals(2, f.squareSolve(a, (GF2nONBElement) y.square().add(a.multiply(y)), roots));
		// squareSolve must leave its argument a unchanged, checked against the clone taken
		// beforehand.
		assertEquals(a0, a);
		// Only one root is returned, and it may be either y or y + a.
		assertTrue(roots[0].equals(y) || roots[0].equals(y.add(a)));
		// with a = 0 the one root of z^2 = y^2 is y
		assertEquals(1, f.squareSolve(new GF2nONBElement(of, BigInteger.ZERO), (GF2nONBElement) y.square(), roots));
		assertEquals(y, roots[0]);
	}
}
