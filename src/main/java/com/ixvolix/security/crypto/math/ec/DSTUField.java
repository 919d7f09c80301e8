/*
 * Provides BigInteger arithmetic for a binary field GF(2^m) on top of ECFieldF2m, which holds the
 * degree and any reduction terms. Subclasses supply the basis-specific operations. This class adds
 * XOR addition, a quadratic solver built from the subclass's inverse, square, trace and halftrace,
 * and byte conversions that cut input down to the field width.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.util.BigIntegers;

import java.math.BigInteger;
import java.security.spec.ECFieldF2m;

 public abstract class DSTUField extends ECFieldF2m  {

    protected DSTUField(int m) {
        super(m);
    }

    protected DSTUField(int m, int[] ks) {
        super(m, ks);
    }

    abstract public BigInteger getOne();
    abstract public boolean isOne( BigInteger x );
    abstract public boolean isZero( BigInteger x );
    abstract public boolean elementTestBit( BigInteger x, int i );
    abstract public BigInteger elementSetBit( BigInteger x, int i );
    abstract public BigInteger elementClearBit( BigInteger x, int i );

    /**
     * In characteristic 2, addition and subtraction are the same XOR, so sub below matches add.
     */
    public BigInteger add( BigInteger x, BigInteger y ) {
        return x.xor(y);
    }

    public BigInteger sub( BigInteger x, BigInteger y ) {
        return x.xor(y);
    }

    abstract public BigInteger mul( BigInteger x, BigInteger y );
    abstract public BigInteger inverse( BigInteger x );
    abstract public BigInteger square( BigInteger x );
    abstract public BigInteger sqrt( BigInteger x );
    abstract public BigInteger trace( BigInteger x );
    abstract protected BigInteger halftrace( BigInteger x );

    public boolean checkValidity(BigInteger s) {
        if (s.bitLength() <= getFieldSize()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Solves z^2 + a·z = b, stores one root in roots[0] and returns the number of roots. When a =
     * 0 the only root is sqrt(b); when b = 0 the roots are 0 and a. Otherwise z = a·w gives w^2 +
     * w = b/a^2, which has no root when its trace is one and is otherwise solved by the half-trace
     * for odd m; the other root is that value plus a.
     */
    public int squareSolve(BigInteger a, BigInteger b, BigInteger[] roots) {
        if (isZero(a)) {
            roots[0] = sqrt(b);
            return 1;
        } else if (isZero(b)) {
            roots[0] = BigInteger.ZERO;
            return 2;
        } else {
            BigInteger g = mul(b, inverse(square(a)));
            if (isOne(trace(g))) {
                roots[0] = BigInteger.ZERO;
                return 0;
            } else {
                roots[0] = mul(halftrace(g), a);
                return 2;
            }
        }
    }

    /**
     * Clears the top set bit until at most l bits remain; e.g. s = 0b1011 with l = 2 clears bit 3
     * and stops at 0b011 = 3.
     */
    public BigInteger elementToBigInteger( BigInteger s, int l) {
        BigInteger t = s;

        for (int j = t.bitLength(); j > l; j = t.bitLength()) {
            t = t.clearBit(j - 1);
        }
        
        return t;
    }

    /**
     * Keeps only the last getMaxElementEncodedSize() bytes, then clears bits above the field size;
     * for m = 173 that is 22 bytes, whose 176 bits are cut down to 173.
     */
    public BigInteger elementFromByteArray( byte[] octets ) {
        int maxSize = getMaxElementEncodedSize();

        // keep only the trailing bytes that can hold a field element
        if (octets.length > maxSize) {
            byte[] tail = new byte[maxSize];

            System.arraycopy(octets, octets.length - maxSize, tail, 0, maxSize);
            octets = tail;
        }

        BigInteger t = decodeElement(octets);

        for (int j = t.bitLength(); j > getFieldSize(); j = t.bitLength()) {
            t = t.clearBit(j - 1);
        }

        return t;
    }

    public BigInteger elementFromBigInteger( BigInteger s ) {
        
        if ( s.signum() == -1) {
            throw new IllegalArgumentException("n must be non-negative!");
        }

        return elementFromByteArray( s.toByteArray() );
    }

    public int getMaxElementEncodedSize() {

        // Rounds up to whole bytes: m = 173 gives (173 + 7) / 8 = 22.
        return (getFieldSize() + 7) / 8;
    }

    public static int getMinElementEncodedSize(BigInteger ec) {
        // Zero has bitLength 0 but still takes one byte.
        return Math.max(1, (ec.bitLength() + 7) / 8);
    }

    /**
     * Right-aligns a's bytes in a zero-filled array; a value needing more than encodedSize bytes
     * is rejected rather than truncated.
     */
    public byte[] encodeElement(BigInteger a, int encodedSize) {
        byte[] bytes = BigIntegers.asUnsignedByteArray( a );

        if ( encodedSize < bytes.length) {
            throw new IllegalArgumentException("Encoded size is too small.");
        } else if ( encodedSize > bytes.length) {
            byte[] padded = new byte[encodedSize];

            System.arraycopy(bytes, 0, padded, encodedSize - bytes.length, bytes.length);
            bytes = padded;
        }

        return bytes;
 }

    public BigInteger decodeElement( byte[] arr ) {
         return BigIntegers.fromUnsignedByteArray( arr );
    }

    @Override
    public abstract String toString();

    // floor of the base-2 logarithm, found by halving bit masks
     protected int log_2(int v) {
        // E.g. v = 172 (0xAC) misses the 16- and 8-bit masks, then masks 0xF0F0, 0xCCCC and 0xAAAA
        // each keep a bit, adding 4, 2 and 1 for a result of 7; zero returns 0.
        int result = 0;
        int _v = v;
        int k = 16;
        int mask = -1 << k;

        while( 0 != k ) {
            int masked = _v & mask;
            if( 0 != masked ) {
                result += k;
                _v = masked;
            }
            k /= 2;
            mask ^= mask >> k;
        }

        return result;
    }
  
}
