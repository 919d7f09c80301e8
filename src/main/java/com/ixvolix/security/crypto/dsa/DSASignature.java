/*
 * Signs and verifies DSA either by streaming the data into a digest or, for Raw, by buffering it
 * unchanged; hash then cuts the result down to q's bit size. initSign and initVerify each keep one
 * key, clear the other and call reset, which empties the buffer and makes a fresh digest. sign
 * draws a random k per attempt and builds r and s from the private key's p, q, g and x; verify
 * parses the DER pair and checks it against the public y. Both consume the gathered data, so the
 * next message starts empty.
 */
package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.provider.JCESignature;
import com.ixvolix.security.provider.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * DSA signatures (FIPS 186-3), encoded as SEQUENCE { r INTEGER, s INTEGER }. The nested classes
 * SHA1 ... SHA512 hash the data; Raw takes the hash value itself as the data. The leftmost bits of
 * the hash, as many as q has, are signed.
 */
public class DSASignature extends JCESignature {

	private static final long serialVersionUID = 1L;

	/** Digest name in the AMB provider, or null for Raw. */
	private final String mdName;
	/**
	 * Stays null for Raw; while it is null, update writes into the data buffer instead.
	 */
	private transient MessageDigest md;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private java.security.interfaces.DSAPrivateKey privKey;
	private java.security.interfaces.DSAPublicKey pubKey;
	/**
	 * Source of k in sign; set by initSign, which falls back to the registry's generator when no
	 * generator is given.
	 */
	private SecureRandom random;

	/**
	 * @param mdName The digest name in the AMB provider, or null if the data is the hash value.
	 */
	protected DSASignature(final String mdName) {
		this.mdName = mdName;
	}

	@Override
	public void initSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
		if (!(privateKey instanceof java.security.interfaces.DSAPrivateKey))
			throw new InvalidKeyException("DSA private key expected");
		privKey = (java.security.interfaces.DSAPrivateKey) privateKey;
		// Clearing the other key makes sign or verify refuse a call of the wrong kind after
		// switching modes.
		pubKey = null;
		this.random = random != null ? random : Registry.getSecureRandom();
		reset();
	}

	@Override
	public void initVerify(PublicKey publicKey) throws InvalidKeyException {
		if (!(publicKey instanceof java.security.interfaces.DSAPublicKey))
			throw new InvalidKeyException("DSA public key expected");
		pubKey = (java.security.interfaces.DSAPublicKey) publicKey;
		privKey = null;
		reset();
	}

	@Override
	public void setParameters(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("No parameters for DSA signatures");
	}

	@Override
	public void update(byte b) {
		if (md != null)
			md.update(b);
		else
			data.write(b);
	}

	@Override
	public void update(byte[] in, int offset, int length) {
		if (md != null)
			md.update(in, offset, length);
		else
			data.write(in, offset, length);
	}

	@Override
	public byte[] sign() throws SignatureException {
		if (privKey == null)
			throw new SignatureException("Not initialized for signing");
		DSAParams params = privKey.getParams();
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		// The hash is taken once, before the loop, so a retry with a new k reuses the same z.
		BigInteger z = hash(q);
		BigInteger r, s;
		do {
			BigInteger k;
			// k is drawn with q's bit length and drawn again until 0 < k < q; a draw not below q
			// is discarded, not reduced.
			do
				k = new BigInteger(q.bitLength(), random);
			while (k.signum() == 0 || k.compareTo(q) >= 0);
			r = g.modPow(k, p).mod(q);
			s = k.modInverse(q).multiply(z.add(privKey.getX().multiply(r))).mod(q);
		} while (r.signum() == 0 || s.signum() == 0);
		try {
			DerOutputStream rs = new DerOutputStream();
			rs.putInteger(r);
			rs.putInteger(s);
			DerOutputStream out = new DerOutputStream();
			out.write(DerValue.tag_Sequence, rs);
			return out.toByteArray();
		} catch (IOException e) {
			throw new SignatureException(e.getMessage());
		}
	}

	/**
	 * A malformed signature, or r or s out of range, is refused with false.
	 */
	@Override
	public boolean verify(byte[] signature) throws SignatureException {
		if (pubKey == null)
			throw new SignatureException("Not initialized for verification");
		DSAParams params = pubKey.getParams();
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		// The hash is taken before parsing, so the gathered data is consumed even when the
		// signature turns out malformed.
		BigInteger z = hash(q);
		BigInteger r, s;
		try {
			DerValue seq = new DerValue(signature);
			DerInputStream in = seq.getData();
			r = in.getBigInteger();
			s = in.getBigInteger();
			// Beyond the SEQUENCE tag, no bytes may follow s inside the sequence, and re-encoding
			// must give exactly the input length, so bytes after the sequence are refused as well.
			if (seq.tag != DerValue.tag_Sequence || in.available() != 0
					|| seq.toByteArray().length != signature.length)
				return false;
		} catch (IOException e) {
			return false;
		}
		// The range 0 < r, s < q is checked before modInverse, which would throw for s = 0 or for
		// an s with no inverse mod q.
		if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0 || s.compareTo(q) >= 0)
			return false;
		BigInteger w = s.modInverse(q);
		// v = ((g^(z w) * y^(r w)) mod p) mod q with w = s^-1 mod q and both exponents first
		// reduced mod q; the signature holds when v equals r.
		BigInteger v = g.modPow(z.multiply(w).mod(q), p).multiply(pubKey.getY().modPow(r.multiply(w).mod(q), p))
				.mod(p).mod(q);
		return v.equals(r);
	}

	/**
	 * The leftmost min(N, outlen) bits of the hash as an integer; the data starts anew.
	 */
	private BigInteger hash(BigInteger q) {
		byte[] h;
		if (md != null)
			h = md.digest();
		else {
			h = data.toByteArray();
			// The Raw buffer is cleared here so the next message starts empty;
			// MessageDigest.digest resets the digest by itself.
			data.reset();
		}
		BigInteger z = new BigInteger(1, h);
		// Excess is the number of low bits to drop. SHA-256 (256 bits) with a 160-bit q gives
		// excess 96, so z is the top 160 bits; SHA-1 with a 256-bit q gives excess -96, and z
		// keeps all 160 bits.
		int excess = h.length * 8 - q.bitLength();
		return excess > 0 ? z.shiftRight(excess) : z;
	}

	private void reset() throws InvalidKeyException {
		data.reset();
		if (mdName != null) {
			try {
				// A new digest discards any half-fed data; a missing provider or algorithm shows
				// up as InvalidKeyException from the init call.
				md = MessageDigest.getInstance(mdName, "AMB");
			} catch (Exception e) {
				throw new InvalidKeyException("Digest " + mdName + ": " + e.getMessage());
			}
		}
	}

	public static final class SHA1 extends DSASignature {
		private static final long serialVersionUID = 1L;

		public SHA1() {
			super("SHA1");
		}
	}

	public static final class SHA224 extends DSASignature {
		private static final long serialVersionUID = 1L;

		public SHA224() {
			super("SHA224");
		}
	}

	public static final class SHA256 extends DSASignature {
		private static final long serialVersionUID = 1L;

		public SHA256() {
			super("SHA256");
		}
	}

	public static final class SHA384 extends DSASignature {
		private static final long serialVersionUID = 1L;

		public SHA384() {
			super("SHA384");
		}
	}

	public static final class SHA512 extends DSASignature {
		private static final long serialVersionUID = 1L;

		public SHA512() {
			super("SHA512");
		}
	}

	/**
	 * With a null digest name, update buffers the data and hash uses it as given, so the caller
	 * passes the hash value itself.
	 */
	public static final class Raw extends DSASignature {
		private static final long serialVersionUID = 1L;

		public Raw() {
			super(null);
		}
	}
}
