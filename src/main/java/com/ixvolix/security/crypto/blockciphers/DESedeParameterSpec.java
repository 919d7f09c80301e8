package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * DESede parameters: the key size in bits and the mode parameters (the IV).
 */
public class DESedeParameterSpec implements AlgorithmParameterSpec {

	private final int keySize;
	private final ModeParameterSpec modeSpec;

	public DESedeParameterSpec(int keySize, ModeParameterSpec modeSpec) {
		this.keySize = keySize;
		this.modeSpec = modeSpec;
	}

	/** @return the key size in bits (0 if not known). */
	public int getKeySize() {
		return keySize;
	}

	/** @return the mode parameters, or null. */
	public ModeParameterSpec getModeParameterSpec() {
		return modeSpec;
	}
}
