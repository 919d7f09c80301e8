package com.ixvolix.security.provider;

import com.ixvolix.security.crypto.prng.RandomEngine;

import java.io.Serializable;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Second look-up table of this provider, beside the JCA one: binds classes to names (aliases and
 * OIDs) by service kind. Kind codes: 3 cipher engine, 6 random engine, 8 parameter spec or named
 * curve, 9 parameters encoder, 13 key pair generator, 15 key factory.
 * <p>
 * The table is filled by AMBProvider's constructor and by the classes that call
 * {@link #add(int, Class, String[])}; until then every look-up finds nothing.
 */
public class Registry implements Serializable
{
	private static final long serialVersionUID = 2204391757224815231L;

	/** Kind of the random engines the default generator is taken from. */
	private static final int RANDOM = 6;

	/** Kind of the parameter specs and named curves. */
	private static final int PARAM_SPEC = 8;

	/** Name of the random engine the default generator uses when it is registered. */
	private static final String DEFAULT_RANDOM = "Hash_DRBG";

	/** Kind code to (name to class). */
	private static final Hashtable<Integer, Hashtable<String, Class<?>>> table = new Hashtable<Integer, Hashtable<String, Class<?>>>();

	/** The default generator, once built from a registered engine. */
	private static SecureRandom defaultRandom = null;

	/** For subclasses that add their own entries. */
	protected Registry()
	{
	}

	/**
	 * Binds a class to each of the given names under a kind. A later binding of a name replaces
	 * the earlier one.
	 */
	public static void add(int kind, Class<?> cls, String[] names)
	{
		synchronized (table)
		{
			Hashtable<String, Class<?>> map = table.get(kind);
			if (map == null)
			{
				map = new Hashtable<String, Class<?>>();
				table.put(kind, map);
			}
			for (String name : names)
				map.put(name, cls);
		}
	}

	/** Binds a class to one name under a kind. */
	public static void add(int kind, Class<?> cls, String name)
	{
		add(kind, cls, new String[] { name });
	}

	/** The class bound to the name under the kind, or null. */
	private static Class<?> get(int kind, String name)
	{
		if (name == null)
			return null;
		Hashtable<String, Class<?>> map = table.get(kind);
		return map == null ? null : map.get(name);
	}

	/**
	 * A new instance of the parameter spec (or named curve) registered under the name, alias or
	 * OID; null for an unknown name or a class that cannot be created without arguments.
	 */
	public static AlgorithmParameterSpec getAlgParamSpec(String name)
	{
		Class<?> cls = get(PARAM_SPEC, name);
		if (cls == null)
			return null;
		try
		{
			return (AlgorithmParameterSpec) cls.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * All names bound under the kind to the class registered under the alias; empty for an
	 * unknown alias.
	 */
	public static Vector<String> getNames(int kind, String alias)
	{
		Vector<String> names = new Vector<String>();
		synchronized (table)
		{
			Class<?> cls = get(kind, alias);
			if (cls != null)
				for (Map.Entry<String, Class<?>> e : table.get(kind).entrySet())
					if (e.getValue() == cls)
						names.add(e.getKey());
		}
		return names;
	}

	/**
	 * The default generator: the random engine registered as "Hash_DRBG" once the table holds it,
	 * else the JDK's default SecureRandom.
	 */
	public static synchronized SecureRandom getSecureRandom()
	{
		if (defaultRandom == null)
		{
			Class<?> cls = get(RANDOM, DEFAULT_RANDOM);
			if (cls == null)
				return new SecureRandom();
			try
			{
				RandomEngine engine = (RandomEngine) cls.getDeclaredConstructor().newInstance();
				defaultRandom = new EngineRandom(engine);
			}
			catch (Exception e)
			{
				return new SecureRandom();
			}
		}
		return defaultRandom;
	}

	/** A SecureRandom over a random engine, through the provider's own SPI. */
	private static final class EngineRandom extends SecureRandom
	{
		private static final long serialVersionUID = 1L;

		EngineRandom(RandomEngine engine)
		{
			super(new JCESecureRandom(engine)
			{
				private static final long serialVersionUID = 1L;
			}, null);
		}
	}
}
