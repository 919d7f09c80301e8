package com.ixvolix.security.crypto.blockciphers;

/**
 * Parameters of the RC2 key wrap (RFC 3217): the effective key bits of RC2.
 */
public class RC2wrapParameterSpec extends javax.crypto.spec.RC2ParameterSpec {

	public RC2wrapParameterSpec(int effectiveKeyBits) {
		super(effectiveKeyBits);
	}
}
