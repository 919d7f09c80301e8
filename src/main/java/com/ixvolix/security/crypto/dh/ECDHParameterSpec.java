package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410CurveParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Curve parameters marked as ECDH parameters: X9.62 (ECParameterSpec, a JDK spec is converted to
 * it), DSTU 4145 (ParametersWithSBox) or GOST R 34.10-2001 (ECGostR3410ParameterSpec). Specs are
 * equal, with equal hash codes, when their curves, base points, orders and cofactors are equal,
 * however they were given.
 */
public class ECDHParameterSpec implements AlgorithmParameterSpec {
	private final AlgorithmParameterSpec innerParamSpec;
	/** the curve of the inner spec, in the JDK form */
	private final java.security.spec.ECParameterSpec curve;

	public ECDHParameterSpec(ECParameterSpec params) {
		this.innerParamSpec = params;
		try {
			this.curve = params.getJavaECParameterSpec();
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
	}

	public ECDHParameterSpec(java.security.spec.ECParameterSpec params) {
		try {
			this.innerParamSpec = new ECParameterSpec(params);
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
		this.curve = params;
	}

	public ECDHParameterSpec(ParametersWithSBox params) {
		this.innerParamSpec = params;
		this.curve = (java.security.spec.ECParameterSpec) params.getParams();
	}

	public ECDHParameterSpec(ECGostR3410ParameterSpec params) {
		this.innerParamSpec = params;
		try {
			this.curve = new ECGostR3410CurveParameterSpec(params.getPublicKeyParamSet()).getECParameterSpec();
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
	}

	public AlgorithmParameterSpec getInnerParamSpec() {
		return innerParamSpec;
	}

	/** @return the cofactor of the curve */
	public int getH() {
		return curve.getCofactor();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ECDHParameterSpec)) {
			return false;
		}
		java.security.spec.ECParameterSpec c = ((ECDHParameterSpec) obj).curve;
		return curve.getCurve().equals(c.getCurve()) && curve.getGenerator().equals(c.getGenerator())
				&& curve.getOrder().equals(c.getOrder()) && curve.getCofactor() == c.getCofactor();
	}

	@Override
	public int hashCode() {
		return curve.getCurve().hashCode() ^ curve.getGenerator().hashCode() ^ curve.getOrder().hashCode()
				^ curve.getCofactor();
	}
}
