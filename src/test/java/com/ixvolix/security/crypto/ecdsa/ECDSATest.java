/*
 * Exercises the elliptic-curve key pair generator, key factory, algorithm parameters and signature
 * engines registered under the provider name "AMB", which TestProvider.install puts in place once
 * before any test runs. Key pairs come from keyPair on a named curve. Signatures are checked
 * through verifies, which folds a SignatureException into false, so a signature that fails and one
 * that cannot be parsed read alike. Prime (secp) and binary (sect) curves are both covered.
 * Several tests pass keys and signatures to and from the JDK's SunEC provider in both directions
 * to check that encodings and points match.
 */
package com.ixvolix.security.crypto.ecdsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.provider.TestProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ECDSA keys, parameters and signatures through the JCA with the test provider "AMB".
 */
class ECDSATest
{
	/**
	 * Shared message; the tests that flip a bit clone it first, so the constant stays intact for
	 * the other assertions.
	 */
	private static final byte[] MESSAGE = "The quick brown fox jumps over the lazy dog".getBytes();

	@BeforeAll
	static void install()
	{
		// Every lookup below names "AMB" explicitly, so the provider must be registered before the
		// first test, or getInstance throws NoSuchProviderException.
		TestProvider.install();
	}

	/**
	 * The ECParameterSpec here is the one in this package, not the JDK class, and it is built from
	 * a curve name; no SecureRandom is passed, so the generator uses its default source.
	 */
	private static KeyPair keyPair(String curve) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "AMB");
		kpg.initialize(new ECParameterSpec(curve));
		return kpg.generateKeyPair();
	}

	/**
	 * Uses a fresh engine on each call. A SignatureException from verify counts as false, so
	 * callers can assertFalse on a corrupted signature whether it parses or not.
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
	void keyPairGeneratorBySizeAndByName() throws Exception
	{
		// The alias "ECDSA" with a bare size of 256 bits must make the generator choose a named
		// curve on its own, and the assertion pins that choice to the P-256 OID.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", "AMB");
		kpg.initialize(256);
		KeyPair kp = kpg.generateKeyPair();
		assertEquals("1.2.840.10045.3.1.7", ((com.ixvolix.security.crypto.ecdsa.ECPublicKey) kp.getPublic())
			.getParams().getNamedCurve().toString());
		assertTrue(((com.ixvolix.security.crypto.ecdsa.ECPublicKey) kp.getPublic()).isValid());
		KeyPair b = keyPair("sect233k1");
		assertTrue(((com.ixvolix.security.crypto.ecdsa.ECPublicKey) b.getPublic()).isValid());
		// The private key is checked against its own public key, and the sect233k1 name must
		// produce an EllipticCurveGF2n curve object.
		assertTrue(((ECPrivateKey) b.getPrivate()).isValid((com.ixvolix.security.crypto.ecdsa.ECPublicKey) b.getPublic()));
		assertTrue(((ECPrivateKey) b.getPrivate()).getParams().getEllipticCurve() instanceof EllipticCurveGF2n);
	}

	@Test
	void signAndVerifyOnPrimeAndBinaryCurves() throws Exception
	{
		// NONEwithECDSA signs the supplied bytes without hashing them first, so that engine takes
		// the 43-byte message as it is.
		String[] algs = { "SHA1withECDSA", "SHA224withECDSA", "SHA256withECDSA", "SHA384withECDSA",
			"SHA512withECDSA", "NONEwithECDSA" };
		for (String curve : new String[] { "secp256r1", "sect163k1" })
		{
			KeyPair kp = keyPair(curve);
			for (String alg : algs)
			{
				Signature s = Signature.getInstance(alg, "AMB");
				s.initSign(kp.getPrivate());
				s.update(MESSAGE);
				byte[] sig = s.sign();
				assertTrue(verifies(alg, kp.getPublic(), MESSAGE, sig), curve + " " + alg);
				byte[] other = MESSAGE.clone();
				// Flipping the low bit of the first byte changes the message, so the same
				// signature must then fail while still passing on the original.
				other[0] ^= 1;
				assertFalse(verifies(alg, kp.getPublic(), other, sig), curve + " " + alg + " changed message");
				byte[] bad = sig.clone();
				// The last byte is flipped so the length stays the same; the result may parse and
				// fail or be refused outright, and verifies treats both as false.
				bad[bad.length - 1] ^= 1;
				assertFalse(verifies(alg, kp.getPublic(), MESSAGE, bad), curve + " " + alg + " changed signature");
				// an out-of-range signature leaves the engine ready for the next one
				Signature v = Signature.getInstance(alg, "AMB");
				v.initVerify(kp.getPublic());
				v.update(MESSAGE);
				// Called directly rather than through verifies, so this encoding must give false
				// without throwing, and the same engine must then verify the good signature on the
				// next update.
				assertFalse(v.verify(new byte[] { 0x30, 6, 2, 1, 0, 2, 1, 1 }), curve + " " + alg);
				v.update(MESSAGE);
				assertTrue(v.verify(sig), curve + " " + alg + " after an out-of-range signature");
			}
		}
	}

	@Test
	void signaturesInteroperateWithSunEC() throws Exception
	{
		KeyPair ours = keyPair("secp256r1");
		Signature s = Signature.getInstance("SHA256withECDSA", "AMB");
		s.initSign(ours.getPrivate());
		s.update(MESSAGE);
		byte[] sig = s.sign();
		// The public key reaches SunEC only as its X.509 encoding, so this also checks that SunEC
		// accepts the encoding produced here.
		PublicKey jdkPub = KeyFactory.getInstance("EC", "SunEC")
			.generatePublic(new X509EncodedKeySpec(ours.getPublic().getEncoded()));
		Signature v = Signature.getInstance("SHA256withECDSA", "SunEC");
		v.initVerify(jdkPub);
		v.update(MESSAGE);
		assertTrue(v.verify(sig));

		KeyPairGenerator jkpg = KeyPairGenerator.getInstance("EC", "SunEC");
		jkpg.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair theirs = jkpg.generateKeyPair();
		Signature js = Signature.getInstance("SHA256withECDSA", "SunEC");
		js.initSign(theirs.getPrivate());
		js.update(MESSAGE);
		byte[] jsig = js.sign();
		// The SunEC public key is brought back in through this provider's KeyFactory from its
		// X.509 encoding alone.
		PublicKey ourPub = KeyFactory.getInstance("EC", "AMB")
			.generatePublic(new X509EncodedKeySpec(theirs.getPublic().getEncoded()));
		assertTrue(verifies("SHA256withECDSA", ourPub, MESSAGE, jsig));
		// a JDK key is taken as it is
		assertTrue(verifies("SHA256withECDSA", theirs.getPublic(), MESSAGE, jsig));
		// the JDK key spec path gives the same point
		PublicKey fromSpec = KeyFactory.getInstance("EC", "AMB").generatePublic(
			new java.security.spec.ECPublicKeySpec(((ECPublicKey) theirs.getPublic()).getW(),
				((ECPublicKey) theirs.getPublic()).getParams()));
		assertTrue(verifies("SHA256withECDSA", fromSpec, MESSAGE, jsig));
	}

	@Test
	void keyFactoryRoundTrip() throws Exception
	{
		// One prime and one binary curve, each key decoded from its X.509 and PKCS#8 encodings and
		// compared with the original.
		for (String curve : new String[] { "secp384r1", "sect283k1" })
		{
			KeyPair kp = keyPair(curve);
			KeyFactory kf = KeyFactory.getInstance("ECDSA", "AMB");
			PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
			// The private key goes through the provider's own PKCS8EncodedKeySpec class from its
			// pkcs8 package, not the java.security.spec one.
			ECPrivateKey priv = (ECPrivateKey) kf.generatePrivate(new com.ixvolix.security.crypto.pkcs.pkcs8.PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
			// The public encoding must come back byte for byte, but for the private key only the
			// scalar d is compared, not the encodings.
			assertArrayEquals(kp.getPublic().getEncoded(), pub.getEncoded(), curve);
			assertEquals(((ECPrivateKey) kp.getPrivate()).getD(), priv.getD(), curve);
			assertTrue(priv.isValid((com.ixvolix.security.crypto.ecdsa.ECPublicKey) pub), curve);
		}
		KeyPair kp = keyPair("secp256r1");
		ECPublicKey jdk = (ECPublicKey) KeyFactory.getInstance("EC", "SunEC")
			.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
		com.ixvolix.security.crypto.ecdsa.ECPublicKey q = (com.ixvolix.security.crypto.ecdsa.ECPublicKey) kp.getPublic();
		// After SunEC parses the same encoding, its W coordinates must equal the affine x and y of
		// this provider's point Q.
		assertEquals(q.getQ().getXAffin().toBigInteger(), jdk.getW().getAffineX());
		assertEquals(q.getQ().getYAffin().toBigInteger(), jdk.getW().getAffineY());
		// and the JDK key on its prime curve converts to the same key
		assertArrayEquals(q.getEncoded(), new com.ixvolix.security.crypto.ecdsa.ECPublicKey((sun.security.ec.ECPublicKeyImpl) jdk).getEncoded());
	}

	@Test
	void algorithmParametersNamedAndExplicit() throws Exception
	{
		AlgorithmParameters named = AlgorithmParameters.getInstance("EC", "AMB");
		// The spec is built from the alias "P-256". With a named curve, getEncoded is pinned to a
		// fixed byte array, and decoding that array must recover the OID.
		named.init(new ECParameterSpec("P-256"));
		byte[] enc = named.getEncoded();
		assertArrayEquals(new byte[] { 6, 8, 42, -122, 72, -50, 61, 3, 1, 7 }, enc);
		AlgorithmParameters back = AlgorithmParameters.getInstance("EC", "AMB");
		back.init(enc);
		assertEquals("1.2.840.10045.3.1.7", back.getParameterSpec(ECParameterSpec.class).getNamedCurve().toString());

		for (String curve : new String[] { "secp192r1", "sect233r1", "sect163k1" })
		{
			// With the false flag the encoding must start with 0x30, the DER SEQUENCE tag, not the
			// OID form above. Decoding must give back the same curve, base point, order and
			// cofactor.
			ECParameterSpec explicit = new ECParameterSpec(curve, false);
			AlgorithmParameters ap = AlgorithmParameters.getInstance("EC", "AMB");
			ap.init(explicit);
			byte[] e = ap.getEncoded();
			assertEquals(0x30, e[0] & 0xFF, curve);
			AlgorithmParameters ap2 = AlgorithmParameters.getInstance("EC", "AMB");
			ap2.init(e);
			ECParameterSpec d = ap2.getParameterSpec(ECParameterSpec.class);
			assertEquals(explicit.getEllipticCurve(), d.getEllipticCurve(), curve);
			assertEquals(explicit.getBasePoint(), d.getBasePoint(), curve);
			assertEquals(explicit.getOrder(), d.getOrder(), curve);
			assertEquals(explicit.getCofactor(), d.getCofactor(), curve);
			// Re-encoding the decoded parameters must give identical bytes, so decoding and then
			// encoding loses nothing for these curves.
			assertArrayEquals(e, ap2.getEncoded(), curve);
		}
	}

	@Test
	void domainParametersFromJdkBinarySpecsCompareAndPrint() throws Exception
	{
		// A binary-curve spec is converted to the JDK ECParameterSpec and back twice; the two
		// results must be equal with equal hash codes, so equals and hashCode agree on this path.
		java.security.spec.ECParameterSpec jdk = new ECParameterSpec("sect233k1").getJavaECParameterSpec();
		com.ixvolix.security.crypto.math.ec.ECDomainParameters a = new ECParameterSpec(jdk).getECDomainParameters();
		com.ixvolix.security.crypto.math.ec.ECDomainParameters b = new ECParameterSpec(jdk).getECDomainParameters();
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// The printed form must carry the value 233 after "m: ", matching the curve's name.
		assertTrue(a.toString().contains("m: 233"));
		// getValidParamsError supplies the failure message shown if isValid is false.
		assertTrue(a.isValid(), a.getValidParamsError());
	}

	@Test
	void keysOfOtherAlgorithmsAreRefused() throws Exception
	{
		// An RSA key pair from the JDK's SunRsaSign provider; an ECDSA engine must refuse it with
		// InvalidKeyException on both initSign and initVerify.
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		rsa.initialize(1024);
		KeyPair kp = rsa.generateKeyPair();
		Signature s = Signature.getInstance("SHA256withECDSA", "AMB");
		assertThrows(InvalidKeyException.class,
			() -> s.initSign(kp.getPrivate()));
		assertThrows(InvalidKeyException.class,
			() -> s.initVerify(kp.getPublic()));
	}
}
