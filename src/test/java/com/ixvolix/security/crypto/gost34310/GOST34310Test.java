/*
 * Tests the GOST34310 services of the "AMB" provider: parameter generation from seeds, parameter
 * encoding and validation, key pair generation, key factory conversions, signing and verifying.
 * setUp generates one parameter spec from fixed seeds and one key pair on it. It keeps both in
 * static fields that every test except the size-based key test reads, so it must run before them.
 * The generator's result for those seeds is checked against the constants P and Q. The
 * raw-signature test hashes with the spec's S-box, which ties the signature service's hashing to
 * those same parameters.
 */
package com.ixvolix.security.crypto.gost34310;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.provider.TestProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GOST34310Test
{
	/** GOST R 34.10-94 test parameters (procedure A, t = 512, x0 = 0x5EC9, c = 0x7341). */
	static final BigInteger P = new BigInteger("EE8172AE8996608FB69359B89EB82A69854510E2977A4D63BC97322CE5DC3386"
			+ "EA0A12B343E9190F23177539845839786BB0C345D165976EF2195EC9B1C379E3", 16);
	/**
	 * P and Q are the exact values the generator must give for the seeds used in setUp. A change
	 * in the generation arithmetic shows up first in the known-answer test.
	 */
	static final BigInteger Q = new BigInteger("98915E7EC8265EDFCDA31E88F24809DDB064BDC7285DD50D7289F0AC6F49DD2D", 16);

	/**
	 * Written once in setUp and only read afterwards, so tests can share them without
	 * reinitialising.
	 */
	static GOST34310ParameterSpec spec;
	static KeyPair keys;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("GOST34310", "AMB");
		// The bit size and both seeds must stay equal to the ones P and Q were produced from, or
		// parameterGeneratorProcedureAKnownAnswer fails.
		apg.init(new GOST34310ParamGenParameterSpec(512, 0x5EC9, 0x7341));
		spec = apg.generateParameters().getParameterSpec(GOST34310ParameterSpec.class);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST34310", "AMB");
		// Initialising with the spec, not a size, puts the shared key pair on exactly these
		// parameters and S-box.
		kpg.initialize(spec);
		keys = kpg.generateKeyPair();
	}

	@Test
	void parameterGeneratorProcedureAKnownAnswer()
	{
		assertEquals(P, spec.getP());
		assertEquals(Q, spec.getQ());
		assertTrue(spec.getA().compareTo(BigInteger.ONE) > 0);
		// a greater than 1 with a^q mod p = 1 means a lies in the subgroup whose order divides q.
		assertEquals(BigInteger.ONE, spec.getA().modPow(Q, P));
	}

	@Test
	void parametersEncodeDecodeValidate() throws Exception
	{
		AlgorithmParameters ap = AlgorithmParameters.getInstance("GOST34310", "AMB");
		ap.init(spec);
		AlgorithmParameters back = AlgorithmParameters.getInstance("GOST34310", "AMB");
		// Round trip through the ASN.1 encoding: a second instance decodes what the first
		// produced.
		back.init(ap.getEncoded("ASN.1"));
		GOST34310ParameterSpec s = back.getParameterSpec(GOST34310ParameterSpec.class);
		assertEquals(spec.getA(), s.getA());
		// The validation parameters (the seed data) must survive the encoding, not just p, q and
		// a.
		assertEquals(spec.getValidationParms().getD(), s.getValidationParms().getD());
		// The error text is passed as the failure message, so a failing run shows why validation
		// refused.
		assertTrue(s.isValidParams(), s.getValidParamsError());
		assertEquals("FULLY VALID", s.getValidParamsError());

		GOST34310ParameterSpec noSeed = new GOST34310ParameterSpec(P, Q, spec.getA());
		assertTrue(noSeed.isValidParams());
		// Without seed data only p, q and a can be checked, so the status is partial rather than
		// full.
		assertEquals("PARTIALLY VALID", noSeed.getValidParamsError());
		// the seed regenerates another a than the one given
		GOST34310ParameterSpec wrongA = new GOST34310ParameterSpec(P, Q, spec.getA().modPow(BigInteger.TWO, P),
				spec.getSBox(), spec.getValidationParms());
		// a^2 mod p still satisfies (a^2)^q = 1 mod p, so only regenerating a from the seed can
		// tell it apart.
		assertFalse(wrongA.isValidParams());
		// Q divides P - 1, so for P + 2 the value p - 1 = P + 1 leaves remainder 2 modulo Q and
		// the check fails.
		assertFalse(new GOST34310ParameterSpec(P.add(BigInteger.TWO), Q, spec.getA()).isValidParams());
	}

	@Test
	void procedureA1With32BitSeedsValidates() throws Exception
	{
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("GOST34310", "AMB");
		// Seeds wider than 16 bits are passed as long values; the test name expects the A'
		// (32-bit) procedure to run.
		apg.init(new GOST34310ParamGenParameterSpec(512, 0x12345678L, 0x7654321L));
		GOST34310ParameterSpec s = apg.generateParameters().getParameterSpec(GOST34310ParameterSpec.class);
		assertEquals(512, s.getP().bitLength());
		// q must divide p - 1, the basic relation between the two primes.
		assertEquals(BigInteger.ZERO, s.getP().subtract(BigInteger.ONE).mod(s.getQ()));
		assertTrue(s.isValidParams(), s.getValidParamsError());
		assertEquals("FULLY VALID", s.getValidParamsError());
	}

	@Test
	void parameterGeneratorRefusesOtherSpecs() throws Exception
	{
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("GOST34310", "AMB");
		assertThrows(InvalidAlgorithmParameterException.class, () -> apg.init(new DSAGenParameterSpec(1024, 160)));
		// This c differs from the accepted 0x7341 only in its low bit, making it even; the
		// constructor must throw for it.
		assertThrows(InvalidParameterException.class, () -> new GOST34310ParamGenParameterSpec(512, 0x5EC9, 0x7340));
	}

	@Test
	void keyPairGeneratorWithSizeAndKeyFactoryRoundTrip() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST34310", "AMB");
		// 544 bits is refused while 512 is accepted on the next line.
		assertThrows(InvalidParameterException.class, () -> kpg.initialize(544));
		kpg.initialize(512);
		KeyPair kp = kpg.generateKeyPair();
		GOST34310PublicKey pub = (GOST34310PublicKey) kp.getPublic();
		assertEquals(512, pub.getParameters().getP().bitLength());
		assertEquals(256, pub.getParameters().getQ().bitLength());

		KeyFactory kf = KeyFactory.getInstance("GOST34310", "AMB");
		// X.509 round trip: the decoded public key must equal the original by equals.
		GOST34310PublicKey pub2 = (GOST34310PublicKey) kf.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
		assertEquals(pub, pub2);
		// PKCS#8 round trip, compared on the private value x.
		GOST34310PrivateKey priv2 = (GOST34310PrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
		assertEquals(((GOST34310PrivateKey) kp.getPrivate()).getX(), priv2.getX());
		// Conversion to the provider's own public key spec and back must also give an equal key.
		GOST34310PublicKeySpec ks = kf.getKeySpec(pub, GOST34310PublicKeySpec.class);
		assertEquals(pub, kf.generatePublic(ks));
		assertArrayEquals(pub.getEncoded(), kf.getKeySpec(pub, X509EncodedKeySpec.class).getEncoded());
		// Bytes that are not a key encoding the factory accepts; any exception type passes.
		assertThrows(Exception.class, () -> kf.generatePublic(new X509EncodedKeySpec(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 })));
	}

	@Test
	void signVerifyAndChangedMessageRefused() throws Exception
	{
		byte[] msg = "GOST 34.310-95".getBytes(StandardCharsets.US_ASCII);
		Signature s = Signature.getInstance("GOST34310", "AMB");
		s.initSign(keys.getPrivate());
		s.update(msg);
		byte[] sig = s.sign();

		Signature v = Signature.getInstance("GOST34310", "AMB");
		v.initVerify(keys.getPublic());
		v.update(msg);
		assertTrue(v.verify(sig));
		v.update(msg);
		// verify resets the object after each call, so the message is fed again before every
		// check; this signature must fail.
		assertFalse(v.verify(new byte[] { 0x30, 6, 2, 1, 0, 2, 1, 1 }));
		v.update(msg);
		// The good signature still verifies after a failed call, so a failure leaves no stale
		// state.
		assertTrue(v.verify(sig));
		v.initVerify(keys.getPublic());
		// A message differing in its last digit must not verify.
		v.update("GOST 34.310-96".getBytes(StandardCharsets.US_ASCII));
		assertFalse(v.verify(sig));
		// Flipping the low bit of the last signature byte must make verification fail.
		sig[sig.length - 1] ^= 1;
		v.initVerify(keys.getPublic());
		v.update(msg);
		assertFalse(v.verify(sig));
	}

	@Test
	void rawSignatureOverTheDigestVerifiesAsGOST34310() throws Exception
	{
		byte[] msg = "raw".getBytes(StandardCharsets.US_ASCII);
		byte[] h = new GOST34311Digest(spec.getSBox()).digest(msg);
		// NONEwithGOST34310 signs the bytes it is given as the hash, without hashing them again.
		Signature raw = Signature.getInstance("NONEwithGOST34310", "AMB");
		raw.initSign(keys.getPrivate());
		raw.update(h);
		byte[] sig = raw.sign();

		Signature v = Signature.getInstance("GOST34310", "AMB");
		v.initVerify(keys.getPublic());
		v.update(msg);
		assertTrue(v.verify(sig));
		raw.initVerify(keys.getPublic());
		raw.update(h);
		assertTrue(raw.verify(sig));
		raw.initVerify(keys.getPublic());
		raw.update(msg);
		// Feeding the message instead of its hash to the raw service gives a different value, so
		// verification fails.
		assertFalse(raw.verify(sig));
	}

	@Test
	void signatureRefusesOtherKeys() throws Exception
	{
		// RSA keys from the platform provider serve as keys of a foreign type, refused in both
		// directions.
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		rsa.initialize(1024);
		KeyPair kp = rsa.generateKeyPair();
		Signature s = Signature.getInstance("GOST34310", "AMB");
		assertThrows(InvalidKeyException.class, () -> s.initSign(kp.getPrivate()));
		assertThrows(InvalidKeyException.class, () -> s.initVerify(kp.getPublic()));
	}
}
