/*
 * Encodes and decodes the RC2-CBC parameters. A spec or DER input sets effectiveKeyBits, iv and
 * the initialized flag. getEncoded and getParameterSpec refuse to run until one of the init
 * methods has succeeded. The effective key bits are written through version() and read back
 * through effectiveKeyBits(). These static converters are also used by RC2wrapParameters, so both
 * classes share one mapping.
 */
package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * RC2 parameters (RFC 2268 section 6): RC2-CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER
 * OPTIONAL, iv OCTET STRING }, where the version stands for the effective key bits (absent: 32).
 * Takes and gives a javax.crypto.spec.RC2ParameterSpec; without an IV (ECB) only the version is
 * written.
 */
public class RC2Parameters extends AlgorithmParameters {
	private static final long serialVersionUID = 1L;

	/** The version for effective key bits below 256 (RFC 2268 section 6). */
	private static final int[] TABLE = {
		0xbd, 0x56, 0xea, 0xf2, 0xa2, 0xf1, 0xac, 0x2a, 0xb0, 0x93, 0xd1, 0x9c, 0x1b, 0x33, 0xfd, 0xd0,
		0x30, 0x04, 0xb6, 0xdc, 0x7d, 0xdf, 0x32, 0x4b, 0xf7, 0xcb, 0x45, 0x9b, 0x31, 0xbb, 0x21, 0x5a,
		0x41, 0x9f, 0xe1, 0xd9, 0x4a, 0x4d, 0x9e, 0xda, 0xa0, 0x68, 0x2c, 0xc3, 0x27, 0x5f, 0x80, 0x36,
		0x3e, 0xee, 0xfb, 0x95, 0x1a, 0xfe, 0xce, 0xa8, 0x34, 0xa9, 0x13, 0xf0, 0xa6, 0x3f, 0xd8, 0x0c,
		0x78, 0x24, 0xaf, 0x23, 0x52, 0xc1, 0x67, 0x17, 0xf5, 0x66, 0x90, 0xe7, 0xe8, 0x07, 0xb8, 0x60,
		0x48, 0xe6, 0x1e, 0x53, 0xf3, 0x92, 0xa4, 0x72, 0x8c, 0x08, 0x15, 0x6e, 0x86, 0x00, 0x84, 0xfa,
		0xf4, 0x7f, 0x8a, 0x42, 0x19, 0xf6, 0xdb, 0xcd, 0x14, 0x8d, 0x50, 0x12, 0xba, 0x3c, 0x06, 0x4e,
		0xec, 0xb3, 0x35, 0x11, 0xa1, 0x88, 0x8e, 0x2b, 0x94, 0x99, 0xb7, 0x71, 0x74, 0xd3, 0xe4, 0xbf,
		0x3a, 0xde, 0x96, 0x0e, 0xbc, 0x0a, 0xed, 0x77, 0xfc, 0x37, 0x6b, 0x03, 0x79, 0x89, 0x62, 0xc6,
		0xd7, 0xc0, 0xd2, 0x7c, 0x6a, 0x8b, 0x22, 0xa3, 0x5b, 0x05, 0x5d, 0x02, 0x75, 0xd5, 0x61, 0xe3,
		0x18, 0x8f, 0x55, 0x51, 0xad, 0x1f, 0x0b, 0x5e, 0x85, 0xe5, 0xc2, 0x57, 0x63, 0xca, 0x3d, 0x6c,
		0xb4, 0xc5, 0xcc, 0x70, 0xb2, 0x91, 0x59, 0x0d, 0x47, 0x20, 0xc8, 0x4f, 0x58, 0xe0, 0x01, 0xe2,
		0x16, 0x38, 0xc4, 0x6f, 0x3b, 0x0f, 0x65, 0x46, 0xbe, 0x7e, 0x2d, 0x7b, 0x82, 0xf9, 0x40, 0xb5,
		0x1d, 0x73, 0xf8, 0xeb, 0x26, 0xc7, 0x87, 0x97, 0x25, 0x54, 0xb1, 0x28, 0xaa, 0x98, 0x9d, 0xa5,
		0x64, 0x6d, 0x7a, 0xd4, 0x10, 0x81, 0x44, 0xef, 0x49, 0xd6, 0xae, 0x2e, 0xdd, 0x76, 0x5c, 0x2f,
		0xa7, 0x1c, 0xc9, 0x09, 0x69, 0x9a, 0x83, 0xcf, 0x29, 0x39, 0xb9, 0xe9, 0x4c, 0xff, 0x43, 0xab };

	private int effectiveKeyBits;
	private byte[] iv;
	private boolean initialized;

	public RC2Parameters() {
		super();
	}

	/** @return the rc2ParameterVersion for the effective key bits. */
	static int version(int effectiveKeyBits) {
		// A value of 256 or more is its own version, and a value below 256 is used as an index
		// into TABLE; e.g. 40 gives TABLE[40].
		return effectiveKeyBits < 256 ? TABLE[effectiveKeyBits] : effectiveKeyBits;
	}

	/** @return the effective key bits for an rc2ParameterVersion. */
	static int effectiveKeyBits(int version) {
		if (version >= 256)
			return version;
		// A linear search over TABLE inverts version(), and a value below 256 that is not in TABLE
		// is rejected.
		for (int i = 0; i < 256; i++)
			if (TABLE[i] == version)
				return i;
		throw new IllegalArgumentException("Bad RC2 version");
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// Accepts the JCE RC2ParameterSpec or a subclass such as RC2wrapParameterSpec; the IV may
		// be null for ECB.
		if (!(paramSpec instanceof RC2ParameterSpec))
			throw new InvalidParameterSpecException("RC2ParameterSpec expected");
		this.effectiveKeyBits = ((RC2ParameterSpec) paramSpec).getEffectiveKeyBits();
		this.iv = ((RC2ParameterSpec) paramSpec).getIV();
		this.initialized = true;
	}

	@Override
	public void init(byte[] params) throws IOException {
		// Reads the SEQUENCE. The loop then admits an INTEGER only as the first element and an
		// OCTET STRING only as the last.
		DerValue[] seq = new DerInputStream(params).getSequence(2);
		// 32 effective key bits is the default when the version is absent.
		int ekb = 32;
		byte[] v = null;
		for (int i = 0; i < seq.length; i++) {
			// E.g. SEQUENCE { INTEGER, OCTET STRING } sets both values, and SEQUENCE { OCTET
			// STRING } keeps 32 bits and takes the IV. A lone INTEGER sets only the bits, and a
			// third element throws.
			if (i == 0 && seq[i].tag == DerValue.tag_Integer) {
				try {
					ekb = effectiveKeyBits(seq[i].getInteger());
				} catch (IllegalArgumentException e) {
					// An unknown version is reported as IOException, the decoding failure this
					// method declares.
					throw new IOException(e.getMessage());
				}
			} else if (i == seq.length - 1 && v == null)
				v = seq[i].getOctetString();
			else
				throw new IOException("RC2Parameters: bad encoding");
		}
		// Fields are assigned only after the whole encoding is read, so a bad encoding leaves the
		// previous state unchanged.
		this.effectiveKeyBits = ekb;
		this.iv = v;
		this.initialized = true;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (!initialized)
			throw new IOException("RC2Parameters not initialized");
		DerOutputStream out = new DerOutputStream();
		// The version is always written, even for the default 32 bits, and the IV only when
		// present; an ECB spec therefore encodes as SEQUENCE { INTEGER }.
		out.putInteger(version(effectiveKeyBits));
		if (iv != null)
			out.putOctetString(iv);
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, out);
		return seq.toByteArray();
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (!initialized)
			throw new InvalidParameterSpecException("RC2Parameters not initialized");
		// An IvParameterSpec is returned only when it is asked for and an IV exists. A request for
		// any other class gets an RC2ParameterSpec.
		if (paramSpec == IvParameterSpec.class && iv != null)
			return new IvParameterSpec(iv);
		return iv == null ? new RC2ParameterSpec(effectiveKeyBits) : new RC2ParameterSpec(effectiveKeyBits, iv);
	}

	@Override
	public String toString() {
		return "RC2Parameters { effective key bits: " + effectiveKeyBits + ", iv: "
			+ (iv == null ? "null" : Hex.encode(iv)) + " }";
	}
}
