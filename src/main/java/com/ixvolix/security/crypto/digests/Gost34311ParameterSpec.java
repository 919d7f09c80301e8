package com.ixvolix.security.crypto.digests;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.util.Hex;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * The constructors always store the sbox in packed 64-byte form. setSbox stores whatever it is
 * given.
 */
public final class Gost34311ParameterSpec implements AlgorithmParameterSpec, Serializable {
	private static final long serialVersionUID = 508255644726083996L;
	private static final int IV_LEN = 8;
	private byte[] sbox;
	private byte[] iv = null;
	private boolean sboxOidOnly = false;
	
	/**
	 * Uses the default sbox and leaves iv null, which the two-argument constructor never allows.
	 */
	public Gost34311ParameterSpec() {
		this.sbox = GOST28147Cipher.packSBox(GOST28147Cipher.getSBox("SBOX-1"));
	}
	
	/**
	 * When set, Gost34311Parameters.getEncoded writes the sbox's OID instead of its bytes, if a
	 * name and OID are known for it.
	 */
	public void setSBoxOidOnly(boolean b){
		sboxOidOnly = b;
	}
	
	/**
	 * @param sbox Unpacked (128 bytes) or packed (64 bytes) form; null selects the default sbox.
	 * @param IV Initialization vector, must be 8 bytes long.
	 * @throws InvalidParameterSpecException
	 */
	public Gost34311ParameterSpec(byte[] sbox, byte[] IV) throws InvalidParameterSpecException {
		// A 128-byte sbox is packed to 64 bytes. A 64-byte sbox is stored as the given array.
		if (sbox == null) this.sbox = GOST28147Cipher.packSBox(GOST28147Cipher.getSBox("SBOX-1"));
		else if (sbox.length == 128) this.sbox = GOST28147Cipher.packSBox(sbox);
		else if (sbox.length == 64) this.sbox = sbox;
		else throw new InvalidParameterSpecException("SBOX length must be 128 or 64.");
		
		// The array is stored by reference. A null IV or one whose length is not 8 is rejected.
		if (IV != null && IV.length == IV_LEN) this.iv = IV;
		else throw new InvalidParameterSpecException("IV length must be "+IV_LEN+".");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built from the hex text of the contents, so specs with equal bytes hash alike.
		// sboxOidOnly does not take part.
		int re = Hex.encode(sbox).hashCode();
		if (iv != null) re ^= Hex.encode(iv).hashCode();
		return re;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String s = "\nGost34311ParameterSpec [\n    SBOX: " + Hex.encode(sbox);
		if (iv != null) s+= "\n      iv: " + Hex.encode(iv);
		s += "\n]";
		return s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)return true;
		if (obj instanceof Gost34311ParameterSpec)
			return Arrays.equals(this.sbox, ((Gost34311ParameterSpec) obj).sbox)
					&& Arrays.equals(this.iv, ((Gost34311ParameterSpec) obj).iv);
		return false;
	}

	/**
	 * @param sbox the sbox to set
	 */
	public void setSbox(byte[] sbox) {
		this.sbox = sbox;
	}

	/**
	 * @return the sbox
	 */
	public byte[] getSbox() {
		return sbox;
	}

	/**
	 * @param iv The iv to set.
	 */
	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	/**
	 * @return The iv.
	 */
	public byte[] getIv() {
		return iv;
	}

	/**
	 * @return the sboxOidOnly
	 */
	public boolean isSboxOidOnly() {
		return sboxOidOnly;
	}
}
