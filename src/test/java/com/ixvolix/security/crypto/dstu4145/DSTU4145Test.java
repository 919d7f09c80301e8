/*
 * Runs DSTU 4145-2002 on named polynomial-basis and normal-basis curves, each with an S-box. It
 * covers key generation, key factory round trips, and signing that either hashes the message with
 * GOST 34.311 under the key's S-box or takes a ready hash (DSTU4145/RAW). It also checks algorithm
 * parameters in both byte orders, and feeds the standard's worked example straight to DSTUSigner
 * and DSTUParamsValidator. The helpers keyPair and verifies wrap the generator setup and turn a
 * SignatureException into a plain false.
 */
package com.ixvolix.security.crypto.dstu4145;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DSTU 4145-2002 keys, parameters and signatures through the JCA with the test provider "AMB".
 */
class DSTU4145Test
{
	/** named curves: m = 163 and m = 571 polynomial basis, m = 173 optimal normal basis. */
	private static final String PB_163 = "1.2.804.2.1.1.1.1.3.1.1.2.0";
	private static final String PB_571 = "1.3.6.1.4.1.19398.1.1.3.2";
	private static final String ONB_173 = "1.2.804.2.1.1.1.1.3.1.2.2.0";

	private static final byte[] MESSAGE = "DSTU 4145-2002 message".getBytes();

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	/**
	 * sBox is any name ParametersWithSBox accepts, such as the catalogue name SBOX-1 or a
	 * parameter-set name.
	 */
	private static KeyPair keyPair(String curve, String sBox) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		kpg.initialize(new ParametersWithSBox(curve, sBox));
		return kpg.generateKeyPair();
	}

	/**
	 * A SignatureException for a signature that will not parse counts as a failed check, so
	 * damaged and wrong signatures are judged alike.
	 */
	private static boolean verifies(String alg, PublicKey key, byte[] message, byte[] sig) throws Exception
	{
		Signature v = Signature.getInstance(alg, "AMB");
		v.initVerify(key);
		v.update(message);
		try
		{
			return v.verify(sig);
		}
		catch (SignatureException e)
		{
			return false;
		}
	}

	@Test
	void keyPairsOnNamedCurvesWithDefaultAndGivenSBox() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		// Sized by bits only, the generator must pick the default SBOX-1 and a curve reported as
		// DSTU4145PB.
		kpg.initialize(163);
		KeyPair def = kpg.generateKeyPair();
		assertEquals("DSTU4145PB", def.getPublic().getAlgorithm());
		assertArrayEquals(GOST28147Cipher.getSBox("SBOX-1"),
			((ParametersWithSBox) ((DSTU4145PublicKey) def.getPublic()).getParameterSpec()).getSBox());
		KeyPair onb = keyPair(ONB_173, "id-Gost28147-89-CryptoPro-A-ParamSet");
		// A normal-basis curve gives the ONB algorithm name.
		assertEquals("DSTU4145ONB", onb.getPublic().getAlgorithm());
		for (KeyPair kp : new KeyPair[] { def, onb })
		{
			DSTU4145PublicKey pub = (DSTU4145PublicKey) kp.getPublic();
			// The public point must validate, with its error text as the assertion message, and
			// the private key must match that public key.
			assertTrue(pub.isValid(), pub.getValidError());
			assertTrue(((DSTU4145PrivateKey) kp.getPrivate()).isValid(pub));
		}
		// with no provider of the DSTU4145 KeyFactory the failure is thrown, not a null pair
		Security.removeProvider("AMB");
		try
		{
			assertThrows(ProviderException.class, kpg::generateKeyPair);
		}
		finally
		{
			TestProvider.install();
		}
	}

	@Test
	void keyFactoryRoundTripKeepsCurveAndSBox() throws Exception
	{
		for (String curve : new String[] { PB_163, ONB_173 })
		{
			KeyPair kp = keyPair(curve, "id-Gost28147-89-CryptoPro-B-ParamSet");
			KeyFactory kf = KeyFactory.getInstance("DSTU4145", "AMB");
			DSTU4145PublicKey pub = (DSTU4145PublicKey) kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
			DSTU4145PrivateKey priv = (DSTU4145PrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
			DSTU4145PublicKey pub0 = (DSTU4145PublicKey) kp.getPublic();
			assertEquals(pub0.getValue(), pub.getValue(), curve);
			// A key rebuilt on the library's ECParameterSpec around the same JDK curve, with a
			// null S-box, must give the same key data. This shows the bytes do not depend on which
			// spec class carries the curve.
			DSTU4145PublicKey lib = new DSTU4145PublicKey(new ParametersWithSBox(new com.ixvolix.security.crypto.ecdsa.ECParameterSpec(
				(ECParameterSpec) ((ParametersWithSBox) pub0.getParameterSpec()).getParams()), null), pub0.getValue());
			assertArrayEquals(pub0.getKeyData(), lib.getKeyData(), curve + " library spec");
			// Decoding keeps both curve and S-box: the specs compare equal and the re-encoding
			// matches byte for byte.
			assertEquals(pub0.getParameterSpec(), pub.getParameterSpec(), curve);
			assertEquals(((DSTU4145PrivateKey) kp.getPrivate()).getKey(), priv.getKey(), curve);
			assertEquals(((DSTU4145PrivateKey) kp.getPrivate()).getParameters(), priv.getParameters(), curve);
			assertArrayEquals(kp.getPublic().getEncoded(), pub.getEncoded(), curve);
		}
	}

	@Test
	void signAndVerifyWithDigestAndRaw() throws Exception
	{
		// The RAW variant signs these 32 bytes as they are: 1, 8, 15 and so on up to 218, from i *
		// 7 + 1.
		byte[] hash = new byte[32];
		for (int i = 0; i < hash.length; i++)
			hash[i] = (byte) (i * 7 + 1);
		for (String curve : new String[] { PB_163, ONB_173, PB_571 })
		{
			KeyPair kp = keyPair(curve, "SBOX-1");
			for (String alg : new String[] { "DSTU4145", "DSTU4145/RAW" })
			{
				// DSTU4145 hashes the message itself, while DSTU4145/RAW takes its input as the
				// hash.
				byte[] msg = alg.equals("DSTU4145") ? MESSAGE : hash;
				Signature s = Signature.getInstance(alg, "AMB");
				s.initSign(kp.getPrivate(), new java.security.SecureRandom());
				s.update(msg);
				byte[] sig = s.sign();
				assertTrue(verifies(alg, kp.getPublic(), msg, sig), curve + " " + alg);
				byte[] other = msg.clone();
				// Flipping bit 4 of byte 3 of the input, or one bit in the middle of the
				// signature, must fail whether verify returns false or throws.
				other[3] ^= 0x10;
				assertFalse(verifies(alg, kp.getPublic(), other, sig), curve + " " + alg + " changed message");
				byte[] bad = sig.clone();
				bad[bad.length / 2] ^= 1;
				assertFalse(verifies(alg, kp.getPublic(), msg, bad), curve + " " + alg + " changed signature");
			}
		}
	}

	@Test
	void digestIsGost34311WithTheKeysSBox() throws Exception
	{
		KeyPair kp = keyPair(PB_163, "id-Gost28147-89-CryptoPro-A-ParamSet");
		Signature s = Signature.getInstance("DSTU4145", "AMB");
		s.initSign(kp.getPrivate());
		s.update(MESSAGE);
		byte[] sig = s.sign();
		// The message is hashed twice: once with the key's S-box and once with the digest's
		// default S-box.
		byte[][] hashes = new byte[2][32];
		GOST34311Digest[] digests = { new GOST34311Digest(((ParametersWithSBox) ((DSTU4145PublicKey) kp.getPublic())
			.getParameterSpec()).getSBox()), new GOST34311Digest() };
		for (int i = 0; i < 2; i++)
		{
			digests[i].update(MESSAGE);
			digests[i].doFinal(hashes[i], 0);
		}
		// Only the hash under the key's S-box matches what DSTU4145 signed, so signing hashes with
		// the key's S-box and not the default.
		assertTrue(verifies("DSTU4145/RAW", kp.getPublic(), hashes[0], sig));
		assertFalse(verifies("DSTU4145/RAW", kp.getPublic(), hashes[1], sig), "default S-box");
	}

	@Test
	void signingDrawsFromSecureRandomDSTU4145WhenNoneIsGiven() throws Exception
	{
		KeyPair kp = keyPair(PB_163, "SBOX-1");
		Signature s = Signature.getInstance("DSTU4145/RAW", "AMB");
		// No SecureRandom is passed here, unlike the signing test. The 22-byte MESSAGE goes to RAW
		// as the hash and must still verify.
		s.initSign(kp.getPrivate());
		s.update(MESSAGE);
		byte[] sig = s.sign();
		assertTrue(verifies("DSTU4145/RAW", kp.getPublic(), MESSAGE, sig));
	}

	@Test
	void keysOfOtherAlgorithmsAreRefused() throws Exception
	{
		// A 256-bit SunEC pair is an EC key of another kind and must be refused by both variants
		// at both init calls.
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "SunEC");
		ec.initialize(256);
		KeyPair kp = ec.generateKeyPair();
		for (String alg : new String[] { "DSTU4145", "DSTU4145/RAW" })
		{
			Signature s = Signature.getInstance(alg, "AMB");
			assertThrows(InvalidKeyException.class, () -> s.initSign(kp.getPrivate()), alg);
			assertThrows(InvalidKeyException.class, () -> s.initVerify(kp.getPublic()), alg);
		}
	}

	@Test
	void algorithmParametersInBothByteOrders() throws Exception
	{
		byte[] sBox = GOST28147Cipher.getSBox("id-Gost28147-89-CryptoPro-A-ParamSet");
		// Each name encodes both a named and an explicit curve. Both must decode to an equal spec
		// whose base point still passes the check.
		String[][] cases = { { "DSTU4145PB", PB_163 }, { "DSTU4145PBSTD", PB_163 }, { "DSTU4145ONB", ONB_173 },
			{ "DSTU4145ONBSTD", ONB_173 } };
		for (String[] c : cases)
		{
			ParametersWithSBox named = new ParametersWithSBox(c[1], "id-Gost28147-89-CryptoPro-A-ParamSet");
			// The explicit form carries the curve's own parameters with the raw S-box bytes
			// instead of names.
			ParametersWithSBox explicit = new ParametersWithSBox(named.getParams(), sBox);
			for (ParametersWithSBox spec : new ParametersWithSBox[] { named, explicit })
			{
				AlgorithmParameters ap = AlgorithmParameters.getInstance(c[0], "AMB");
				ap.init(spec);
				byte[] enc = ap.getEncoded();
				AlgorithmParameters ap2 = AlgorithmParameters.getInstance(c[0], "AMB");
				ap2.init(enc);
				ParametersWithSBox back = ap2.getParameterSpec(ParametersWithSBox.class);
				assertEquals(spec, back, c[0]);
				ECParameterSpec p = (ECParameterSpec) back.getParams();
				assertTrue(DSTUParamsValidator.verifyBasePoint((DSTUCurve) p.getCurve(), p.getGenerator(), p.getOrder()), c[0]);
			}
		}
		// the little-endian form reverses the octet strings the big-endian form writes as they are
		ParametersWithSBox explicit = new ParametersWithSBox(
			new ParametersWithSBox(PB_163, "SBOX-1").getParams(), GOST28147Cipher.getSBox("SBOX-1"));
		AlgorithmParameters le = AlgorithmParameters.getInstance("DSTU4145PB", "AMB");
		AlgorithmParameters be = AlgorithmParameters.getInstance("DSTU4145PBSTD", "AMB");
		le.init(explicit);
		be.init(explicit);
		assertFalse(java.util.Arrays.equals(le.getEncoded(), be.getEncoded()));
	}

	/**
	 * DSTU 4145-2002 worked example: the curve over GF(2^163) with f = x^163 + x^7 + x^6 + x^3 + 1,
	 * A = 1, the key d, the random k and the hash of its annex.
	 */
	@Test
	void workedExampleOfTheStandard()
	{
		// The field takes only the degree and the middle exponents of f.
		DSTUPolyField field = new DSTUPolyField(163, new int[] { 7, 6, 3 });
		DSTUCurve curve = new DSTUCurve(field, BigInteger.ONE, new BigInteger("5FF6108462A2DC8210AB403925E638A19C1455D21", 16));
		ECPoint g = new ECPoint(new BigInteger("72D867F93A93AC27DF9FF01AFFE74885C8C540420", 16),
			new BigInteger("0224A9C3947852B97C5599D5F4AB81122ADC3FD9B", 16));
		BigInteger n = new BigInteger("400000000000000000002BEC12BE2262D39BCF14D", 16);
		BigInteger d = new BigInteger("183F60FDF7951FF47D67193F8D073790C1C9B5A3E", 16);
		BigInteger k = new BigInteger("1025E40BD97DB012B7A1D79DE8E12932D247F61C6", 16);
		byte[] hash = Hex.decode("09C9C44277910C9AAEE486883A2EB95B7180166DDF73532EEB76EDAEF52247FF");
		// H as printed in the annex, most significant byte first, cut to m bits
		BigInteger h = field.elementFromByteArray(hash);

		// calcPreSign gets only the curve, g, n and k, so it covers the part fixed by k. doSign
		// then adds h and d, and the resulting r and s must match the annex values.
		BigInteger[] rs = DSTUSigner.doSign(field, n, DSTUSigner.calcPreSign(curve, g, n, k), h, k, d);
		assertEquals(new BigInteger("274EA2C0CAA014A0D80A424F59ADE7A93068D08A7", 16), rs[0]);
		assertEquals(new BigInteger("2100D86957331832B8E8C230F5BD6A332B3615ACA", 16), rs[1]);
		// calcQ derives the public point from d and g, and that point must accept the annex
		// signature.
		ECPoint q = DSTUParamsValidator.calcQ(curve, g, d);
		assertTrue(DSTUSigner.doVerify(curve, g, n, h, q, rs));
		// n - 1 = 4 * odd; the Carmichael number (6k+1)(12k+1)(18k+1) passes Euler's test for every base
		assertTrue(DSTUParamsValidator.isPrime(n));
		// Rejecting this number shows that isPrime is stronger than Euler's test.
		assertFalse(DSTUParamsValidator.isPrime(new BigInteger("1722679495205047903012185435061991041849")));
		// Uncompressed encoding followed by decoding gives q back, and adding the point at
		// infinity leaves q unchanged.
		assertEquals(q, curve.decodePoint(curve.encodePoint(q, false)));
		assertEquals(q, curve.add(ECPoint.POINT_INFINITY, q));
	}
}
