package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * GOST34310KeyPairGenerator is SPI interface class for key pair generator used
 * to generate asymmetric key pairs.
 * Implementation of key pair generators for specific standard
 * can be requested by the name "GOST34310" through API of main
 * SPI interface class of JCA standard. Such requests going through this class.
 *
 */
public class GOST34310KeyPairGenerator extends KeyPairGeneratorSpi {
	public static final String OID = "1.2.804.2.1.1.1.1.3.2";
	private GOST34310Parameters params;
	private SecureRandom random;
	private boolean initialized;

	/**
	 * Initializes this key pair generator with the provided GOST34310 parameter
	 * specification and a source of randomness. Can throw an
	 * InvalidAlgorithmParameterException if the type or values of the provided
	 * parameters are invalid.
	 * 
	 * @param params
	 *            the specification of the GOST34310 parameters.
	 * @param random
	 *            the source of randomness to use.
	 * @exception InvalidAlgorithmParameterException
	 */
	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// The random is replaced before the spec is checked, so it changes even when the spec is
		// rejected.
		this.random = (random != null ? random : Registry.getSecureRandom());
		// Only GOST34310ParameterSpec is accepted. Its values go into a new GOST34310Parameters
		// object, and any failure there becomes InvalidAlgorithmParameterException. On failure,
		// initialized keeps its previous value.
		if (params != null && params instanceof GOST34310ParameterSpec) {
			this.params = new GOST34310Parameters();
			try {
				this.params.init((GOST34310ParameterSpec) params);
			} catch (Exception ex) {
				throw new InvalidAlgorithmParameterException(ex.getMessage());
			}
			this.initialized = true;
		} else {
			throw new InvalidAlgorithmParameterException("Unsupported AlgorithmParameterSpec type.");
		}

	}

	/**
	 * Initializes this key pair generator for a certain keysize with the given
	 * source of randomness, generating new parameters of that size.
	 * The keysize must be a multiple of 64 and at least 512 bits. Can throw an
	 * InvalidParameterException if the value of keysize is invalid.
	 * 
	 * @param keySize
	 *            the size of the key to be generated.
	 * @param random
	 *            the source of randomness to use.
	 * @exception InvalidParameterException
	 */
	@Override
	public void initialize(int keySize, SecureRandom random) {
		// Sizes from 512 upward in steps of 64 are accepted, e.g. 576 passes but 544 and 448 fail.
		if (keySize < 512 || (keySize % 64 != 0)) {	
			throw new InvalidParameterException(
					"Keysize must be multiple of 64, and can only range form 512 to 1024 (unclusive).");
		}
		this.random = random!= null ? random :Registry.getSecureRandom();
		// New domain parameters p, q and a are generated on every call; no earlier set is reused.
		GOST34310ParameterGenerator paramGen = new GOST34310ParameterGenerator();
		paramGen.engineInit(keySize, this.random);
		AlgorithmParameters parms = paramGen.engineGenerateParameters();
		try {
			GOST34310ParameterSpec spec = parms
					.getParameterSpec(GOST34310ParameterSpec.class);
			this.params = new GOST34310Parameters();
			this.params.init(spec);
		} catch (Exception e) {
			throw new InvalidParameterException(e.getMessage());
		}
		this.initialized = true;
	}

	/**
	 * Generates a key pair.
	 * 
	 * @return the generated key pair.
	 */
	@Override
	public final KeyPair generateKeyPair() {
		return genKeyPair();
	}

	/**
	 * Generates an asymmetric key pair based on current settings.<br>
	 * The generation algorithm for asymmetric key pairs is based on GOST34310.
	 * 
	 * 
	 * @return the generated key pair.
	 */
	public KeyPair genKeyPair() {
		// If the generator was never initialized, the first use builds 1024-bit parameters with
		// the registry random.
		if (!initialized) {
			initialize(1024, null);
		}
		BigInteger p = params.getP();
		BigInteger q = params.getQ();
		BigInteger a = params.getA();
		BigInteger x;
		int qLen = q.bitLength();

		// Rejection sampling: x has q's bit length and is redrawn until 0 < x < q. Because q >=
		// 2^(qLen-1), each draw succeeds with probability above one half.
		do {
			x = new BigInteger(qLen, this.random); 
		} while ((x.compareTo(BigInteger.ZERO) == 0) || (x.compareTo(q) >= 0)); 
		// The public value is y = a^x mod p. Both keys share the same parameters object.
		BigInteger y = a.modPow(x, p);
		GOST34310PublicKey pubKey = new GOST34310PublicKey(y, params);
		GOST34310PrivateKey priKey = new GOST34310PrivateKey(x, params);
		return new KeyPair(pubKey, priKey);
	}

}
