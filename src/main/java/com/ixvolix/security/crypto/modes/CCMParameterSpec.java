/*
 * Holds a CCM nonce, a MAC size in bytes and an optional additional-data stream. The constructors
 * and setters reject nonce lengths outside 7 to 13 and MAC sizes other than the even values 4 to
 * 16. equals and hashCode use only the nonce contents and the MAC size, so the additional data
 * never affects them.
 */
package com.ixvolix.security.crypto.modes;

import java.io.ByteArrayInputStream;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.List;

/**
 * CCM mode parameters containing the nonce and the MAC size.
 * MAC size is set to be 12 bytes by default.
 * 
 * 
 */
public class CCMParameterSpec implements AlgorithmParameterSpec {

	private byte[] nonce;
	public static final int MAC_SIZE_DEFAULT = 12;
	private int macSize = MAC_SIZE_DEFAULT;

	/**
	 * Each entry is n*Byte.SIZE/8, which is just n because Byte.SIZE is 8, giving 4, 6, 8, 10, 12,
	 * 14, 16. The entries are boxed as Integer so that listMacSizes.contains can match an
	 * autoboxed int.
	 */
	private static final Integer[] arrayMacSizes = { 
		4*Byte.SIZE/8, 6*Byte.SIZE/8, 8*Byte.SIZE/8, 10*Byte.SIZE/8,
		MAC_SIZE_DEFAULT, 14*Byte.SIZE/8, 16*Byte.SIZE/8
	};
	protected static final List listMacSizes = Arrays.asList(arrayMacSizes);

	/**
	 * Not checked on any path, may stay null, and plays no part in equals or hashCode.
	 */
	ByteArrayInputStream addAuthData = null;
	
	public CCMParameterSpec(byte[] nonce) {
		if(nonce.length >= 7 && nonce.length <= 13)
			this.nonce = nonce;
		else
			throw new InvalidParameterException(
			"Invalid nonce length - must be 7 <= len <= 13.");

	}

	public CCMParameterSpec(byte[] nonce, int macSize) {
		this(nonce);
		// Runs after this(nonce) has already checked the nonce, so a bad nonce is reported first.
		// macSize is autoboxed to Integer for contains: 5 fails and 12 passes.
		if(!listMacSizes.contains(macSize))
			throw new InvalidParameterException(
					"Invalid mac size - must be = 4 | 6 | 8 | 10 | 12 | 14 | 16.");

		this.macSize = macSize;
	}

	public CCMParameterSpec(byte[] nonce, int macSize, ByteArrayInputStream addAuthData) {
		this(nonce, macSize);
		this.addAuthData=addAuthData;
	}

	public void setNonce(byte[] nonce) {
		if(nonce.length >= 7 && nonce.length <= 13)
			this.nonce = nonce;
		else
			throw new InvalidParameterException(
			"Invalid nonce length - must be 7 <= len <= 13.");
	}

	public byte[] getNonce() {
		return this.nonce;
	}

	public void setMacSize(int macSize) {
		if(!listMacSizes.contains(macSize))
			throw new InvalidParameterException(
					"Invalid mac size - must be = 4 | 6 | 8 | 10 | 12 | 14 | 16.");

		this.macSize = macSize;
	}

	public int getMacSize() {
		return this.macSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The nonce is hashed by content, so equal nonce bytes held in different arrays
		// give equal values.
		return Arrays.hashCode(nonce) + macSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof CCMParameterSpec) {
			CCMParameterSpec otherSpec = (CCMParameterSpec) other;
			if (this.macSize != otherSpec.macSize || !Arrays.equals(this.nonce, otherSpec.nonce))
				return false;
			return true;
		}
		return false;
	}

	public void setAddAuthData(ByteArrayInputStream addAuthData) {
		this.addAuthData=addAuthData;
	}

	public ByteArrayInputStream getAddAuthData() {
		return addAuthData;
	}
}
