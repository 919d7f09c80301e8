/*
 * Holds the parameters for GOST 28147-89 encryption as a JCA AlgorithmParameterSpec: an 8-byte IV
 * and an encryption parameter set OID. The no-argument constructor starts with an 8-byte IV of
 * zeros and a default OID, and the other constructors chain through it, replacing values through
 * the setters so every path runs the same checks. A failed check throws
 * InvalidParameterSpecException and leaves the earlier value in place.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class CryptoProGost28147ParameterSpec implements AlgorithmParameterSpec {
    /**
     *  This class specifies parameters used with the
     *  Crypto-Pro GOST 28147:
     *  the IV (64-bits initialization vector, a byte-array of length 8)
     *  and the encryption parameter set OID.
     *
     *  The default parameter set is
     *    { 1.2.643.2.2.31.1 }
     */

    private byte[] iv;
    private String encryptionParamSetOID;

    public CryptoProGost28147ParameterSpec() {
    	iv = new byte[8];
        encryptionParamSetOID = "1.2.643.2.2.31.1";
    }

    public CryptoProGost28147ParameterSpec(byte[] iv) throws InvalidParameterSpecException {
        this();
        setIV(iv);
    }

    public CryptoProGost28147ParameterSpec(byte[] iv, String encryptionParamSetOID) throws InvalidParameterSpecException {
        this(iv);
        setEncryptionParamSet(encryptionParamSetOID);
    }

    public byte[] getIV() {
        return iv;
    }

    /**
     * Stores a clone, so later changes to the caller's array do not reach the spec; getIV, in
     * contrast, hands out the stored array itself.
     */
    public void setIV(byte[] iv) throws InvalidParameterSpecException {
    	if (iv==null)  throw new InvalidParameterSpecException("CryptoProGost28147ParameterSpec: IV must be not null");
    	if (iv.length != 8) throw new InvalidParameterSpecException("CryptoProGost28147ParameterSpec: IV must be a 8 bytes length");
        this.iv = iv.clone();
    }

    public String getEncryptionParamSet() {
        return encryptionParamSetOID;
    }

    public void setEncryptionParamSet(String encryptionParamSetOID) throws InvalidParameterSpecException {
    	try {
    		// The constructed object is discarded; only whether construction throws matters, and
    		// its message becomes the InvalidParameterSpecException message.
    		new Gost28147ParamSetParameters(encryptionParamSetOID);		// validates OID
    	} catch (Exception e) {
    		throw new InvalidParameterSpecException(e.getMessage());
    	}
        // Assigned only after validation succeeds, so a rejected OID keeps the previous one.
        this.encryptionParamSetOID = encryptionParamSetOID;
    }

    @Override
    public boolean equals(final Object o) {
    	if (this==o) return true;
        if (o instanceof CryptoProGost28147ParameterSpec == false)
            return false;
        CryptoProGost28147ParameterSpec other = (CryptoProGost28147ParameterSpec)o;

        // Compares the IV bytes and the OID text; hashCode combines the same two fields.
        return ByteUtils.equals(iv, other.getIV()) && encryptionParamSetOID.equals(other.getEncryptionParamSet());
    }

    @Override
    public int hashCode() {
        // hash = IV xor encryptionParamSetOID
        return  Hex.encode(iv).hashCode() ^ encryptionParamSetOID.hashCode();
    }

    @Override
    public String toString() {
        String info = "\nCryptoProGost28147-89-Parameters [";
        info += "\n                IV: " + Hex.encodeWithSpace(iv);
        info += "\nencryptionParamSet: " + encryptionParamSetOID;
        info += "\n]";
        return info;
    }


}
