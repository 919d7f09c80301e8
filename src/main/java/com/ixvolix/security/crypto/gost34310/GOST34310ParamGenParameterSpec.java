package com.ixvolix.security.crypto.gost34310;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * GOST34310ParamGenParameterSpec is a specification for parameters to be used
 * for parameter generation in accordance with the GOST34310 standard.
 * 
 * 
 */
public class GOST34310ParamGenParameterSpec implements AlgorithmParameterSpec {
	private int t = 0;
	private BigInteger x0 = null;
	private BigInteger c = null;
	private BigInteger d = null;
	private String procedure = null;
	private int tp = 0;

	/**
	 * The GOST34310 parameters for parameter generation. Note
	 * that the data type of x0 and c is less size of integer, but their sign
	 * bit must be 0.
	 * 
	 * @param pArg
	 *            GOST34310 parameter - bit length of P.
	 * @param x0Arg
	 *            GOST34310 parameter - seed x0.
	 * @param cArg
	 *            GOST34310 parameter - odd constant c.
	 */
	public GOST34310ParamGenParameterSpec(int pArg, int x0Arg, int cArg) {
		// The bit length of p selects the procedure. From 1021 bits up it is B with tp = 256. From
		// 17 to 1020 it is A with tp = pArg / 2, e.g. 512 gives tp = 256.
		if (pArg >= 1021) {
			procedure = "B";
			tp = 256;
		} else if (pArg > 16) {
			procedure = "A";
			tp = pArg / 2;
		} else {
			throw new InvalidParameterException("Parameter t must be 17 <= t.");
		}
		// c must be odd and at least 1. A negative odd c gives -1 from % 2, so cArg < 1 is the
		// check that rejects it.
		if ((cArg % 2 == 0) || cArg < 1) {
			throw new InvalidParameterException(
					"Parameter c must be odd positive.");
		}
		if (x0Arg < 1) {
			throw new InvalidParameterException("Parameter x0 must be positive.");
		}
		// In this int form, x0 and c must both fit in 16 bits, i.e. be at most 65535.
		if ((x0Arg < 65536) && (cArg < 65536)) {
			this.t = pArg;
			this.x0 = BigInteger.valueOf(x0Arg);
			this.c = BigInteger.valueOf(cArg);
		} else {
			throw new InvalidParameterException(
					"Parameter x0 (and c) must be less 2**16 = "
							+ (BigInteger.valueOf(2)).pow(16).toString() + ".");
		}
	}

	/**
	 * The GOST34310 parameters for parameter generation, and
	 * optional parameter d for this procedure. Note that the data type of x0
	 * and c is less than integer, but their sign bit must be 0.
	 * 
	 * @param pArg
	 *            GOST34310 parameter - bit length of P.
	 * @param x0Arg
	 *            GOST34310 parameter - seed x0.
	 * @param cArg
	 *            GOST34310 parameter - odd constant c.
	 * @param d
	 *            Optional pseudorandom parameter used for generating of P
	 */
	public GOST34310ParamGenParameterSpec(int pArg, int x0Arg, int cArg, BigInteger d) {
		this(pArg, x0Arg, cArg);
		// The main constructor validates the other arguments first. Then d must be greater than 1
		// and have fewer bits than pArg. A null d throws NullPointerException.
		if ((d.bitLength() >= pArg) || (d.compareTo(BigInteger.ONE) < 1)) {
			throw new InvalidParameterException(
					"Parameter d must be 1 < d < p-1.");
		}
		this.d = d;
	}

	/**
	 * The GOST34310 parameters for parameter generation.
	 * 
	 * @param pArg
	 *            GOST34310 parameter - bit length of P.
	 * @param x0Arg
	 *            GOST34310 parameter - seed x0.
	 * @param cArg
	 *            GOST34310 parameter - odd constant c.
	 */
	public GOST34310ParamGenParameterSpec(int pArg, long x0Arg, long cArg) {
		// The long form uses procedures A1 and B1, needs at least 33 bits, and takes 32-bit seeds.
		if (pArg >= 1021) {
			procedure = "B1";
			tp = 256;
		} else if (pArg > 32) {
			procedure = "A1";
			tp = pArg / 2;
		} else {
			throw new InvalidParameterException("Parameter t must be 33 <= t.");
		}
		if ((cArg % 2 == 0) || cArg < 1) {
			throw new InvalidParameterException(
					"Parameter c must be odd positive.");
		}
		// This form requires x0 >= 2.
		if (x0Arg <= 1) {
			throw new InvalidParameterException("Parameter x0 must be positive.");
		}
		// x0 and c must be below 2^32, i.e. at most 4294967295.
		if ((x0Arg < 4294967296L) && (cArg < 4294967296L)) {
			this.t = pArg;
			this.x0 = BigInteger.valueOf(x0Arg);
			this.c = BigInteger.valueOf(cArg);
		} else {
			throw new InvalidParameterException(
					"Parameter x0 (and c) must be less 2**32 = 4 294 967 296.");
		}
	}

	/**
	 * The GOST34310 parameters for parameter generation, and
	 * optional parameter d for this procedure. Note that the data type of x0
	 * and c is less than integer, but their sign bit must be 0.
	 * 
	 * @param pArg
	 *            GOST34310 parameter - bit length of P.
	 * @param x0Arg
	 *            GOST34310 parameter - seed x0.
	 * @param cArg
	 *            GOST34310 parameter - odd constant c.
	 * @param d
	 *            Optional pseudorandom parameter used for generating of P
	 */
	public GOST34310ParamGenParameterSpec(int pArg, long x0Arg, long cArg, BigInteger d) {
		this(pArg, x0Arg, cArg);
		if ((d.bitLength() >= pArg) || (d.compareTo(BigInteger.ONE) < 1)) {
			throw new InvalidParameterException(
					"Parameter d must be 1 < d < p-1.");
		}
		this.d = d;
	}

	public BigInteger getX0() {
		return this.x0;
	}

	public BigInteger getC() {
		return this.c;
	}

	public int getT() {
		return this.t;
	}

	public int getTp() {
		return this.tp;
	}

	public String getProcedure() {
		return this.procedure;
	}

	public BigInteger getD() {
		return this.d;
	}
}
