package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * DES parameters: the key size in bits and the mode parameters (the IV).
 */
public class DESParameterSpec extends KeySizeIVParameterSpec {

	public DESParameterSpec(int keySize, ModeParameterSpec modeSpec) {
		super(keySize, modeSpec);
	}
}
