package com.ixvolix.security.crypto.modes;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec for generation of Mode AlgorithmParameters.
 * Holds the length of the init vector (in bytes).
 */
public class ModeParamGenParameterSpec implements AlgorithmParameterSpec {
	public static final int DEFAULT_LENGTH=8;

	private int ivLength;

	public ModeParamGenParameterSpec() {
		this(DEFAULT_LENGTH);
	}

	public ModeParamGenParameterSpec(int ivLength) {
		super();
		this.ivLength = ivLength;
	}

	public int getIVLength() {
		return ivLength;
	}

}
