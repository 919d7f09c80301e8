package com.ixvolix.security.crypto.ecgost34310;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the GOST 28147-89 key wraps of RFC 4357 (Gost28147KeyWrap, CryptoProKeyWrap):
 * the encryption parameter set (S-box) and the 8-byte ukm, which may be unset.
 */
public class Gost28147KeyWrapParameterSpec implements AlgorithmParameterSpec
{
	private final String encryptionParamSet;
	private byte[] ukm = null;

	/** The default parameter set id-Gost28147-89-CryptoPro-A-ParamSet, no ukm. */
	public Gost28147KeyWrapParameterSpec()
	{
		this("1.2.643.2.2.31.1");
	}

	/**
	 * @param encryptionParamSet OID of the GOST 28147-89 parameter set
	 */
	public Gost28147KeyWrapParameterSpec(String encryptionParamSet)
	{
		this.encryptionParamSet = encryptionParamSet;
	}

	public String getEncryptionParamSet()
	{
		return encryptionParamSet;
	}

	/** @return a copy of the ukm, or null */
	public byte[] getUkm()
	{
		return ukm == null ? null : ukm.clone();
	}

	/** @param ukm the ukm (8 bytes), or null to unset it */
	public void setUkm(byte[] ukm)
	{
		this.ukm = ukm == null ? null : ukm.clone();
	}
}
