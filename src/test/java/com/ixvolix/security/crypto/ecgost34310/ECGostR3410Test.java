/*
 * Tests the GOST R 34.10 elliptic-curve key pair generator, key factory, parameter specs and
 * signature engines of the "AMB" provider. setUp installs the provider and generates one default
 * key pair, which the factory, sign/verify and digest tests share and only read. The known-answer
 * test builds its keys from the fixed constants instead. It forces the nonce through a
 * SecureRandom whose nextBytes writes K, and compares the signature byte for byte. Byte order
 * matters throughout: be gives 32-byte big-endian values, and reverse turns them into the
 * little-endian order in which the raw engine takes its digest.
 */
package com.ixvolix.security.crypto.ecgost34310;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECPoint;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ECGostR3410Test
{
	/** RFC 5832 section 7 (GOST R 34.10-2001 example, curve id-GostR3410-2001-TestParamSet). */
	static final BigInteger D = new BigInteger("7A929ADE789BB9BE10ED359DD39A72C11B60961F49397EEE1D19CE9891EC3B28", 16);
	/**
	 * Affine coordinates of the public point paired with D; the known-answer test checks that this
	 * pair is valid before it signs.
	 */
	static final BigInteger XQ = new BigInteger("7F2B49E270DB6D90D8595BEC458B50C58585BA1D4E9B788F6689DBD8E56FD80B", 16);
	static final BigInteger YQ = new BigInteger("26F1B489D6701DD185C8413A977B3CBBAF64D1C593D26627DFFB101A87FF77DA", 16);
	/**
	 * In the known-answer test, E is fed as the digest, K is handed out by the fixed random
	 * source, and R and S make up the expected signature.
	 */
	static final BigInteger E = new BigInteger("2DFBC1B372D89A1188C09C52E0EEC61FCE52032AB1022E8E67ECE6672B043EE5", 16);
	static final BigInteger K = new BigInteger("77105C9B20BCD3122823C8CF6FCC7B956DE33814E95B7FE64FED924594DCEAB3", 16);
	static final BigInteger R = new BigInteger("41AA28D2F1AB148280CD9ED56FEDA41974053554A42767B83AD043FD39DC0493", 16);
	static final BigInteger S = new BigInteger("01456C64BA4642A1653C235A98A60249BCD6D3F746B631DF928014F6C5BF9C40", 16);

	/**
	 * Shared and only read, so test order does not matter. setUp never calls initialize, so these
	 * are the generator's default parameters.
	 */
	static KeyPair keys;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECGostR3410", "AMB");
		keys = kpg.generateKeyPair();
	}

	/** 32 bytes big-endian. */
	static byte[] be(BigInteger v)
	{
		// Returns exactly 32 bytes. A 33-byte toByteArray, which has a leading sign byte, is
		// copied from offset 1 into r[0..31]. A 31-byte one lands in r[1..31] with r[0] left zero.
		// Longer values lose their top bytes.
		byte[] b = v.toByteArray();
		byte[] r = new byte[32];
		System.arraycopy(b, Math.max(0, b.length - 32), r, Math.max(0, 32 - b.length), Math.min(32, b.length));
		return r;
	}

	static byte[] reverse(byte[] b)
	{
		byte[] r = new byte[b.length];
		// Builds a new array in reverse order, turning big-endian into little-endian and leaving
		// the input untouched.
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}

	@Test
	void keyPairGeneratorOnTheCryptoProCurves() throws Exception
	{
		// Five curve OIDs from the two arcs 35.x and 36.x. One generator is re-initialised for
		// each, and the getPublicKeyParamSet check shows that each initialize really switches the
		// curve.
		String[] curves = { "1.2.643.2.2.35.1", "1.2.643.2.2.35.2", "1.2.643.2.2.35.3", "1.2.643.2.2.36.0", "1.2.643.2.2.36.1" };
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECGostR3410", "AMB");
		for (String curve : curves)
		{
			// The arguments are the curve, the digest parameter set and the encryption parameter
			// set, as the getters in parametersEncodeDecode confirm.
			ECGostR3410ParameterSpec spec = new ECGostR3410ParameterSpec(curve, "1.2.643.2.2.30.1", "1.2.643.2.2.31.1");
			kpg.initialize(spec);
			KeyPair kp = kpg.generateKeyPair();
			ECGostR3410PublicKey pub = (ECGostR3410PublicKey) kp.getPublic();
			assertEquals(curve, pub.getParams().getPublicKeyParamSet());
			assertTrue(pub.isValid(), pub.getValidError());
			assertTrue(((ECGostR3410PrivateKey) kp.getPrivate()).isValid(pub), curve);
		}
	}

	@Test
	void keyFactoryRoundTrip() throws Exception
	{
		KeyFactory kf = KeyFactory.getInstance("ECGostR3410", "AMB");
		// The public key decoded from X.509 must equal the original both as an object and in its
		// point Q.
		ECGostR3410PublicKey pub = (ECGostR3410PublicKey) kf.generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded()));
		assertEquals(keys.getPublic(), pub);
		assertEquals(((ECGostR3410PublicKey) keys.getPublic()).getQ(), pub.getQ());
		// Uses the standard java.security.spec PKCS8EncodedKeySpec imported above; only d is
		// compared.
		ECGostR3410PrivateKey priv = (ECGostR3410PrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivate().getEncoded()));
		assertEquals(((ECGostR3410PrivateKey) keys.getPrivate()).getD(), priv.getD());

		// Keys also round-trip through the provider's own key spec classes via getKeySpec and
		// generatePublic or generatePrivate.
		ECGostR3410PublicKeySpec ps = kf.getKeySpec(pub, ECGostR3410PublicKeySpec.class);
		assertEquals(pub, kf.generatePublic(ps));
		ECGostR3410PrivateKeySpec ks = kf.getKeySpec(priv, ECGostR3410PrivateKeySpec.class);
		assertEquals(priv.getD(), ((ECGostR3410PrivateKey) kf.generatePrivate(ks)).getD());
		// a d whose top bit is set is still written as a positive INTEGER
		ECGostR3410PrivateKey top = new ECGostR3410PrivateKey(BigInteger.ONE.shiftLeft(255).add(BigInteger.ONE), priv.getParams());
		// 2^255 + 1 sets the top bit of a 32-byte value. The JDK's DerValue parses getKeyData as
		// an INTEGER and must give back the same positive d, so a sign byte has to be present.
		assertEquals(top.getD(), new sun.security.util.DerValue(top.getKeyData()).getBigInteger());
		// A truncated structure must be refused; any exception type passes.
		assertThrows(Exception.class, () -> kf.generatePublic(new X509EncodedKeySpec(new byte[] { 0x30, 0x00 })));
	}

	@Test
	void parametersEncodeDecode() throws Exception
	{
		// The curve is given by name, and the spec must resolve it to its OID form.
		ECGostR3410ParameterSpec spec = new ECGostR3410ParameterSpec("GostR3410-2001-CryptoPro-B", "1.2.643.2.2.30.1", "1.2.643.2.2.31.2");
		assertEquals("1.2.643.2.2.35.2", spec.getPublicKeyParamSet());
		AlgorithmParameters ap = AlgorithmParameters.getInstance("ECGostR3410", "AMB");
		ap.init(spec);
		AlgorithmParameters back = AlgorithmParameters.getInstance("ECGostR3410", "AMB");
		// All three parameter-set OIDs must survive encoding and decoding through
		// AlgorithmParameters.
		back.init(ap.getEncoded());
		ECGostR3410ParameterSpec s = back.getParameterSpec(ECGostR3410ParameterSpec.class);
		assertEquals("1.2.643.2.2.35.2", s.getPublicKeyParamSet());
		assertEquals("1.2.643.2.2.30.1", s.getDigestParamSet());
		assertEquals("1.2.643.2.2.31.2", s.getEncryptionParamSet());
		// Bytes of the wrong structure must make init throw; the type is left open.
		assertThrows(Exception.class, () -> back.init(new byte[] { 0x04, 0x01, 0x00 }));
		ECGostR3410CurveParameterSpec curve = new ECGostR3410CurveParameterSpec("1.2.643.2.2.35.2");
		// The curve survives conversion through getECParameterSpec with the same p. Rebuilt from
		// its six raw values a, b, p, q, x and y, it must be recognised as the named OID again.
		assertEquals(curve.getP(), new ECGostR3410CurveParameterSpec(curve.getECParameterSpec()).getP());
		assertEquals("1.2.643.2.2.35.2", new ECGostR3410CurveParameterSpec(curve.getA(), curve.getB(), curve.getP(), curve.getQ(),
			curve.getX(), curve.getY()).getNamedCurve());
	}

	@Test
	void signVerifyAndChangedMessageRefused() throws Exception
	{
		byte[] msg = "GOST R 34.10-2001".getBytes(StandardCharsets.US_ASCII);
		// Hashes with GOST R 34.11 and then signs. The result is a fixed 64 bytes, the two 32-byte
		// halves laid out as in the known-answer test.
		Signature s = Signature.getInstance("Gost34311withECGost34310", "AMB");
		s.initSign(keys.getPrivate());
		s.update(msg);
		byte[] sig = s.sign();
		assertEquals(64, sig.length);

		Signature v = Signature.getInstance("Gost34311withECGost34310", "AMB");
		v.initVerify(keys.getPublic());
		v.update(msg);
		assertTrue(v.verify(sig));
		// initVerify re-arms the engine with the key before each check, so every verify starts
		// from a fresh state.
		v.initVerify(keys.getPublic());
		v.update("GOST R 34.10-2012".getBytes(StandardCharsets.US_ASCII));
		assertFalse(v.verify(sig));
		// Index 10 lies in the first half of the signature; one flipped bit there must make an
		// otherwise good verify fail.
		sig[10] ^= 1;
		v.initVerify(keys.getPublic());
		v.update(msg);
		assertFalse(v.verify(sig));
		v.initVerify(keys.getPublic());
		v.update(msg);
		// One byte short of the fixed 64 makes verify throw SignatureException rather than return
		// false.
		assertThrows(SignatureException.class, () -> v.verify(new byte[63]));
		// A SunEC EC key is not a GOST key, so initVerify must refuse it.
		assertThrows(InvalidKeyException.class, () -> v.initVerify(KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair().getPublic()));
	}

	/** The digest is GOST R 34.11-94 with the key's CryptoPro digest parameters ("abc", RFC 4357 set). */
	@Test
	void digestSignatureVerifiesAsRawOverTheCryptoProHash() throws Exception
	{
		// The shared key carries the default digest parameter set, the one the fixed digest below
		// was computed with.
		assertEquals("1.2.643.2.2.30.1", ((ECGostR3410PublicKey) keys.getPublic()).getParams().getDigestParamSet());
		Signature s = Signature.getInstance("Gost34311withECGost34310", "AMB");
		s.initSign(keys.getPrivate());
		s.update("abc".getBytes(StandardCharsets.US_ASCII));
		byte[] sig = s.sign();
		Signature v = Signature.getInstance("NONEwithECGost34310", "AMB");
		v.initVerify(keys.getPublic());
		// The NONE engine takes this fixed 32-byte digest directly, so a match shows that the
		// digest engine signs exactly this hash.
		v.update(Hex.decode("b285056dbf18d7392d7677369524dd14747459ed8143997e163b2986f92fd42c"));
		assertTrue(v.verify(sig));
	}

	/** The RFC 5832 example: k is fixed through the random source; the signature is s || r. */
	@Test
	void rawSignatureKnownAnswer() throws Exception
	{
		// The two-argument form names only the curve and the digest set.
		ECGostR3410ParameterSpec spec = new ECGostR3410ParameterSpec("1.2.643.2.2.35.0", "1.2.643.2.2.30.1");
		ECGostR3410PrivateKey priv = new ECGostR3410PrivateKey(D, spec);
		ECGostR3410PublicKey pub = new ECGostR3410PublicKey(new ECPoint(XQ, YQ), spec);
		assertTrue(pub.isValid(), pub.getValidError());
		assertTrue(priv.isValid(pub));
		// E becomes 32 big-endian bytes, then is reversed into the little-endian digest order the
		// raw engine reads.
		byte[] e = reverse(be(E));
		// Only nextBytes is overridden, and each call writes K into the first 32 bytes. A request
		// shorter than 32 bytes would make arraycopy throw.
		SecureRandom fixedK = new SecureRandom()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void nextBytes(byte[] bytes)
			{
				System.arraycopy(be(K), 0, bytes, 0, 32);
			}
		};
		Signature s = Signature.getInstance("NONEwithECGost34310", "AMB");
		s.initSign(priv, fixedK);
		s.update(e);
		byte[] sig = s.sign();
		// Expected layout: S in bytes 0 to 31, then R in bytes 32 to 63, each big-endian.
		byte[] expected = new byte[64];
		System.arraycopy(be(S), 0, expected, 0, 32);
		System.arraycopy(be(R), 0, expected, 32, 32);
		assertArrayEquals(expected, sig);

		// The same engine is re-initialised to verify. A digest one higher than E must then be
		// refused.
		s.initVerify(pub);
		s.update(e);
		assertTrue(s.verify(expected));
		s.initVerify(pub);
		s.update(reverse(be(E.add(BigInteger.ONE))));
		assertFalse(s.verify(expected));
	}
}
