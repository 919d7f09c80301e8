package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * AES parameters: the IV, encoded as an OCTET STRING. Also takes and gives a AESParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class AESParameters extends KeySizeIVParameters {
	private static final long serialVersionUID = 1L;

	public AESParameters() {
		super(AESParameterSpec.class);
	}

	@Override
	KeySizeIVParameterSpec newSpec(int keySize, ModeParameterSpec modeSpec) {
		return new AESParameterSpec(keySize, modeSpec);
	}
}
