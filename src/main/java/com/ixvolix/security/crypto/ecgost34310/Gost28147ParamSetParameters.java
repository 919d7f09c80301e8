package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;

/**
 * A GOST 28147-89 parameter set of RFC 4357 (id-Gost28147-89-TestParamSet and
 * CryptoPro-A..D-ParamSet, 1.2.643.2.2.31.0-4), of which callers use the S-box (eUZ).
 */
public class Gost28147ParamSetParameters
{
	private final byte[] eUZ;

	/**
	 * @param paramSetOid the OID of the parameter set.
	 * @throws IllegalArgumentException if it is not a known GOST 28147-89 parameter set.
	 */
	public Gost28147ParamSetParameters(String paramSetOid)
	{
		byte[] s = isEncryptionSet(paramSetOid) ? GOST28147Cipher.getSBox(paramSetOid) : null;
		if (s == null)
			throw new IllegalArgumentException("Unknown GOST 28147-89 parameter set: " + paramSetOid);
		this.eUZ = s;
	}

	private static boolean isEncryptionSet(String oid)
	{
		return oid != null && oid.startsWith(CryptoProOIDs.id_CryptoPro_encrypts + ".");
	}

	/**
	 * @param name the RFC 4357 name of a parameter set, e.g. "id-Gost28147-89-CryptoPro-A-ParamSet"
	 *          (case ignored).
	 * @return its OID, or null if unknown.
	 */
	public static String getOID(String name)
	{
		String oid = GOST28147Cipher.getSBoxOID(name);
		return isEncryptionSet(oid) ? oid : null;
	}

	/** @return a copy of the S-box, unpacked (128 bytes). */
	public byte[] getEUZ()
	{
		return eUZ.clone();
	}
}
