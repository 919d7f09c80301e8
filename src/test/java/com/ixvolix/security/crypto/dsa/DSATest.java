/*
 * Builds one set of 1024/160 DSA domain parameters and one key pair in setUp and shares them with
 * every test. The tests check parameter encoding and validation, key factory round trips, and
 * signatures of provider "AMB". Those signatures must verify with the JDK's "SUN" DSA, and AMB
 * must accept SUN's signatures in return. Keys, key specs and parameter encodings also cross
 * between the two providers.
 */
package com.ixvolix.security.crypto.dsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.security.provider.TestProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DSA parameters, keys and signatures through the JCA, checked against the JDK's own DSA. */
class DSATest
{
	private static final byte[] MESSAGE = "DSA message".getBytes();

	/** 1024/160 parameters made by the generator, with seed and counter. */
	static DSAParameterSpec params;

	/**
	 * The pair built on params, used by the key factory and signature tests.
	 */
	static KeyPair keys;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", "AMB");
		// Asks for a 1024-bit p; the next test expects the 160-bit q that goes with it.
		apg.init(1024);
		params = apg.generateParameters().getParameterSpec(DSAParameterSpec.class);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "AMB");
		kpg.initialize(params);
		keys = kpg.generateKeyPair();
	}

	@Test
	void parametersGenerateEncodeDecodeValidate() throws Exception
	{
		assertEquals(1024, params.getP().bitLength());
		assertEquals(160, params.getQ().bitLength());
		// The error text becomes the assertion message if validation fails.
		assertTrue(params.isValidParams(), params.getValidParamsError());

		AlgorithmParameters ap = AlgorithmParameters.getInstance("DSA", "AMB");
		ap.init(params);
		byte[] encoded = ap.getEncoded();
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("DSA", "AMB");
		decoded.init(encoded);
		DSAParameterSpec spec = decoded.getParameterSpec(DSAParameterSpec.class);
		assertEquals(params.getP(), spec.getP());
		assertEquals(params.getQ(), spec.getQ());
		assertEquals(params.getG(), spec.getG());
		// the JDK reads the same Dss-Parms
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("DSA", "SUN");
		jdk.init(encoded);
		assertEquals(params.getG(), jdk.getParameterSpec(java.security.spec.DSAParameterSpec.class).getG());
	}

	@Test
	void validationRefusesWrongValues()
	{
		// The seed and counter are those from generation; each check below changes one of them and
		// keeps the rest.
		ValidationParms vp = params.getValidationParms();
		byte[] seed = vp.getSeed();
		// the counter and the seed must give p and q again
		assertFalse(DSAParameterGenerator.isValidFFCDomainParameters(1024, params.getP(), params.getQ(),
				params.getG(), seed, vp.getCounter() + 1));
		// Flipping the low bit of the seed's last byte must fail the check even with the right
		// counter.
		seed[seed.length - 1] ^= 1;
		assertFalse(DSAParameterGenerator.isValidFFCDomainParameters(1024, params.getP(), params.getQ(),
				params.getG(), seed, vp.getCounter()));
		// g outside the subgroup of order q, q not dividing p - 1
		assertThrows(InvalidParameterException.class, () -> new DSAParameterSpec(params.getP(), params.getQ(),
				params.getG().add(java.math.BigInteger.ONE)));
		assertThrows(InvalidParameterException.class, () -> new DSAParameterSpec(params.getP(),
				params.getQ().nextProbablePrime(), params.getG()));
	}

	@Test
	void keyFactoryRoundTripAndJdkInterop() throws Exception
	{
		KeyFactory kf = KeyFactory.getInstance("DSA", "AMB");
		KeyFactory jdk = KeyFactory.getInstance("DSA", "SUN");
		// Decoding the provider's own encodings must give keys equal to the originals, so equals
		// compares values, not identity.
		PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded()));
		PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivate().getEncoded()));
		assertEquals(keys.getPublic(), pub);
		assertEquals(keys.getPrivate(), priv);
		// encodings read by the JDK, and JDK specs read here
		DSAPublicKey jdkPub = (DSAPublicKey) jdk.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
		DSAPrivateKey jdkPriv = (DSAPrivateKey) jdk.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		assertEquals(((DSAPublicKey) pub).getY(), jdkPub.getY());
		assertEquals(((DSAPrivateKey) priv).getX(), jdkPriv.getX());
		// JDK objects come in both ways: a JDK public key spec through generatePublic and a JDK
		// private key through translateKey.
		assertEquals(pub, kf.generatePublic(jdk.getKeySpec(jdkPub, java.security.spec.DSAPublicKeySpec.class)));
		assertEquals(priv, kf.translateKey(jdkPriv));
	}

	@Test
	void signaturesVerifyWithTheJdkBothWays() throws Exception
	{
		for (String digest : new String[] { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" })
		{
			String name = digest + "withDSA";
			Signature jdk;
			try
			{
				jdk = Signature.getInstance(name, "SUN");
			}
			catch (NoSuchAlgorithmException e)
			{
				// If SUN lacks this name, only AMB's own sign and verify run for it.
				jdk = null;
			}
			Signature amb = Signature.getInstance(name, "AMB");
			amb.initSign(keys.getPrivate());
			amb.update(MESSAGE);
			byte[] sig = amb.sign();
			amb.initVerify(keys.getPublic());
			amb.update(MESSAGE);
			assertTrue(amb.verify(sig), name);
			// verify resets the object to verify again with the same key, so this update starts a
			// new message that must fail.
			amb.update("changed".getBytes());
			assertFalse(amb.verify(sig), name);
			if (jdk == null)
				continue;
			jdk.initVerify(keys.getPublic());
			jdk.update(MESSAGE);
			assertTrue(jdk.verify(sig), name);
			jdk.initSign(keys.getPrivate());
			jdk.update(MESSAGE);
			// amb is still set to verify after its last verify call, so here it checks SUN's
			// signature of MESSAGE.
			amb.update(MESSAGE);
			assertTrue(amb.verify(jdk.sign()), name);
		}
	}

	@Test
	void rawSignatureSignsTheGivenHash() throws Exception
	{
		// NONEwithDSA takes the SHA-1 hash as its data, so its signature must verify as
		// SHA1withDSA over the message. The 20-byte hash matches the 160-bit q.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(MESSAGE);
		Signature raw = Signature.getInstance("NONEwithDSA", "AMB");
		raw.initSign(keys.getPrivate());
		raw.update(hash);
		byte[] sig = raw.sign();
		Signature sha1 = Signature.getInstance("SHA1withDSA", "SUN");
		sha1.initVerify(keys.getPublic());
		sha1.update(MESSAGE);
		assertTrue(sha1.verify(sig));
		// The reverse case: SUN's raw signature of the hash must verify with AMB's raw verifier.
		Signature jdkRaw = Signature.getInstance("NONEwithDSA", "SUN");
		jdkRaw.initSign(keys.getPrivate());
		jdkRaw.update(hash);
		raw.initVerify(keys.getPublic());
		raw.update(hash);
		assertTrue(raw.verify(jdkRaw.sign()));
	}

	@Test
	void badSignaturesAndKeysAreRefused() throws Exception
	{
		Signature amb = Signature.getInstance("SHA256withDSA", "AMB");
		amb.initSign(keys.getPrivate());
		amb.update(MESSAGE);
		byte[] sig = amb.sign();
		amb.initVerify(keys.getPublic());
		byte[] bad = sig.clone();
		// The last byte of the DER signature lies inside s, so flipping its low bit must fail
		// verification.
		bad[bad.length - 1] ^= 1;
		amb.update(MESSAGE);
		assertFalse(amb.verify(bad));
		amb.update(MESSAGE);
		// verify must return false for this five-byte value rather than throw.
		assertFalse(amb.verify(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
		// Keys of another algorithm, here RSA, must be refused by both init calls.
		KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		rsaGen.initialize(512);
		KeyPair rsa = rsaGen.generateKeyPair();
		assertThrows(InvalidKeyException.class, () -> amb.initSign(rsa.getPrivate()));
		assertThrows(InvalidKeyException.class, () -> amb.initVerify(rsa.getPublic()));
	}
}
