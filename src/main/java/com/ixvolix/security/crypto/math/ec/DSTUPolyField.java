/*
 * Implements GF(2^m) arithmetic in a polynomial basis: bit i of a BigInteger is the coefficient of
 * x^i, reduced modulo the field's reduction polynomial. Carry-free multiplication, bit-spread
 * squaring and long division run on BigInteger and MutableBigInteger. Inversion of BigIntegers
 * uses the extended Euclidean algorithm, while the GF2nPolynomialElement overload uses an exponent
 * chain that needs lg2_m from the constructor. Square root, trace and half-trace are repeated
 * squarings.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.util.Misc;

import java.math.BigInteger;

 public class DSTUPolyField extends DSTUField  {

    private final String FIELD_NAME = "Polynomial F2m" ;

    protected GF2nPolynomialField polyField = null;
    private int lg2_m = 0;

    public DSTUPolyField( int m, int[] ks ){
        super( m, ks );
        
        polyField = getGF2nPolynomialField(m, ks );
        lg2_m = log_2( m - 1);

    }

    public GF2nPolynomialField getGF2nPolynomialField(){
        return polyField;
    }

    /**
     * Packs the reduction polynomial into 32-bit words with bits 0, m and each ks entry set; three
     * entries make a pentanomial and one makes a trinomial. E.g. m = 163 with ks = {3, 6, 7} uses
     * (163 + 32) >> 5 = 6 words, with bit 163 stored as bit 3 of word 5. A construction failure is
     * rethrown as ArithmeticException carrying its message.
     */
    public GF2nPolynomialField getGF2nPolynomialField( int m, int[] ks ) throws ArithmeticException {
        /*
         * Build the bit array of the reduction polynomial
         */
        int[] ks0 = null;
        if (ks.length == 3) {
            /*
             * 3 reduction coefficients -> pentanomial
             */
            ks0 = new int[(m + 32) >> 5];
            ks0[0] = 1;
            ks0[ks[0] >> 5] |= (1 << (ks[0] & 0x1f));
            ks0[ks[1] >> 5] |= (1 << (ks[1] & 0x1f));
            ks0[ks[2] >> 5] |= (1 << (ks[2] & 0x1f));
            ks0[m >> 5] |= (1 << (m & 0x1f));
        } else if (ks.length == 1) {
            /*
             * 1 reduction coefficient -> trinomial
             */
            ks0 = new int[(m + 32) >> 5];
            ks0[0] = 1;
            ks0[ks[0] >> 5] |= (1 << (ks[0] & 0x1f));
            ks0[m >> 5] |= (1 << (m & 0x1f));
        }
        GF2Polynomial rp = new GF2Polynomial(m + 1, ks0);
        try {
            return new GF2nPolynomialField( m, rp );
        } catch (Exception e) {
            throw new ArithmeticException(e.getMessage());
        }
    }
    

    @Override
    public BigInteger getOne(){
            return BigInteger.ONE;
    }

    @Override
    public boolean isOne( BigInteger x ){
        return x.equals( BigInteger.ONE );
    }

    @Override
    public boolean isZero(BigInteger x) {
       return x.equals(BigInteger.ZERO);
    }

    @Override
    public boolean elementTestBit( BigInteger x, int i ) {
        return x.testBit(i);
    }

    @Override
    public BigInteger elementSetBit( BigInteger x, int i ){
       return x.setBit(i);
    }

     @Override
    public BigInteger elementClearBit( BigInteger x, int i){
        return x.clearBit(i);
    }

    /**
     * Carry-less multiply: walks q from its top bit, shifting the running sum and XORing in p for
     * each set bit; e.g. (x + 1)(x + 1) goes 0b11, then 0b110 ^ 0b11 = 0b101 = x^2 + 1.
     */
    static private BigInteger polynomialMul(BigInteger p, BigInteger q) {
        BigInteger result = BigInteger.ZERO;

        for (int k = q.bitLength() - 1; 0 <= k; k--) {
            result = result.shiftLeft(1);
            
            if (q.testBit(k)){
                result = result.xor(p);
            }
        }

        return result;
    }

    /**
     * Bitwise long division returning {quotient, remainder}: bits of a shift into r from the top,
     * and whenever r reaches degree deg(b) it is reduced by b and quotient bit k is set. A zero a
     * returns zero with b in the remainder slot. E.g. 0b110 / 0b11 gives quotient 0b10 = x and
     * remainder 0.
     */
    static private BigInteger[] polynomialDivision(BigInteger a, BigInteger b) {
        if (a.equals(BigInteger.ZERO)) {
            return new BigInteger[]{BigInteger.ZERO, b};
        } else {
            int la = a.bitLength();
            int lb = b.bitLength();

            int len = Misc.bitsToInts( Misc.Max(la, lb ) );
            int i = len - 1;
            MutableBigInteger q = new MutableBigInteger(len);
            MutableBigInteger r = new MutableBigInteger(len);
            MutableBigInteger mb = new MutableBigInteger(b);
            int m = lb - 1;

            for ( int k = la - 1; 0 <= k; k-- ) {
                r.shiftLeft();

                if ( a.testBit(k) ) {
                    // New bits enter the last word, which the code treats as holding bit 0.
                    r.value[i] |= 1;
                }

                if ( r.testBit(m) ) {
                    r.xor(mb);
                    q.setBit(k);
                }
            }

            return new BigInteger[] { q.toBigInteger(), r.toBigInteger() };
        }
    }

    static private BigInteger polynomialModulo(BigInteger a, BigInteger b) {
        if (a.equals(BigInteger.ZERO)) {
            return BigInteger.ZERO;
        } else {
            int la = a.bitLength();
            int lb = b.bitLength();

            int len = Misc.bitsToInts( Misc.Max(la, lb ) );
            MutableBigInteger r = new MutableBigInteger(len);
            int i = len - 1;

            MutableBigInteger mb = new MutableBigInteger(b);
            int m = lb - 1;

            for (int k = la - 1; 0 <= k; k--) {
                r.shiftLeft();

                if (a.testBit(k)) {
                    r.value[i] |= 1;
                }

                if (r.testBit(m)) {
                    r.xor(mb);
                }
            }

            return r.toBigInteger();
        }
    }

    /**
     * Extended Euclid on (b, g) with three rotating slots: g1 and g2 index the two latest
     * remainders and g0 the slot to overwrite, and each u[j] keeps u[j]·g ≡ r[j] mod b. Once the
     * newest remainder is zero, r[g1] is the gcd; u[g1] is returned only when that gcd is 1,
     * otherwise ZERO, which is also the result for g = 0.
     */
    static private BigInteger polynomialInverse(final BigInteger g, BigInteger b) {

        BigInteger[] r = {b, g, BigInteger.ZERO};
        BigInteger[] u = {BigInteger.ZERO, BigInteger.ONE, BigInteger.ZERO};
        int g1 = 0, g2 = 1, g0 = 2, i;

        for (i = g0; !r[g2].equals(BigInteger.ZERO); i = g0) {
            BigInteger[] dr = polynomialDivision(r[g1], r[g2]);
            BigInteger q = dr[0];
            r[g0] = dr[1];
            BigInteger pg = polynomialMul(u[g2], q);
            u[g0] = u[g1].xor(pg);
            // The slot just written, saved in i at the loop header, becomes the newest remainder.
            g0 = g1;
            g1 = g2;
            g2 = i;
        }

        if (r[g1].equals(BigInteger.ONE)) {
            return u[g1];
        } else {
            return BigInteger.ZERO;
        }
    }

    /**
     * Squaring over GF(2) puts a zero between coefficient bits. Each 32-bit word splits into its
     * low half h and high half l, and the mask cascade spreads 16 bits onto the even positions of
     * 32; e.g. 0b1011 becomes 0b1000101. Output words are filled from the end, low half first.
     */
    static private BigInteger polynomialSquare(BigInteger a) {
        if (a.equals(BigInteger.ZERO)) {
            return BigInteger.ZERO;
        } else {
            MutableBigInteger dst = new MutableBigInteger(a);
            MutableBigInteger ret = new MutableBigInteger(dst.intLen * 2);

            for (int i = ret.intLen, idx = dst.intLen - 1; idx >= 0;) {
                int h = dst.value[idx];
                h &= 0xFFFF;
                h |= h << 8;
                h &= 0x00FF00FF;
                h |= h << 4;
                h &= 0x0F0F0F0F;
                h |= h << 2;
                h &= 0x33333333;
                h |= h << 1;
                h &= 0x55555555;
                int l = dst.value[idx];
                l >>>= 16;
                l |= l << 8;
                l &= 0x00FF00FF;
                l |= l << 4;
                l &= 0x0F0F0F0F;
                l |= l << 2;
                l &= 0x33333333;
                l |= l << 1;
                l &= 0x55555555;
                ret.value[--i] = h;
                ret.value[--i] = l;
                idx--;
            }

            return ret.toBigInteger();
        }
    }

	 public BigInteger mul( BigInteger x, BigInteger y ) {
        return polynomialModulo(polynomialMul(x, y), getReductionPolynomial());
    }

    @Override
    public BigInteger inverse(BigInteger x) {
        // Uses the Euclidean inverse, so zero yields ZERO rather than an exception.
        return polynomialInverse(x, getReductionPolynomial());
    }

    public GF2nPolynomialElement inverse( GF2nPolynomialElement e ) {
        return multInverse(e);
    }

    /**
     * Uses the same exponent chain as DSTUOptimalField.multInverse, ending at e^(2^m - 2) = e^-1.
     */
    public GF2nPolynomialElement multInverse( GF2nPolynomialElement e ) {

        GF2nPolynomialElement r = (GF2nPolynomialElement)e.clone();
        if( e.isZero() ) throw new ArithmeticException();

        int k = getM() - 1;
        
        for( int i = lg2_m - 1; 0 <= i; i-- ){

            int n = k >> i;
            GF2nElement b = (GF2nPolynomialElement)r.clone();
            
            for( int j = 0; j < n>>1; j++ ){
                b.squareThis();
            }

            GF2nElement la = (GF2nElement)r.multiply(b);

            if( 0 != (n & 1) ){
                la.squareThis();
                r = (GF2nPolynomialElement)(la.multiply(e));
            }
            else
                r = (GF2nPolynomialElement)la.clone();
        }
        r.squareThis();

        return r;
    }


	 @Override
    public BigInteger square(BigInteger x) {
        return polynomialModulo(polynomialSquare(x), getReductionPolynomial());
    }

    @Override
    public BigInteger sqrt(BigInteger x) {
        // x^(2^m) = x in the field, so m - 1 squarings give the square root x^(2^(m-1)).
        BigInteger t = x;
        int m = getFieldSize();

        for (int i = 0; i < m - 1; i++) {
            t = square(t);
        }

        return t;
    }

    @Override
    public BigInteger trace( BigInteger x ) {
        // Builds x + x^2 + ... + x^(2^(m-1)) by squaring and adding x m - 1 times; for a field
        // element the result is ZERO or ONE.
        BigInteger t = x;
        int m = getFieldSize();
        
        for( int i = 0; i < m - 1; i++ )
            t = add( square(t), x);
            
        return t;
    }

    @Override
        public BigInteger halftrace( BigInteger x ) {
        // Sums x^(4^i) for i = 0..(m-1)/2, which for odd m solves w^2 + w = x when x has trace 0.
        BigInteger t = x;
        int m = getFieldSize();

        for( int i = 0, bound = (m-1)/2; i < bound; i++ ){
            t = add( square( square(t) ), x);
        }

        return t;
    }

     public String toString(){
        return FIELD_NAME;
    }


}
