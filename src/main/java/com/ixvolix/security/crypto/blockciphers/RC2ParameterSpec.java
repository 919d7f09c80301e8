package com.ixvolix.security.crypto.blockciphers;

/**
 * RC2 parameters: the effective key bits and, for CBC, the IV. The same as
 * javax.crypto.spec.RC2ParameterSpec, which every RC2 class here takes.
 */
public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {

	public RC2ParameterSpec(int effectiveKeyBits) {
		super(effectiveKeyBits);
	}

	public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
		super(effectiveKeyBits, iv);
	}
}
