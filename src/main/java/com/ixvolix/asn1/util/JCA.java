package com.ixvolix.asn1.util;

/**
 * Look-ups between algorithm names and object identifiers, after the OID aliases of the AMB
 * provider's table. Every method returns null for what it does not know.
 */
public final class JCA
{
	/**
	 * Rows of OID and name. Several OIDs may share a name and one OID may stand under several
	 * names (one per service type); the first row wins either way, so digests come first, then
	 * signatures, key algorithms, secret key algorithms, cipher modes, key wraps, PBE, MACs.
	 */
	private static final String[][] TABLE = {
		// MessageDigest
		{ "1.2.804.2.1.1.1.1.2.1", "GOST34311" },
		{ "1.3.14.3.2.26", "SHA1" },
		{ "1.3.14.3.2.18", "SHA" },
		{ "2.16.840.1.101.3.4.2.4", "SHA224" },
		{ "2.16.840.1.101.3.4.2.1", "SHA256" },
		{ "2.16.840.1.101.3.4.2.2", "SHA384" },
		{ "2.16.840.1.101.3.4.2.3", "SHA512" },
		{ "1.3.36.3.2.1", "RIPEMD160" },
		// Signature
		{ "1.2.804.2.1.1.1.1.3.1.1", "DSTU4145PB" },
		{ "1.2.804.2.1.1.1.1.3.1.1.1.1", "DSTU4145PBSTD" },
		{ "1.2.804.2.1.1.1.1.3.1.2", "DSTU4145ONB" },
		{ "1.2.804.2.1.1.1.1.3.1.2.1.1", "DSTU4145ONBSTD" },
		{ "1.2.840.113549.1.1.5", "SHA1withRSA" },
		{ "1.3.14.3.2.29", "SHA1withRSA" },
		{ "1.3.14.3.2.15", "SHA1withRSA" },
		{ "1.2.840.113549.1.1.14", "SHA224withRSA" },
		{ "1.2.840.113549.1.1.11", "SHA256withRSA" },
		{ "1.2.840.113549.1.1.12", "SHA384withRSA" },
		{ "1.2.840.113549.1.1.13", "SHA512withRSA" },
		{ "1.2.840.113549.1.1.10", "RSASSA-PSS" },
		{ "1.2.840.10040.4.3", "SHA1withDSA" },
		{ "1.3.14.3.2.13", "SHA1withDSA" },
		{ "1.3.14.3.2.27", "SHA1withDSA" },
		{ "2.16.840.1.101.3.4.3.1", "SHA224withDSA" },
		{ "2.16.840.1.101.3.4.3.2", "SHA256withDSA" },
		{ "2.16.840.1.101.3.4.3.3", "SHA384withDSA" },
		{ "2.16.840.1.101.3.4.3.4", "SHA512withDSA" },
		{ "1.2.804.2.1.1.1.1.3.2", "GOST34310" },
		{ "1.2.643.2.2.3", "Gost34311withECGost34310" },
		{ "1.2.840.10045.4.1", "SHA1withECDSA" },
		{ "1.2.840.10045.4.3.1", "SHA224withECDSA" },
		{ "1.2.840.10045.4.3.2", "SHA256withECDSA" },
		{ "1.2.840.10045.4.3.3", "SHA384withECDSA" },
		{ "1.2.840.10045.4.3.4", "SHA512withECDSA" },
		// KeyFactory, KeyPairGenerator, KeyAgreement
		{ "1.2.804.2.1.1.1.1.3.1.1", "DSTU4145" },
		{ "1.2.840.113549.1.1.1", "RSA" },
		{ "1.2.840.113549.1.1.7", "RSA-OAEP" },
		{ "1.2.840.10040.4.1", "DSA" },
		{ "1.3.14.3.2.12", "DSA" },
		{ "1.2.840.113549.1.3.1", "DH" },
		{ "1.2.840.10046.2.1", "DH" },
		{ "1.2.804.2.1.1.1.1.3.3", "DH" },
		{ "1.2.840.10045.2.1", "ECDSA" },
		{ "1.3.132.1.12", "ECDH" },
		{ "1.3.132.1.13", "ECDH" },
		{ "1.2.804.2.1.1.1.1.3.4", "ECDH" },
		{ "1.2.643.2.2.19", "ECGostR3410" },
		// KeyGenerator, AlgorithmParameters
		{ "1.2.804.2.1.1.1.1.1.1.1", "GOST28147" },
		{ "1.2.643.2.2.21", "GOST28147" },
		{ "2.16.840.1.101.3.4.1", "AES" },
		{ "1.3.14.3.2.6", "DES" },
		{ "1.3.14.3.2.7", "DES" },
		{ "1.3.14.3.2.9", "DES" },
		{ "1.3.14.3.2.8", "DES" },
		{ "1.2.840.113549.3.7", "DESede" },
		{ "1.3.14.3.2.17", "DESede" },
		{ "1.2.840.113549.3.2", "RC2" },
		{ "1.2.840.113549.1.5.12", "PBKDF2" },
		{ "1.2.643.2.2.21", "CryptoProGost28147" },
		// Cipher
		{ "1.2.804.2.1.1.1.1.1.1.3", "GOST28147CFB" },
		{ "1.2.804.2.1.1.1.1.1.1.2", "GOST28147OFB" },
		{ "2.16.840.1.101.3.4.1.2", "AES_CBC" },
		{ "2.16.840.1.101.3.4.1.22", "AES_CBC" },
		{ "2.16.840.1.101.3.4.1.42", "AES_CBC" },
		{ "1.2.840.113549.3.7", "DESedeCBC" },
		{ "1.2.840.113549.3.3", "RC2_ECB" },
		{ "1.2.840.113549.3.2", "RC2_CBC" },
		{ "1.2.840.113549.1.9.16.3.6", "DESedeWrap" },
		{ "1.2.840.113549.1.9.16.3.7", "RC2Wrap" },
		{ "2.16.840.1.101.3.4.1.5", "AESWrap" },
		{ "2.16.840.1.101.3.4.1.25", "AESWrap" },
		{ "2.16.840.1.101.3.4.1.45", "AESWrap" },
		{ "1.2.804.2.1.1.1.1.1.1.5", "GOST28147Wrap" },
		{ "1.2.643.2.2.13.0", "Gost28147KeyWrap" },
		{ "1.2.643.2.2.13.1", "CryptoProKeyWrap" },
		// PBE
		{ "1.2.840.113549.1.5.13", "PBES2" },
		{ "1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede" },
		{ "1.2.840.113549.1.12.1.4", "PBEWithSHAAnd2_KeyTripleDES_CBC" },
		{ "1.2.840.113549.1.12.1.5", "PBEWithSHA1AndRC2_128" },
		{ "1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40" },
		// Mac, KeyStore
		{ "1.2.804.2.1.1.1.1.1.1.4", "GOST28147MAC" },
		{ "1.2.643.2.2.10", "HmacGOSTR3411" },
		{ "1.2.840.113549.2.7", "HmacSHA1" },
		{ "1.3.6.1.5.5.8.1.2", "HmacSHA1" },
		{ "1.2.840.113549.2.8", "HmacSHA224" },
		{ "1.2.840.113549.2.9", "HmacSHA256" },
		{ "1.2.840.113549.2.10", "HmacSHA384" },
		{ "1.2.840.113549.2.11", "HmacSHA512" },
		{ "1.2.840.113549.1.12", "PKCS12" },
	};

	/** Name aliases of the table that differ from a table name in more than letter case. */
	private static final String[][] ALIASES = {
		{ "SHA-1", "SHA1" },
		{ "SHA-224", "SHA224" },
		{ "SHA-256", "SHA256" },
		{ "SHA-384", "SHA384" },
		{ "SHA-512", "SHA512" },
		{ "DiffieHellman", "DH" },
	};

	/** Number of leading TABLE rows that are digests. */
	private static final int DIGESTS = 8;

	private JCA()
	{
	}

	/**
	 * Returns the OID for an algorithm name (any letter case, or an alias), or the argument
	 * itself when it is already a dotted OID; null when unknown.
	 */
	public static String getOID(String nameOrOid)
	{
		if (nameOrOid == null)
			return null;
		if (isOID(nameOrOid))
			return nameOrOid;
		String name = getName(nameOrOid);
		if (name == null)
			return null;
		for (int i = 0; i < TABLE.length; i++)
			if (TABLE[i][1].equals(name))
				return TABLE[i][0];
		return null;
	}

	/**
	 * Returns the provider's name for an OID, or the table's spelling of a known name or alias;
	 * null when unknown.
	 */
	public static String getName(String oidOrName)
	{
		if (oidOrName == null)
			return null;
		if (isOID(oidOrName))
		{
			for (int i = 0; i < TABLE.length; i++)
				if (TABLE[i][0].equals(oidOrName))
					return TABLE[i][1];
			return null;
		}
		for (int i = 0; i < ALIASES.length; i++)
			if (ALIASES[i][0].equalsIgnoreCase(oidOrName))
				return ALIASES[i][1];
		for (int i = 0; i < TABLE.length; i++)
			if (TABLE[i][1].equalsIgnoreCase(oidOrName))
				return TABLE[i][1];
		return null;
	}

	/**
	 * Returns the OID of a digest given by name or OID, or of the digest part of a
	 * "&lt;digest&gt;with&lt;encryption&gt;" name; null otherwise.
	 */
	public static String getDigestOID(String nameOrOid)
	{
		if (nameOrOid == null)
			return null;
		String oid = getOID(nameOrOid);
		if (isDigest(oid))
			return oid;
		int index = nameOrOid.toLowerCase().indexOf("with");
		if (index > 0)
		{
			oid = getOID(nameOrOid.substring(0, index));
			if (isDigest(oid))
				return oid;
		}
		return null;
	}

	private static boolean isDigest(String oid)
	{
		for (int i = 0; oid != null && i < DIGESTS; i++)
			if (TABLE[i][0].equals(oid))
				return true;
		return false;
	}

	private static boolean isOID(String s)
	{
		return s.matches("[0-9]+(\\.[0-9]+)+");
	}
}
