/*
 * Key pairs come from one of three curve-specific generators held in one field. Each initialize
 * call builds a fresh inner generator and replaces the stored one. generateKeyPair delegates to
 * whatever is stored, then rewraps both keys in the ECDH key classes. Calling initialize first is
 * optional, since generateKeyPair falls back to the default X9.62 key size when nothing is stored.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145KeyPairGenerator;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECKeyPairGenerator;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410KeyPairGenerator;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.Registry;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * Генератор пар ключей ECDH (KeyPairGenerator "ECDH"). Пара строится генератором по типу
 * параметров (X9.62 - ECDSA, ParametersWithSBox - ДСТУ 4145, ECGostR3410ParameterSpec - ГОСТ Р
 * 34.10-2001; ECDHParameterSpec раскрывается) и возвращается как ECDHPublicKey, ECDHPrivateKey.
 */
public class ECDHKeyPairGenerator extends KeyPairGeneratorSpi
	{
	/**
	 * Null until the first initialize call; replaced by each later one.
	 */
	private KeyPairGeneratorSpi generator = null;

	/**
	 * A key size always selects the X9.62 generator, whatever kind was chosen before.
	 */
	@Override
	public void initialize(int keySize, SecureRandom random)
		{
		generator = new ECKeyPairGenerator();
		generator.initialize(keySize, random);
		}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
		{
		// A null random is replaced with the registry's source before it reaches the inner
		// generator.
		if(random == null) random = Registry.getSecureRandom();
		// Unwrapping first lets a wrapped JDK or named spec still pass through the conversions
		// below.
		if(params instanceof ECDHParameterSpec) params = ((ECDHParameterSpec)params).getInnerParamSpec();
		try	{
			// Both JDK forms become this package's ECParameterSpec, so the dispatch below tests
			// only one X9.62 type; any conversion failure surfaces as
			// InvalidAlgorithmParameterException carrying the cause's text.
			if(params instanceof java.security.spec.ECParameterSpec) params = new ECParameterSpec((java.security.spec.ECParameterSpec)params);
			else if(params instanceof ECGenParameterSpec) params = new ECParameterSpec(((ECGenParameterSpec)params).getName());
			}
		catch(Exception e) { throw new InvalidAlgorithmParameterException(e.toString()); }

		KeyPairGeneratorSpi gen;
		// Null params go to the X9.62 generator, which then receives null as well.
		if(params == null || params instanceof ECParameterSpec)	gen = new ECKeyPairGenerator();
		else if(params instanceof ParametersWithSBox)			gen = new DSTU4145KeyPairGenerator();
		else if(params instanceof ECGostR3410ParameterSpec)		gen = new ECGostR3410KeyPairGenerator();
		else throw new InvalidAlgorithmParameterException("Unsupported type: " + params.getClass().getName());
		// The new generator is stored only after its initialize returns, so a rejected spec leaves
		// the previous generator in use.
		gen.initialize(params, random);
		generator = gen;
		}

	@Override
	public KeyPair generateKeyPair()
		{
		// Lazy default: the key-size initialize is given a null random here.
		if(generator == null) initialize(ECKeyPairGenerator.DEFAULT_KEY_SIZE, null);
		KeyPair kp = generator.generateKeyPair();
		try	{
			PublicKey pub = kp.getPublic();
			ECDHPublicKey ecdhPub;
			// The wrapper is picked by the public key's class; anything other than the first two
			// is cast to the GOST type, and a ClassCastException from a mismatch, like any wrapper
			// failure, becomes IllegalStateException.
			if(pub instanceof ECPublicKey)				ecdhPub = new ECDHPublicKey((ECPublicKey)pub);
			else if(pub instanceof DSTU4145PublicKey)	ecdhPub = new ECDHPublicKey((DSTU4145PublicKey)pub);
			else										ecdhPub = new ECDHPublicKey((ECGostR3410PublicKey)pub);
			return new KeyPair(ecdhPub, new ECDHPrivateKey(kp.getPrivate()));
			}
		catch(Exception e) { throw new IllegalStateException(e.toString()); }
		}
	}
