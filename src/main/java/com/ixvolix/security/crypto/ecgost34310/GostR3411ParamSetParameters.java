package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;

/**
 * A GOST R 34.11-94 parameter set of RFC 4357 (id-GostR3411-94-TestParamSet and
 * id-GostR3411-94-CryptoProParamSet, 1.2.643.2.2.30.0-1), of which callers use the S-box (hUZ).
 */
public class GostR3411ParamSetParameters
{
	private final String oid;
	private final byte[] hUZ;

	/**
	 * @param oidOrName the OID of the parameter set or its RFC 4357 name (case ignored).
	 * @throws IllegalArgumentException if it is not a known GOST R 34.11-94 parameter set.
	 */
	public GostR3411ParamSetParameters(String oidOrName)
	{
		String o = oidOrName != null && oidOrName.indexOf('.') == -1
			? GOST28147Cipher.getSBoxOID(oidOrName) : oidOrName;
		if (o == null || !o.startsWith(CryptoProOIDs.id_CryptoPro_hashes + ".") || GOST28147Cipher.getSBox(o) == null)
			throw new IllegalArgumentException("Unknown GOST R 34.11-94 parameter set: " + oidOrName);
		this.oid = o;
		this.hUZ = GOST28147Cipher.getSBox(o);
	}

	/** @return the OID of the parameter set. */
	public String getParamSetOID()
	{
		return oid;
	}

	/** @return a copy of the S-box, unpacked (128 bytes). */
	public byte[] getHUZ()
	{
		return hUZ.clone();
	}
}
