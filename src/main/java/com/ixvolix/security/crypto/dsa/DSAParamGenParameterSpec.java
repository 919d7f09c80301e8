package com.ixvolix.security.crypto.dsa;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Sizes for generating DSA domain parameters: the prime size L and the subprime size N. N follows
 * L as in FIPS 186-3: 160 bits up to L = 1024, 224 bits for L = 2048 and 256 bits above.
 */
public final class DSAParamGenParameterSpec implements AlgorithmParameterSpec {

	/** Bit length of the prime p. */
	private final int l;

	/** Bit length of the subprime q. */
	private final int n;

	/**
	 * @param L The bit length of the prime p.
	 */
	public DSAParamGenParameterSpec(final int L) {
		this.l = L;
		this.n = L <= 1024 ? 160 : L <= 2048 ? 224 : 256;
	}

	/**
	 * @return the bit length of the prime p.
	 */
	public int getL() {
		return l;
	}

	/**
	 * @return the bit length of the subprime q.
	 */
	public int getN() {
		return n;
	}
}
