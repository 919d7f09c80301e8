package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * GOST34310ParameterGenerator is SPI interface class for the generator of GOST34310
 * parameters p, q and a by procedures A, B (16-bit x0, c) and A', B' (32-bit x0, c)
 * of GOST 34.310-95. The result holds the validation parameters x0, c, d, so that the
 * same p, q and a can be generated again from them.
 */
public class GOST34310ParameterGenerator extends AlgorithmParameterGeneratorSpi {
	private static final BigInteger TWO = BigInteger.valueOf(2);
	private GOST34310ParamGenParameterSpec genSpec = null;
	private SecureRandom random = null;
	/** current value y0 of the linear congruential sequence */
	private long y0;
	/** the constant c of the sequence */
	private long c;
	/** the word size of the sequence: 16 (A, B) or 32 (A', B') */
	private int w;
	/** the multiplier of the sequence: 19381 (A, B) or 97781173 (A', B') */
	private long mul;

	public GOST34310ParameterGenerator() {
	}

	/**
	 * Initializes this generator for p of the given bit length with random x0 and c
	 * (16 bits, procedure A, or B from 1021 bits).
	 */
	@Override
	protected void engineInit(int size, SecureRandom random) {
		this.random = (random != null ? random : Registry.getSecureRandom());
		int x0 = 1 + this.random.nextInt(65535);
		int c = 1 + 2 * this.random.nextInt(32767);
		this.genSpec = new GOST34310ParamGenParameterSpec(size, x0, c);
	}

	/**
	 * Initializes this generator with a GOST34310ParamGenParameterSpec (the bit length of p,
	 * x0, c and optionally d).
	 */
	@Override
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (!(genParamSpec instanceof GOST34310ParamGenParameterSpec)) {
			throw new InvalidAlgorithmParameterException("GOST34310ParamGenParameterSpec expected.");
		}
		this.genSpec = (GOST34310ParamGenParameterSpec) genParamSpec;
		this.random = (random != null ? random : Registry.getSecureRandom());
	}

	/**
	 * Generates p and q by the procedure of the spec, then a = d^((p-1)/q) mod p for the
	 * first d (from the given one, or a random one) with a != 1.
	 */
	@Override
	protected AlgorithmParameters engineGenerateParameters() {
		if (genSpec == null) {
			engineInit(1024, null);
		}
		String proc = genSpec.getProcedure();
		boolean longForm = proc.endsWith("1");
		w = longForm ? 32 : 16;
		mul = longForm ? 97781173L : 19381L;
		y0 = genSpec.getX0().longValue();
		c = genSpec.getC().longValue();
		int t = genSpec.getT();
		BigInteger[] pq;
		if (proc.startsWith("B")) {
			pq = procedureB(t, genSpec.getTp());
		} else {
			pq = procedureA(t);
		}
		BigInteger p = pq[0];
		BigInteger q = pq[1];
		BigInteger pm1 = p.subtract(BigInteger.ONE);
		BigInteger e = pm1.divide(q);
		BigInteger d = genSpec.getD();
		if (d == null) {
			do {
				d = new BigInteger(t - 1, random);
			} while (d.compareTo(BigInteger.ONE) <= 0);
		}
		BigInteger a = d.modPow(e, p);
		while (a.equals(BigInteger.ONE)) {
			d = d.add(BigInteger.ONE);
			a = d.modPow(e, p);
		}
		try {
			GOST34310ParameterSpec spec = new GOST34310ParameterSpec(p, q, a,
					GOST28147Cipher.getSBox("SBOX-1"),
					new GOST34310ValidationParms(genSpec.getX0(), genSpec.getC(), d));
			AlgorithmParameters params = AlgorithmParameters.getInstance("GOST34310", "AMB");
			params.init(spec);
			return params;
		} catch (Exception ex) {
			throw new InvalidParameterException(ex.toString());
		}
	}

	/** Returns y(i) and steps the sequence y(i+1) = (mul * y(i) + c) mod 2^w. */
	private long next() {
		long y = y0;
		y0 = (mul * y0 + c) & ((1L << w) - 1);
		return y;
	}

	/**
	 * Procedure A (A'): the chain of primes p(s) < ... < p(1) < p(0) of bit lengths t(i) =
	 * t(i-1)/2, each proved prime from the one below it.
	 * 
	 * @return p = p(0) and q = p(1).
	 */
	private BigInteger[] procedureA(int t) {
		int[] ts = new int[32];
		int s = 0;
		ts[0] = t;
		while (ts[s] > w) {
			ts[s + 1] = ts[s] / 2;
			s++;
		}
		BigInteger[] ps = new BigInteger[s + 1];
		// the smallest prime of t(s) bits
		BigInteger pS = BigInteger.ONE.shiftLeft(ts[s] - 1).add(BigInteger.ONE);
		while (!pS.isProbablePrime(64)) {
			pS = pS.add(TWO);
		}
		ps[s] = pS;
		for (int m = s - 1; m >= 0; m--) {
			ps[m] = nextPrime(ps[m + 1], null, ts[m]);
		}
		return new BigInteger[] { ps[0], ps[1] };
	}

	/**
	 * Procedure B (B'): q of tq bits and Q of t/2 bits by procedure A, then p = q*Q*(N+k) + 1
	 * of t bits.
	 * 
	 * @return p and q.
	 */
	private BigInteger[] procedureB(int t, int tq) {
		BigInteger q = procedureA(tq)[0];
		BigInteger bigQ = procedureA(t / 2)[0];
		return new BigInteger[] { nextPrime(q, bigQ, t), q };
	}

	/**
	 * Finds p = f*(N+k) + 1 of tm bits, f = p1 (or p1*p2 for procedure B), N from the
	 * sequence, k = 0, 2, 4, ... until 2^(f*(N+k)) = 1 and 2^(p1*(N+k)) != 1 (or 2^(N+k) != 1
	 * when there is no p2) modulo p, which proves p prime.
	 */
	private BigInteger nextPrime(BigInteger p1, BigInteger p2, int tm) {
		BigInteger f = (p2 == null ? p1 : p1.multiply(p2));
		int r = (tm + w - 1) / w;
		BigInteger half = BigInteger.ONE.shiftLeft(tm - 1);
		BigInteger limit = BigInteger.ONE.shiftLeft(tm);
		while (true) {
			BigInteger y = BigInteger.ZERO;
			for (int i = 0; i < r; i++) {
				y = y.add(BigInteger.valueOf(next()).shiftLeft(w * i));
			}
			BigInteger n = ceilDiv(half, f).add(ceilDiv(half.multiply(y), f.shiftLeft(w * r)));
			if (n.testBit(0)) {
				n = n.add(BigInteger.ONE);
			}
			for (BigInteger k = BigInteger.ZERO;; k = k.add(TWO)) {
				BigInteger nk = n.add(k);
				BigInteger p = f.multiply(nk).add(BigInteger.ONE);
				if (p.compareTo(limit) > 0) {
					break;
				}
				BigInteger e2 = (p2 == null ? nk : p1.multiply(nk));
				if (TWO.modPow(f.multiply(nk), p).equals(BigInteger.ONE)
						&& !TWO.modPow(e2, p).equals(BigInteger.ONE)) {
					return p;
				}
			}
		}
	}

	private static BigInteger ceilDiv(BigInteger a, BigInteger b) {
		BigInteger[] qr = a.divideAndRemainder(b);
		return qr[1].signum() == 0 ? qr[0] : qr[0].add(BigInteger.ONE);
	}
}
