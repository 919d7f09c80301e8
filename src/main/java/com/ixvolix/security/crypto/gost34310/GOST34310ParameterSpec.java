package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.util.PrimeTools;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class is a specification for a GOST34310 parameters for Digital
 * Signature Algorithm (DSA).<br>
 * It contains set of parameters to be used in the GOST34310 algorithm.<br>
 * 
 */
public class GOST34310ParameterSpec implements AlgorithmParameterSpec, Serializable {
	private static final long serialVersionUID = 1L;
	private BigInteger p;
	private BigInteger q;
	private BigInteger a;
	private byte[] sBox;
	private GOST34310ValidationParms validation;
	private String isValidMessage;

	/**
	 * Construct a parameter spec with the given set of parameters as part of a
	 * GOST34310 algorithm specification (with the default SBox).
	 * 
	 * 
	 * @param p
	 *            the prime modulus, p.
	 * @param q
	 *            the sub-prime, q.
	 * @param a
	 *            prime base (a).
	 */
	public GOST34310ParameterSpec(BigInteger p, BigInteger q, BigInteger a) {
		this.sBox = null;
		this.validation = null;
		this.isValidMessage = "";
		this.p = p;
		this.q = q;
		this.a = a;
		// The named default S-box overwrites the null assigned above.
		this.sBox = GOST28147Cipher.getSBox("SBOX-1");
	}

	/**
	 * Construct a parameter spec with the given set of DSA parameters as part
	 * of a GOST34310 algorithm specification (with the default SBox), and with a
	 * validation parameters set.
	 * 
	 * 
	 * @param p
	 *            the prime modulus, p.
	 * @param q
	 *            the sub-prime, q.
	 * @param g
	 *            prime base (a).
	 * @param validation
	 *            the data structure containing the GOST34310 bit length of p
	 *            and q used to generate the parameter set, and the seed, seed
	 *            and the counter value used to generate p and q.
	 */
	public GOST34310ParameterSpec(BigInteger p, BigInteger q, BigInteger g,
			GOST34310ValidationParms validation) {
		this.sBox = null;
		this.validation = null;
		this.isValidMessage = "";
		this.p = p;
		this.q = q;
		this.a = g;
		this.sBox = GOST28147Cipher.getSBox("SBOX-1");
		this.validation = validation;
	}

	/**
	 * Construct a parameter spec with the given set of parameters as part of a
	 * GOST34310 algorithm specification with SBox.
	 * 
	 * 
	 * @param p
	 *            the prime modulus, p.
	 * @param q
	 *            the sub-prime, q.
	 * @param a
	 *            prime base (a).
	 * @param sBox
	 *            128 bytes (8 groups of 16 SBOX nodes): SBOX0 - A_E, SBOX1 -
	 *            7_D, SBOX2 - 1_B, SBOX3 - 5_5, SBOX4 - C_4, SBOX5 - E_9, SBOX6 -
	 *            A_1, SBOX7 - F_0.
	 */
	public GOST34310ParameterSpec(BigInteger p, BigInteger q, BigInteger a, byte[] sBox) {
		// The caller's array is stored without a copy, so changes made through it show in getSBox.
		this.sBox = sBox;
		this.validation = null;
		this.isValidMessage = "";
		this.p = p;
		this.q = q;
		this.a = a;
	}

	/**
	 * Construct a parameter spec with the given set of DSA parameters as part
	 * of a GOST34310 algorithm specification (with SBox), and with a validation
	 * parameters set.
	 * 
	 * 
	 * @param p
	 *            the prime modulus, p.
	 * @param q
	 *            the sub-prime, q.
	 * @param g
	 *            prime base (a).
	 * @param sBox
	 *            128 bytes (8 groups of 16 SBOX nodes): SBOX0 - A_E, SBOX1 -
	 *            7_D, SBOX2 - 1_B, SBOX3 - 5_5, SBOX4 - C_4, SBOX5 - E_9, SBOX6 -
	 *            A_1, SBOX7 - F_0.
	 * @param validation
	 *            the data structure containing the GOST34310 bit length of p
	 *            and q used to generate the parameter set, and the seed, seed
	 *            and the counter value used to generate p and q.
	 */
	public GOST34310ParameterSpec(BigInteger p, BigInteger q, BigInteger g,
			byte[] sBox, GOST34310ValidationParms validation) {
		this.sBox = null;
		this.validation = null;
		this.isValidMessage = "";
		this.p = p;
		this.q = q;
		this.a = g;
		this.sBox = sBox;
		this.validation = validation;
	}

	/**
	 * Return the prime modulus parameter, p.
	 * 
	 * @return the prime modulus, p.
	 */
	public BigInteger getP() {
		return this.p;
	}

	/**
	 * Return the sub-prime parameter, q.
	 * 
	 * @return the sub-prime, q.
	 */
	public BigInteger getQ() {
		return this.q;
	}

	/**
	 * Return the base parameter, a.
	 * 
	 * @return the base, a.
	 */
	public BigInteger getA() {
		return this.a;
	}

	/**
	 * Return the SBox.
	 * 
	 * @return the SBox.
	 */
	public byte[] getSBox() {
		// This returns the internal array itself, not a copy.
		return this.sBox;
	}

	/**
	 * Return the validation parameters for the GOST34310 parameter set.
	 * 
	 * @return the validation parameters.
	 */
	public GOST34310ValidationParms getValidationParms() {
		return validation;
	}

	@Override
	public int hashCode() {
		// sBox.hashCode() is the array's identity hash, so equal contents in different arrays hash
		// differently. p, q, a and sBox must be non-null.
		int hash = p.hashCode() ^ q.hashCode() ^ a.hashCode() ^ sBox.hashCode();
		if (validation != null) {
			hash = hash ^ validation.hashCode();
		}
		return hash;
	}

	/**
	 * Get the message result of isValidParams() operation.
	 * 
	 * @return the associated error message.
	 */
	public String getValidParamsError() {
		return isValidMessage;
	}

	/**
	 * Tests the primes chaining, and correctness base a and parameters of a GOST34310 key
	 * <br>
	 * The 'plugged in' DSA parameter(p,q), the base parameter (a) must be
	 * validated with this method for the generation of a private key.<br>
	 * The 'plugged' DSA parameter (p,q), the base parameter (a) and the
	 * validation parameter are checked.<br>
	 * If any of the DSA parameters are not valid (in a way that, e.g., they are
	 * not suitable for the generation of a private key), FALSE is returned,
	 * otherwise TRUE.<br>
	 * If the DSA parameter were generated together with the validation
	 * parameter (with the GOST34310 algorithm), then they can be validated with
	 * this method and returns with TRUE.<br>
	 * 
	 * 
	 * @return TRUE if all parameter are valid.
	 */
	public boolean isValidParams() {
		GOST34310ParameterSpec valspec;
		// The message is reset on each call, so getValidParamsError reflects only the most recent
		// check.
		isValidMessage = "";
		// Checks run in order and stop at the first failure, which sets the message.
		if (!PrimeTools.isProbablePrime(p)) {
			isValidMessage = "Prime P is not prime.";
			return (false);
		}
		if (!PrimeTools.isProbablePrime(q)) {
			isValidMessage = "Subprime Q is not prime.";
			return (false);
		}
		// a^q mod p must equal 1, meaning the order of a divides q.
		if (a.modPow(q, p).compareTo(BigInteger.ONE) != 0) {
			isValidMessage = "Base/ generator A is not valid.";
			return (false);
		}
		// Without validation data, only primality and the order of a are checked. The result is
		// true, with the message "PARTIALLY VALID".
		if (validation == null) {
			isValidMessage = "PARTIALLY VALID";
			return (true);
		}
		BigInteger c = validation.getC();
		BigInteger x0 = validation.getX0();
		BigInteger d = validation.getD();
		
		GOST34310ParamGenParameterSpec keyGenParams = null;
		// The generation length is taken from the bit length of p itself.
		int tArg = p.bitLength();
		if (tArg < 17) {
			isValidMessage = "Parameter d must be >= 17.";
			return(false);
		}
		if ((d != null) && ((d.bitLength() >= tArg) || (d.compareTo(BigInteger.ONE) < 1))) {
			isValidMessage = "Parameter d must be 1 < d < p-1.";
			return(false);
		}
		long x0Arg = x0.longValue();
		long cArg  = c.longValue();
		// A seed below 65536 selects the 16-bit int constructors; larger seeds use the 32-bit long
		// constructors.
		if (x0Arg < 65536) {
			if (d == null) {
				keyGenParams = new GOST34310ParamGenParameterSpec(tArg, (int)x0Arg, (int)cArg);
			}
			else {
				keyGenParams = new GOST34310ParamGenParameterSpec(tArg, (int)x0Arg, (int)cArg, d);
			}
		}
		else {
			if (d == null) {
				keyGenParams = new GOST34310ParamGenParameterSpec(tArg, x0Arg, cArg);
			}
			else {
				keyGenParams = new GOST34310ParamGenParameterSpec(tArg, x0Arg, cArg, d);
			}
		}
		// p, q and a are regenerated from the stored seed, c and d through the provider registered
		// as "AMB", then compared with this spec. Any exception, including a missing provider,
		// returns false with the exception text as the message.
		try {
			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("GOST34310", "AMB");
			apg.init(keyGenParams);
			AlgorithmParameters ap = apg.generateParameters();
			valspec = ap
					.getParameterSpec(GOST34310ParameterSpec.class);
			// A mismatch reuses the same messages as the primality and base checks.
			if (p.compareTo(valspec.getP()) != 0) {
				isValidMessage = "Prime P is not prime.";
				return (false);
			}
			if (q.compareTo(valspec.getQ()) != 0) {
				isValidMessage = "Subprime Q is not prime.";
				return (false);
			}
			if (a.compareTo(valspec.getA()) != 0) {
				isValidMessage = "Base/ generator A is not valid.";
				return (false);
			}
			isValidMessage = "FULLY VALID";
			return (true);
		} catch (Exception e) {
			isValidMessage = e.toString();
			return (false);
		}
	}

}
