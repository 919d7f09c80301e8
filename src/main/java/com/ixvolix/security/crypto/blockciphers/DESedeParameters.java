package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;

/**
 * DESede parameters: the IV, encoded as an OCTET STRING. Also takes and gives a DESedeParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class DESedeParameters extends KeySizeIVParameters {
	private static final long serialVersionUID = 1L;

	public DESedeParameters() {
		super(DESedeParameterSpec.class);
	}

	@Override
	KeySizeIVParameterSpec newSpec(int keySize, ModeParameterSpec modeSpec) {
		return new DESedeParameterSpec(keySize, modeSpec);
	}
}
