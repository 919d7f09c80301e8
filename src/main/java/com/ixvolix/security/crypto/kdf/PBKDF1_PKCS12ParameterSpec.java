/*
 * Extends a password-based salt and iteration count with a one-byte identifier that tells the
 * derivation what the bytes are for: 1 for the encryption key, 2 for the IV, 3 for the integrity
 * key.
 */
package com.ixvolix.security.crypto.kdf;

import com.ixvolix.security.crypto.pkcs.pkcs5.PBEParameterSpec;

public class PBKDF1_PKCS12ParameterSpec extends PBEParameterSpec {
	public static final byte ID_ENCRYPTION = (byte) 1;
	public static final byte ID_IV = (byte) 2;
	public static final byte ID_INTEGRITY= (byte) 3;
	private byte id;
	
	public PBKDF1_PKCS12ParameterSpec(byte[] salt, int iterationCount, byte id) {
		super(salt, iterationCount);
		this.id = id;
	}
	
	public byte getID() {
		return id;
	}
}
