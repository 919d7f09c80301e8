/*
 * Holds the settings for the Diffie-Hellman key derivation: the key-wrap algorithm, key length,
 * the sender's partyAInfo, a key-encryption algorithm OID, a hash algorithm name and an optional
 * S-box. Most values come in through init with a DHKDFParameterSpec and go back out through the
 * getters or getParameterSpec. ASN.1 encoding and decoding are not supported, so getEncoded and
 * the byte-array init methods never return normally. equals and hashCode compare the arrays by
 * content, so two instances filled from equal values compare equal.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Параметры DH KDF (parameters и OtherInfo)
 */
public class DHKDFParameters extends AlgorithmParameters
{
    private String keyWrapAlgorithm;
    private byte[] partyAInfo;
    private int     keyLen;
    /**
     * Default key-encryption OID, the same string DHKEKGenerator sets for its ephemeral mode; init
     * replaces it with the spec's value, even a null one.
     */
    private String  keyEncryptionAlgorithm = "1.2.840.113549.1.9.16.3.5";
    /**
     * Default hash name; init overwrites it from the spec, so it may become null, which hashCode
     * and toString both tolerate.
     */
    private String  hashAlgorithm = "SHA1";
    /**
     * Package-private and null unless assigned; getParameterSpec, hashCode, equals and toString
     * all read it.
     */
    byte[]          sBox = null;

    public DHKDFParameters()
    {
    }

    /**
     * Кодирование не поддерживается
     * @throws IOException всегда
     */
    public final byte[] getEncoded() throws IOException
    {
        throw new IOException( "Unsupported operation");
    }

    public void init(byte[] params) throws IOException
    {
        // The ASN1Exception is thrown and caught at once, so the caller always receives an
        // IOException whose message carries the ASN.1 error text.
        try {
            throw new ASN1Exception("Unsupported operation");
        } catch (ASN1Exception ex) {
            throw new IOException("Unable to decode parameters: "+ex.toString());
        }
    }

    public AlgorithmParameterSpec getParameterSpec(Class paramSpec)
        throws InvalidParameterSpecException
    {
        // isAssignableFrom accepts DHKDFParameterSpec itself or any of its supertypes, such as
        // AlgorithmParameterSpec.class; a null class falls through to the exception.
        if (paramSpec != null && paramSpec.isAssignableFrom(DHKDFParameterSpec.class)) {
            // A new spec is built from the current fields on every call.
            return new DHKDFParameterSpec(keyWrapAlgorithm,partyAInfo,keyLen,keyEncryptionAlgorithm,sBox);
        }
        throw new InvalidParameterSpecException("Unsupported type");
    }

    public byte[] getPartyAInfo()
    {
        // Returns the stored array itself, so changes made by the caller show up in this object
        // and in equals and hashCode.
        return partyAInfo;
    }

    public int getKeyLen()
    {
        return keyLen;
    }

    public String getAlgorithm()
    {
        return keyWrapAlgorithm;
    }

    public byte[] getNonce()
    {
        // Same array as getPartyAInfo.
        return partyAInfo;
    }
    public String getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }
    public String getHashAlgoritm()
    {
        return hashAlgorithm;
    }
    public byte[] getSBox()
    {
        return sBox;
    }
    public int hashCode()
    {
        // Unset keyWrapAlgorithm, partyAInfo and keyEncryptionAlgorithm contribute 0. partyAInfo
        // enters by its contents and the S-box by its hex text, so equal contents give equal
        // hashes.
        int h = (Objects.hashCode(keyWrapAlgorithm) ^ keyLen ^ Arrays.hashCode(partyAInfo) ^ Objects.hashCode(keyEncryptionAlgorithm));
        if (hashAlgorithm != null) {
            h ^= hashAlgorithm.hashCode();
        }
        if (sBox != null) {
            h ^= Hex.encode(sBox).hashCode();
        }
        return h;
    }

    // Методы заполнения параметров

    public void init(AlgorithmParameterSpec paramSpec)
        throws InvalidParameterSpecException
    {
        // A null spec fails instanceof and gets the same exception as a spec of the wrong type.
        if (paramSpec instanceof DHKDFParameterSpec) {
            DHKDFParameterSpec spec = (DHKDFParameterSpec)paramSpec;
            keyWrapAlgorithm = spec.getAlgorithm();
            keyLen = spec.getKeyLen();
            // The spec's array is stored as returned, and the spec's key-encryption OID replaces
            // the default even when it is null.
            partyAInfo = spec.getPartyAInfo();
            keyEncryptionAlgorithm = spec.getKeyEncryptionAlgorithm();
            hashAlgorithm = spec.getHashAlgoritm();
        } else {
            throw new InvalidParameterSpecException("Unsupported parameter spec type");
        }
    }

    public void init(byte[] params, String format)
        throws IOException
    {
        // The match is exact and case-sensitive; a null format throws NullPointerException, and an
        // accepted one only reaches init(byte[]), which always fails.
        if (!format.equals("ASN.1")) {
            throw new IOException("Unsupported format.");
        }
        init(params);
    }

    public byte[] getEncoded(String format) throws IOException
    {
        if(!format.equals("ASN.1")){
            throw new IOException("Unsupported format");
        }
        return getEncoded();
    }
    public String toString()
    {
        // The line labelled algorithm prints keyEncryptionAlgorithm, not keyWrapAlgorithm, and the
        // partyAInfo and SBOX lines appear only when those arrays are set.
        String ret = "\nDHKDFParameters ["+
                "\n  algorithm: "+keyEncryptionAlgorithm;
        if (partyAInfo != null) {
            ret += "\n  partyAInfo: " + Hex.encodeWithSpace(partyAInfo);
        }
        ret += "\n  keyLen    : " + keyLen +
               "\n  hashAlgoritm: " + hashAlgorithm;
        if (sBox != null) {
            ret += "\n  SBOX: "+Hex.encodeWithSpace(sBox);
        }
        return ret+ "\n]";
    }
    public boolean equals(Object obj)
    {
        // Arrays are compared by content and strings with null equal to null, matching what
        // hashCode mixes in; null or another type gives false.
        if (obj instanceof DHKDFParameters) {
            DHKDFParameters o = (DHKDFParameters)obj;
            return Objects.equals(keyWrapAlgorithm, o.keyWrapAlgorithm) && keyLen == o.keyLen
                && Arrays.equals(partyAInfo, o.partyAInfo) && Objects.equals(keyEncryptionAlgorithm, o.keyEncryptionAlgorithm)
                && Objects.equals(hashAlgorithm, o.hashAlgorithm) && Arrays.equals(sBox, o.sBox);
        }

        return false;
    }
}
