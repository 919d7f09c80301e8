package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.modes.ModeParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * AES parameters: the IV, encoded as an OCTET STRING. Also takes and gives a AESParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class AESParameters extends ModeParameters {
	private static final long serialVersionUID = 1L;
	private int keySize;

	public AESParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof AESParameterSpec) {
			AESParameterSpec spec = (AESParameterSpec) paramSpec;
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
		if (paramSpec == AESParameterSpec.class && iv != null)
			return new AESParameterSpec(keySize, new ModeParameterSpec(iv));
		return super.getParameterSpec(paramSpec);
	}
}
