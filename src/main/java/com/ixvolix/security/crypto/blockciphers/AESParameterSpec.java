package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * AES parameters: the key size in bits and the mode parameters (the IV).
 */
public class AESParameterSpec extends KeySizeIVParameterSpec {

	public AESParameterSpec(int keySize, ModeParameterSpec modeSpec) {
		super(keySize, modeSpec);
	}
}
