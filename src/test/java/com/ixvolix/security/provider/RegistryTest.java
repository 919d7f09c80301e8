/*
 * Checks two sides of Registry. Entries of kind 8 give a new parameter spec object on each lookup,
 * under any of their names, and every failed lookup gives null. getSecureRandom always gives a
 * working generator, whether or not the provider's generator classes are registered.
 */
package com.ixvolix.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.Test;

/** The second look-up table: parameter specs by name, names by alias, the default generator. */
class RegistryTest
{
	/** A kind-8 entry as AMBProvider makes them: a spec class with a no-arg constructor. */
	public static final class TestSpec implements AlgorithmParameterSpec
	{
	}

	@Test
	void paramSpecsByAnyNameFreshEachTime()
	{
		// One entry under two names, a plain name and a dotted one; either name finds it.
		Registry.add(8, TestSpec.class, new String[] { "RegistryTest", "1.2.3.4.5.6.7" });
		AlgorithmParameterSpec a = Registry.getAlgParamSpec("RegistryTest");
		assertTrue(a instanceof TestSpec);
		assertTrue(Registry.getAlgParamSpec("1.2.3.4.5.6.7") instanceof TestSpec);
		// Each lookup builds a new instance rather than caching one.
		assertNotSame(a, Registry.getAlgParamSpec("RegistryTest"));
		// getNames returns every name of the entry, whichever name is used to look it up.
		assertEquals(new HashSet<String>(List.of("RegistryTest", "1.2.3.4.5.6.7")), new HashSet<String>(Registry.getNames(8, "1.2.3.4.5.6.7")));

		// unknown names, and classes that cannot be made without arguments, give null
		assertNull(Registry.getAlgParamSpec("no such name"));
		assertNull(Registry.getAlgParamSpec(null));
		assertTrue(Registry.getNames(8, "no such name").isEmpty());
		// RC2ParameterSpec and ECGenParameterSpec have no no-argument constructor, so these
		// lookups give null instead of throwing.
		Registry.add(8, RC2ParameterSpec.class, "RegistryTest-RC2");
		assertNull(Registry.getAlgParamSpec("RegistryTest-RC2"));
		Registry.add(8, ECGenParameterSpec.class, "RegistryTest-EC");
		assertNull(Registry.getAlgParamSpec("RegistryTest-EC"));
	}

	@Test
	void defaultGeneratorWorksWithOrWithoutEngines()
	{
		SecureRandom random = Registry.getSecureRandom();
		byte[] a = new byte[32];
		byte[] b = new byte[32];
		random.nextBytes(a);
		random.nextBytes(b);
		assertFalse(Arrays.equals(a, b));

		// install adds the kind-6 generator classes through TestProvider's constructor.
		TestProvider.install();
		random = Registry.getSecureRandom();
		random.nextBytes(a);
		random.nextBytes(b);
		assertFalse(Arrays.equals(a, b));
		// After install, repeated calls return the same generator object.
		assertTrue(random == Registry.getSecureRandom());
	}
}
