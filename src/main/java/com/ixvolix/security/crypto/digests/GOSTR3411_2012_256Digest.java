/*
 * Produces a 32-byte result: the parent's 64-entry hash state starts from an initial vector with
 * every entry set to 1, and only entries 32 to 63 of the final state are kept. Each doFinal or
 * digest call finishes the hash, copies those bytes out and resets the parent, so the same object
 * can then hash a new message.
 */
package com.ixvolix.security.crypto.digests;

/**
 * Streebog is an implementation of GOST R 34.11-2012 Russian crypto standard.
 */
public class GOSTR3411_2012_256Digest extends Gost3411_2012Digest {
private static final long serialVersionUID=4590758810382388848L;

    public static final String OID = "1.2.643.7.1.1.2.2";
    public static final int DIGEST_LENGTH = 32;// in bytes

    /**
     * Filled with 1 by the static block below and passed to the parent constructor; the 512-bit
     * variant starts from zeros instead.
     */
    private static final int[] IV = new int[64];
    static {
		for(int i=0;i<IV.length;i++)
			IV[i]=1;
    }

@Override
public String getAlgorithmName() {
		return "GOSTR3411-2012-256";
	}
    
    public GOSTR3411_2012_256Digest() {
    	super(IV);
    }
    
    public GOSTR3411_2012_256Digest(GOSTR3411_2012_256Digest digest) {
        super(digest);
    }

@Override
public int getDigestSize() {
        return DIGEST_LENGTH;
    }
    
@Override
public int getDigestLength() {
        return DIGEST_LENGTH;
    }

@Override
public int getByteLength() {
        return DIGEST_LENGTH;
    }
    
public int doFinal(byte[] output) {
        return doFinal(output, 0);
    }

	@Override
	public int doFinal(byte[] output, int outOff) {
		int[] h = super.doFinal();
		// Only the upper half h[32..63] is copied, each int cut to its low 8 bits, so output needs
		// 32 bytes from outOff onward.
		for (int i = 0; i < 32; i++)
			output[outOff + i] = (byte) h[32 + i];
		super.reset();
		return DIGEST_LENGTH;
	}

    public byte[] digest() {
    	byte[] result = new byte[DIGEST_LENGTH];
    	doFinal(result, 0);
    	return result;
    }
    
    public byte[] digest(byte[] input) {
    	update(input);
    	byte[] H = new byte[DIGEST_LENGTH];
    	doFinal(H, 0);
    	return H;
    }
}
