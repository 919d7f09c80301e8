package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.security.crypto.params.AlgorithmParameters;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Common part of the OAEP and PSS parameters: they keep one spec of their own class, take and give
 * it as it is, and compare, hash and print by it.
 */
abstract class SpecParameters<S extends AlgorithmParameterSpec> extends AlgorithmParameters {

	private static final long serialVersionUID = 1L;

	private final Class<S> specClass;

	S spec;

	SpecParameters(Class<S> specClass) {
		this.specClass = specClass;
	}

	@Override
	public void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (!specClass.isInstance(paramSpec))
			throw new InvalidParameterSpecException(specClass.getSimpleName() + " expected");
		this.spec = specClass.cast(paramSpec);
	}

	@Override
	public AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec.isAssignableFrom(specClass))
			return spec;
		throw new InvalidParameterSpecException("Unsupported parameter spec " + paramSpec.getName());
	}

	/**
	 * The parameters as an ASN.1 element for an AlgorithmIdentifier.
	 */
	public ASN1Type getASN1Params() throws IOException {
		return new ASN1Opaque(getEncoded());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpecParameters && ((SpecParameters<?>) obj).specClass == specClass
				&& spec.equals(((SpecParameters<?>) obj).spec);
	}

	@Override
	public int hashCode() {
		return spec.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(spec);
	}
}
