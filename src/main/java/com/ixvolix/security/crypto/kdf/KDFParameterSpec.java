package com.ixvolix.security.crypto.kdf;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of {@link KDF1}: the shared information hashed after the input key.
 */
public class KDFParameterSpec implements AlgorithmParameterSpec {

	private byte[] sharedInfo;

	public KDFParameterSpec(byte[] sharedInfo) {
		this.sharedInfo = sharedInfo == null ? null : sharedInfo.clone();
	}

	/** @return a copy of the shared information, or null. */
	public byte[] getSharedInfo() {
		return sharedInfo == null ? null : sharedInfo.clone();
	}
}
