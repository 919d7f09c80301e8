package com.ixvolix.security.crypto.pkcs.pkcs1;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * The primitives and encoding methods of PKCS #1 v2.2 (RFC 8017): data conversion, RSA
 * primitives, EME-OAEP, EME-PKCS1-v1_5, EMSA-PKCS1-v1_5 and EMSA-PSS with MGF1.
 */
public final class PKCS1Operations {

	private PKCS1Operations() {
	}

	/**
	 * Octet string to nonnegative integer.
	 */
	public static BigInteger OS2IP(byte[] x) {
		return new BigInteger(1, x);
	}

	/**
	 * Nonnegative integer to octet string of the given length.
	 * 
	 * @throws PKCS1Exception if the integer is too large.
	 */
	public static byte[] I2OSP(BigInteger x, int xLen) throws PKCS1Exception {
		byte[] b = x.toByteArray();
		int off = (b[0] == 0 && b.length > 1) ? 1 : 0;
		int len = b.length - off;
		if (x.signum() < 0 || len > xLen)
			throw new PKCS1Exception("integer too large");
		byte[] out = new byte[xLen];
		System.arraycopy(b, off, out, xLen - len, len);
		return out;
	}

	/**
	 * RSA encryption primitive, also the verification primitive RSAVP1.
	 */
	public static BigInteger RSAEP(RSAPublicKey key, BigInteger m) throws PKCS1Exception {
		if (m.signum() < 0 || m.compareTo(key.getN()) >= 0)
			throw new PKCS1Exception("message representative out of range");
		return m.modPow(key.getE(), key.getN());
	}

	/**
	 * RSA decryption primitive, also the signature primitive RSASP1.
	 */
	public static BigInteger RSADP(RSAPrivateKey key, BigInteger c) throws PKCS1Exception {
		if (c.signum() < 0 || c.compareTo(key.getN()) >= 0)
			throw new PKCS1Exception("ciphertext representative out of range");
		return c.modPow(key.getD(), key.getN());
	}

	/**
	 * Mask generation function MGF1 with the given digest.
	 */
	static byte[] MGF1(byte[] seed, int maskLen, MessageDigest md) {
		int hLen = md.getDigestLength();
		byte[] mask = new byte[maskLen];
		byte[] c = new byte[4];
		for (int counter = 0, off = 0; off < maskLen; counter++, off += hLen) {
			c[0] = (byte) (counter >>> 24);
			c[1] = (byte) (counter >>> 16);
			c[2] = (byte) (counter >>> 8);
			c[3] = (byte) counter;
			md.update(seed);
			md.update(c);
			byte[] t = md.digest();
			System.arraycopy(t, 0, mask, off, Math.min(hLen, maskLen - off));
		}
		return mask;
	}

	/**
	 * EME-OAEP encoding of message M for a k-byte modulus. A null label is the empty label; the
	 * digest also drives MGF1.
	 */
	public static byte[] EME_OAEP_ENCODE(byte[] M, byte[] label, int k, MessageDigest md, SecureRandom random)
			throws PKCS1Exception {
		int hLen = md.getDigestLength();
		if (M.length > k - 2 * hLen - 2)
			throw new PKCS1Exception("message too long");
		byte[] lHash = md.digest(label == null ? new byte[0] : label);
		byte[] db = new byte[k - hLen - 1];
		System.arraycopy(lHash, 0, db, 0, hLen);
		db[db.length - M.length - 1] = 0x01;
		System.arraycopy(M, 0, db, db.length - M.length, M.length);
		byte[] seed = new byte[hLen];
		random.nextBytes(seed);
		xor(db, MGF1(seed, db.length, md));
		xor(seed, MGF1(db, hLen, md));
		byte[] em = new byte[k];
		System.arraycopy(seed, 0, em, 1, hLen);
		System.arraycopy(db, 0, em, 1 + hLen, db.length);
		return em;
	}

	/**
	 * EME-OAEP decoding. Every failure gives the same "decryption error".
	 */
	public static byte[] EME_OAEP_DECODE(byte[] EM, byte[] label, int k, MessageDigest md) throws PKCS1Exception {
		int hLen = md.getDigestLength();
		if (EM.length != k || k < 2 * hLen + 2)
			throw new PKCS1Exception("decryption error");
		byte[] lHash = md.digest(label == null ? new byte[0] : label);
		byte[] seed = new byte[hLen];
		byte[] db = new byte[k - hLen - 1];
		System.arraycopy(EM, 1, seed, 0, hLen);
		System.arraycopy(EM, 1 + hLen, db, 0, db.length);
		xor(seed, MGF1(db, hLen, md));
		xor(db, MGF1(seed, db.length, md));
		int bad = EM[0];
		for (int i = 0; i < hLen; i++)
			bad |= db[i] ^ lHash[i];
		int index = -1;
		for (int i = hLen; i < db.length; i++) {
			if (index < 0 && db[i] == 0x01)
				index = i;
			else if (index < 0 && db[i] != 0)
				bad = 1;
		}
		if (bad != 0 || index < 0)
			throw new PKCS1Exception("decryption error");
		byte[] m = new byte[db.length - index - 1];
		System.arraycopy(db, index + 1, m, 0, m.length);
		return m;
	}

	/**
	 * EME-PKCS1-v1_5 encoding (block type 2, nonzero random padding) for a k-byte modulus.
	 */
	public static byte[] EME_PKCS1_v1_5_ENCODE(byte[] M, int k, SecureRandom random) throws PKCS1Exception {
		if (M.length > k - 11)
			throw new PKCS1Exception("message too long");
		byte[] em = new byte[k];
		em[1] = 0x02;
		byte[] one = new byte[1];
		for (int i = 2; i < k - M.length - 1; i++) {
			do
				random.nextBytes(one);
			while (one[0] == 0);
			em[i] = one[0];
		}
		System.arraycopy(M, 0, em, k - M.length, M.length);
		return em;
	}

	/**
	 * EME-PKCS1-v1_5 decoding. Every failure gives the same "decryption error".
	 */
	public static byte[] EME_PKCS1_v1_5_DECODE(byte[] EM) throws PKCS1Exception {
		int index = -1;
		for (int i = 2; i < EM.length && index < 0; i++)
			if (EM[i] == 0)
				index = i;
		if (EM[0] != 0 || EM[1] != 0x02 || index < 10)
			throw new PKCS1Exception("decryption error");
		byte[] m = new byte[EM.length - index - 1];
		System.arraycopy(EM, index + 1, m, 0, m.length);
		return m;
	}

	/**
	 * EMSA-PKCS1-v1_5 encoding of a hash value: 00 01 FF..FF 00 DigestInfo, emLen bytes.
	 */
	public static byte[] EMSA_PKCS1_v1_5_ENCODE(byte[] hash, String digestOID, int emLen) throws PKCS1Exception {
		byte[] t;
		try {
			DerOutputStream alg = new DerOutputStream();
			alg.putOID(ObjectIdentifier.of(digestOID));
			alg.putNull();
			DerOutputStream info = new DerOutputStream();
			info.write(DerValue.tag_Sequence, alg);
			info.putOctetString(hash);
			DerOutputStream out = new DerOutputStream();
			out.write(DerValue.tag_Sequence, info);
			t = out.toByteArray();
		} catch (IOException e) {
			throw new PKCS1Exception(e.getMessage());
		}
		if (emLen < t.length + 11)
			throw new PKCS1Exception("intended encoded message length too short");
		byte[] em = new byte[emLen];
		em[1] = 0x01;
		for (int i = 2; i < emLen - t.length - 1; i++)
			em[i] = (byte) 0xFF;
		System.arraycopy(t, 0, em, emLen - t.length, t.length);
		return em;
	}

	/**
	 * EMSA-PSS encoding of a hash value with the given salt, for emBits bits (trailer 0xBC).
	 */
	public static byte[] EMSA_PSS_ENCODE(byte[] mHash, byte[] salt, int emBits, MessageDigest md) throws PKCS1Exception {
		int hLen = md.getDigestLength();
		int emLen = (emBits + 7) / 8;
		if (emLen < hLen + salt.length + 2)
			throw new PKCS1Exception("encoding error");
		md.update(new byte[8]);
		md.update(mHash);
		byte[] h = md.digest(salt);
		byte[] db = new byte[emLen - hLen - 1];
		db[db.length - salt.length - 1] = 0x01;
		System.arraycopy(salt, 0, db, db.length - salt.length, salt.length);
		xor(db, MGF1(h, db.length, md));
		db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
		byte[] em = new byte[emLen];
		System.arraycopy(db, 0, em, 0, db.length);
		System.arraycopy(h, 0, em, db.length, hLen);
		em[emLen - 1] = (byte) 0xBC;
		return em;
	}

	/**
	 * EMSA-PSS verification of an encoded message against a hash value.
	 */
	public static boolean EMSA_PSS_VERIFY(byte[] mHash, byte[] EM, int sLen, int emBits, MessageDigest md) {
		int hLen = md.getDigestLength();
		int emLen = (emBits + 7) / 8;
		if (EM.length != emLen || emLen < hLen + sLen + 2 || EM[emLen - 1] != (byte) 0xBC)
			return false;
		byte[] db = new byte[emLen - hLen - 1];
		byte[] h = new byte[hLen];
		System.arraycopy(EM, 0, db, 0, db.length);
		System.arraycopy(EM, db.length, h, 0, hLen);
		int topMask = 0xFF << (8 - (8 * emLen - emBits));
		if ((db[0] & topMask & 0xFF) != 0)
			return false;
		xor(db, MGF1(h, db.length, md));
		db[0] &= (byte) (0xFF >>> (8 * emLen - emBits));
		int ps = emLen - hLen - sLen - 2;
		for (int i = 0; i < ps; i++)
			if (db[i] != 0)
				return false;
		if (db[ps] != 0x01)
			return false;
		md.update(new byte[8]);
		md.update(mHash);
		md.update(db, db.length - sLen, sLen);
		return MessageDigest.isEqual(h, md.digest());
	}

	private static void xor(byte[] a, byte[] mask) {
		for (int i = 0; i < a.length; i++)
			a[i] ^= mask[i];
	}
}
