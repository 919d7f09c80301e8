package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.crypto.params.AlgorithmParameterGenerator;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.security.crypto.util.PrimeTools;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generator and validator of finite field (DSA and X9.42 DH) domain parameters p, q and g. The
 * primes are derived from a seed with SHA-1 as in RFC 2631 (for a 160-bit q this is the method of
 * FIPS 186-2), so seed and counter let anyone derive p and q again.
 */
public final class DSAParameterGenerator extends AlgorithmParameterGenerator {

	/**
	 * Why the last validation failed; empty when it passed. One field shared by DSA and DH
	 * validation.
	 */
	public static String isValidMessage = "";

	private static final BigInteger TWO = BigInteger.valueOf(2);

	/** Bit length of p. */
	private int l = 1024;

	/** Bit length of q. */
	private int n = 160;

	/** The source of random bits. */
	private SecureRandom random;

	public DSAParameterGenerator() {
	}

	@Override
	protected AlgorithmParameters getAlgorithmParameters() {
		return new DSAParameters();
	}

	/**
	 * Takes a DSAParamGenParameterSpec or the JDK's DSAGenParameterSpec.
	 */
	@Override
	public void init(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		if (genParamSpec instanceof DSAParamGenParameterSpec) {
			DSAParamGenParameterSpec s = (DSAParamGenParameterSpec) genParamSpec;
			setSizes(s.getL(), s.getN());
		} else if (genParamSpec instanceof java.security.spec.DSAGenParameterSpec) {
			java.security.spec.DSAGenParameterSpec s = (java.security.spec.DSAGenParameterSpec) genParamSpec;
			setSizes(s.getPrimePLength(), s.getSubprimeQLength());
		} else
			throw new InvalidAlgorithmParameterException("DSAParamGenParameterSpec expected");
		this.random = random;
	}

	@Override
	public void init(int size, SecureRandom random) {
		DSAParamGenParameterSpec s = new DSAParamGenParameterSpec(size);
		try {
			setSizes(s.getL(), s.getN());
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidParameterException(e.getMessage());
		}
		this.random = random;
	}

	/**
	 * L must be a multiple of 64 from 512 on, N from 160 bits to below L.
	 */
	private void setSizes(int l, int n) throws InvalidAlgorithmParameterException {
		if (l < 512 || l % 64 != 0 || n < 160 || n % 8 != 0 || n >= l)
			throw new InvalidAlgorithmParameterException("Unsupported sizes L = " + l + ", N = " + n);
		this.l = l;
		this.n = n;
	}

	/**
	 * @return a DSAParameterSpec with the seed and counter as validation parameters.
	 */
	@Override
	public AlgorithmParameterSpec generateParameters() {
		if (random == null)
			random = Registry.getSecureRandom();
		MessageDigest md = sha1();
		int maxCounter = 4096 * ((l + 1023) / 1024);
		byte[] seed = new byte[n / 8];
		for (;;) {
			random.nextBytes(seed);
			seed[0] |= (byte) 0x80;
			BigInteger q = subprime(md, seed, n);
			if (!PrimeTools.isProbablePrime(q))
				continue;
			for (int counter = 0; counter < maxCounter; counter++) {
				BigInteger p = prime(md, seed, q, l, counter);
				if (p.bitLength() == l && PrimeTools.isProbablePrime(p)) {
					BigInteger j = p.subtract(BigInteger.ONE).divide(q);
					BigInteger g = BigInteger.ONE;
					for (BigInteger h = TWO; g.equals(BigInteger.ONE); h = h.add(BigInteger.ONE))
						g = h.modPow(j, p);
					DSAParameterSpec spec = new DSAParameterSpec(p, q, g);
					spec.setValidationParms(new ValidationParms(seed, counter));
					return spec;
				}
			}
		}
	}

	/**
	 * Checks p, q and g: both primes, q divides p - 1, p has L bits and g generates the subgroup
	 * of order q. With a seed, q and p must also come out of the seed and the counter. A null seed
	 * skips that part.
	 * 
	 * @return true if valid; else false, with the reason in {@link #isValidMessage}.
	 */
	public static boolean isValidFFCDomainParameters(int L, BigInteger p, BigInteger q, BigInteger g,
			byte[] seed, int counter) {
		isValidMessage = "";
		if (p == null || q == null || g == null) {
			isValidMessage = "Missing p, q or g.";
			return false;
		}
		if (p.bitLength() != L) {
			isValidMessage = "Length of prime p is not valid.";
			return false;
		}
		if (!PrimeTools.isProbablePrime(q)) {
			isValidMessage = "Subprime q is not prime.";
			return false;
		}
		if (!PrimeTools.isProbablePrime(p)) {
			isValidMessage = "Prime p is not prime.";
			return false;
		}
		if (p.subtract(BigInteger.ONE).mod(q).signum() != 0) {
			isValidMessage = "Subprime q does not divide p - 1.";
			return false;
		}
		if (g.compareTo(TWO) < 0 || g.compareTo(p) >= 0 || !g.modPow(q, p).equals(BigInteger.ONE)) {
			isValidMessage = "Base (generator) g is invalid.";
			return false;
		}
		if (seed == null)
			return true;
		MessageDigest md = sha1();
		if (seed.length * 8 < q.bitLength() || !subprime(md, seed, q.bitLength()).equals(q)) {
			isValidMessage = "Subprime q does not match the seed.";
			return false;
		}
		if (counter < 0 || counter >= 4096 * ((L + 1023) / 1024) || !prime(md, seed, q, L, counter).equals(p)) {
			isValidMessage = "Prime p does not match the seed and counter.";
			return false;
		}
		return true;
	}

	/**
	 * q = U mod 2^m with bits m-1 and 0 set, U = sum of (SHA1(SEED + i) XOR SHA1(SEED + m' + i)) *
	 * 2^(160 i), i < m' = ceil(m / 160).
	 */
	private static BigInteger subprime(MessageDigest md, byte[] seed, int m) {
		int k = (m + 159) / 160;
		BigInteger u = BigInteger.ZERO;
		for (int i = 0; i < k; i++) {
			byte[] a = md.digest(add(seed, i));
			byte[] b = md.digest(add(seed, k + i));
			for (int j = 0; j < a.length; j++)
				a[j] ^= b[j];
			u = u.add(new BigInteger(1, a).shiftLeft(160 * i));
		}
		return u.mod(BigInteger.ONE.shiftLeft(m)).setBit(m - 1).setBit(0);
	}

	/**
	 * p = X - (X mod 2q) + 1, X = (V mod 2^L) with bit L-1 set, V = sum of SHA1(SEED + 2m' + L' *
	 * counter + i) * 2^(160 i), i < L' = ceil(L / 160).
	 */
	private static BigInteger prime(MessageDigest md, byte[] seed, BigInteger q, int L, int counter) {
		int k = (q.bitLength() + 159) / 160;
		int t = (L + 159) / 160;
		BigInteger v = BigInteger.ZERO;
		for (int i = 0; i < t; i++)
			v = v.add(new BigInteger(1, md.digest(add(seed, 2 * k + t * counter + i))).shiftLeft(160 * i));
		BigInteger x = v.mod(BigInteger.ONE.shiftLeft(L)).setBit(L - 1);
		return x.subtract(x.mod(q.shiftLeft(1))).add(BigInteger.ONE);
	}

	/**
	 * (SEED + i) mod 2^seedlen as seedlen bits.
	 */
	private static byte[] add(byte[] seed, int i) {
		byte[] r = new BigInteger(1, seed).add(BigInteger.valueOf(i)).toByteArray();
		byte[] out = new byte[seed.length];
		int len = Math.min(r.length, out.length);
		System.arraycopy(r, r.length - len, out, out.length - len, len);
		return out;
	}

	private static MessageDigest sha1() {
		try {
			return MessageDigest.getInstance("SHA1", "AMB");
		} catch (Exception e) {
			throw new IllegalStateException("SHA1: " + e.getMessage());
		}
	}
}
