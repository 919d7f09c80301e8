package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Common part of the AES, DES and DESede parameter specs: the key size in bits and the mode
 * parameters (the IV).
 */
abstract class KeySizeIVParameterSpec implements AlgorithmParameterSpec {

	private final int keySize;
	private final ModeParameterSpec modeSpec;

	KeySizeIVParameterSpec(int keySize, ModeParameterSpec modeSpec) {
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
