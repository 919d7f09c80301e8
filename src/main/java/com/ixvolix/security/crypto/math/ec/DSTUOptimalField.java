/*
 * Implements GF(2^m) arithmetic in an optimal normal basis for a fixed set of odd degrees, with
 * each BigInteger bit holding one basis coordinate. Products go through GF2nONBElement on the
 * GF2nONBField built in the constructor. Inversion, quadratic solving and half-trace are composed
 * from mul and square, and overloads repeat them directly on GF2nONBElement objects. Genlambda2,
 * run by the constructor, sets lg2_m, which both inversion loops need.
 */
package com.ixvolix.security.crypto.math.ec;

import java.math.BigInteger;

 public class DSTUOptimalField extends DSTUField  {
     

    private final String FIELD_NAME = "Optimal normal basis F2m" ;

    /**
     * Every listed degree is odd, as the half-trace used by squareSolve requires.
     */
    private static final int[] onbAllowedDegree =
     { 173 /*0xAD*/, 179, 191, 233 /*0xE9*/, 239, 251 /*0xFB*/, 281, 293 /*0x125*/, 359, 419 /*0x1A3*/, 431, 443 /*0x1BB*/, 491 /*0x1EB*/, 509 /*0x1FD*/, 571 /*0x23B*/ };
    static public boolean isAllowedDegree( int m ){

        for( int k = 0;k<onbAllowedDegree.length;k++ ){
            if( m == onbAllowedDegree[k] ){
                return true;
            }
        }
        return false;
    }

    protected GF2nONBField onbField = null;
    private int lg2_m = 0;

    public DSTUOptimalField( int m ){
       super( m );

       if( !isAllowedDegree( m ) ){
           throw new RuntimeException( "Not allowed degree: " + m );
       }

       onbField = new GF2nONBField( m );
       Genlambda2();
    }

    @Override
    public BigInteger elementSetBit( BigInteger x, int i ){
        return x.setBit(i);
    }

    @Override
     public BigInteger getOne(){
            // The normal-basis identity is the sum of all basis elements, so one has every one of
            // the low m bits set.
            int m = getM();
            
            MutableBigInteger r = new MutableBigInteger(m);

            for( int k = 0; k<m; k++ )  r.setBit(k);

            return r.toBigInteger();
    }

    @Override
    public boolean isOne( BigInteger x ){
        return x.equals( getOne() );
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
    public BigInteger elementClearBit( BigInteger x, int i){
        return x.clearBit(i);
    }

   @Override
   public String toString(){
       return FIELD_NAME;
   }

    @Override
    public BigInteger inverse( BigInteger x ) {
        return multInverse(x);
    }

    public GF2nONBElement inverse( GF2nONBElement x ) {
        return multInverse(x);
    }

    /**
     * Raises e to 2^(m-1) - 1 by walking the bits of k = m - 1 from the top, then squares once to
     * get e^(2^m - 2) = e^-1. After step i, r holds e^(2^(k>>i) - 1); r can start as e because k
     * >> lg2_m is 1. For m = 173, n runs 2, 5, 10, 21, 43, 86, 172.
     */
    public GF2nONBElement multInverse( GF2nONBElement e ) {

        GF2nONBElement r = (GF2nONBElement)e.clone();
        if( e.isZero() ) throw new ArithmeticException();

        int k = getM() - 1;
        
        for( int i = lg2_m - 1; 0 <= i; i-- ){

            int n = k >> i;
            GF2nElement b = (GF2nElement)r.clone();
            
            // Squaring r n>>1 times and multiplying by r doubles the exponent's run of ones; for
            // odd n, one more squaring and a multiply by e add the last one.
            for( int j = 0; j < n>>1; j++ ){
                b.squareThis();
            }

            GF2nElement la = (GF2nElement)r.multiply(b);

            if( 0 != (n & 1) ){
                la.squareThis();
                r = (GF2nONBElement)(la.multiply(e));
            }
            else
                r = (GF2nONBElement)la.clone();
        }
        r.squareThis();

        return r;
    }

    public BigInteger multInverse( BigInteger e ) {

        BigInteger r = e;
        if( e.compareTo( BigInteger.ZERO) == 0 ) throw new ArithmeticException();

        int k = getM() - 1;

        for( int i = lg2_m - 1; 0 <= i; i-- ){

            int n = k >> i;
            BigInteger b = r;

            for( int j = 0; j < n>>1; j++ ){
                b = square(b);
            }

            BigInteger la = mul(r, b);

            if( 0 != (n & 1) ){
                r = mul(square(la), e);
            }
            else
                r = la;
        }

        r = square(r);

        return r;
    }

        /**
         * Trace is compared with BigInteger.ONE rather than through isOne, since trace returns 0
         * or 1 while this class's one is the all-ones value.
         */
        @Override
    public int squareSolve(BigInteger a, BigInteger b, BigInteger[] roots) {
        if (isZero(a)) {
            roots[0] = sqrt(b);
            return 1;
        } else if (isZero(b)) {
            roots[0] = BigInteger.ZERO;
            return 2;
        } else {
            BigInteger g = mul(b, multInverse(square(a)));
            if ( trace(g).compareTo( BigInteger.ONE ) == 0 ) {
                roots[0] = BigInteger.ZERO;
                return 0;
            } else {
                roots[0] = mul(halftrace(g), a);
                return 2;
            }
        }
    }

    /**
     * In the b = 0 and no-root cases this version zeroes the object already in roots[0], so the
     * caller must have placed one there.
     */
    public int squareSolve( GF2nONBElement a, GF2nONBElement b, GF2nONBElement[] roots ) {
        if ( a.isZero() ) {
            // sqrt takes the square root of b in place and returns it, so roots[0] then refers to b
            // itself.
            roots[0] = sqrt(b);
            return 1;
        } else if ( b.isZero() ) {
            roots[0].assignZero();
            return 2;
        } else {
            // a is cloned because square squares its argument in place and returns it.
            GF2nONBElement g = (GF2nONBElement)b.multiply( multInverse( square( (GF2nONBElement)a.clone() ) ) );
            if ( trace( g.toBigInteger() ).compareTo(BigInteger.ONE) == 0 ) {
                roots[0].assignZero();
                return 0;
            } else {
                roots[0] = (GF2nONBElement)halftrace(g).multiply(a);
                return 2;
            }
        }
    }

    @Override
    public BigInteger mul( BigInteger x, BigInteger y ) {
        // The BigInteger bit order is the reverse of GF2nONBElement's, so both operands are
        // reversed before the product and the result is reversed back.
        GF2nONBElement xe = new GF2nONBElement(onbField, x);
        xe.reverseOrder();
        
        GF2nONBElement ye = new GF2nONBElement(onbField, y);
        ye.reverseOrder();
        
        xe.multiplyThisBy(ye);
        
        xe.reverseOrder();
        return xe.toBigInteger();
    }

    @Override
    public BigInteger square(BigInteger x) {
        // Without the reversal used in mul, the element's square-root operation acts as squaring:
        // in a normal basis, squaring and rooting are opposite cyclic rotations, and reversing the
        // order swaps their direction; sqrt below mirrors this.
        GF2nONBElement xe = new GF2nONBElement(onbField, x);
        xe.squareRootThis();
        return xe.toBigInteger();
    }

    public GF2nONBElement square( GF2nONBElement x) {
        x.squareThis();
        return x;
    }


    @Override
    public BigInteger sqrt(BigInteger x) {
        GF2nONBElement xe = new GF2nONBElement(onbField, x);
        xe.squareThis();
       
        return xe.toBigInteger();
    }

    public GF2nONBElement sqrt( GF2nONBElement x) {
        x.squareRootThis();
        return x;
    }

    @Override
    public BigInteger trace(BigInteger x) {
        // Normal-basis trace is the sum of the coordinates, so this returns ONE for an odd count
        // of set bits among the low m and ZERO otherwise; the all-ones one has trace 1 for odd m.
        BigInteger t = BigInteger.ONE;
        int m = getFieldSize();
        int v = 0;
        
        for( int k = 0; k<m; k++ )
            if( x.testBit(k) )
                v++;
        
        if( 0 == (v & 1) )
            t = BigInteger.ZERO;

        return t;
    }

    public GF2nONBElement halftrace( GF2nONBElement x ) {
        int m = getFieldSize();
        GF2nONBElement t = (GF2nONBElement)x.clone();

        // Each pass squares twice and adds x, giving x + x^4 + ... + x^(4^((m-1)/2)), which for
        // odd m solves w^2 + w = x when x has trace 0.
        for( int i = 0, bound = (m-1)/2; i < bound; i++ ){
            t.squareThis();
            t.squareThis();
            t.addToThis(x);
        }
 
        return t;
    }

    @Override
    public BigInteger halftrace( BigInteger x ) {
        int m = getFieldSize();
        BigInteger t = x;

        for( int i = 0, bound = (m-1)/2; i < bound; i++ ){
            t = add( square( square(t) ), x);
        }

        return t;
    }

    /**
     * Works modulo Period = 2m + 1: records which power of 2 each residue is, derives two lambda
     * tables from neighbouring residues, and sets lg2_m.
     */
    protected void Genlambda2() {
        int m = getM();
        int Period = (m << 1) + 1;
        int[] ord_array = new int[Period + 1];    
        
        int i, k;
        
        for (i = 0, k = 1; i < m; i++) {
            ord_array[k] = i & 0xFFFF;
            k = (k << 1) % Period;
        }
        
        // If 2 has order m modulo Period, the first pass came back to 1, so the negatives -2^i,
        // starting at residue 2m, get exponents 0..m-1; otherwise doubling continues through them
        // with exponents m..2m-1.
        if (k == 1) {
            for (i = 0, k = 2 * m & 0xFFFF; i < m; i++) {
                ord_array[k] = i & 0xFFFF;
                k = (k << 1) % Period;
            }
        } else {
            for (i = m; i < Period - 1; i++) {
                ord_array[k] = i & 0xFFFF;
                k = (k << 1) % Period;
            }
        }

        int[] arr_array = new int[4];
        int[] _lambda1 = new int[Period];
        int[] _lambda2 = new int[Period];

        _lambda1[0] = 1;
        _lambda2[0] = -1;

        int m1 = (Period - 1) / 2 & 0xFFFF;

        for (i = 1, k = 0x1; i < m1;) {
            k = (k << 1) % Period;
            
            // The candidates are the exponents of -(k - 1), -(k + 1), k - 1 and k + 1, where k =
            // 2^i mod Period; ord_array's extra slot keeps index Period in range.
            arr_array[0] = ord_array[Period + 1 - k];
            arr_array[1] = ord_array[Period - 1 - k];
            arr_array[2] = ord_array[k - 1];
            arr_array[3] = ord_array[k + 1];            
            
            int j = 0;
            int r = 0;
            
            do {
                // The first two candidates with an exponent below m fill lambda1[i] and
                // lambda2[i].
                if (arr_array[j] < m1) {
                    if (0 == r) {
                        _lambda1[i] = arr_array[j];
                    }

                    if (1 == r) {
                        _lambda2[i] = arr_array[j];
                    }

                    r++;
                }
                j++;
            } while (r < 2);
                        
            i++;
            
        }
        
        // E.g. 7 for m = 173, the position of the top bit of m - 1, where the inversion chain
        // starts.
        lg2_m = log_2(m - 1);
    }

    public GF2nONBField getGF2nONBField(){
        return onbField;
    }
 
}
