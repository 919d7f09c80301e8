package com.ixvolix.security.crypto.params;

import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Base of this provider's algorithm parameters. Subclasses are registered as JCA
 * AlgorithmParameters services and implement the abstract public methods, which callers may also
 * use directly; the SPI methods route to them.
 */
public abstract class AlgorithmParameters extends AlgorithmParametersSpi implements Serializable
{
	private static final long serialVersionUID = -2419467316938537150L;

	/** Initializes the parameters from a parameter spec. */
	public abstract void init(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException;

	/** Initializes the parameters from their primary (ASN.1) encoding. */
	public abstract void init(byte[] params) throws IOException;

	/** Initializes the parameters from their encoding in the given format: only ASN.1 (or null) here. */
	public void init(byte[] params, String format) throws IOException
	{
		checkFormat(format);
		init(params);
	}

	/** The parameters in their primary (ASN.1) encoding. */
	public abstract byte[] getEncoded() throws IOException;

	/** The parameters encoded in the given format: only ASN.1 (or null) here. */
	public byte[] getEncoded(String format) throws IOException
	{
		checkFormat(format);
		return getEncoded();
	}

	private static void checkFormat(String format) throws IOException
	{
		if (format != null && !format.equalsIgnoreCase("ASN.1"))
			throw new IOException("Unsupported format: " + format);
	}

	/** A spec of the parameters, of the requested class. */
	@SuppressWarnings("rawtypes")
	public abstract AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException;

	/** A readable description of the parameters. */
	@Override
	public abstract String toString();

	@Override
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		init(paramSpec);
	}

	@Override
	protected void engineInit(byte[] params) throws IOException
	{
		init(params);
	}

	@Override
	protected void engineInit(byte[] params, String format) throws IOException
	{
		init(params, format);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException
	{
		return (T) getParameterSpec(paramSpec);
	}

	@Override
	protected byte[] engineGetEncoded() throws IOException
	{
		return getEncoded();
	}

	@Override
	protected byte[] engineGetEncoded(String format) throws IOException
	{
		return getEncoded(format);
	}

	@Override
	protected String engineToString()
	{
		return toString();
	}
}
