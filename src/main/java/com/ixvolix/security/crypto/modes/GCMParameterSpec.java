package com.ixvolix.security.crypto.modes;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * GCM mode parameters containing the nonce and the MAC size.
 * MAC size is set to be 12 bytes by default.
 * 
 * 
 */
public class GCMParameterSpec implements AlgorithmParameterSpec {

	private byte[] nonce;
	
	/**
	 * Permitted IV lengths range from 1 to 2^96, which are specified in bits.
	 */
	private final static BigInteger NONCE_MAX_SIZE= new BigInteger("2").pow(96);
	
	/**
	 * The default of 12 bytes matches GCMParameters.
	 */
	private int macSize = 12;
	
	private byte[] addAuthData = null;
	
	public GCMParameterSpec(byte[] nonce) {
		BigInteger nonceBits = BigInteger.valueOf(nonce.length).shiftLeft(3);
		if(nonceBits.compareTo(BigInteger.ONE) >= 0 && nonceBits.compareTo(NONCE_MAX_SIZE) <= 0)
			this.nonce = nonce;
		else
			throw new InvalidParameterException(
					"Invalid nonce/IV length - must be in bits between 1 and 2^96.");

	}
	
	public GCMParameterSpec(byte[] nonce, int macSize) {
		this(nonce);
		// The MAC size is in bytes, 12 to 16 inclusive.
		if(macSize >= 12 && macSize <= 16)
			this.macSize = macSize;
		else
			throw new InvalidParameterException( "Invalid mac size - must be 12 <= len <= 16.");
	}
	
	public GCMParameterSpec(byte[] nonce, int macSize, byte[] addAuthData) {
		this(nonce, macSize);
		// Stored by reference, not copied.
		this.addAuthData=addAuthData;
	}

	/**
	 * The setters store values without the constructor checks.
	 */
	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}
	
	public byte[] getNonce() {
		return this.nonce;
	}
	
	public void setMacSize(int macSize) {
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
		// Hashes the nonce contents, so equal nonce bytes held in different arrays
		// give equal values.
		return Arrays.hashCode(nonce) + macSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof GCMParameterSpec) {
			GCMParameterSpec o = (GCMParameterSpec) other;
			if (!Arrays.equals(this.nonce, o.nonce) || this.macSize != o.macSize)
				return false;
			return true;
		}
		return false;
	}

	public void setAddAuthData(byte[] addAuthData) {
		this.addAuthData=addAuthData;
	}

	public byte[] getAddAuthData() {
		return addAuthData;
	}
}
