/*
 * Generates DSTU 4145 key pairs on a curve held in a ParametersWithSBox. initialize stores the
 * parameters and the random source, and it must run before generateKeyPair, which reads both. Each
 * pair draws a nonzero private scalar d and computes the public point from d and the generator
 * through DSTUParamsValidator.calcQ. Both specs are then turned into key objects through the JCA
 * KeyFactory named "DSTU4145".
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.EllipticCurve;

public class DSTU4145KeyPairGenerator extends KeyPairGeneratorSpi
		implements Serializable {

	private static final long serialVersionUID = -3510726311472558008L;
	
	private SecureRandom random;
	private ParametersWithSBox ecParametersWithSBox;

	/**
	 * Initialize the DSTU 4145 Key Pair Generator with default parameters.
	 *
	 * @param keySize the key size (ignored).
	 * @param random  the random bits source to use.
	 */
	@Override
	public void initialize(int keySize, SecureRandom random) {

		try {
			// The key size plays no part here. The parameters identified by this OID with "SBOX-1"
			// are used instead, and any failure surfaces as IllegalArgumentException.
			initialize(new ParametersWithSBox("1.2.804.2.1.1.1.1.3.1.1.2.0","SBOX-1"), random);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Initialize the DSTU 4145 Key Pair Generator.
	 *
	 * @param params ParametersWithSBox
	 * @param random the random bits source to use.
	 */
	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {

		if (params instanceof ParametersWithSBox) {
			ecParametersWithSBox = (ParametersWithSBox)params;
			// getParams must return an ECParameterSpec, or this cast throws before the curve check
			// runs.
			EllipticCurve curve = ((ECParameterSpec)ecParametersWithSBox.getParams()).getCurve();
			if (!(curve instanceof DSTUCurve))
				throw new InvalidAlgorithmParameterException(
						"Curve must be " + DSTUCurve.class);
		} else {
			throw new InvalidAlgorithmParameterException(
					"parameters must be " + ParametersWithSBox.class);
		}
		
		this.random = random;
	}

	//////////////////////////////////////
	////Generating key pair
	//////////////////////////////////////

	@Override
	public KeyPair generateKeyPair() {

		// A null public spec would draw a fresh private key; otherwise the first pass returns a
		// pair or throws.
		while (true) {
			DSTU4145PrivateKeySpec  privateKeySpec = getPrivateKeySpec();
			DSTU4145PublicKeySpec publicKeySpec = getPublicKeySpec(privateKeySpec);
			
			if (publicKeySpec == null)
				continue;
			
			try {
				KeyFactory keyFactory = KeyFactory.getInstance("DSTU4145");
				PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
				PrivateKey  privateKey   = keyFactory.generatePrivate(privateKeySpec);
				
				return new KeyPair(publicKey, privateKey);
			} catch (Exception e) {
				// Lookup and generation failures from the key factory are wrapped as
				// ProviderException, because generateKeyPair declares no checked exceptions.
				throw new ProviderException(e);
			}
		}
	}
	
	private DSTU4145PublicKeySpec getPublicKeySpec(ECPrivateKeySpec privateKeySpec) {
		ECParameterSpec ecParameterSpec = (ECParameterSpec)ecParametersWithSBox.getParams();
		
		ECPoint q = DSTUParamsValidator.
					calcQ((DSTUCurve)ecParameterSpec.getCurve(), 
						ecParameterSpec.getGenerator(), privateKeySpec.getS());
		
		return new DSTU4145PublicKeySpec(q,ecParametersWithSBox);
	}

	private DSTU4145PrivateKeySpec getPrivateKeySpec() {

		// one bit shorter than the base point order, so the key stays below it
		int bits = ((ECParameterSpec)ecParametersWithSBox.getParams()).getOrder().bitLength() - 1;
		BigInteger d;

		// BigInteger(bits, random) is uniform over 0 to 2^bits − 1, so only zero needs a redraw.
		// Example: with a 163-bit order, bits is 162 and d < 2^162, which is no more than the
		// order.
		while ((d = new BigInteger(bits, random)).equals(BigInteger.ZERO)) {
			;
		}

		return new DSTU4145PrivateKeySpec(d,ecParametersWithSBox);
	}
}
