/*
 * Implements point arithmetic on binary-field elliptic curves y^2 + xy = x^3 + ax^2 + b for
 * DSTU-style keys, built on the standard EllipticCurve but doing all field math through a
 * DSTUField. The constructors choose a polynomial-basis or a normal-basis field, and every method
 * after that depends on it: add and twice use affine formulas, mul dispatches to a basis-specific
 * x-only ladder, and verifyPoint checks membership. encodePoint and decodePoint convert points to
 * and from bytes, recovering y from x and a trace marker bit in compressed form.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECPoint;
import java.util.Arrays;

public class DSTUCurve extends java.security.spec.EllipticCurve {
	/**
	 * The field used for all arithmetic: a DSTUPolyField or DSTUOptimalField set by the
	 * constructors, and mul casts to one of these two types.
	 */
	private DSTUField field = null;

	/**
	 * Throws IllegalArgumentException for a prime field. For ECFieldF2m, a null reduction
	 * polynomial (the normal-basis form of that class) selects DSTUOptimalField; otherwise the
	 * polynomial's middle exponents are extracted for DSTUPolyField.
	 */
	public DSTUCurve(java.security.spec.EllipticCurve ec) throws IllegalArgumentException, NullPointerException {
		super(ec.getField(), ec.getA(), ec.getB());

		if (ec.getField() instanceof ECFieldF2m) {
			int m = ((ECFieldF2m)ec.getField()).getM();
			BigInteger reductionPolynomial = ((ECFieldF2m)ec.getField()).getReductionPolynomial();
			
			if (reductionPolynomial != null) {
				// The polynomial has degree m, so it needs m + 1 bit positions.
				GF2Polynomial rp = new GF2Polynomial(m + 1, reductionPolynomial);
				
				GF2nPolynomialField fld = new GF2nPolynomialField(m, rp);
				int[] pc;
				
				// A trinomial x^m + x^k + 1 needs only its single middle exponent k.
				if (fld.isTrinomial() == true) {
					pc = new int[1];
					
					pc[0] = fld.getTc();
				} else {
					// For a pentanomial, the middle value is kept in place and the two outer
					// exponents are swapped if needed so that pc[0] holds the larger one, e.g. {3,
					// 5, 7} becomes {7, 5, 3}.
					pc = new int[3];
					
					pc[1] = fld.getPc()[1];
					
					if (fld.getPc()[2] > fld.getPc()[0]) {
						pc[0] = fld.getPc()[2];
						pc[2] = fld.getPc()[0];
					} else {
						pc[0] = fld.getPc()[0];
						pc[2] = fld.getPc()[2];
					}
				}
				
				this.field = new DSTUPolyField(m, pc);
			} else {
				this.field = new DSTUOptimalField(m);
			}
		} else {
			throw new IllegalArgumentException("EC Field is not ECFieldF2m.");
		}
	}
	public DSTUField getField() {
		return this.field;
	}
	/**
	 * Uses the given field directly; no basis conversion is done.
	 */
	public DSTUCurve(DSTUField field, BigInteger a, BigInteger b) throws IllegalArgumentException, NullPointerException {
		super(field, a, b);
		
		this.field = field;
	}
	/**
	 * Affine chord addition: c = (y1 + y2)/(x1 + x2), x3 = c^2 + c + x1 + x2 + a, y3 = c(x1 + x3)
	 * + y1 + x3. A copy of p is returned when q is infinity, and equal points go to twice.
	 */
	public ECPoint add(ECPoint p, ECPoint q) {
		if (p.equals(ECPoint.POINT_INFINITY)) return q;
		if (q.equals(ECPoint.POINT_INFINITY)) return new ECPoint(p.getAffineX(), p.getAffineY());
		
		if (p.equals(q)) {
			return this.twice(p);
		}
		
		// With equal x, q's negative is (x, x + y), so p = -q exactly when p.y equals q.x + q.y,
		// and their sum is infinity.
		if (p.getAffineX().equals(q.getAffineX())) {
			BigInteger r = this.field.add(q.getAffineX(), q.getAffineY());
			
			if (p.getAffineY().equals(r)) return ECPoint.POINT_INFINITY;
		}
		
		BigInteger a = this.field.add(p.getAffineY(), q.getAffineY());
		
		BigInteger b = this.field.add(p.getAffineX(), q.getAffineX());
		
		BigInteger c = this.field.mul(a, this.field.inverse(b));
		
		BigInteger l = this.field.square(c);
		
		l = this.field.add(l, c);
		
		// In this field, addition is XOR, so adding x1 and x2 here matches the plus signs in the
		// formula.
		b = this.field.add(l, p.getAffineX());
		
		b = this.field.add(b, q.getAffineX());
		
		b = this.field.add(b, this.getA());
		
		BigInteger xr = b;
		
		a = this.field.add(p.getAffineX(), xr);
		
		a = this.field.mul(a, c);
		
		a = this.field.add(a, p.getAffineY());
		
		a = this.field.add(a, xr);
		
		BigInteger yr = a;
		
		return new ECPoint(xr, yr);
	}
	public ECPoint twice(ECPoint p) {
		DSTUField fld = this.getField();
		
		// A point with x = 0 is its own negative, so doubling it gives infinity; this check also
		// avoids inverting zero.
		if (fld.isZero(p.getAffineX()) || p.equals(ECPoint.POINT_INFINITY)) return ECPoint.POINT_INFINITY;
		
		// lambda = y / x + x
		
		BigInteger lambda = fld.add(fld.mul(p.getAffineY(), fld.inverse(p.getAffineX())), p.getAffineX());
		
		// x3 = lambda^2 + lambda + a
		
		BigInteger x3 = fld.add(fld.square(lambda), lambda);
		
		x3 = fld.add(x3, this.getA());
		
		// y3 = lambda * (x3 + x) + y + x3
		
		BigInteger y3 = fld.add(x3, p.getAffineX());
		
		y3 = fld.mul(lambda, y3);
		
		y3 = fld.add(y3, p.getAffineY());
		
		y3 = fld.add(y3, x3);
		
		return new ECPoint(x3, y3);
	}
	/**
	 * Scalar multiplication k·p; the branch depends only on which field class the constructor
	 * chose.
	 */
	public ECPoint mul(BigInteger k, ECPoint p) {
		DSTUField fld = this.getField();
		
		if (fld instanceof DSTUPolyField) {
			return mulGF2nPoly(k, p, (DSTUPolyField) fld);
		} else {
			return mulGF2nOptimal(k, p, (DSTUOptimalField) fld);
		}
	}
	/**
	 * Montgomery-ladder style x-only multiplication in the polynomial basis. Two projective pairs
	 * (X1, Z1) and (X2, Z2) start from p and a doubling of p. Each lower bit of k updates one pair
	 * with a formula that mixes both pairs and the base x, and the other pair with a doubling-type
	 * formula (fourth powers plus b times a fourth power). y is then recovered from the final
	 * pairs and p.
	 */
	public ECPoint mulGF2nPoly(BigInteger k, ECPoint p, DSTUPolyField fld) {
		int n;
		GF2nPolynomialField ff = fld.polyField;
		
		// Coordinates and b are turned into field elements from BigInteger two's-complement byte
		// arrays.
		GF2nPolynomialElement element = new GF2nPolynomialElement(ff, this.getB().toByteArray());
		
		GF2nPolynomialElement GfX = new GF2nPolynomialElement(ff, p.getAffineX().toByteArray());
		GF2nPolynomialElement GfY = new GF2nPolynomialElement(ff, p.getAffineY().toByteArray());
		
		// The top bit of k is covered by the starting pairs, so the loop runs from bit n - 2 down
		// to bit 0. For k = 5 (binary 101), n = 3: i = 1 takes the clear-bit branch, and i = 0
		// takes the set-bit branch.
		n = k.bitLength();
		
		GF2nPolynomialElement X1 = (GF2nPolynomialElement) GfX.clone();
		GF2nPolynomialElement Z1 = (GF2nPolynomialElement) GF2nPolynomialElement.ONE(ff).clone();
		
		// Second pair: X2 = x^2, Z2 = x^4 + b.
		GF2nPolynomialElement X2 = (GF2nPolynomialElement) X1.square();
		
		GF2nPolynomialElement Z2 = (GF2nPolynomialElement) X2.square().add(element);
		
		GF2nPolynomialElement mem1;
		GF2nPolynomialElement mem2;
		
		for (int i = n - 2; i >= 0; i--) {
			// mem1 saves Z1 before it is overwritten, because the new X1 still needs the old Z1;
			// the same applies to mem2 and Z2.
			if (k.testBit(i)) {
				mem1 = (GF2nPolynomialElement) Z1.clone();
				
				Z1.multiplyThisBy(Z2);
				Z1.addToThis(X1.multiply(X2));
				Z1.squareThis();
				X1.multiplyThisBy(Z2);
				X1.multiplyThisBy(mem1);
				X1.multiplyThisBy(X2);
				X1.addToThis(GfX.multiply(Z1));
				
				mem2 = (GF2nPolynomialElement) Z2.clone();
				
				Z2.squareThis();
				Z2.squareThis();
				Z2.addToThis(X2.square().square().multiply(element));
				X2.multiplyThisBy(mem2);
				X2.squareThis();
			} else {
				// Mirror of the set-bit branch, with the roles of the two pairs swapped; mem2 and
				// mem1 keep the old X2 and X1.
				mem2 = (GF2nPolynomialElement) X2.clone();
				
				X2.multiplyThisBy(X1);
				X2.addToThis(Z2.multiply(Z1));
				X2.squareThis();
				Z2.multiplyThisBy(X1);
				Z2.multiplyThisBy(Z1);
				Z2.multiplyThisBy(mem2);
				Z2.addToThis(GfX.multiply(X2));
				
				mem1 = (GF2nPolynomialElement) X1.clone();
				X1.squareThis();
				X1.squareThis();
				X1.addToThis(Z1.square().square().multiply(element));
				Z1.multiplyThisBy(mem1);
				Z1.squareThis();
			}
		}
		
		// A zero Z1 means the accumulated multiple is the point at infinity.
		if (Z1.isZero()) return ECPoint.POINT_INFINITY;
		// A zero X2 leads to the negative of p, (x, x + y), as in inverse.
		if (X2.isZero()) {
			mem1 = (GF2nPolynomialElement) GfX.clone();
			
			mem2 = (GF2nPolynomialElement) GfY.clone();
			mem2.addToThis(GfX);
			
			return new ECPoint(GfX.toBigInteger(), mem2.toBigInteger());
		}
		
		// A single inversion of Z1·X2·x serves both the x3 and the y3 formulas.
		mem1 = (GF2nPolynomialElement) Z1.multiply(X2);
		mem2 = (GF2nPolynomialElement) mem1.multiply(GfX);
		mem2 = mem2.invertSquare();
		
		GF2nPolynomialElement X3 = (GF2nPolynomialElement) GfX.multiply(X2);
		
		X3.multiplyThisBy(mem2);
		X3.multiplyThisBy(X1);
		
		GF2nPolynomialElement Y3 = (GF2nPolynomialElement) GfX.square();
		
		Y3.addToThis(GfY);
		
		Y3 = (GF2nPolynomialElement) Y3.multiply(mem1);
		
		mem1 = (GF2nPolynomialElement) GfX.multiply(X2);
		mem1.addToThis(Z2);
		GF2nPolynomialElement mem3 = (GF2nPolynomialElement) GfX.multiply(Z1);
		mem3.addToThis(X1);
		
		mem3.multiplyThisBy(mem1);
		Y3.addToThis(mem3);
		
		mem2 = (GF2nPolynomialElement) Y3.multiply(mem2);
		
		// Final y3 = (x + x3)·t + y, where t is the combined term built above.
		Y3 = (GF2nPolynomialElement) GfX.add(X3);
		Y3.multiplyThisBy(mem2);
		Y3.addToThis(GfY);
		
		return new ECPoint(X3.toBigInteger(), Y3.toBigInteger());
	}
	/**
	 * Same ladder as mulGF2nPoly, written with immutable BigInteger calls on any DSTUField instead
	 * of in-place element updates; the temporary mem keeps the pre-update value each step needs.
	 */
	public ECPoint mulDSTUPoly(BigInteger k, ECPoint p, DSTUField fld) {
		int n;
		
		n = k.bitLength();
		
		BigInteger X1 = p.getAffineX();
		BigInteger Z1 = fld.getOne();
		BigInteger X2 = fld.square(p.getAffineX());
		BigInteger Z2 = fld.add(fld.square(X2), this.getB());
		
		BigInteger mem;
		
		for (int i = n - 2; i >= 0; i--) {
			if (k.testBit(i)) {
				mem = Z1;
				Z1 = fld.square(fld.add(fld.mul(X1, X2), fld.mul(Z2, Z1)));
				X1 = fld.add(fld.mul(fld.mul(X1, Z2), fld.mul(mem, X2)), fld.mul(p.getAffineX(), Z1));
				
				mem = Z2;
				Z2 = fld.add(fld.square(fld.square(Z2)), fld.mul(fld.square(fld.square(X2)), this.getB()));
				X2 = fld.square(fld.mul(mem, X2));
			} else {
				mem = X2;
				X2 = fld.square(fld.add(fld.mul(X1, X2), fld.mul(Z2, Z1)));
				Z2 = fld.add(fld.mul(fld.mul(X1, Z2), fld.mul(Z1, mem)), fld.mul(p.getAffineX(), X2));
				
				mem = X1;
				X1 = fld.add(fld.square(fld.square(X1)), fld.mul(fld.square(fld.square(Z1)), this.getB()));
				Z1 = fld.square(fld.mul(mem, Z1));
			}
		}
		
		if (fld.isZero(Z1)) return ECPoint.POINT_INFINITY;
		if (fld.isZero(X2)) return new ECPoint(p.getAffineX(), fld.add(p.getAffineX(), p.getAffineY()));
		
		mem = fld.mul(Z1, X2);
		BigInteger mem2 = fld.inverse(fld.mul(mem, p.getAffineX()));
		
		BigInteger X3 = fld.mul(X1, fld.mul(mem2, fld.mul(p.getAffineX(), X2)));
		
		BigInteger Y1 = fld.mul(fld.add(fld.square(p.getAffineX()), p.getAffineY()), mem);
		
		mem = fld.add(fld.mul(p.getAffineX(), X2), Z2);
		Y1 = fld.add(Y1, fld.mul(fld.add(fld.mul(p.getAffineX(), Z1), X1), mem));
		Y1 = fld.mul(Y1, mem2);
		
		Y1 = fld.add(fld.mul(fld.add(p.getAffineX(), X3), Y1), p.getAffineY());
		
		return new ECPoint(X3, Y1);
	}
	/**
	 * Same ladder as mulGF2nPoly for the normal-basis field.
	 */
	public ECPoint mulGF2nOptimal(BigInteger k, ECPoint p, DSTUOptimalField fld) {
		int n;
		GF2nONBField ff = fld.onbField;
		
		GF2nONBElement element = new GF2nONBElement(ff, this.getB());
		
		// Each BigInteger entering the ONB element form is bit-reversed with reverseOrder, and
		// each result is reversed back before toBigInteger.
		element.reverseOrder();
		
		GF2nONBElement GfX = new GF2nONBElement(ff, p.getAffineX());
		
		GfX.reverseOrder();
		
		GF2nONBElement GfY = new GF2nONBElement(ff, p.getAffineY());

		GfY.reverseOrder();
		
		n = k.bitLength();
		
		GF2nONBElement X1 = (GF2nONBElement) GfX.clone();
		GF2nONBElement Z1 = GF2nONBElement.ONE(ff);

		Z1.reverseOrder();
		
		GF2nONBElement X2 = (GF2nONBElement) X1.square();
		
		GF2nONBElement Z2 = (GF2nONBElement) X2.square().add(element);
		
		GF2nONBElement mem1;
		GF2nONBElement mem2;
		
		for (int i = n - 2; i >= 0; i--) {
			if (k.testBit(i)) {
				mem1 = (GF2nONBElement) Z1.clone();
				
				Z1.multiplyThisBy(Z2);
				Z1.addToThis(X1.multiply(X2));
				Z1.squareThis();
				X1.multiplyThisBy(Z2);
				X1.multiplyThisBy(mem1);
				X1.multiplyThisBy(X2);
				X1.addToThis(GfX.multiply(Z1));
				
				mem2 = (GF2nONBElement) Z2.clone();
				
				Z2.squareThis();
				Z2.squareThis();
				Z2.addToThis(X2.square().square().multiply(element));
				X2.multiplyThisBy(mem2);
				X2.squareThis();
			} else {
				mem2 = (GF2nONBElement) X2.clone();
				
				X2.multiplyThisBy(X1);
				X2.addToThis(Z2.multiply(Z1));
				X2.squareThis();
				Z2.multiplyThisBy(X1);
				Z2.multiplyThisBy(Z1);
				Z2.multiplyThisBy(mem2);
				Z2.addToThis(GfX.multiply(X2));
				
				mem1 = (GF2nONBElement) X1.clone();
				X1.squareThis();
				X1.squareThis();
				X1.addToThis(Z1.square().square().multiply(element));
				Z1.multiplyThisBy(mem1);
				Z1.squareThis();
			}
		}
		
		// Same end cases as the polynomial version: infinity, or the negative of p, reversed back
		// before output.
		if (Z1.isZero()) return ECPoint.POINT_INFINITY;
		if (X2.isZero()) {
			mem1 = (GF2nONBElement) GfX.clone();
			
			mem2 = (GF2nONBElement) GfX.clone();
			mem2.addToThis(GfY);
			
			mem1.reverseOrder();
			mem2.reverseOrder();
			
			return new ECPoint(mem1.toBigInteger(), mem2.toBigInteger());
		}
		
		mem1 = (GF2nONBElement) Z1.multiply(X2);
		mem2 = (GF2nONBElement) mem1.multiply(GfX);
		mem2 = fld.inverse(mem2);
		
		GF2nONBElement X3 = (GF2nONBElement) GfX.multiply(X2);
		
		X3.multiplyThisBy(mem2);
		X3.multiplyThisBy(X1);
		
		GF2nONBElement Y3 = (GF2nONBElement) GfX.square();
		
		Y3.addToThis(GfY);
		
		Y3.multiplyThisBy(mem1);
		
		mem1 = (GF2nONBElement) GfX.multiply(X2);
		mem1.addToThis(Z2);
		GF2nONBElement mem3 = (GF2nONBElement) GfX.multiply(Z1);
		mem3.addToThis(X1);
		
		mem3.multiplyThisBy(mem1);
		Y3.addToThis(mem3);
		
		mem2 = (GF2nONBElement) Y3.multiply(mem2);
		
		Y3 = (GF2nONBElement) GfX.add(X3);
		Y3.multiplyThisBy(mem2);
		Y3.addToThis(GfY);
		// Reverse the bit order back so the returned coordinates use the same layout as the
		// inputs.
		X3.reverseOrder();
		Y3.reverseOrder();
		
		return new ECPoint(X3.toBigInteger(), Y3.toBigInteger());
	}
	/**
	 * Negation on this curve keeps x and replaces y with x + y. Infinity is its own negative.
	 */
	public ECPoint inverse(ECPoint p) {
		DSTUField fld = this.getField();
		
		if (p.equals(ECPoint.POINT_INFINITY) == false) 
			return new ECPoint(p.getAffineX(), fld.add(p.getAffineX(), p.getAffineY()));
		else
			return ECPoint.POINT_INFINITY;
	}
	/**
	 * W = (r + a)·r^2 + b, the right-hand side x^3 + ax^2 + b evaluated at x = r.
	 */
	private BigInteger calculateW(DSTUCurve curve, BigInteger r) {
		DSTUField fld = curve.getField();
		
		return fld.add(fld.mul(fld.add(r, curve.getA()), fld.square(r)), curve.getB());
	}
	/**
	 * Solving y^2 + x·y = W for the given x. Returns null when squareSolve reports no solution;
	 * otherwise it uses the first root.
	 */
	public ECPoint getPointFromElement(BigInteger element) {
		DSTUField fld = this.getField();
		
		BigInteger W = this.calculateW(this, element);
		BigInteger[] quadRoots = new BigInteger[1];
		
		int solved = fld.squareSolve(element, W, quadRoots);
		
		if (0 == solved) return null;
		else
			return new ECPoint(element, quadRoots[0]);
	}
	/**
	 * Evaluates x^2(x + a) + b − y(x + y); a point lies on the curve exactly when this is zero.
	 */
	private static boolean checkCoordinates(DSTUCurve curve, ECPoint p) {
		DSTUField fld = curve.getField();
		
		BigInteger mem;
		
		mem = fld.square(p.getAffineX());
		mem = fld.mul(mem, fld.add(p.getAffineX(), curve.getA()));
		mem = fld.add(mem, curve.getB());
		mem = fld.sub(mem, fld.mul(p.getAffineY(), fld.add(p.getAffineX(), p.getAffineY())));

		return fld.isZero(mem);
	}
	/**
	 * Infinity is rejected here, as is any coordinate that fails the field's validity check; only
	 * then is the curve equation tested.
	 */
	public static boolean verifyPoint(DSTUCurve curve, ECPoint p) {
		DSTUField fld = curve.getField();
		
		if (p.equals(ECPoint.POINT_INFINITY)) return false;
		if ((false == fld.checkValidity(p.getAffineX())) || 
				(false == fld.checkValidity(p.getAffineY()))) return false;
		
		return DSTUCurve.checkCoordinates(curve, p);
	}
	/**
	 * A compressed point is one field element; an uncompressed point is two elements of that size.
	 */
	public int getEncodePointSize(boolean compressed) {
		int sz = this.getField().getMaxElementEncodedSize();
		
		if (true == compressed)
			return sz;
		else
			return sz * 2;
	}
	/**
	 * Uncompressed output is y followed by x, each padded to half the size. Compressed output is x
	 * with one marker bit replaced by the trace of y/x; the marker is bit 0 in polynomial basis
	 * and bit m − 1 in normal basis.
	 */
	public byte[] encodePoint(ECPoint p, boolean compressed) {
		DSTUField fld = this.getField();
		int pointSize = this.getEncodePointSize(compressed);
		BigInteger elementToParticipate;
		
		if (true == compressed) {
			// x = 0 cannot be divided by and gets a one-byte zero array.
			if (fld.isZero(p.getAffineX())) return new byte[1];
			
			BigInteger Tr = fld.mul(p.getAffineY(), fld.inverse(p.getAffineX()));
			
			Tr = fld.trace(Tr);
			
			elementToParticipate = p.getAffineX();
			
			if (fld.isZero(Tr) == true) {
				if (fld instanceof DSTUPolyField)
					elementToParticipate = fld.elementClearBit(elementToParticipate, 0);
				else
					elementToParticipate = fld.elementClearBit(elementToParticipate, fld.getM() - 1);
			} else {
				if (fld instanceof DSTUPolyField)
					elementToParticipate = fld.elementSetBit(elementToParticipate, 0);
				else
					elementToParticipate = fld.elementSetBit(elementToParticipate, fld.getM() - 1);
			}
			
			return fld.encodeElement(elementToParticipate, pointSize);
		} else {
			byte[] resultX = fld.encodeElement(p.getAffineX(), pointSize / 2);
			
			byte[] resultY = fld.encodeElement(p.getAffineY(), pointSize / 2);
			
			// The order here, y first and then x, must match the split in decodePoint.
			byte[] resultFinal = new byte[pointSize];
			
			System.arraycopy(resultY, 0, resultFinal, 0, pointSize / 2);
			System.arraycopy(resultX, 0, resultFinal, pointSize / 2, pointSize / 2);
			
			return resultFinal;
		}
	}
	/**
	 * Computes z with z^2 + z = W/x^2, since substituting y = z·x into the curve equation gives
	 * that form. Requires nonzero x, and the result of squareSolve is not checked.
	 */
	private BigInteger calculateZ(DSTUCurve curve, BigInteger element) {
		DSTUField fld = curve.getField();
		
		BigInteger Z, mem;
		
		Z = this.calculateW(curve, element);
		mem = fld.inverse(fld.square(element));
		
		Z = fld.mul(Z, mem);
		
		BigInteger[] quadSolve = new BigInteger[1];
		
		fld.squareSolve(fld.getOne(), Z, quadSolve);
		
		return quadSolve[0];
	}
	/**
	 * Inputs no longer than a compressed point are treated as compressed; inputs of exactly twice
	 * that size are split into y then x; any other length throws.
	 */
	public ECPoint decodePoint(byte[] encoded) {
		DSTUField fld = this.getField();
		int pointSize = encoded.length;
		
		BigInteger X, Y;
		
		if (pointSize <= this.getEncodePointSize(true)) {
			X = fld.decodeElement(encoded);
			
			if (fld.isZero(X) == true) {
				X = BigInteger.ZERO;
				// With x = 0 the equation reduces to y^2 = b, so y is the square root of b.
				Y = fld.sqrt(this.getB());
			} else {
				// yb is the marker bit written by encodePoint, the trace of y/x.
				boolean yb;
				if (fld instanceof DSTUPolyField)
					yb = fld.elementTestBit(X, 0);
				else
					yb = fld.elementTestBit(X, fld.getM() - 1);

				if (fld instanceof DSTUPolyField)
					X = fld.elementClearBit(X, 0);
				else
					X = fld.elementClearBit(X, fld.getM() - 1);
					
				// After clearing the marker, the bit is set again only when the trace of x differs
				// from a; trace 1 is first mapped to the field's own one so it can be compared
				// with a.
				BigInteger Tr = fld.trace(X);

				if (Tr.compareTo(BigInteger.ONE) == 0) Tr = fld.getOne();

				if (0 != this.getA().compareTo(Tr)) {
					if (fld instanceof DSTUPolyField)
						X = fld.elementSetBit(X, 0);
					else
						X = fld.elementSetBit(X, fld.getM() - 1);
				}
				
				// The two solutions z and z + 1 give y = z·x and y = z·x + x.
				BigInteger Z = this.calculateZ(this, X);
				
				Y = fld.mul(Z, X);
								
				BigInteger trZ = fld.trace(Z);
				boolean zb;
				
				if (fld instanceof DSTUPolyField)
					zb = fld.elementTestBit(trZ, 0);
				else
					zb = fld.elementTestBit(trZ, fld.getM() - 1);
				
				// When the marker bit does not match the trace bit of z, the other root, y + x, is
				// chosen.
				if (zb != yb) {
					Y = fld.add(Y, X);
				}
			}
		} else if (pointSize == this.getEncodePointSize(false)) {
			// The first half holds y and the second half holds x, matching encodePoint.
			Y = fld.decodeElement(Arrays.copyOf(encoded, pointSize / 2));
			X = fld.decodeElement(Arrays.copyOfRange(encoded, pointSize / 2, pointSize));
		} else {
			throw new IllegalArgumentException("Invalid size of encoded point!");
		}
		
		return new ECPoint(X, Y);
	}
}
