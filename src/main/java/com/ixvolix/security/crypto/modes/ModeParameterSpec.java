package com.ixvolix.security.crypto.modes;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Parameters of a block cipher mode: its init vector.
 */
public class ModeParameterSpec implements AlgorithmParameterSpec {

	private final byte[] iv;

	public ModeParameterSpec(byte[] iv) {
		this.iv = iv.clone();
	}

	public ModeParameterSpec(IvParameterSpec spec) {
		this(spec.getIV());
	}

	/** @return a copy of the init vector. */
	public byte[] getIV() {
		return iv.clone();
	}
}
