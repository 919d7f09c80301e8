package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.crypto.dsa.interfaces.DSAParams;
import com.ixvolix.security.crypto.params.AlgorithmParameterGenerator;
import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Key pair generator for the DSA. Domain parameters are either supplied or
 * generated through a {@link DSAParameterGenerator}.
 */
public final class DSAKeyPairGenerator extends KeyPairGeneratorSpi {
	// Constants and variables
	// -------------------------------------------------------------

	/** OID of the DSA algorithm. */
	public static final String OID = "1.2.840.10040.4.1";

	/** Alternative OID of the DSA algorithm. */
	public static final String ALTERNATIVE_OID = "1.3.14.3.2.12";

	/** The domains parameters for generating the DSA keypair. */
	private DSAParams params;

	/** The source of random bits. */
	private SecureRandom random;

	/** Have we been initialised? */
	private boolean initialized;

	// Implementation of abstract methods in KeyPairGeneratorSpi
	// ---------------------------------------------------------

	@Override
	public void initialize(AlgorithmParameterSpec algorithmParameterSpec,
			SecureRandom random) throws InvalidAlgorithmParameterException {
		// A null source falls back to the registry's SecureRandom. The stored field, not the
		// argument, is what genKeyPair draws from.
		this.random = random != null ? random : Registry.getSecureRandom();
		if (algorithmParameterSpec == null) {
			// With no spec, 1024-bit parameters are generated. That path re-enters this method
			// with the result, which sets initialized.
			this.initialize(/* default length */1024, this.random);
			return;
		}
		if (algorithmParameterSpec instanceof DSAParamGenParameterSpec) {
			DSAParamGenParameterSpec gps = (DSAParamGenParameterSpec) algorithmParameterSpec;
			AlgorithmParameterGenerator apg = new DSAParameterGenerator();
			try {
				apg.init(gps, random);
				this.params = (DSAParams) apg.generateParameters();
			} catch (Exception x) {
				// Any parameter-generation failure is rethrown unchecked, keeping only its
				// message.
				throw new RuntimeException("Internal error: " + x.getMessage());
			}
		} else if (algorithmParameterSpec instanceof DSAParams) {
			this.params = (DSAParams) algorithmParameterSpec;
		} else if (algorithmParameterSpec instanceof java.security.spec.DSAParameterSpec) {
			java.security.spec.DSAParameterSpec us = (java.security.spec.DSAParameterSpec) algorithmParameterSpec;
			// The JDK spec is rewrapped so the local constructor validates p, q and g. Invalid
			// values throw InvalidParameterException here.
			this.params = new DSAParameterSpec(us.getP(), us.getQ(), us.getG());
		} else
			throw new InvalidAlgorithmParameterException(
					"Unsupported AlgorithmParameterSpec type: "
							+ algorithmParameterSpec.getClass().getName());
		this.initialized = true;
	}

	@Override
	public void initialize(final int length, final SecureRandom random) {
		DSAParamGenParameterSpec gps = new DSAParamGenParameterSpec(length);
		AlgorithmParameterGenerator apg = new DSAParameterGenerator();
		try {
			apg.init(gps, random);
			// The generated parameters go through the spec overload, which stores them, picks the
			// random source and sets initialized.
			this.initialize(apg.generateParameters(), random);
		} catch (Exception x) {
			// Every failure, checked or not, is reported as InvalidParameterException with the
			// cause's message.
			throw new InvalidParameterException(x.getMessage());
		}
	}

	private void initializeDefault() {
		// assume defaults for length and use a default secure random
		this.initialize(1024, Registry.getSecureRandom());
	}

	/**
	 * Returns a freshly generated pair of keys.
	 * 
	 * @return Returns a DSA keypair that contains a DSAPublicKey as public key
	 *         and a DSAPrivateKey as private key.
	 */
	@Override
	public final KeyPair generateKeyPair() {
		return this.genKeyPair();
	}

	public KeyPair genKeyPair() {
		// A generator used without initialize gets 1024-bit parameters on first use.
		if (!this.initialized)
			this.initializeDefault();

		BigInteger p = this.params.getPrimeP();
		BigInteger q = this.params.getPrimeQ();
		BigInteger g = this.params.getBaseG();
		BigInteger x, y;
		DSAPublicKey puk;
		DSAPrivateKey prk;

		// Generate a random number 0 < x < q.
		int qBitLength = q.bitLength();
		// Draws q.bitLength() random bits and rejects 0 and anything >= q, so x lies in [1, q-1].
		// For a 160-bit q, q >= 2^159, so each draw is accepted with probability of about one half
		// or more.
		do {
			x = new BigInteger(qBitLength, this.random);
		} while ((x.compareTo(BigInteger.ZERO) == 0) || (x.compareTo(q) >= 0));

		// Compute y = ( g ^ x ) mod p
		y = g.modPow(x, p);

		// Both keys share the same params object.
		puk = new DSAPublicKey(y, this.params);
		prk = new DSAPrivateKey(x, this.params);

		return new KeyPair(puk, prk);
	}
}
