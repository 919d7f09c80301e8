package com.ixvolix.security.crypto.dsa;

import com.ixvolix.security.crypto.dsa.interfaces.DSAParams;
import com.ixvolix.security.crypto.params.ValidationParms;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * An implementation of the <i>DSA Parameter</i> interface.
 */
public final class DSAParameterSpec extends java.security.spec.DSAParameterSpec
		implements DSAParams, AlgorithmParameterSpec {
	// Variables
	// ---------------------------------------------------------

	/**
	 * The optional validation parameters (seed and counter).
	 */
	private ValidationParms validation;

	// Constructor(s)
	// --------------------------------------------------------------

	/**
	 * Creates a DSA Parameter Spec from primes <i>p</i>, <i>q</i> and a generator
	 * <i>g</i>.
	 * 
	 * @param p The prime.
	 * @param q The sub-prime.
	 * @param g The base.
	 */
	public DSAParameterSpec(final BigInteger p, final BigInteger q, final BigInteger g) {
		// super stores p, q and g first, so the getters used in the check below return them.
		super(p, q, g);
		// The bit length comes from p itself. A null seed and counter 0 are passed because no
		// validation parameters exist yet.
		if (!DSAParameterGenerator.isValidFFCDomainParameters(getP().bitLength(), getP(), getQ(),
				getG(), null, 0))
			throw new InvalidParameterException(DSAParameterGenerator.isValidMessage);
	}

	/**
	 * Generate a <code>DSAParams</code> object from the specified standard
	 * <code>DSAParams</code> object.
	 * 
	 * @param dsaParams the standard DSA parameters.
	 */
	public DSAParameterSpec(final java.security.interfaces.DSAParams dsaParams) {
		// Delegates so standard parameters pass the same validity check.
		this(dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
	}

	// Implementation of abstract methods in DSAParams
	// --------------------------------------------------------

	@Override
	public BigInteger getPrimeP() {
		return this.getP();
	}

	@Override
	public BigInteger getPrimeQ() {
		return this.getQ();
	}

	@Override
	public BigInteger getBaseG() {
		return this.getG();
	}

	@Override
	public ValidationParms getValidationParms() {
		return validation;
	}

	/**
	 * A null argument leaves any existing validation parameters in place.
	 */
	public void setValidationParms(ValidationParms vp) {
		if (vp == null)
			return;
		if (!DSAParameterGenerator.isValidFFCDomainParameters(this.getP().bitLength(), this.getP(),
				this.getQ(), this.getG(), vp.getSeed(), vp.getCounter()))
			throw new InvalidParameterException(DSAParameterGenerator.isValidMessage);
		validation = vp;
	}

	/**
	 * @return true if valid DSA parameters are found, false otherwise.
	 */
	public boolean isValidParams() {
		// Seed and counter take part in the check only when validation parameters were set.
		if (validation == null)
			return DSAParameterGenerator.isValidFFCDomainParameters(this.getP().bitLength(),
					this.getP(), this.getQ(), this.getG(), null, 0);
		else
			return DSAParameterGenerator.isValidFFCDomainParameters(this.getP().bitLength(),
					this.getP(), this.getQ(), this.getG(), validation.getSeed(),
					validation.getCounter());
	}

	/**
	 * @return a <code>String</code> description why the DSA parameters are not
	 *         valid.
	 */
	public String getValidParamsError() {
		// The message is a static field of DSAParameterGenerator, set by whichever validation ran
		// last.
		return DSAParameterGenerator.isValidMessage;
	}

	// Other instance methods
	// --------------------------------------------------------------

	@Override
	public boolean equals(final Object that) {
		// Only this class compares equal. A plain java.security.spec.DSAParameterSpec with the
		// same values does not.
		if (!(that instanceof DSAParameterSpec))
			return false;
		DSAParameterSpec ts = (DSAParameterSpec) that;

		if (getQ() != null) {
			if (!getQ().equals(ts.getQ()))
				return false;
		} else {
			if (ts.getQ() != null)
				return false;
		}
		if (getP() != null) {
			if (!getP().equals(ts.getP()))
				return false;
		} else {
			if (ts.getP() != null)
				return false;
		}
		if (getG() != null) {
			if (!getG().equals(ts.getG()))
				return false;
		} else {
			if (ts.getG() != null)
				return false;
		}
		// Validation parameters are compared on both sides. Both must be absent or equal.
		ValidationParms vp = ts.getValidationParms();
		if (vp == null ? validation != null : !vp.equals(validation))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = getP().hashCode() ^ getG().hashCode() ^ getQ().hashCode();
		// Validation parameters affect the hash only when present.
		if (validation != null)
			result ^= validation.hashCode();
		return result;
	}
}
