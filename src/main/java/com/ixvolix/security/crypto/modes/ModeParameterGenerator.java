/*
 * Produces mode parameters that hold a random init vector. init fixes the vector length in bytes
 * and picks a random source, and generateParameters fills a fresh array of that length from that
 * source on every call. If generateParameters runs while the generator is not initialized, it
 * first initializes itself with the default length of 8 bytes.
 */
package com.ixvolix.security.crypto.modes;

import com.ixvolix.security.crypto.params.AlgorithmParameterGenerator;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.security.provider.Registry;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * AlgorithmParameterGenerator implementation for generation Mode AlgorithmParameters.
 * Generates random ini vector of specified length (in bytes), 
 * Uniquness of init vector is responsibility of caller.
 */
public class ModeParameterGenerator extends AlgorithmParameterGenerator {

	/**
	 * Vector length in bytes. The int overload of init stores its keySize argument here, so a
	 * keySize of 16 gives a 16-byte vector.
	 */
	private int ivLength;
	private SecureRandom random;
	private boolean initialized;

	public ModeParameterGenerator() {
		super();
	}

	@Override
	protected AlgorithmParameters getAlgorithmParameters() {
		return new ModeParameters();
	}

	@Override
	public void init(AlgorithmParameterSpec params,SecureRandom random) throws InvalidAlgorithmParameterException {
		ModeParamGenParameterSpec spec;
		// A null spec falls back to the default length of 8 bytes, and any other spec type is
		// refused.
		if (params==null) spec=new ModeParamGenParameterSpec();
		else {
			if (params instanceof ModeParamGenParameterSpec) {
				spec=(ModeParamGenParameterSpec) params;
			}
			else throw new InvalidAlgorithmParameterException("Unsupported type.");
		}
		ivLength = spec.getIVLength();
		// check for default random generator
		SecureRandom defRandom;
		// A random source passed by the caller is used first; otherwise the registry default is
		// fetched. If that fetch fails, the generator is left uninitialized rather than throwing,
		// although ivLength has already been updated.
		try {
			defRandom=(random!=null)?random:Registry.getSecureRandom();
		} catch (Exception e) {
			defRandom=null;
		} 

		if (defRandom==null) this.initialized=false;
		else {
			this.random=random; //use external random if supplied
			if (random==null) this.random=defRandom; //else use default rand
			this.initialized=true;
		}
	}

	@Override
	public void init(int keySize, SecureRandom random) {
		ModeParamGenParameterSpec spec=new ModeParamGenParameterSpec(keySize);
		try {
			init(spec,random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException("Internal error.");
		}
	}

	private void initDefault() {
		ModeParamGenParameterSpec spec = new ModeParamGenParameterSpec();
		try {
			init(spec,random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException("Internal error.");
		}
	}

	@Override
	public AlgorithmParameterSpec generateParameters() {
		// An uninitialized generator re-runs init with the default 8-byte length and the currently
		// stored random before it draws the vector bytes.
		if (!initialized) this.initDefault();
		byte[] iv=new byte[ivLength];
		random.nextBytes(iv);
		return new ModeParameterSpec(iv);
	}

}
