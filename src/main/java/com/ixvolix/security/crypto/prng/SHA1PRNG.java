/*
 * Wraps a SecureRandom of the SHA1PRNG algorithm and seeds it from a SeedGenerator at
 * construction, in setSeed and periodically in nextBytes. Both output methods redraw while a new
 * output equals the last one recorded in result and result_, and throw RandomException once 100
 * redraws were needed. Because both methods share those fields, each check compares against
 * whichever method produced output last.
 */
package com.ixvolix.security.crypto.prng;

import com.ixvolix.util.ByteUtils;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * This class wraps java SecureRandom 
 * to implement RandomEngine with
 * continuous tests on its output.
 *
 */
public class SHA1PRNG implements RandomEngine, Serializable {
	private static final long serialVersionUID = -5881249824144594757L;
	private SecureRandom jrand;
	
	// internal fields
	private transient byte[] result = null;
	/**
	 * Unlike the transient result, this last output survives serialization.
	 */
	private byte[] result_ = null;
	private int	reseed_counter = 0;
	private static final int max_reseed_counter = 1000;
	private SeedGenerator seedGenerator;
	
	/**
	 * Constructor function, create an instance seeded
	 * by a SeedGenerator, without arguments.
	 */
	public SHA1PRNG() throws NoSuchAlgorithmException {
		try {
			jrand = SecureRandom.getInstance("SHA1PRNG", "SUN");
			seedGenerator = new SeedGenerator();
			// The SeedGenerator constructor has already instantiated its state, so this getSeed
			// runs the mixing step with the additional input just set.
			seedGenerator.initReseeding(null, null);
			jrand.setSeed(seedGenerator.getSeed());
		} catch (NoSuchAlgorithmException e) { 
			throw new NoSuchAlgorithmException(e.getMessage()); 
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}

	public byte[] generateSeed(int numBytes) throws RandomException {
		result_ = jrand.generateSeed(numBytes);
		int i;
		for (i = 0; i < 100 && ByteUtils.equals(result, result_); i++) {
			result_ = jrand.generateSeed(numBytes);
		}
		if (i == 100) {
			throw new RandomException("SHA1PRNG: Continuous test is error");
		}
		result = result_.clone();
		return result;
	}
	
	public void nextBytes(byte[] bytes) {
		jrand.nextBytes(bytes);
        // This is a copy, so later changes the caller makes to bytes cannot affect the next check.
        result = bytes.clone();
        
        int i;
        for (i = 0; i < 100; i ++) {
            if (ByteUtils.equals(result, result_)) {
            	jrand.nextBytes(bytes);
                result = bytes.clone();
            } else {
                break;
            }
        }
        if (i == 100) {
            throw new RandomException("SHA1PRNG: Continuous test is error");
        }
        
        reseed_counter ++;
        // The first reseed comes on the 1001st call after construction, and after that every 1000
        // calls, because the counter is reset to 1.
        if(reseed_counter > max_reseed_counter) {
            jrand.setSeed(seedGenerator.getSeed());
            reseed_counter = 1;
        }

        result_ = result.clone();
	}

	public void setSeed(byte[] seed) {
        // A seed of 16 bytes or more becomes the nonce; a null or shorter seed, such as 8 bytes,
        // is replaced by generated noise.
        seedGenerator = new SeedGenerator(seed);
        seedGenerator.initReseeding(null, null);
        jrand.setSeed(seedGenerator.getSeed());
        reseed_counter = 1;
	}

	public String getAlgorithm() {
		return "SHA1PRNG";
	}

	public boolean isFipsApproved() {
		return true;
	}
}
