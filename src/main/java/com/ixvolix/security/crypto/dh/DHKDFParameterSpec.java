package com.ixvolix.security.crypto.dh;

import com.ixvolix.util.Hex;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * Parameters of the key derivation from a (EC)DH shared secret: the key wrap algorithm the key is
 * for, the optional party A info (UKM), the key length in bits, the key encryption algorithm OID
 * and an optional GOST 28147 S-box. With an S-box the hash is GOST34311, else SHA1.
 */
public class DHKDFParameterSpec implements AlgorithmParameterSpec
{
    private final String keyWrapAlgorithm;
    private final byte[] partyAInfo;
    private final int keyLen;
    private final String keyEncryptionAlgorithm;
    private final byte[] sBox;

    /**
     * @param keyWrapAlgorithm the algorithm of the derived key
     * @param partyAInfo party A info, or null
     * @param keyLen the key length in bits
     * @param keyEncryptionAlgorithm the key encryption (agreement) algorithm OID
     * @param sBox the GOST 28147 S-box for GOST34311 hashing, or null
     */
    public DHKDFParameterSpec(String keyWrapAlgorithm, byte[] partyAInfo, int keyLen,
                              String keyEncryptionAlgorithm, byte[] sBox)
    {
        this.keyWrapAlgorithm = keyWrapAlgorithm;
        this.partyAInfo = partyAInfo;
        this.keyLen = keyLen;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.sBox = sBox;
    }

    public String getAlgorithm()
    {
        return keyWrapAlgorithm;
    }

    public byte[] getPartyAInfo()
    {
        return partyAInfo;
    }

    public int getKeyLen()
    {
        return keyLen;
    }

    public String getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }

    /**
     * "GOST34311" with an S-box, else "SHA1".
     */
    public String getHashAlgoritm()
    {
        return sBox != null ? "GOST34311" : "SHA1";
    }

    public byte[] getSBox()
    {
        return sBox;
    }

    public int hashCode()
    {
        int h = String.valueOf(keyWrapAlgorithm).hashCode() ^ keyLen ^ Arrays.hashCode(partyAInfo)
            ^ String.valueOf(keyEncryptionAlgorithm).hashCode() ^ getHashAlgoritm().hashCode();
        if (sBox != null)
            h ^= Hex.encode(sBox).hashCode();
        return h;
    }
}
