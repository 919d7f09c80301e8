package com.ixvolix.security.crypto.params;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Base of this provider's parameter generators. Subclasses generate a parameter spec and name
 * the {@link AlgorithmParameters} class that holds it; registered as JCA
 * AlgorithmParameterGenerator services, they hand out JCA AlgorithmParameters over that class.
 */
public abstract class AlgorithmParameterGenerator extends AlgorithmParameterGeneratorSpi
{
	/** A new, uninitialized instance of the parameters class the generated spec goes into. */
	protected abstract AlgorithmParameters getAlgorithmParameters();

	/** Initializes the generator with a generation spec. */
	public abstract void init(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException;

	/** Initializes the generator for a size. */
	public abstract void init(int size, SecureRandom random);

	/** Generates the parameters. */
	public abstract AlgorithmParameterSpec generateParameters();

	@Override
	protected void engineInit(int size, SecureRandom random)
	{
		init(size, random);
	}

	@Override
	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException
	{
		init(genParamSpec, random);
	}

	/**
	 * The generated spec in JCA AlgorithmParameters over {@link #getAlgorithmParameters()}, named
	 * as provider "AMB" names this generator when it is installed.
	 */
	@Override
	protected java.security.AlgorithmParameters engineGenerateParameters()
	{
		Provider provider = Security.getProvider("AMB");
		String algorithm = null;
		if (provider != null)
			for (Provider.Service s : provider.getServices())
				if (s.getType().equals("AlgorithmParameterGenerator") && s.getClassName().equals(getClass().getName()))
					algorithm = s.getAlgorithm();
		java.security.AlgorithmParameters params = new java.security.AlgorithmParameters(getAlgorithmParameters(), provider, algorithm)
		{
		};
		try
		{
			params.init(generateParameters());
		}
		catch (InvalidParameterSpecException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		return params;
	}
}
