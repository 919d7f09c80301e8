package com.ixvolix.security.crypto.blockciphers;

import java.security.spec.KeySpec;

/**
 * The raw bytes of a DESede key (16 or 24 bytes).
 */
public class DESedeKeySpec implements KeySpec {

	private final byte[] key;

	public DESedeKeySpec(byte[] key) {
		this.key = key.clone();
	}

	/** @return a copy of the key bytes. */
	public byte[] getKey() {
		return key.clone();
	}
}
