package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.modes.ModeParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Common part of the AES, DES and DESede parameters: the IV, encoded as an OCTET STRING. Also takes
 * and gives the cipher's own KeySizeIVParameterSpec (the key size is not encoded: it is 0 after
 * decoding).
 */
abstract class KeySizeIVParameters extends ModeParameters {
	private static final long serialVersionUID = 1L;
	private final Class<? extends KeySizeIVParameterSpec> specClass;
	private int keySize;

	KeySizeIVParameters(Class<? extends KeySizeIVParameterSpec> specClass) {
		this.specClass = specClass;
	}

	/** @return the cipher's own spec of these values. */
	abstract KeySizeIVParameterSpec newSpec(int keySize, ModeParameterSpec modeSpec);

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (specClass.isInstance(paramSpec)) {
			KeySizeIVParameterSpec spec = (KeySizeIVParameterSpec) paramSpec;
			if (spec.getModeParameterSpec() == null)
				throw new InvalidParameterSpecException("IV missing");
			super.init(spec.getModeParameterSpec());
			this.keySize = spec.getKeySize();
		} else
			super.init(paramSpec);
	}

	@Override
	public void init(byte[] encParams) throws java.io.IOException {
		super.init(encParams);
		this.keySize = 0;
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec == specClass && iv != null)
			return newSpec(keySize, new ModeParameterSpec(iv));
		return super.getParameterSpec(paramSpec);
	}
}
