package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Holds one ParametersWithSBox that is set once. Each subclass passes a differently named coder,
 * and that coder decides the byte encoding.
 */
public abstract class DSTU4145AlgorithmParameters extends AlgorithmParametersSpi implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private ParametersWithSBox parametersWithSBox = null;
	/**
	 * Cached encoding. It is filled by byte-array init or lazily by engineGetEncoded, then
	 * returned as-is on every later call.
	 */
	private byte[] encoded = null;
	/**
	 * Once this is true, spec init throws and byte init is ignored. The getters require it to be
	 * true.
	 */
	private boolean initialized = false;
	private X509AlgorithmParametersCoder coder;

	protected DSTU4145AlgorithmParameters(X509AlgorithmParametersCoder coder) {
		this.coder = coder;
	}

	public static class LittleEndian extends DSTU4145AlgorithmParameters {

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("deprecation")
		public LittleEndian() {
			super(X509AlgorithmParametersCoder.getInstance("DSTU4145"));
		}

		@Override
		protected String engineToString() {

			// Before initialization this returns a fixed identifier string instead of describing
			// the parameters.
			if (super.parametersWithSBox == null)
				return "1.2.804.2.1.1.1.1.3.1.1";
			else
				return super.parametersWithSBox.toString();
		}
	}

	public static class BigEndian extends DSTU4145AlgorithmParameters {

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("deprecation")
		public BigEndian() {
			super(X509AlgorithmParametersCoder.getInstance("DSTU4145STD"));
		}

		@Override
		protected String engineToString() {

			if (super.parametersWithSBox == null)
				return "1.2.804.2.1.1.1.1.3.1.1.1.1";
			else
				return super.parametersWithSBox.toString();
		}
	}

	/**
	 * This throws rather than returning a flag. Callers rely on the exception to stop
	 * re-initialization.
	 */
	private void isInitializationAllowed() {

		if (initialized) {
			throw new IllegalStateException(
					"DSTU4145AlgorithmParameters just initialized.");
		}
	}

	private void isInitialized() {

		if (!initialized) {
			throw new IllegalStateException(
					"DSTU4145AlgorithmParameters is not initialized.");
		}
	}

	/**
	 * Initializes this parameters object using the parameters specified in
	 * <code>paramSpec</code>.
	 *
	 * @param paramSpec - the parameter specification.
	 * @throws InvalidParameterSpecException if the given parameter specification is inappropriate for the
	 *                                       initialization of this parameters object.
	 * @throws IllegalStateException         if this parameters object has already been initialized.
	 */
	@Override
	public void engineInit(AlgorithmParameterSpec paramSpec) throws
			InvalidParameterSpecException {

		// Checked first, so a second init throws before any field is changed.
		isInitializationAllowed();

		if (paramSpec instanceof ParametersWithSBox) {
			parametersWithSBox = (ParametersWithSBox) paramSpec;
			// initialized becomes true only after the spec type is accepted. A wrong type leaves
			// the object uninitialized.
			initialized = true;
		} else {
			throw new InvalidParameterSpecException("Parameters must be "
					+ ParametersWithSBox.class);
		}
	}

	/**
	 * Imports the specified parameters and decodes them according to the
	 * primary decoding format for parameters. The primary decoding format for
	 * parameters is ASN.1. If this parameters object has already been
	 * initialized, the call is ignored.
	 *
	 * @param params the encoded parameters.
	 * @throws IOException on decoding errors.
	 */
	@Override
	protected void engineInit(byte[] params) throws IOException {

		// Unlike the spec overload, re-initializing from bytes is silently ignored. The exception
		// is swallowed and no field changes.
		try {
			isInitializationAllowed();
		} catch (IllegalStateException e) {
			return;
		}
		// The bytes are stored before decoding. If decoding fails or yields another type,
		// initialized stays false.
		this.encoded = params;

		AlgorithmParameterSpec spec = coder.decode(params);

		if (spec instanceof ParametersWithSBox) {
			parametersWithSBox = (ParametersWithSBox) spec;
			initialized = true;
		} else {
			// An unchecked exception is thrown here, not IOException, when the decoded spec has
			// another type.
			throw new IllegalArgumentException("Invalid parameters type: "
					+ spec.getClass());
		}
	}

	/**
	 * Decoding with an explicit format is not supported.
	 *
	 * @param params the encoded parameters.
	 * @param format the name of the decoding scheme.
	 * @throws IOException always
	 */
	@Override
	protected void engineInit(byte[] params, String format)
			throws IOException {
		throw new IOException("not implemented");
	}

	/**
	 * Returns a (transparent) specification of this parameters object.
	 * <code>paramSpec</code> identifies the specification class in which the
	 * parameters should be returned. Only <code>ParametersWithSBox.class</code>
	 * is supported.
	 *
	 * @param paramSpec the specification class in which the parameters should be
	 *                  returned.
	 * @return the parameter specification.
	 * @throws InvalidParameterSpecException if the requested parameter specification is inappropriate for
	 *                                       this parameters object.
	 * @throws IllegalStateException         if this parameters object has not been initialized.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(
			Class<T> paramSpec)
			throws InvalidParameterSpecException {

		isInitialized();

		if (paramSpec == ParametersWithSBox.class) {
			// Only the exact class ParametersWithSBox is accepted. Subclasses and supertypes of it
			// are rejected.
			return paramSpec.cast(parametersWithSBox);
		}

		throw new InvalidParameterSpecException("Invalid parameters class: "
				+ paramSpec);
	}

	/**
	 * Returns the parameters in their primary encoding format. The primary
	 * encoding format for parameters is ASN.1.
	 *
	 * @return the parameters encoded using their primary encoding format.
	 */
	@Override
	protected byte[] engineGetEncoded() throws IOException {

		isInitialized();

		// Encodes once and caches the result. After byte-array init, the original input bytes are
		// returned rather than a re-encoding, and the same array is returned on each call.
		if (encoded == null) {
			encoded = coder.encode(parametersWithSBox);
		}

		return encoded;
	}

	/**
	 * Returns the parameters encoded in the specified scheme. The only
	 * accepted format is X.509.
	 *
	 * @param format the name of the encoding format.
	 * @return the parameters encoded using the specified encoding scheme.
	 * @throws IllegalArgumentException if the format is unknown
	 */
	@Override
	protected byte[] engineGetEncoded(String format) throws IOException {

		// The format match ignores case, so "x.509" is accepted. A null format throws
		// NullPointerException.
		if (format.equalsIgnoreCase("X.509"))
			return engineGetEncoded();
		else
			throw new IllegalArgumentException("unsupported format - " + format);
	}
}
