/*
 * Holds a secret scalar d together with its GOST R 34.10 curve parameters as a key specification.
 * One constructor builds a fresh parameters object from a spec, while the other keeps an already
 * initialized one. getParams converts the stored parameters back into a spec on each call.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * Класс эллиптического секретного ключа в соответствии со стандартом ГОСТ Р 34.10-2001
 */
public class ECGostR3410PrivateKeySpec implements KeySpec {

	private BigInteger d; /// секретное значение
	private ECGostR3410Parameters params;

	public ECGostR3410PrivateKeySpec(BigInteger d, ECGostR3410ParameterSpec paramSpec) throws InvalidParameterSpecException {
		// A null argument here throws InvalidParameterException, whereas the other constructor
		// throws NullPointerException.
		if (d == null || paramSpec == null) throw new InvalidParameterException("Value d and paramSpec must be not null.");
		this.d = d;
		this.params = new ECGostR3410Parameters();
		// A bad spec makes init throw InvalidParameterSpecException, which reaches the caller.
		this.params.init(paramSpec);
	}

	public ECGostR3410PrivateKeySpec(BigInteger d, ECGostR3410Parameters params) {
		if (d == null || params == null) throw new NullPointerException("Value d and params must be not null.");
		this.d = d;
		// The parameters object is kept by reference, not copied.
		this.params = params;
	}

	/**
	 * Секретное значение <b>d</b>.
	 *
	 * @return Значение <b>d</b>
	 */
	public BigInteger getD() {
		return d;
	}

	/**
	 * @return Параметры ЭЦП <b>params</b>
	 * @throws InvalidParameterSpecException Параметры не соотвествуют сигнатуре
	 */
	public ECGostR3410ParameterSpec getParams() throws InvalidParameterSpecException {
		return (ECGostR3410ParameterSpec) params.getParameterSpec(ECGostR3410ParameterSpec.class);
	}

	@Override
	public String toString() {
		try {
			// toByteArray is two's complement, so a leading zero byte appears when d's top bit is
			// set.
			return "\nECGostR3410PrivateKeySpec [\n d: " + Hex.encodeWithSpace(getD().toByteArray()) + "\n parameters: " + getParams().toString() + "\n]";
		}
		catch (Exception e) {
			// Checked failures from getParams become unchecked here, keeping only the message
			// text.
			throw new RuntimeException(e.toString());
		}
	}
}
