package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * DESede parameters: the key size in bits and the mode parameters (the IV).
 */
public class DESedeParameterSpec extends KeySizeIVParameterSpec {

	public DESedeParameterSpec(int keySize, ModeParameterSpec modeSpec) {
		super(keySize, modeSpec);
	}
}
