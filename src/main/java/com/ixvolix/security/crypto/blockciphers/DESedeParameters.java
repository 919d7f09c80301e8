package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.modes.ModeParameterSpec;
import com.ixvolix.security.crypto.modes.ModeParameters;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DESede parameters: the IV, encoded as an OCTET STRING. Also takes and gives a DESedeParameterSpec
 * (the key size is not encoded: it is 0 after decoding).
 */
public class DESedeParameters extends ModeParameters {
	private static final long serialVersionUID = 1L;
	private int keySize;

	public DESedeParameters() {
		super();
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof DESedeParameterSpec) {
			DESedeParameterSpec spec = (DESedeParameterSpec) paramSpec;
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
		if (paramSpec == DESedeParameterSpec.class && iv != null)
			return new DESedeParameterSpec(keySize, new ModeParameterSpec(iv));
		return super.getParameterSpec(paramSpec);
	}
}
