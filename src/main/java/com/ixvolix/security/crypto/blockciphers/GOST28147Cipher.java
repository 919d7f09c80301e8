package com.ixvolix.security.crypto.blockciphers;

import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GOST 28147-89 block cipher (64-bit block, 256-bit key) with a selectable S-box, and the
 * catalogue of named S-boxes.
 * <p>
 * An S-box is held unpacked as 128 bytes: row k (bytes 16k..16k+15) substitutes bits 4k..4k+3 of
 * the round word. The packed form (64 bytes, as in DSTU 4145 and certificates) holds two entries
 * of a row per byte, the first in the high nibble. Keys and blocks are read as little-endian
 * 32-bit words, as in RFC 4357.
 * <p>
 * "SBOX-1" is the default S-box of DSTU 4145-2002 (the Ukrainian GOST 34.311 / GOST 28147 default
 * DKE); the other entries are the parameter sets of RFC 4357, named as there and also found by
 * their OIDs.
 */
public class GOST28147Cipher extends BlockCipher
{
	/** Name of the default S-box. */
	private static final String DEFAULT_SBOX = "SBOX-1";

	/** S-boxes by name, unpacked. */
	private static final Map<String, byte[]> SBOXES = new LinkedHashMap<String, byte[]>();
	/** Name to OID. */
	private static final Map<String, String> OIDS = new LinkedHashMap<String, String>();

	static
	{
		add(DEFAULT_SBOX, null,
			"a9d6eb45f13c708280c4967b231f5eadf658eba4c037291d38d96bf025ca4e17"
			+ "f8e9720dc615b43a28975f0bc1dea36438b564ea2c179fd0123e6db8fac57904");
		add("id-Gost28147-89-TestParamSet", "1.2.643.2.2.31.0",
			"42f59108e3bcd7a6c9fe813a274d60b5d8ec739a15246f0be9b25f710dc6a438"
			+ "3e59680dab7c21f48f6b19c5d37a0e249bc0367548ef1a2dc652b09d3e7af418");
		add("id-Gost28147-89-CryptoPro-A-ParamSet", "1.2.643.2.2.31.1",
			"96328b17a4efc0d537e98af0526cb4d1e462b3d8cf5a0719e7acd13902b4f856"
			+ "b5198df0e423c7a63adc120b75948fe61d297a608c45f3bebaf50ce8623917d4");
		add("id-Gost28147-89-CryptoPro-B-ParamSet", "1.2.643.2.2.31.2",
			"84b135092eacd67f012a4d5c973fb86eec0a92db758f3614750db6123acf4e98"
			+ "27cf95ab140d68e383264debc17fa09552ab91c374d06f8e04be8371a296fd5c");
		add("id-Gost28147-89-CryptoPro-C-ParamSet", "1.2.643.2.2.31.3",
			"1bc29d0f458ea763017db4528efc9a63825049fa37cd6e1b36015da8b297efc4"
			+ "8db0451293ce6fa7c9b18e247365a0fda968de20f35b41c77405a2fec61bd938");
		add("id-Gost28147-89-CryptoPro-D-ParamSet", "1.2.643.2.2.31.4",
			"fc2a645079ed1b83b634cfe27d805a911cb0fe65ad48937215eca70d62b493f8"
			+ "0c89d2ab73654ef180f325eb1a47c9d6306f1e92d8c4ba571a68fb04c3597d2e");
		// the S-box of the GOST R 34.11-94 test example
		add("id-GostR3411-94-TestParamSet", "1.2.643.2.2.30.0",
			"4a92d80e6b1c7f53eb4c6dfa23810759581da342efc7609b7da1089fe46cb253"
			+ "6c715fd84a9e03b24ba0721d36859cfedb413f590ae7682c1fd057a4923e6b8c");
		add("id-GostR3411-94-CryptoProParamSet", "1.2.643.2.2.30.1",
			"a4568137dce092bf5f402db91763cea87fce94103b526a8d4a7c0f28e165db93"
			+ "764b9c2a180efd357624d9f0a15b8ec3de41705a3c8f629b13a95b4f867ed02c");
	}

	private static void add(String name, String oid, String nibbles)
	{
		byte[] s = new byte[128];
		for (int i = 0; i < 128; i++)
			s[i] = (byte) Character.digit(nibbles.charAt(i), 16);
		SBOXES.put(name, s);
		if (oid != null)
			OIDS.put(name, oid);
	}

	/** @return the catalogue's spelling of name (case ignored), or null. */
	private static String find(String name)
	{
		for (String n : SBOXES.keySet())
			if (n.equalsIgnoreCase(name))
				return n;
		return null;
	}

	private static final int[] DEFAULT_TABLE = expandSBox(SBOXES.get(DEFAULT_SBOX));

	private int[] workingKey;
	private int[] table = DEFAULT_TABLE;
	private boolean forEncryption;

	public GOST28147Cipher()
	{
	}

	@Override
	public String getName()
	{
		return "GOST28147";
	}

	@Override
	public int getBlockSize()
	{
		return 8;
	}

	/**
	 * Sets the 32-byte key; the S-box is taken from a GOST28147ParameterSpec, the default S-box
	 * otherwise.
	 */
	@Override
	public void init(boolean forEncryption, byte[] key, AlgorithmParameterSpec params)
		throws InvalidKeyException
	{
		if (key == null || key.length != 32)
			throw new InvalidKeyException("GOST28147: key must be 32 bytes long");
		this.workingKey = keyWords(key);
		this.table = params instanceof GOST28147ParameterSpec
			? expandSBox(((GOST28147ParameterSpec) params).getSbox()) : DEFAULT_TABLE;
		this.forEncryption = forEncryption;
	}

	@Override
	public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
	{
		if (workingKey == null)
			throw new IllegalStateException("GOST28147 not initialised");
		crypt(table, workingKey, forEncryption, in, inOff, out, outOff);
		return 8;
	}

	// S-box catalogue
	// ======================================================================

	/**
	 * @param nameOrOid an S-box name (e.g. "SBOX-1", case ignored) or the OID of its parameter set.
	 * @return a copy of the unpacked (128-byte) S-box, or null if unknown.
	 */
	public static byte[] getSBox(String nameOrOid)
	{
		if (nameOrOid == null)
			return null;
		byte[] s = SBOXES.get(find(nameOrOid));
		if (s == null)
			for (Map.Entry<String, String> e : OIDS.entrySet())
				if (e.getValue().equals(nameOrOid))
					s = SBOXES.get(e.getKey());
		return s == null ? null : s.clone();
	}

	/**
	 * @param sbox an S-box, packed or unpacked.
	 * @return the name of the known S-box equal to it, or null.
	 */
	public static String getSBoxName(byte[] sbox)
	{
		if (sbox == null || (sbox.length != 64 && sbox.length != 128))
			return null;
		byte[] s = sbox.length == 64 ? unpackSBox(sbox) : sbox;
		for (Map.Entry<String, byte[]> e : SBOXES.entrySet())
			if (java.util.Arrays.equals(e.getValue(), s))
				return e.getKey();
		return null;
	}

	/**
	 * @param name an S-box name (case ignored).
	 * @return the OID of its parameter set, or null if it has none.
	 */
	public static String getSBoxOID(String name)
	{
		return name == null ? null : OIDS.get(find(name));
	}

	/**
	 * @param sbox unpacked S-box, 128 bytes (one entry per byte); a packed one is returned as a copy.
	 * @return the packed S-box, 64 bytes.
	 */
	public static byte[] packSBox(byte[] sbox)
	{
		if (sbox != null && sbox.length == 64)
			return sbox.clone();
		if (sbox == null || sbox.length != 128)
			throw new IllegalArgumentException("S-box must be 128 bytes long");
		byte[] p = new byte[64];
		for (int i = 0; i < 64; i++)
			p[i] = (byte) (((sbox[2 * i] & 0x0f) << 4) | (sbox[2 * i + 1] & 0x0f));
		return p;
	}

	/**
	 * @param sbox packed S-box, 64 bytes; an unpacked one is returned as a copy.
	 * @return the unpacked S-box, 128 bytes (one entry per byte).
	 */
	public static byte[] unpackSBox(byte[] sbox)
	{
		if (sbox != null && sbox.length == 128)
			return sbox.clone();
		if (sbox == null || sbox.length != 64)
			throw new IllegalArgumentException("Packed S-box must be 64 bytes long");
		byte[] u = new byte[128];
		for (int i = 0; i < 64; i++)
		{
			u[2 * i] = (byte) ((sbox[i] >> 4) & 0x0f);
			u[2 * i + 1] = (byte) (sbox[i] & 0x0f);
		}
		return u;
	}

	// The round function, shared with the GOST 34.311 hash and the GOST 28147 MAC
	// ======================================================================

	/**
	 * Expands an S-box (128 bytes, or 64 packed; null for the default) into the table the rounds
	 * use: for each byte of the round word its two substitutions, shifted into place and rotated
	 * left by 11.
	 */
	public static int[] expandSBox(byte[] sBox)
	{
		byte[] s = sBox == null ? SBOXES.get(DEFAULT_SBOX) : sBox.length == 64 ? unpackSBox(sBox) : sBox;
		if (s.length != 128)
			throw new IllegalArgumentException("S-box must be 64 or 128 bytes long");
		int[] t = new int[1024];
		for (int j = 0; j < 4; j++)
			for (int b = 0; b < 256; b++)
			{
				int v = ((s[32 * j + 16 + (b >> 4)] & 0x0f) << 4) | (s[32 * j + (b & 0x0f)] & 0x0f);
				t[256 * j + b] = Integer.rotateLeft(v << (8 * j), 11);
			}
		return t;
	}

	/** @return the eight little-endian key words of a 32-byte key. */
	public static int[] keyWords(byte[] key)
	{
		int[] k = new int[8];
		for (int i = 0; i < 8; i++)
			k[i] = le(key, 4 * i);
		return k;
	}

	private static int f(int[] t, int x)
	{
		return t[x & 0xff] ^ t[256 + ((x >>> 8) & 0xff)] ^ t[512 + ((x >>> 16) & 0xff)] ^ t[768 + (x >>> 24)];
	}

	/** One 32-round block encryption or decryption (ECB). */
	public static void crypt(int[] t, int[] k, boolean encrypt, byte[] in, int inOff, byte[] out, int outOff)
	{
		int n1 = le(in, inOff), n2 = le(in, inOff + 4);
		for (int r = 0; r < 32; r++)
		{
			int i = encrypt ? (r < 24 ? r & 7 : 7 - (r & 7)) : (r < 8 ? r : 7 - (r & 7));
			int tmp = n2 ^ f(t, n1 + k[i]);
			n2 = n1;
			n1 = tmp;
		}
		putLe(n2, out, outOff);
		putLe(n1, out, outOff + 4);
	}

	/** The 16-round step of the MAC (imitovstavka) mode, in place on 8 bytes. */
	public static void mac16(int[] t, int[] k, byte[] block, int off)
	{
		int n1 = le(block, off), n2 = le(block, off + 4);
		for (int r = 0; r < 16; r++)
		{
			int tmp = n2 ^ f(t, n1 + k[r & 7]);
			n2 = n1;
			n1 = tmp;
		}
		putLe(n1, block, off);
		putLe(n2, block, off + 4);
	}

	private static int le(byte[] b, int off)
	{
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | (b[off + 3] << 24);
	}

	private static void putLe(int v, byte[] b, int off)
	{
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}
}
