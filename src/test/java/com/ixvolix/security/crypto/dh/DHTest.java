/*
 * Exercises the provider's finite field Diffie-Hellman support through the JCA: parameter
 * generation, encoding and validation, the key factory, and key agreement between its own keys,
 * DSA keys and SunJCE keys. One set of generated parameters is shared by most tests, and generate
 * and agree wrap the usual key pair and two-party agreement calls. The validation test builds
 * parameters with one value altered to check that each check is enforced, and the last test checks
 * the errors for keys from another group.
 */
package com.ixvolix.security.crypto.dh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.provider.TestProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Finite field Diffie-Hellman parameters, keys and key agreement through the JCA. */
class DHTest
{
	/** X9.42 parameters (512-bit p, 160-bit q) made by the generator, with seed and counter. */
	static DHParameterSpec params;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		// Generated once before all tests; generation with seed and counter is what gives the
		// validation parameters checked below.
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", "AMB");
		apg.init(new DHGenParameterSpec(512, 160));
		params = apg.generateParameters().getParameterSpec(DHParameterSpec.class);
	}

	static KeyPair generate(DHParameterSpec spec) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "AMB");
		kpg.initialize(spec);
		return kpg.generateKeyPair();
	}

	/**
	 * One doPhase with lastPhase true is all a two-party agreement needs before the secret is
	 * read.
	 */
	static byte[] agree(PrivateKey priv, java.security.spec.AlgorithmParameterSpec spec, PublicKey pub) throws Exception
	{
		KeyAgreement ka = KeyAgreement.getInstance("DH", "AMB");
		ka.init(priv, spec);
		ka.doPhase(pub, true);
		return ka.generateSecret();
	}

	@Test
	void parametersGenerateEncodeDecodeValidate() throws Exception
	{
		assertEquals(512, params.getP().bitLength());
		assertEquals(160, params.getQ().bitLength());
		assertNotNull(params.getValidationParameters());
		assertTrue(params.isValidParams(), params.getValidParamsError());

		AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", "AMB");
		ap.init(params);
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("DH", "AMB");
		// A full encode-decode round trip; the equality checks below include q and the seed and
		// counter.
		decoded.init(ap.getEncoded());
		DHParameterSpec spec = decoded.getParameterSpec(DHParameterSpec.class);
		assertEquals(params, spec);
		assertEquals(params.getValidationParameters(), spec.getValidationParameters());
		assertTrue(spec.isValidParams(), spec.getValidParamsError());
		// The decoded parameters must also be readable as the JDK's own DHParameterSpec class.
		assertEquals(params.getP(), decoded.getParameterSpec(javax.crypto.spec.DHParameterSpec.class).getP());
		// a subprime size that is no multiple of 160
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", "AMB");
		apg.init(new DHGenParameterSpec(512, 224));
		DHParameterSpec q224 = apg.generateParameters().getParameterSpec(DHParameterSpec.class);
		assertEquals(224, q224.getQ().bitLength());
		assertTrue(q224.isValidParams(), q224.getValidParamsError());
	}

	@Test
	void pkcs3ParametersKeepThePrivateValueLength() throws Exception
	{
		AlgorithmParameterGenerator jdkGen = AlgorithmParameterGenerator.getInstance("DH", "SunJCE");
		jdkGen.init(512);
		javax.crypto.spec.DHParameterSpec group = jdkGen.generateParameters()
				.getParameterSpec(javax.crypto.spec.DHParameterSpec.class);
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("DH", "SunJCE");
		// PKCS#3 parameters with no q, only p, g and a 256-bit private value length; both
		// providers must encode them to the same bytes.
		jdk.init(new javax.crypto.spec.DHParameterSpec(group.getP(), group.getG(), 256));
		AlgorithmParameters ap = AlgorithmParameters.getInstance("DH", "AMB");
		ap.init(new DHParameterSpec(group.getP(), group.getG(), 256));
		assertArrayEquals(jdk.getEncoded(), ap.getEncoded());
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("DH", "AMB");
		decoded.init(jdk.getEncoded());
		assertEquals(256, decoded.getParameterSpec(DHParameterSpec.class).getExponentSize());
	}

	@Test
	void validationRefusesWrongValues() throws Exception
	{
		BigInteger p = params.getP(), g = params.getG(), q = params.getQ();
		// the subgroup factor j must give p = j q + 1
		BigInteger j = p.subtract(BigInteger.ONE).divide(q);
		assertTrue(new DHParameterSpec(p, g, q, j).isValidParams(), params.getValidParamsError());
		// j + 1 gives j q + 1 != p, so validation must fail.
		assertFalse(new DHParameterSpec(p, g, q, j.add(BigInteger.ONE)).isValidParams());
		// the seed must give q and p
		com.ixvolix.security.crypto.params.ValidationParms vp = params.getValidationParameters();
		byte[] seed = vp.getSeed();
		// Flipping one seed bit makes the seed no longer produce these q and p.
		seed[0] ^= 1;
		assertFalse(new DHParameterSpec(p, g, q, new com.ixvolix.security.crypto.params.ValidationParms(seed,
				vp.getCounter())).isValidParams());
		// g + 1 keeps p, q and the seed, so only the generator check can reject it.
		assertFalse(new DHParameterSpec(p, g.add(BigInteger.ONE), q).isValidParams());
		// parameters (SHA-1, RFC 2631) whose p came with the first counter value, 0
		BigInteger p0 = new BigInteger("8e147449f83306f4540ea460dbd8313c03501c6de4c6c22b924936ba3fb8db9c"
				+ "ab8d9132fbed13635e0eb451ad4a8d54eb662aaded2b490aa6d901c8d6d4dc09", 16);
		BigInteger q0 = new BigInteger("c7febe4e52a32c53691df45894bccea672824d53", 16);
		// g is 2 raised to (p - 1) / q mod p, the usual way to get a generator of the order-q
		// subgroup.
		DHParameterSpec first = new DHParameterSpec(p0, BigInteger.TWO.modPow(p0.subtract(BigInteger.ONE).divide(q0), p0),
				q0, new com.ixvolix.security.crypto.params.ValidationParms(
						com.ixvolix.util.Hex.decode("94e7d87ebb7b358da137b8b87037d99b8844622f"), 0));
		// A counter of 0 is the first allowed value, so validation must accept it rather than
		// treat zero as absent.
		assertTrue(first.isValidParams(), first.getValidParamsError());
	}

	@Test
	void keyFactoryRoundTrip() throws Exception
	{
		KeyPair kp = generate(params);
		KeyFactory kf = KeyFactory.getInstance("DH", "AMB");
		PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
		PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
		assertEquals(kp.getPublic(), pub);
		assertEquals(kp.getPrivate(), priv);
		assertEquals(params, ((DHPublicKey) pub).getParameters());
		DHPublicKeySpec spec = kf.getKeySpec(pub, DHPublicKeySpec.class);
		// The key rebuilt from the JDK spec class must still carry the same y.
		assertEquals(((DHPublicKey) pub).getY(), ((javax.crypto.interfaces.DHPublicKey) kf.generatePublic(spec)).getY());
		assertEquals(((DHPrivateKey) priv).getX(),
				((javax.crypto.interfaces.DHPrivateKey) kf.translateKey(kf.generatePrivate(
						kf.getKeySpec(priv, DHPrivateKeySpec.class)))).getX());
	}

	@Test
	void twoPartiesAgree() throws Exception
	{
		KeyPair a = generate(params);
		KeyPair b = generate(params);
		byte[] ab = agree(a.getPrivate(), params, b.getPublic());
		assertArrayEquals(ab, agree(b.getPrivate(), params, a.getPublic()));
		// 64 bytes is the byte length of the 512-bit p.
		assertEquals(64, ab.length);
	}

	@Test
	void agreementWithDsaKeys() throws Exception
	{
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", "AMB");
		apg.init(1024);
		DSAParameterSpec dsa = apg.generateParameters().getParameterSpec(DSAParameterSpec.class);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "AMB");
		kpg.initialize(dsa);
		KeyPair a = kpg.generateKeyPair();
		KeyPair b = kpg.generateKeyPair();
		byte[] ab = agree(a.getPrivate(), dsa, b.getPublic());
		assertArrayEquals(ab, agree(b.getPrivate(), dsa, a.getPublic()));
		// A DSA public key turned into a DHPublicKey must give the same secret as the DSA key used
		// directly.
		assertArrayEquals(ab, agree(b.getPrivate(), dsa, new DHPublicKey((com.ixvolix.security.crypto.dsa.DSAPublicKey) a.getPublic())));
	}

	@Test
	void agreementWithJdkKeysGivesTheJdkSecret() throws Exception
	{
		// the JDK's own 1024-bit group; the second private value of B gives a secret whose top
		// byte is zero
		KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("DH", "SunJCE");
		jdkGen.initialize(1024);
		javax.crypto.spec.DHParameterSpec group = ((javax.crypto.interfaces.DHPublicKey) jdkGen.generateKeyPair()
				.getPublic()).getParams();
		BigInteger p = group.getP(), g = group.getG();
		// Fixed private values keep the run deterministic, so the zero-top-byte case below happens
		// every time.
		BigInteger xa = BigInteger.valueOf(0x1234567L).shiftLeft(130).add(BigInteger.valueOf(77));
		KeyFactory kf = KeyFactory.getInstance("DH", "AMB");
		PrivateKey a = kf.generatePrivate(new DHPrivateKeySpec(xa, p, g));
		PublicKey aPub = kf.generatePublic(new DHPublicKeySpec(g.modPow(xa, p), p, g));
		KeyFactory jdkKf = KeyFactory.getInstance("DH", "SunJCE");
		// With value 369, the JDK secret keeps its leading zero byte, so assertArrayEquals also
		// requires the AMB secret to have the same length, not a shorter one.
		for (int i : new int[] { 0, 369 })
		{
			BigInteger xb = BigInteger.valueOf(0x7654321L).shiftLeft(130).add(BigInteger.valueOf(i));
			PrivateKey jdkPriv = jdkKf.generatePrivate(new DHPrivateKeySpec(xb, p, g));
			PublicKey jdkPub = jdkKf.generatePublic(new DHPublicKeySpec(g.modPow(xb, p), p, g));
			KeyAgreement jdk = KeyAgreement.getInstance("DH", "SunJCE");
			jdk.init(jdkPriv);
			jdk.doPhase(aPub, true);
			byte[] secret = jdk.generateSecret();
			assertArrayEquals(secret, agree(a, group, jdkPub), "B's value " + i);
			// init with the key alone, and the secret into an array
			KeyAgreement ka = KeyAgreement.getInstance("DH", "AMB");
			// No spec is given here, so the parameters must come from the private key itself.
			ka.init(a);
			ka.doPhase(jdkPub, true);
			byte[] buf = new byte[secret.length];
			// generateSecret into an array must return the number of bytes written, the full
			// length of p.
			assertEquals(buf.length, ka.generateSecret(buf, 0));
			assertArrayEquals(secret, buf, "B's value " + i);
		}
	}

	@Test
	void mismatchedKeysAreRefused() throws Exception
	{
		KeyPair a = generate(params);
		KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("DH", "SunJCE");
		jdkGen.initialize(512);
		KeyPair other = jdkGen.generateKeyPair();
		KeyAgreement ka = KeyAgreement.getInstance("DH", "AMB");
		ka.init(a.getPrivate(), params);
		// The peer key belongs to a 512-bit JDK group, not the shared parameters.
		assertThrows(Exception.class, () -> ka.doPhase(other.getPublic(), true));
		assertThrows(InvalidKeyException.class, () -> ka.init(other.getPrivate(), params));
		// No phase completed above, so no secret can be produced.
		assertThrows(IllegalStateException.class, () -> ka.generateSecret());
	}
}
