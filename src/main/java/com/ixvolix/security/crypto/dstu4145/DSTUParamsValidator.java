/*
 * Static checks for DSTU 4145 domain parameters and key pairs. The curve coefficients a and b are
 * tested against the field, and the order N must be prime, large enough and pass the MOV
 * condition. The base point and public key must lie on the curve with N times the point at
 * infinity. calcQ derives a public key as the negation of d·G, and checkD compares a given key
 * against that result.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.util.Random;

public class DSTUParamsValidator implements Serializable {
	
	private static final long serialVersionUID = -5657027409046960884L;

	/**
	 * Coefficient a is accepted only as the field's zero or one element.
	 */
	public static boolean checkA(DSTUField field, BigInteger a) {
		return field.isZero(a) || field.isOne(a);
	}
	
	public static boolean checkB(DSTUField field, BigInteger b) {
		return !field.isZero(b) && field.checkValidity(b);
	}
	
	/**
	 * Computes t = 2^r mod N and rejects when t^i ≡ 1 for some i in 1..32. Example: N = 7, r = 3
	 * gives t = 8 mod 7 = 1, so the first step fails.
	 */
	public static boolean checkMOV(BigInteger mod, int r){
		BigInteger t = BigInteger.ZERO.setBit(r).mod(mod);
		BigInteger c = BigInteger.ONE;
		for(int i = 0; i < 32; i++){
			c = c.multiply(t).mod(mod);
			if(0 == c.compareTo(BigInteger.ONE)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Newton iteration for the integer square root, starting above the root. Example N = 10: start
	 * 4, next (2+4)/2 = 3, next (3+3)/2 = 3 is not smaller, so 3 is returned.
	 */
	public static BigInteger sqrt(BigInteger N){
		int shift = (N.bitLength() + 1) / 2;
		BigInteger res = BigInteger.ZERO.setBit(shift);
		BigInteger last;
		do {
			last = res;
			res = N.divide(last).add(last).shiftRight(1);
		} while(-1 == res.compareTo(last));
		return last;
	}
	
	public static boolean isPrime(BigInteger n) {
        // Even numbers, including 2, are rejected outright.
        if ((n.intValue() & 1) == 0) {
            return false;
        }

        if (n.compareTo(BigInteger.valueOf(3)) <= 0) {
            return n.equals(BigInteger.valueOf(3));
        }

        int s = 0;
        // Writes n-1 as d·2^s with d odd.
        BigInteger d = n.subtract(BigInteger.ONE), nMinusOne = d;
        do {
            s++;
            d = d.shiftRight(1);
        } while ((d.intValue() & 1) == 0);

        int bitLength = n.bitLength() - 1;
        long nlowest64bits = n.longValue();
        // Seeding with n's low 64 bits makes the 50 Miller–Rabin bases repeat for the same n.
        Random rand = new Random(nlowest64bits);

        for (int i = 0; i < 50; i++) {
            BigInteger a;
            // Bases have bitLength-1 bits, so they are below n, and the loop requires them to be
            // greater than 1.
            do {
                a = new BigInteger(bitLength, rand);
            } while (a.compareTo(BigInteger.ONE) != 1);

            BigInteger x = a.modPow(d, n);
            if (x.equals(BigInteger.ONE) || x.equals(nMinusOne)) {
                continue;
            }

            // Squares up to s-1 times and stops early at n-1. Reaching 1 first proves n composite.
            for (int j = 1; j <= s - 1 && !x.equals(nMinusOne); j++) {
                x = x.multiply(x).mod(n);
                
                if (x.equals(BigInteger.ONE))
                	return false;
            }

            if (x.compareTo(nMinusOne) != 0) {
                return false;
            }
        }

        return true;
    }
	
	public static boolean checkN(BigInteger N, int bitLength){
		if(!isPrime(N)) return false;
		BigInteger Nmin = BigInteger.ZERO.setBit(160);
		BigInteger Nmax = sqrt(BigInteger.ZERO.setBit(bitLength)).add(BigInteger.ONE);
		Nmax = Nmax.shiftLeft(2);
		// Both bounds are minimums: N must be at least 2^160 and at least 4·(floor(sqrt(2^m)) +
		// 1).
		if((-1 == N.compareTo(Nmin)) || (-1 == N.compareTo(Nmax))){
			return false;
		}
		if(!checkMOV(N, bitLength)) {
			return false;
		}
		return true;
	}
	
	public static boolean verifyBasePoint(DSTUCurve curve, ECPoint G, BigInteger N) {
		if(!DSTUCurve.verifyPoint(curve, G)) return false;
		ECPoint nG = curve.mul(N, G);
		return nG.equals(ECPoint.POINT_INFINITY);
	}
	
	public static boolean checkQ(DSTUCurve curve, BigInteger N, ECPoint Q) {
		if(!DSTUCurve.verifyPoint(curve, Q)) return false;
		ECPoint nQ = curve.mul(N, Q);
		return nQ.equals(ECPoint.POINT_INFINITY);
	}
	
	/**
	 * d = 0 maps directly to the point at infinity. Otherwise the key is −(d·G), which the signing
	 * equation relies on.
	 */
	public static ECPoint calcQ(DSTUCurve curve, ECPoint G, BigInteger d){
		if(d.equals(BigInteger.ZERO)){
			return ECPoint.POINT_INFINITY;
		}
		ECPoint Q = curve.mul(d, G);
		Q = curve.inverse(Q);
		return Q; 
	}
	
	public static boolean checkD(DSTUCurve curve, ECPoint G, BigInteger d,ECPoint Q){
		ECPoint dG = calcQ(curve, G, d);
		return dG.equals(Q);
	}
	
}
