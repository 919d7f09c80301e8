/*
 * Produces a 64-byte result: the parent's hash state starts from an all-zero 64-entry vector, and
 * the whole final state is copied out. doFinal and digest reset the parent after copying, so one
 * instance can hash several messages in turn.
 */
package com.ixvolix.security.crypto.digests;

/**
 * Streebog is an implementation of GOST R 34.11-2012 Russian crypto standard.
 */
public class GOSTR3411_2012_512Digest extends Gost3411_2012Digest {
private static final long serialVersionUID=-1273316949996823461L;

    public static final String OID = "1.2.643.7.1.1.2.3";
    public static final int DIGEST_LENGTH = 64;// in bytes

@Override
public String getAlgorithmName() {
		return "GOSTR3411-2012-512";
	}
    
    public GOSTR3411_2012_512Digest() {
    	super(new int[64]);
    }
    
    public GOSTR3411_2012_512Digest(GOSTR3411_2012_512Digest digest) {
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
		// All 64 entries are copied, each cut to its low 8 bits, so output must hold 64 bytes from
		// outOff onward.
		for (int i = 0; i < DIGEST_LENGTH; i++)
			output[outOff + i] = (byte) h[i];
		super.reset();
		return DIGEST_LENGTH;
	}

    public byte[] digest() {
    	byte[] result = new byte[DIGEST_LENGTH];
    	doFinal(result, 0);
    	return result;
    }
    
}
