/*
 * Adapts the JCA KeyGeneratorSpi engine calls to a public init/generateKey API that subclasses
 * implement, with each engine method forwarding to its matching public method. The init overloads
 * that take no SecureRandom pass null instead, so subclass implementations of init(SecureRandom),
 * init(int, SecureRandom) and init(AlgorithmParameterSpec, SecureRandom) receive null there.
 * Engine calls with a parameter spec reject a null spec with InvalidAlgorithmParameterException
 * before reaching the subclass.
 */
package com.ixvolix.security.crypto.generators;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public abstract class SecretKeyGenerator extends KeyGeneratorSpi {
	
	@Override
	protected final SecretKey engineGenerateKey() { 
		return (generateKey()); 
	}
	protected final void engineInit() { 
		init(); 
	}
	protected final void engineInit(int keySize) { 
		init(keySize); 
	}
	@Override
	protected final void engineInit(SecureRandom random) { 
		init(random); 
	}
	@Override
	protected final void engineInit(int keySize, SecureRandom random) { 
		init(keySize, random); 
	}
	protected void engineInit(AlgorithmParameterSpec params)
		throws InvalidAlgorithmParameterException {
		if (params == null) {
			throw new InvalidAlgorithmParameterException();
		}

		init(params);
	}
	@Override
	protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		if (params == null) {
			throw new InvalidAlgorithmParameterException();
		}

		init(params, random);
	}
	
	public abstract SecretKey generateKey();
	public final void init() { 
		// The cast is needed because a bare null would match both init(SecureRandom) and
		// init(AlgorithmParameterSpec) and not compile.
		init((SecureRandom) null); 
	}
	public abstract void init(SecureRandom random);
	public final void init(int keySize) { 
		init(keySize, null); 
	}
	public abstract void init(int keySize, SecureRandom random);
	public final void init(AlgorithmParameterSpec params)
		throws InvalidAlgorithmParameterException{
		init(params, null);
	}
	public abstract void init(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException;
	

}
