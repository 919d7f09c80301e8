package com.ixvolix.security.crypto.macs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mac GOST28147MAC, the GOST 28147-89 imitovstavka. */
class GOST28147MacTest
{
	private static final byte[] DATA = "GOST 28147-89 imitovstavka test".getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	private static SecretKeySpec key()
	{
		byte[] k = new byte[32];
		for (int i = 0; i < 32; i++)
			k[i] = (byte) i;
		return new SecretKeySpec(k, "GOST28147");
	}

	/**
	 * A 4-byte MAC by name and OID alias that changes with the message. With the CryptoPro-A S-box,
	 * without and with an IV (RFC 4357), the values were cross-checked with an independent
	 * implementation (no published vector exists).
	 */
	@Test
	void macThroughJca() throws Exception
	{
		Mac mac = Mac.getInstance("GOST28147MAC", "AMB");
		mac.init(key());
		byte[] m1 = mac.doFinal(DATA);
		assertEquals(4, m1.length);
		byte[] changed = DATA.clone();
		changed[20] ^= 1;
		assertFalse(Arrays.equals(m1, mac.doFinal(changed)));
		Mac alias = Mac.getInstance("1.2.804.2.1.1.1.1.1.1.4", "AMB");
		alias.init(key(), new GOST28147ParameterSpec("SBOX-1", null));
		assertArrayEquals(m1, alias.doFinal(DATA));

		mac.init(key(), new GOST28147ParameterSpec("1.2.643.2.2.31.1", null));
		assertEquals("3af20736", Hex.encode(mac.doFinal(DATA)).toLowerCase());
		mac.init(key(), new GOST28147ParameterSpec("1.2.643.2.2.31.1", new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		assertEquals("eda97d2a", Hex.encode(mac.doFinal(DATA)).toLowerCase());
	}

	/** A single block gets a zero block after it, so it MACs like its zero-extended message. */
	@Test
	void singleBlockPadding() throws Exception
	{
		GOST28147Mac mac = new GOST28147Mac();
		mac.init(key(), null);
		mac.update(DATA, 0, 5);
		byte[] one = mac.doFinal();
		mac.update(Arrays.copyOf(Arrays.copyOf(DATA, 5), 16), 0, 16);
		assertArrayEquals(one, mac.doFinal());
	}

	/** A key of another length, or parameters of another kind, are refused as InvalidKeyException. */
	@Test
	void refusals() throws Exception
	{
		GOST28147Mac mac = new GOST28147Mac();
		assertThrows(InvalidKeyException.class, () -> mac.init(new SecretKeySpec(new byte[16], "GOST28147"), null));
		assertThrows(InvalidKeyException.class,
			() -> mac.init(key(), new javax.crypto.spec.IvParameterSpec(new byte[8])));
		assertThrows(IllegalStateException.class, () -> mac.update((byte) 1));
	}

	/** A clone goes on from the same point apart from the original. */
	@Test
	void cloneIsIndependent() throws Exception
	{
		Mac mac = Mac.getInstance("GOST28147MAC", "AMB");
		mac.init(key());
		mac.update(DATA, 0, 12);
		Mac copy = (Mac) mac.clone();
		copy.update(DATA, 12, DATA.length - 12);
		Mac fresh = Mac.getInstance("GOST28147MAC", "AMB");
		fresh.init(key());
		assertArrayEquals(fresh.doFinal(Arrays.copyOf(DATA, 12)), mac.doFinal());
		assertArrayEquals(fresh.doFinal(DATA), copy.doFinal());
	}
}
