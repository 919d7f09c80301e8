/*
 * Produces 55-byte seeds from a hash-based state held in V, C and reseed_counter, and every output
 * passes through hash_df. The constructor gathers noise, a nonce and a personalization string,
 * then runs the instantiating step. Each later getSeed either mixes V with additional_input, C and
 * the counter, or, once the counter reaches 10000, reseeds from fresh noise, reseed_noise and
 * additional_input; initReseeding supplies those last two inputs.
 */
package com.ixvolix.security.crypto.prng;

import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Convert;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;

class SeedGenerator implements Serializable {
	private static final long serialVersionUID = -1954533243724091987L;
	private static final int security_strength = 32;
	private static final int seedlen = 55;
	private static final BigInteger TWO = new BigInteger("2");
	private static final BigInteger TWOpowSeedlen = TWO.pow(seedlen * 8);

	// Instance objects
	private byte[] nonce = null;
	private byte[] personalization_string = null;
	private byte[] noise = null;
	private byte[] additional_input = null;
	private byte[] reseed_noise = null;
	/**
	 * It is static, so each constructor replaces the instance that every SeedGenerator shares, and
	 * serialization skips it.
	 */
	private static Hash_df hash_df;
	private static NoiseSourceGenerator noiseSourceGenerator;
	
	// internal fields
	private byte[] seed = new byte[seedlen];
	private byte[] V = new byte[seedlen];
	private byte[] C = new byte[seedlen];
	/**
	 * A value of 0 means the state is not yet instantiated, 1 to 9999 select the mixing step, and
	 * 10000 forces a reseed.
	 */
	private int	reseed_counter = 0;
	private static final int max_reseed_counter = 10000;

	protected SeedGenerator() {
		this(null, null);
	}
	protected SeedGenerator(byte[] inputNonce) {
		this(inputNonce, null);
	}
	protected SeedGenerator(byte[] inputNonce, byte[] inputPersonalizationStr) {
		hash_df = new Hash_df();
		noiseSourceGenerator = new NoiseSourceGenerator();
		
		noise = getEntropyInput();
		
		if (inputNonce != null && inputNonce.length >= 16) {
			nonce = inputNonce.clone();
		} else {
			nonce = getNonce();
		}
		
		if (inputPersonalizationStr != null && inputPersonalizationStr.length != 0) {
			personalization_string = inputPersonalizationStr.clone();
		} else {
			personalization_string = getPersonalizationString();
		}
		
		// additional_input is still null at this point, so this first runs initReseeding(null,
		// null) and then the counter-0 instantiate branch.
		calculateSeed();	// instantiate
	}
	
	protected void initReseeding(byte[] inputReseedNoise, byte[] inputAdditionalInput) {
		if (inputAdditionalInput != null && inputAdditionalInput.length > 512) {
			throw new RandomException("additional_input too long; must be <= 512 bytes");
		}
		
		if (inputAdditionalInput == null) {
			additional_input = (System.getProperty("user.dir") + System.getProperty("user.home")).getBytes(); 
		} else {
			additional_input = inputAdditionalInput.clone();
		}
		
		// This check runs after additional_input has been replaced, so a reseed noise of 0 to 7
		// bytes throws with the new additional input already kept.
		if (inputReseedNoise != null && inputReseedNoise.length < 8) {
			throw new RandomException("reseed_noise must be >= 8 bytes");
		}
		
		
		if (inputReseedNoise == null) {
			reseed_noise = noiseSourceGenerator.generateNoise();
		} else {
			reseed_noise = inputReseedNoise.clone();
		}
	}
	
	protected byte[] getSeed() {
		// Each call advances the state, and the clone keeps callers from changing the stored seed.
		calculateSeed();
		
		return seed.clone();
	}

	protected void setSeed(byte[] inputNoise) {
		// Only reseed_noise changes; it is read at the next reseed, and a null argument throws
		// NullPointerException.
		reseed_noise = inputNoise.clone();
	}

	protected void calculateSeed() {
		byte[] seedMaterial;
		
		if (additional_input == null) {
			initReseeding(null, null);
		}
		
		if (reseed_counter == 0) {
	        // Setting the counter to 1 makes the tail derive V and C from this seed.
	        seedMaterial = new byte[noise.length + nonce.length + personalization_string.length];
	        System.arraycopy(noise, 0, seedMaterial, 0, noise.length);
	        System.arraycopy(nonce, 0, seedMaterial, noise.length, nonce.length);
	        System.arraycopy(personalization_string, 0, seedMaterial, noise.length + nonce.length, personalization_string.length);
	        reseed_counter = 1;
	    } else if (reseed_counter < max_reseed_counter) {
	    	// For example, with counter 1 on the call after instantiation, 0x01, V and
	    	// additional_input are hashed to 32 bytes and the result is added to V.
	    	byte[] intermediate_sequ = new byte[1 + V.length + additional_input.length];
	    	intermediate_sequ[0] = 0x01;
	        System.arraycopy(V, 0, intermediate_sequ, 1, V.length);
	        System.arraycopy(additional_input, 0, intermediate_sequ, 1 + V.length, additional_input.length);
	        
	        byte[] v = hash_df.getRequestedValue(intermediate_sequ, security_strength);
	        // toByteArray can give V a length other than 55, so the arrays below are sized by
	        // V.length.
	        V = ((new BigInteger(v)).add(new BigInteger(V))).mod(TWOpowSeedlen).toByteArray();
	        
	        // Both the 32-byte vTmp and the 55-byte seed below are hashed from this array, which
	        // is built before V's final update.
	        seedMaterial = new byte[1 + V.length];
	        seedMaterial[0] = 0x03;
	        System.arraycopy(V, 0, seedMaterial, 1, V.length);
	        
	        byte[] vTmp = hash_df.getRequestedValue(seedMaterial, security_strength);
	        // Computes V + vTmp + C + counter, reducing each sum modulo 2^440, with V, vTmp and C
	        // read as unsigned.
	        V =  BigIntegers.asUnsignedByteArray(BigIntegers.fromUnsignedByteArray(V).add(BigIntegers.fromUnsignedByteArray(vTmp)).mod(TWOpowSeedlen)
	        		.add(BigIntegers.fromUnsignedByteArray(C)).mod(TWOpowSeedlen)
	        		.add(new BigInteger(Convert.integerToBytes(reseed_counter))).mod(TWOpowSeedlen));
	        // The counter reaches 10000 after 9999 mixing calls, and any value above 1 leaves V
	        // and C unchanged below.
	        reseed_counter ++;
	    } else {
	        // At counter 10000, fresh noise joins V, reseed_noise and additional_input, and the
	        // reset to 1 re-derives V and C.
	        byte[] fresh_noise = noiseSourceGenerator.generateNoise();
	        seedMaterial = new byte[1 + V.length + fresh_noise.length + reseed_noise.length + additional_input.length];
	        seedMaterial[0] = 0x01;
	        System.arraycopy(V, 0, seedMaterial, 1, V.length);
	        System.arraycopy(fresh_noise, 0, seedMaterial, 1 + V.length, fresh_noise.length);
	        System.arraycopy(reseed_noise, 0, seedMaterial, 1 + V.length + fresh_noise.length, reseed_noise.length);
	        System.arraycopy(additional_input, 0, seedMaterial, 1 + V.length + fresh_noise.length + reseed_noise.length, additional_input.length);
	        reseed_counter = 1;
	    }
	    
	    // Every branch ends here with the 55-byte output as the returned seed; after instantiate or
	    // reseed it also becomes the new V, and C is derived from 0x00 followed by V.
	    byte[] result = hash_df.getRequestedValue(seedMaterial, seedlen);
	    seed = result.clone();
	    if (reseed_counter == 1) {
	        V = seed.clone();
	        byte[] compute_C = new byte[1 + seedlen];
	        compute_C[0] = 0x00;
	        System.arraycopy(V, 0, compute_C, 1, seedlen);
	        C = hash_df.getRequestedValue(compute_C, seedlen);
	    }
	}
	
	private byte[] getPersonalizationString() {
		String address = null;
		try {
			address = InetAddress.getLocalHost().toString();
		} catch (Exception e) {
			address = "127.0.0.1";
		}
		
		return address.getBytes();
	}
	
	private byte[] getNonce() {
		return noiseSourceGenerator.generateNoise();
	}
	
	private byte[] getEntropyInput() {
		byte[] temp = noiseSourceGenerator.generateNoise();
		int i;
		// Redraws up to 100 times while the draw equals the current noise, and throws if all 100
		// redraws are needed.
		for (i = 0; i < 100 && ByteUtils.equals(temp, noise); i++) {
			temp = noiseSourceGenerator.generateNoise();
		}
		if (i == 100) {
			throw new RandomException("SeedGenerator: Continuous test is error");
		}
		
		return temp.clone();
	}
}
