/*
 * Tests the AMB provider's block ciphers through the standard JCA entry points, after
 * TestProvider.install has run once for the class. Known-answer vectors pin the raw block
 * functions. SunJCE is the reference for modes, paddings, split updates, streams and parameter
 * encodings. Round trips cover GOST 28147-89, which SunJCE does not offer. Further tests cover key
 * generator sizes, secret key factories, refused keys and inputs, and AlgorithmParameters
 * encoding. Each test builds its own Cipher objects.
 */
package com.ixvolix.security.crypto.blockciphers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.ecgost34310.CryptoProGost28147ParameterSpec;
import com.ixvolix.security.provider.TestProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The block ciphers, their key generators, key factories and parameters through the JCA.
 */
class BlockCipherTest
{
	private static final HexFormat HEX = HexFormat.of();

	@BeforeAll
	static void install()
	{
		// Runs once before the tests, each of which looks up its services by the provider name
		// "AMB".
		TestProvider.install();
	}

	private static byte[] h(String s)
	{
		return HEX.parseHex(s);
	}

	/**
	 * Raw ECB without padding, so in must be a whole number of blocks; spec may be null, and the
	 * key is labelled with alg.
	 */
	private static byte[] ecb(String alg, String key, AlgorithmParameterSpec spec, String in, boolean encrypt) throws Exception
	{
		Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", "AMB");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(h(key), alg), spec);
		return c.doFinal(h(in));
	}

	/** FIPS 197 appendix C, FIPS 46-3 (the classic worked example), SP 800-67 example, RFC 2268 section 5. */
	@ParameterizedTest
	@CsvSource({
		"AES, 000102030405060708090a0b0c0d0e0f, 0, 00112233445566778899aabbccddeeff, 69c4e0d86a7b0430d8cdb78070b4c55a",
		"AES, 000102030405060708090a0b0c0d0e0f1011121314151617, 0, 00112233445566778899aabbccddeeff, dda97ca4864cdfe06eaf70a0ec0d7191",
		"AES, 000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f, 0, 00112233445566778899aabbccddeeff, 8ea2b7ca516745bfeafc49904b496089",
		"DES, 133457799bbcdff1, 0, 0123456789abcdef, 85e813540f0ab405",
		"DESede, 0123456789abcdef23456789abcdef01456789abcdef0123, 0, 54686520717566636b2062726f776e20666f78206a756d70, a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900",
		"RC2, 0000000000000000, 63, 0000000000000000, ebb773f993278eff",
		"RC2, 88, 64, 0000000000000000, 61a8a244adacccf0",
		"RC2, 88bca90e90875a7f0f79c384627bafb2, 64, 0000000000000000, 1a807d272bbe5db1",
		"RC2, 88bca90e90875a7f0f79c384627bafb2, 128, 0000000000000000, 2269552ab0f85ca6",
		"RC2, 88bca90e90875a7f0f79c384627bafb216f80a6f85920584c42fceb0be255daf1e, 129, 0000000000000000, 5b78d3a43dfff1f1" })
	void knownAnswers(String alg, String key, int rc2Bits, String plain, String cipher) throws Exception
	{
		// A zero in the bits column means no parameters; the RC2 rows set the effective key bits
		// apart from the key length, for example the one-byte key 88 used with 64 effective bits.
		AlgorithmParameterSpec spec = rc2Bits == 0 ? null : new RC2ParameterSpec(rc2Bits);
		assertEquals(cipher, HEX.formatHex(ecb(alg, key, spec, plain, true)));
		// Decrypting the expected ciphertext must return the plaintext, so every row checks both
		// directions.
		assertEquals(plain, HEX.formatHex(ecb(alg, key, spec, cipher, false)));
	}

	/** Modes and paddings give what SunJCE gives, in one piece and in parts, and decrypt back. */
	@ParameterizedTest
	@ValueSource(strings = { "AES/ECB/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES/CBC/NoPadding", "AES/CFB/NoPadding",
		"AES/CFB8/NoPadding", "AES/CFB32/PKCS5Padding", "AES/OFB/NoPadding", "AES/OFB64/NoPadding", "AES/CTR/NoPadding",
		"DES/ECB/PKCS5Padding", "DES/CBC/PKCS5Padding", "DES/CFB8/NoPadding", "DES/OFB/NoPadding", "DES/CTR/NoPadding",
		"DESede/ECB/NoPadding", "DESede/CBC/PKCS5Padding", "DESede/CFB/NoPadding", "DESede/OFB16/NoPadding",
		"RC2/ECB/PKCS5Padding", "RC2/CBC/PKCS5Padding", "RC2/CFB/NoPadding", "RC2/OFB/NoPadding" })
	void sameAsSunJCE(String transformation) throws Exception
	{
		String alg = transformation.substring(0, transformation.indexOf('/'));
		// Seeding from the transformation's hash makes the key, IV and data repeatable for each
		// row yet different between rows.
		Random r = new Random(transformation.hashCode());
		// Key lengths: AES 24 bytes (192 bits), DES 8, DESede 24, and 10 bytes for RC2, whose key
		// length varies.
		byte[] key = new byte[alg.equals("AES") ? 24 : alg.equals("DES") ? 8 : alg.equals("DESede") ? 24 : 10];
		r.nextBytes(key);
		int bs = alg.equals("AES") ? 16 : 8;
		byte[] iv = new byte[bs];
		r.nextBytes(iv);
		// NoPadding modes get four whole blocks (64 bytes for AES, 32 for the 8-byte ciphers);
		// padded modes get 45 bytes, a multiple of neither block size, so padding is exercised.
		byte[] plain = new byte[transformation.contains("NoPadding") ? 4 * bs : 45];
		r.nextBytes(plain);
		// ECB takes no IV; every other mode gets the drawn one.
		AlgorithmParameterSpec spec = transformation.contains("/ECB/") ? null : new IvParameterSpec(iv);
		SecretKeySpec k = new SecretKeySpec(key, alg);

		Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
		jdk.init(Cipher.ENCRYPT_MODE, k, spec);
		byte[] expected = jdk.doFinal(plain);

		Cipher c = Cipher.getInstance(transformation, "AMB");
		c.init(Cipher.ENCRYPT_MODE, k, spec);
		// doFinal returns the cipher to its initialised state, so the same c encrypts again in two
		// parts below without another init.
		assertArrayEquals(expected, c.doFinal(plain));
		// 13 bytes is less than one AES block, so update can return null when no output is ready;
		// the null case counts as zero bytes.
		byte[] first = c.update(plain, 0, 13);
		byte[] rest = c.doFinal(plain, 13, plain.length - 13);
		byte[] parts = new byte[(first == null ? 0 : first.length) + rest.length];
		if (first != null)
			System.arraycopy(first, 0, parts, 0, first.length);
		System.arraycopy(rest, 0, parts, parts.length - rest.length, rest.length);
		assertArrayEquals(expected, parts);

		c.init(Cipher.DECRYPT_MODE, k, spec);
		assertArrayEquals(plain, c.doFinal(expected));
		// a short output array keeps the buffered input for the retry; the plaintext's own size fits
		byte[] out = new byte[plain.length];
		// Decrypting the first 20 ciphertext bytes writes n bytes, possibly fewer than 20 when a
		// padded mode holds back its last block.
		int n = c.update(expected, 0, 20, out, 0);
		// One byte of room is too small for the remaining plaintext; the ShortBufferException must
		// leave the buffered input in place for the retry.
		assertThrows(ShortBufferException.class, () -> c.doFinal(expected, 20, expected.length - 20, new byte[1], 0));
		// The retry writes after the n bytes already produced, and together they must make up the
		// whole plaintext.
		assertEquals(plain.length, n + c.doFinal(expected, 20, expected.length - 20, out, n));
		assertArrayEquals(plain, out);
	}

	/** update in pieces then doFinal(), the cipher streams, and an empty input: as in one piece and as SunJCE. */
	@ParameterizedTest
	@ValueSource(strings = { "AES", "DES", "DESede", "RC2", "GOST28147" })
	void piecesStreamsAndEmptyInput(String alg) throws Exception
	{
		String t = alg + "/CBC/PKCS5Padding";
		// All-zero keys sized per algorithm: 8 bytes for DES, 24 for DESede, 32 for GOST28147, and
		// 16 for AES and RC2; IVs are 16 bytes for AES and 8 otherwise.
		SecretKeySpec k = new SecretKeySpec(new byte[alg.equals("DES") ? 8 : alg.equals("DESede") ? 24 : alg.equals("GOST28147") ? 32 : 16], alg);
		IvParameterSpec iv = new IvParameterSpec(new byte[alg.equals("AES") ? 16 : 8]);
		byte[] plain = new byte[45];
		new Random(5).nextBytes(plain);
		Cipher c = Cipher.getInstance(t, "AMB");
		c.init(Cipher.ENCRYPT_MODE, k, iv);
		byte[] whole = c.doFinal(plain);
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		// Steps of seven split the 45 bytes as 6 × 7 + 3, crossing block boundaries unevenly;
		// update returns null when no block completes, so null is replaced by an empty array.
		for (int i = 0; i < plain.length; i += 7)
			pieces.writeBytes(java.util.Objects.requireNonNullElse(c.update(plain, i, Math.min(7, plain.length - i)), new byte[0]));
		pieces.writeBytes(c.doFinal());
		assertArrayEquals(whole, pieces.toByteArray());
		ByteArrayOutputStream streamed = new ByteArrayOutputStream();
		// Closing the stream calls doFinal, which emits the padded last block; the two writes
		// split the plaintext at byte 20.
		try (CipherOutputStream out = new CipherOutputStream(streamed, c))
		{
			out.write(plain, 0, 20);
			out.write(plain, 20, 25);
		}
		assertArrayEquals(whole, streamed.toByteArray());
		c.init(Cipher.DECRYPT_MODE, k, iv);
		// After init for decryption, the input stream decrypts the whole ciphertext back.
		assertArrayEquals(plain, new CipherInputStream(new ByteArrayInputStream(whole), c).readAllBytes());
		byte[] empty = new byte[0];
		// SunJCE has no GOST28147, so for that cipher the expected result of the empty decryption
		// stays an empty array.
		if (!alg.equals("GOST28147"))
		{
			Cipher jdk = Cipher.getInstance(t, "SunJCE");
			jdk.init(Cipher.ENCRYPT_MODE, k, iv);
			assertArrayEquals(jdk.doFinal(plain), whole);
			jdk.init(Cipher.DECRYPT_MODE, k, iv);
			// c is still in decrypt mode, so the final check compares decrypting empty input
			// against SunJCE's result for the same call.
			empty = jdk.doFinal(new byte[0]);
		}
		assertArrayEquals(empty, c.doFinal(new byte[0]));
	}

	/** The services with a built-in mode, reached by their OIDs, and an IV drawn and handed back as parameters. */
	@ParameterizedTest
	@CsvSource({ "2.16.840.1.101.3.4.1.2, AES/CBC/PKCS5Padding, 16", "1.2.840.113549.3.7, DESede/CBC/PKCS5Padding, 24",
		"1.2.840.113549.3.2, RC2/CBC/PKCS5Padding, 16" })
	void cbcServices(String oid, String transformation, int keyLen) throws Exception
	{
		// The key is labelled "RAW", so these OID-named services must accept a key not named after
		// their cipher.
		SecretKeySpec key = new SecretKeySpec(new byte[keyLen], "RAW");
		byte[] plain = "a message of some length".getBytes();
		Cipher c = Cipher.getInstance(oid, "AMB");
		// No IV is given, so encryption draws one, and getParameters and getIV report it.
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] ct = c.doFinal(plain);
		AlgorithmParameters params = c.getParameters();
		assertNotNull(params);

		Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
		// SunJCE decrypts using only that IV and a zero key of the same length, which shows that
		// the OID service ran CBC with PKCS5 padding.
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[keyLen], transformation.substring(0, transformation.indexOf('/'))),
			new IvParameterSpec(c.getIV()));
		assertArrayEquals(plain, jdk.doFinal(ct));

		// Initialising from the returned parameters must restore the same IV for decryption.
		c.init(Cipher.DECRYPT_MODE, key, params);
		assertArrayEquals(plain, c.doFinal(ct));
	}

	/**
	 * GOST 28147-89 with the S-box of the GOST R 34.11-94 test example: the first encryption of the
	 * example of RFC 5831 section 7.3.1 (K1, S1 there are written as numbers, so reversed here); then
	 * the counter mode "gamma" (OFB) recomputed from ECB: (N3, N4) = E(IV), N3 += C2, N4 += C1 mod
	 * 2^32 - 1, gamma = E(N3, N4).
	 */
	@Test
	void gostKnownAnswerAndGamma() throws Exception
	{
		byte[] key = new byte[32];
		byte[] k1 = h("733d2c20656865737474676979676120626e737320657369326c656833206d54");
		// The bytes are reversed because the example writes K1 as a number; byte 0 here is the
		// last byte of that hex string.
		for (int i = 0; i < 32; i++)
			key[i] = k1[31 - i];
		SecretKeySpec k = new SecretKeySpec(key, "GOST28147");
		// A named S-box with a null IV, which suits ECB.
		GOST28147ParameterSpec test = new GOST28147ParameterSpec("id-GostR3411-94-TestParamSet", null);
		Cipher ecb = Cipher.getInstance("GOST28147/ECB/NoPadding", "AMB");
		ecb.init(Cipher.ENCRYPT_MODE, k, test);
		// Encrypting one zero block under this key gives the example's first result.
		assertEquals("1b0bbc32cebcab42", HEX.formatHex(ecb.doFinal(new byte[8])));

		byte[] iv = h("0102030405060708");
		// n starts as E(IV), the counter state; the loop updates it in place through the buffer
		// bb.
		byte[] n = ecb.doFinal(iv);
		byte[] gamma = new byte[16];
		for (int b = 0; b < 2; b++)
		{
			// Little-endian order: N3 is the int at offset 0 and N4 the int at offset 4.
			java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			// N4 + C1 is done in long and reduced once by 2^32 - 1 when it exceeds 0xffffffff; for
			// N4 = 0xffffffff the sum 0x101010103 becomes 0x01010104.
			long n4 = (bb.getInt(4) & 0xffffffffL) + 0x01010104L;
			// N3 + C2 wraps in int arithmetic, which is addition mod 2^32.
			bb.putInt(0, bb.getInt(0) + 0x01010101).putInt(4, (int) (n4 > 0xffffffffL ? n4 - 0xffffffffL : n4));
			// Each gamma block encrypts the updated counter; the counter, not the gamma, feeds the
			// next round.
			System.arraycopy(ecb.doFinal(n), 0, gamma, 8 * b, 8);
		}
		Cipher ofb = Cipher.getInstance("GOST28147/OFB/NoPadding", "AMB");
		ofb.init(Cipher.ENCRYPT_MODE, k, new GOST28147ParameterSpec("id-GostR3411-94-TestParamSet", iv));
		// Encrypting zeros in OFB returns the gamma itself, which must match the two blocks
		// computed by hand.
		assertArrayEquals(gamma, ofb.doFinal(new byte[16]));
	}

	@Test
	void gostRoundTrips() throws Exception
	{
		byte[] key = new byte[32];
		new Random(7).nextBytes(key);
		SecretKeySpec k = new SecretKeySpec(key, "GOST28147");
		byte[] plain = "GOST 28147-89 in three modes, 45 bytes long!".getBytes();
		for (String t : new String[] { "GOST28147/ECB/PKCS5Padding", "GOST28147/CBC/PKCS5Padding", "GOST28147/CFB/NoPadding",
			"GOST28147/OFB/NoPadding", "1.2.804.2.1.1.1.1.1.1.3", "1.2.804.2.1.1.1.1.1.1.2" })
		{
			// ECB gets no IV; the other five entries, the two OID names among them, get the fixed
			// 8-byte IV.
			boolean ecb = t.contains("ECB");
			Cipher c = Cipher.getInstance(t, "AMB");
			c.init(Cipher.ENCRYPT_MODE, k, new GOST28147ParameterSpec("id-Gost28147-89-CryptoPro-A-ParamSet",
				ecb ? null : h("0102030405060708")));
			byte[] ct = c.doFinal(plain);
			// Only checks that the ciphertext's prefix differs from the plaintext, which catches a
			// cipher that passes data through unchanged.
			assertFalse(java.util.Arrays.equals(plain, java.util.Arrays.copyOf(ct, plain.length)), t);
			AlgorithmParameters params = c.getParameters();
			Cipher d = Cipher.getInstance(t, "AMB");
			// A new cipher is initialised from the first one's parameters, so the IV and S-box
			// must survive getParameters.
			d.init(Cipher.DECRYPT_MODE, k, params);
			assertArrayEquals(plain, d.doFinal(ct), t);
		}
		// the modes differ, and the S-box matters
		assertFalse(java.util.Arrays.equals(gost("CFB", null), gost("OFB", null)));
		assertFalse(java.util.Arrays.equals(gost("ECB", null), gost("ECB", "id-Gost28147-89-CryptoPro-A-ParamSet")));
	}

	/**
	 * Encrypts 16 zero bytes under an all-zero key; for ECB with no S-box no parameters are
	 * passed, otherwise the named S-box (or "SBOX-1") is used, with a zero IV outside ECB.
	 */
	private static byte[] gost(String mode, String sbox) throws Exception
	{
		Cipher c = Cipher.getInstance("GOST28147/" + mode + "/NoPadding", "AMB");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "GOST28147"), sbox == null && mode.equals("ECB") ? null
			: new GOST28147ParameterSpec(sbox == null ? "SBOX-1" : sbox, mode.equals("ECB") ? null : new byte[8]));
		return c.doFinal(new byte[16]);
	}

	/** ISO 10126 padding is random: each side decrypts what the other encrypts. */
	@Test
	void iso10126Padding() throws Exception
	{
		SecretKeySpec k = new SecretKeySpec(new byte[16], "AES");
		IvParameterSpec iv = new IvParameterSpec(new byte[16]);
		// These 16 bytes fill exactly one AES block, so the random padding takes a whole extra
		// block.
		byte[] plain = "ISO 10126 padded".getBytes();
		Cipher jdk = Cipher.getInstance("AES/CBC/ISO10126Padding", "SunJCE");
		Cipher c = Cipher.getInstance("AES/CBC/ISO10126Padding", "AMB");
		jdk.init(Cipher.ENCRYPT_MODE, k, iv);
		c.init(Cipher.DECRYPT_MODE, k, iv);
		// Random pad bytes make the ciphertexts differ each time, so each provider decrypts the
		// other's output instead of comparing ciphertexts.
		assertArrayEquals(plain, c.doFinal(jdk.doFinal(plain)));
		c.init(Cipher.ENCRYPT_MODE, k, iv);
		jdk.init(Cipher.DECRYPT_MODE, k, iv);
		assertArrayEquals(plain, jdk.doFinal(c.doFinal(plain)));
	}

	@Test
	void refusals() throws Exception
	{
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding", "AMB");
		// 15 bytes is not an AES key length, and 20 bytes below is not a DESede key length.
		assertThrows(InvalidKeyException.class, () -> c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[15], "AES")));
		Cipher d = Cipher.getInstance("DESede/ECB/NoPadding", "AMB");
		assertThrows(InvalidKeyException.class, () -> d.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[20], "DESede")));
		// a part block without padding
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		// 17 bytes is one byte past a whole block, and without padding it cannot be processed.
		assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(new byte[17]));
		// a bad padding
		Cipher p = Cipher.getInstance("AES/CBC/PKCS5Padding", "AMB");
		SecretKeySpec k = new SecretKeySpec(new byte[16], "AES");
		p.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[16]));
		// Five bytes pad to one block, so ct is a single block.
		byte[] ct = p.doFinal(new byte[5]);
		// Flipping a bit in the only ciphertext block garbles its whole CBC decryption, so the
		// padding check fails.
		ct[ct.length - 1] ^= 1;
		p.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(new byte[16]));
		assertThrows(BadPaddingException.class, () -> p.doFinal(ct));
		// decryption in CBC needs the IV
		assertThrows(java.security.InvalidAlgorithmParameterException.class, () -> p.init(Cipher.DECRYPT_MODE, k,
			(AlgorithmParameterSpec) null));
	}

	@ParameterizedTest
	@CsvSource({ "DES, 0, 8", "DES, 56, 8", "AES, 0, 16", "AES, 256, 32", "DESede, 0, 24", "DESede, 112, 16", "RC2, 0, 16",
		"RC2, 40, 5", "GOST28147, 0, 32" })
	void keyGeneratorSizes(String alg, int bits, int bytes) throws Exception
	{
		KeyGenerator g = KeyGenerator.getInstance(alg, "AMB");
		// Zero bits leaves the generator at its default size.
		if (bits != 0)
			g.init(bits);
		SecretKey key = g.generateKey();
		// The rows show the sizing rules: DES at 56 bits gives 8 bytes because parity bits are
		// counted, DESede at 112 gives a two-key 16-byte key, and RC2 at 40 gives 5 bytes.
		assertEquals(bytes, key.getEncoded().length);
		assertEquals(alg, key.getAlgorithm());
	}

	@Test
	void secretKeyFactories() throws Exception
	{
		// Each length is valid for its cipher, RC2 at 7 bytes among them; the fixed seed makes the
		// raw bytes repeatable.
		for (String[] a : new String[][] { { "AES", "32" }, { "DESede", "24" }, { "RC2", "7" } })
		{
			byte[] raw = new byte[Integer.parseInt(a[1])];
			new Random(3).nextBytes(raw);
			SecretKeyFactory f = SecretKeyFactory.getInstance(a[0], "AMB");
			SecretKey key = f.generateSecret(new SecretKeySpec(raw, a[0]));
			assertArrayEquals(raw, key.getEncoded());
			// getKeySpec must hand back the same raw bytes, as a SecretKeySpec.
			assertArrayEquals(raw, ((SecretKeySpec) f.getKeySpec(key, SecretKeySpec.class)).getEncoded());
		}
		byte[] raw = h("0123456789abcdef23456789abcdef01456789abcdef0123");
		SecretKeyFactory f = SecretKeyFactory.getInstance("DESede", "AMB");
		// The DESede factory accepts the JCE DESedeKeySpec, and the next line uses the package's
		// own class of the same name directly; in both cases the bytes come back unchanged.
		assertArrayEquals(raw, f.generateSecret(new DESedeKeySpec(raw)).getEncoded());
		assertArrayEquals(raw, new DESedeKeyFactory().generateSecret(new com.ixvolix.security.crypto.blockciphers.DESedeKeySpec(raw)).getEncoded());
		// 20 bytes is not an AES key length, so the factory refuses it.
		assertThrows(java.security.spec.InvalidKeySpecException.class,
			() -> SecretKeyFactory.getInstance("AES", "AMB").generateSecret(new SecretKeySpec(new byte[20], "AES")));
	}

	/** Encode and decode; the IV encodings are those SunJCE writes too. */
	@Test
	void algorithmParameters() throws Exception
	{
		byte[] iv16 = h("000102030405060708090a0b0c0d0e0f");
		byte[] iv8 = h("0001020304050607");
		// DESede uses the same 8-byte IV as DES.
		String[][] cases = { { "AES", "16" }, { "DES", "8" }, { "DESede", "8" }, { "RC2", "8" } };
		for (String[] c : cases)
		{
			byte[] iv = c[1].equals("16") ? iv16 : iv8;
			// RC2 parameters carry 40 effective key bits alongside the IV; the others carry the IV
			// alone.
			AlgorithmParameterSpec spec = c[0].equals("RC2") ? new RC2ParameterSpec(40, iv) : new IvParameterSpec(iv);
			AlgorithmParameters p = AlgorithmParameters.getInstance(c[0], "AMB");
			p.init(spec);
			AlgorithmParameters jdk = AlgorithmParameters.getInstance(c[0], "SunJCE");
			jdk.init(spec);
			// The AMB encoding must match SunJCE's byte for byte, and decoding it must give back
			// the IV and, for RC2, the 40 bits.
			assertArrayEquals(jdk.getEncoded(), p.getEncoded(), c[0]);
			AlgorithmParameters q = AlgorithmParameters.getInstance(c[0], "AMB");
			q.init(p.getEncoded());
			assertArrayEquals(iv, q.getParameterSpec(IvParameterSpec.class).getIV(), c[0]);
			if (c[0].equals("RC2"))
				assertEquals(40, q.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits());
		}
		AlgorithmParameters p = AlgorithmParameters.getInstance("AES", "AMB");
		// AESParameterSpec pairs a key size with a mode parameter spec, and the size reads back
		// after init.
		p.init(new AESParameterSpec(256, new com.ixvolix.security.crypto.modes.ModeParameterSpec(iv16)));
		assertEquals(256, p.getParameterSpec(AESParameterSpec.class).getKeySize());

		AlgorithmParameters w = AlgorithmParameters.getInstance("RC2Wrap", "AMB");
		w.init(new RC2wrapParameterSpec(128));
		// The RC2Wrap encoding is a lone DER INTEGER (tag 02, length 01), and decoding it restores
		// 128 effective bits.
		assertEquals("02013a", HEX.formatHex(w.getEncoded()));
		AlgorithmParameters w2 = AlgorithmParameters.getInstance("RC2Wrap", "AMB");
		w2.init(w.getEncoded());
		assertEquals(128, w2.getParameterSpec(RC2wrapParameterSpec.class).getEffectiveKeyBits());

		AlgorithmParameters g = AlgorithmParameters.getInstance("GOST28147", "AMB");
		g.init(new GOST28147ParameterSpec("id-Gost28147-89-CryptoPro-A-ParamSet", iv8));
		AlgorithmParameters g2 = AlgorithmParameters.getInstance("GOST28147", "AMB");
		g2.init(g.getEncoded());
		GOST28147ParameterSpec gs = g2.getParameterSpec(GOST28147ParameterSpec.class);
		assertArrayEquals(iv8, gs.getIV());
		// After decoding, the S-box equals the bytes GOST28147Cipher.getSBox returns for the named
		// set.
		assertArrayEquals(GOST28147Cipher.getSBox("id-Gost28147-89-CryptoPro-A-ParamSet"), gs.getSbox());

		// RFC 4357 Gost28147-89-Parameters: SEQUENCE { iv, encryptionParamSet }
		AlgorithmParameters cp = AlgorithmParameters.getInstance("CryptoProGost28147", "AMB");
		cp.init(new CryptoProGost28147ParameterSpec(iv8, "1.2.643.2.2.31.2"));
		// The SEQUENCE content is 19 (0x13) bytes: a 10-byte OCTET STRING element (tag, length 8,
		// IV) followed by a 9-byte OID element (tag, length 7, value).
		assertEquals("301304080001020304050607" + "06072a85030202" + "1f02", HEX.formatHex(cp.getEncoded()));
		AlgorithmParameters cp2 = AlgorithmParameters.getInstance("CryptoProGost28147", "AMB");
		cp2.init(cp.getEncoded());
		// A round trip through the encoding must give a spec equal to the one encoded.
		assertEquals(cp.getParameterSpec(CryptoProGost28147ParameterSpec.class),
			cp2.getParameterSpec(CryptoProGost28147ParameterSpec.class));
	}
}
