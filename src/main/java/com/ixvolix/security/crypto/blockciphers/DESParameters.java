package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.modes.ModeParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DES parameters: the IV, encoded as an OCTET STRING. Also takes and gives a DESParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class DESParameters extends ModeParameters {
	private static final long serialVersionUID = 1L;
	private int keySize;

	public DESParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof DESParameterSpec) {
			DESParameterSpec spec = (DESParameterSpec) paramSpec;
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
		if (paramSpec == DESParameterSpec.class && iv != null)
			return new DESParameterSpec(keySize, new ModeParameterSpec(iv));
		return super.getParameterSpec(paramSpec);
	}
}
