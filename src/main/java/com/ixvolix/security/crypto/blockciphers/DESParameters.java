package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * DES parameters: the IV, encoded as an OCTET STRING. Also takes and gives a DESParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class DESParameters extends KeySizeIVParameters {
	private static final long serialVersionUID = 1L;

	public DESParameters() {
		super(DESParameterSpec.class);
	}

	@Override
	KeySizeIVParameterSpec newSpec(int keySize, ModeParameterSpec modeSpec) {
		return new DESParameterSpec(keySize, modeSpec);
	}
}
