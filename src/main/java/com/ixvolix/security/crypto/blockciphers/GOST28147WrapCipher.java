package com.ixvolix.security.crypto.blockciphers;

import com.ixvolix.security.crypto.macs.GOST28147Mac;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The GOST 28147-89 key wrap in the manner of RFC 3217 (Cipher "GOST28147Wrap"): CEKICV = CEK ||
 * MAC(CEK) (the 4-byte GOST 28147-89 MAC under the key encryption key), TEMP1 = CFB(IV, CEKICV)
 * with a random (or given) 8 byte IV, TEMP2 = IV || TEMP1, and the result is CFB(RFC3217_IV,
 * reversed TEMP2); a 32 byte key is wrapped into 44 bytes. The S-box comes from a
 * GOST28147ParameterSpec or ParametersWithSBox given at init, else it is the default one.
 */
public class GOST28147WrapCipher extends KeyWrapCipher {

	private byte[] sBox;
	private byte[] iv;

	public GOST28147WrapCipher() {
	}

	@Override
	void check(byte[] kek, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (kek.length != 32)
			throw new InvalidKeyException("GOST28147Wrap: key encryption key must be 32 bytes");
		byte[] s = null;
		iv = null;
		if (params instanceof GOST28147ParameterSpec) {
			s = ((GOST28147ParameterSpec) params).getSbox();
			iv = ((GOST28147ParameterSpec) params).getIV();
		} else if (params instanceof ParametersWithSBox) {
			s = ((ParametersWithSBox) params).getSBox();
		} else if (params != null) {
			throw new InvalidAlgorithmParameterException("GOST28147ParameterSpec or ParametersWithSBox expected");
		}
		try {
			sBox = new GOST28147ParameterSpec(s, null).getSbox();
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}

	/** The S-box in use, as AlgorithmParameters "GOST28147". */
	@Override
	protected AlgorithmParameters engineGetParameters() {
		try {
			AlgorithmParameters p = AlgorithmParameters.getInstance("GOST28147", "AMB");
			p.init(new GOST28147ParameterSpec(sBox, null));
			return p;
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
	}

	/** CFB (64-bit feedback, the last block may be short) under the key encryption key. */
	private byte[] cfb(boolean encrypt, byte[] iv, byte[] data) throws InvalidKeyException {
		GOST28147Cipher engine = new GOST28147Cipher();
		try {
			engine.init(true, kek, new GOST28147ParameterSpec(sBox, null));
		} catch (InvalidParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		byte[] register = iv.clone();
		byte[] gamma = new byte[8];
		byte[] out = new byte[data.length];
		for (int off = 0; off < data.length; off += 8) {
			engine.processBlock(register, 0, gamma, 0);
			int n = Math.min(8, data.length - off);
			for (int i = 0; i < n; i++) {
				out[off + i] = (byte) (data[off + i] ^ gamma[i]);
				register[i] = encrypt ? out[off + i] : data[off + i];
			}
		}
		return out;
	}

	private byte[] mac(byte[] key) throws InvalidKeyException {
		GOST28147Mac mac = new GOST28147Mac();
		try {
			mac.init(new SecretKeySpec(kek, "GOST28147"), new GOST28147ParameterSpec(sBox, null));
		} catch (InvalidParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}
		mac.update(key, 0, key.length);
		return mac.doFinal();
	}

	@Override
	byte[] wrap(byte[] key) throws InvalidKeyException {
		byte[] cekicv = new byte[key.length + 4];
		System.arraycopy(key, 0, cekicv, 0, key.length);
		System.arraycopy(mac(key), 0, cekicv, key.length, 4);
		byte[] v = iv;
		if (v == null) {
			v = new byte[8];
			random.nextBytes(v);
		}
		byte[] temp1 = cfb(true, v, cekicv);
		byte[] temp2 = new byte[8 + temp1.length];
		System.arraycopy(v, 0, temp2, 0, 8);
		System.arraycopy(temp1, 0, temp2, 8, temp1.length);
		return cfb(true, RFC3217_IV, reverse(temp2));
	}

	@Override
	byte[] unwrap(byte[] wrapped) throws InvalidKeyException {
		if (wrapped == null || wrapped.length < 13)
			throw new InvalidKeyException("GOST28147Wrap: the wrapped key is too short");
		byte[] temp2 = reverse(cfb(false, RFC3217_IV, wrapped));
		byte[] cekicv = cfb(false, java.util.Arrays.copyOf(temp2, 8), java.util.Arrays.copyOfRange(temp2, 8, temp2.length));
		byte[] key = java.util.Arrays.copyOf(cekicv, cekicv.length - 4);
		if (!java.security.MessageDigest.isEqual(mac(key), java.util.Arrays.copyOfRange(cekicv, key.length, cekicv.length)))
			throw new InvalidKeyException("GOST28147Wrap: integrity check failed");
		return key;
	}
}
