package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x9.SharedInfo;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.util.Convert;

import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Derivation of keying material from a (EC)DH shared secret
 */

public class ECDHKDF extends KeyDerivation {

    /** OID of this key derivation scheme */
    public static final String OID = "1.3.132.1.17.0";

    /** Hashing algorithm to be used for key derivation */
    private String hashAlg = null;
    /** Default length of the key to be derived */
	public static final int DEFAULT_KEY_LEN = 128;
    /** Length of the key to be derived */
    private int keyLen = DEFAULT_KEY_LEN;

    /** Shared secret ZZ */
    private byte[] zz;
    /** SharedInfo */
    private SharedInfo sharedInfo;
    /** Iteration counter */
    private int counter;
    /** Party A info */
    private byte[] entityUInfo;
    /** KeyWrap encryption algorithm */
    private String keyWrapAlgorithm;
    /** S-box for GOST34311 hashing */
    private byte[] sBox = null; 
    /** Imported sharedInfo bytes */
    private byte[] sharedInfoBytes = null;

    /** Creates the ECDHKDF object */
    public ECDHKDF() {
    }

    /** Creates the ECDHKDF object with sharedInfo, importing SharedInfo trumps any other info! */
    public ECDHKDF(byte[] sharedInfo) {
        // Stored without copying; these bytes replace the SharedInfo built from algorithm, party
        // info and length.
        sharedInfoBytes = sharedInfo;
    }
    /** 
     * Initializes the object.
     * 
     * @param SS Shared secret ZZ
     * @param params (must be an instance of {@code DHKDFParameterSpec}
     */
    public void init(byte[] SS, AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        // A null params reaches the else branch and throws NullPointerException from getClass.
        if(params instanceof DHKDFParameterSpec) {
            /*
             * algorithm
             */
            keyWrapAlgorithm = ((DHKDFParameterSpec) params).getAlgorithm();
            // null when no OID is known for the name
            String oid = JCA.getOID(keyWrapAlgorithm);
            // When JCA knows no OID, the name is kept; otherwise it is replaced by the OID string
            // carried in SharedInfo.
            if(oid == null)
                oid = keyWrapAlgorithm;
            else keyWrapAlgorithm = oid;
            /*
             * shared secret
             */
            if(SS == null)
                throw new InvalidAlgorithmParameterException("Shared Secret ZZ must be not null.");
            zz = SS;
            /*
             * Entity's info
             */
            entityUInfo = ((DHKDFParameterSpec) params).getPartyAInfo();
            /*
             * Key length
             */
            keyLen = ((DHKDFParameterSpec) params).getKeyLen();
            /*
             * hashing algorithm
             */
            if(hashAlg == null)
            	hashAlg = ((DHKDFParameterSpec) params).getHashAlgoritm();
            sBox = ((DHKDFParameterSpec) params).getSBox();
        }
        else throw new InvalidAlgorithmParameterException("Unsupported type: " + params.getClass().getName());
    }

    /**
     * Derives a key from a shared key using the standard hashing algorithm. 
     * Throws an exception if the requested key length is greater than 1024.
     */
	public byte[] deriveKey() throws IllegalArgumentException {
		// Uses the length from init, or 128 bits if init set none.
		return deriveKey(keyLen);
	}
	
    /**
     * Derives a key using the standard hashing algorithm. 
     * Throws an exception if the requested key length is greater than 1024.
     */
	public byte[] deriveKey(int length) throws IllegalArgumentException {
		int i = 0;
		// The SHA1 default is stored, so it sticks for later calls.
		if (null == hashAlg || hashAlg.equals("")) {
		    hashAlg = "SHA1";
		}
		if (hashAlg.equals("GOST34311")) {
		    return deriveKeyGOST(length);
		}
		
		MessageDigest digest = null;
		try {
			// The AMB provider must be registered; any lookup failure becomes
			// IllegalArgumentException.
			digest = MessageDigest.getInstance(hashAlg, "AMB");
		} catch(Exception e){
		    throw new IllegalArgumentException(e.toString());
		}
		
		int  hashsize = digest.getDigestLength();
		byte  dig[];

		// 1024 bits is 128 bytes. This check runs only after the digest lookup.
		if(length > 1024)
			throw new IllegalArgumentException("Illegal key size: " + length);
		/*
		 * Init the global variables of the object.
		 */
		this.keyLen = length;
		// The counter restarts at 1 for every derivation.
		this.counter = 1;
		/*
		 * Allocate the output (return) key
		 */
		int outlen = (length + 7) / 8;
		byte outbuf[] = new byte[outlen];
		int  doff = outlen;
		int  off = 0;
		// Construct Shared info - must be converted to DER!
		sharedInfo = new SharedInfo(keyWrapAlgorithm, entityUInfo, Convert.integerToBytes(length));

		// The number of iterations: hashing is performed at least once!
		byte mdbuf[] = new byte[hashsize];
		// This is ceil(outlen / hashsize). With SHA1 (20 bytes), 16 output bytes take 1 round and
		// 128 bytes take 7: six full blocks give 120 bytes, and the last copies 8. A length of 0
		// gives 0 rounds and an empty key.
		int  iterations = (outlen + hashsize - 1)/hashsize;

		try {
			if(sharedInfoBytes == null) {
				// The encoding is built for this call only, so later calls encode their own length.
				byte[] builtInfoBytes = sharedInfo.getEncoded();
				for(i = 0; i < iterations; i++) {
					digest.update(zz);
					digest.update(Convert.integerToBytes(counter));
					digest.update(builtInfoBytes);
					dig = digest.digest();
					// doff counts the bytes still missing. A full digest is copied while more than
					// one digest's worth remains; the last one is truncated to doff.
					if(doff > hashsize) {
						System.arraycopy(dig, 0, outbuf, off, hashsize);
						off += hashsize;
						doff -= hashsize;
						digest.reset();
					} else {
						System.arraycopy(dig, 0, outbuf, off, doff);
					}
					counter++;
				}
			} else {
				// Imported SharedInfo is hashed as counter || ZZ || SharedInfo, unlike the ZZ ||
				// counter || SharedInfo order above.
				for(i = 0; i < iterations; i++) {
					digest.update(Convert.integerToBytes(counter));
					digest.update(zz);
					digest.update(sharedInfoBytes);
					dig = digest.digest();
					if(doff > hashsize) {
						System.arraycopy(dig, 0, outbuf, off, hashsize);
						off += hashsize;
						doff -= hashsize;
						digest.reset();
					} else {
						System.arraycopy(dig, 0, outbuf, off, doff);
					}
					counter++;
				}
			}
			return outbuf;
		} catch(Exception e){
		    throw new IllegalArgumentException(e.getMessage());
		}
	}
    /**
         * Derives a key using the GOST34311 digest. 
         * Throws an exception if the requested key length is greater than 1024.
         */
	private byte[] deriveKeyGOST(int length) throws IllegalArgumentException {
		int i = 0;

	
		GOST34311Digest  digest = new GOST34311Digest(sBox);
		int  hashsize = digest.getDigestLength();

		if(length > 1024)
			throw new IllegalArgumentException("Illegal key size: " + length);
		/*
		 * Init the global variables of the object.
		 */
		this.keyLen = length;
		this.counter = 1;
		/*
		 * Allocate the output (return) key
		 */
		int outlen = (length + 7) / 8;
		byte outbuf[] = new byte[outlen];
		int  doff = outlen;
		int  off = 0;
		// Construct Shared info - must be converted to DER!
		sharedInfo = new SharedInfo(keyWrapAlgorithm, entityUInfo, Convert.integerToBytes(length));

		// The number of iterations: hashing is performed at least once!
		int  iterations = (outlen + hashsize - 1)/hashsize;

		try {
			// The GOST path always hashes ZZ || counter || SharedInfo, whether or not SharedInfo
			// was imported.
			byte[] infoBytes = sharedInfoBytes;
			if(infoBytes == null) {
				infoBytes = sharedInfo.getEncoded();
			}
			for(i = 0; i < iterations; i++) {
			    digest.update(zz);
			    digest.update(Convert.integerToBytes(counter));
			    digest.update(infoBytes);
			    byte[] dig = digest.digest();
				if(doff > hashsize) {
					System.arraycopy(dig, 0, outbuf, off, hashsize);
					off += hashsize;
					doff -= hashsize;
					digest.reset();
				} else {
					System.arraycopy(dig, 0, outbuf, off, doff);
				}
				counter++;
			}
		} catch(Exception e){
		    throw new IllegalArgumentException(e.getMessage());
		}
		digest.reset();
		return outbuf;
	}



    /**
     * Sets the hashing algorithm to be used.
     * 
     * @param hashingAlgorithm A String specifying the hashing algorithm to be used.
     */
	   public void setHashAlgorithm(String hashingAlgorithm) {
		        hashAlg = hashingAlgorithm;
	   }
}
