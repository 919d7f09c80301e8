/*
 * Checks the "AMB" SecureRandom services through the JCA. Three generators must give non-zero,
 * changing output even after a fixed seed or when two instances share one seed, while NONE only
 * repeats the bytes it was seeded with.
 */
package com.ixvolix.security.crypto.prng;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixvolix.security.provider.TestProvider;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SecureRandom services SHA1PRNG, Hash_DRBG, DSTU4145 and NONE through the JCA. */
class SecureRandomJobsTest
{
	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	@Test
	void generatorsProduceOutput() throws Exception
	{
		for (String name : new String[] { "SHA1PRNG", "Hash_DRBG", "DSTU4145" })
		{
			SecureRandom random = SecureRandom.getInstance(name, "AMB");
			byte[] a = new byte[40];
			byte[] b = new byte[40];
			random.nextBytes(a);
			random.nextBytes(b);
			assertFalse(Arrays.equals(a, new byte[40]), name);
			assertFalse(Arrays.equals(a, b), name);
			// a caller's seed is mixed in, not used alone: the next output still differs
			random.setSeed(new byte[16]);
			random.nextBytes(b);
			assertFalse(Arrays.equals(a, b), name);
			// generateSeed returns exactly the requested count, 70 here.
			assertEquals(70, random.generateSeed(70).length, name);
		}
	}

	@Test
	void generatorsSeededAlikeStillDiffer() throws Exception
	{
		for (String name : new String[] { "SHA1PRNG", "Hash_DRBG", "DSTU4145" })
		{
			SecureRandom r1 = SecureRandom.getInstance(name, "AMB");
			SecureRandom r2 = SecureRandom.getInstance(name, "AMB");
			// The same 32-byte seed given to two instances still yields different output, so the
			// seed only adds to each instance's own state.
			r1.setSeed("the same seed, 32 bytes long....".getBytes());
			r2.setSeed("the same seed, 32 bytes long....".getBytes());
			byte[] a = new byte[32];
			byte[] b = new byte[32];
			r1.nextBytes(a);
			r2.nextBytes(b);
			assertFalse(Arrays.equals(a, b), name);
		}
	}

	@Test
	void noneGivesBackItsSeed() throws Exception
	{
		SecureRandom none = SecureRandom.getInstance("NONE", "AMB");
		byte[] out = new byte[5];
		// Unseeded, NONE yields zeros.
		none.nextBytes(out);
		assertArrayEquals(new byte[5], out);

		none.setSeed(new byte[] { 1, 2, 3 });
		none.nextBytes(out);
		// Output cycles through the seed: five bytes from {1, 2, 3} give 1 2 3 1 2, and the next
		// call goes on from the third byte, giving 3 1 2 3 1.
		assertArrayEquals(new byte[] { 1, 2, 3, 1, 2 }, out);
		none.nextBytes(out);
		assertArrayEquals(new byte[] { 3, 1, 2, 3, 1 }, out);

		SecureRandom other = SecureRandom.getInstance("NONE", "AMB");
		other.setSeed(new byte[] { 1, 2, 3 });
		byte[] same = new byte[5];
		other.nextBytes(same);
		assertArrayEquals(new byte[] { 1, 2, 3, 1, 2 }, same);
		// A new seed replaces the old one and restarts the cycle, so {9} gives five 9s.
		other.setSeed(new byte[] { 9 });
		other.nextBytes(same);
		assertArrayEquals(new byte[] { 9, 9, 9, 9, 9 }, same);
	}
}
