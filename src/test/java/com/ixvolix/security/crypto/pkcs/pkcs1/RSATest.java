package com.ixvolix.security.crypto.pkcs.pkcs1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.provider.TestProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RSA keys, PKCS #1 encryption and signatures through the JCA, checked against the JDK's own RSA. */
class RSATest
{
	private static final byte[] MESSAGE = "RSA message".getBytes();

	static KeyPair keys;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AMB");
		kpg.initialize(new RSAKeyGenParameterSpec(1024, java.security.spec.RSAKeyGenParameterSpec.F4));
		keys = kpg.generateKeyPair();
	}

	@Test
	void keyPairGenerator() throws Exception
	{
		RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey) keys.getPrivate();
		assertEquals(1024, pub.getModulus().bitLength());
		assertEquals(java.security.spec.RSAKeyGenParameterSpec.F4, pub.getPublicExponent());
		assertEquals(pub.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));
		BigInteger m = BigInteger.valueOf(123456789);
		assertEquals(m, m.modPow(priv.getPublicExponent(), pub.getModulus()).modPow(priv.getPrivateExponent(),
				pub.getModulus()));
		// a size alone gives the usual exponent 65537
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AMB");
		kpg.initialize(512);
		assertEquals(java.security.spec.RSAKeyGenParameterSpec.F4,
				((RSAPublicKey) kpg.generateKeyPair().getPublic()).getPublicExponent());
	}

	@Test
	void keyFactoryRoundTripAndJdkInterop() throws Exception
	{
		KeyFactory kf = KeyFactory.getInstance("RSA", "AMB");
		KeyFactory jdk = KeyFactory.getInstance("RSA", "SunRsaSign");
		PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded()));
		PrivateKey priv = kf.generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivate().getEncoded()));
		assertEquals(keys.getPublic(), pub);
		assertEquals(keys.getPrivate(), priv);
		// the JDK reads the encodings made here, and this factory reads the JDK's
		assertEquals(pub, jdk.generatePublic(new X509EncodedKeySpec(pub.getEncoded())));
		RSAPrivateCrtKey jdkPriv = (RSAPrivateCrtKey) jdk.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
		assertEquals(((RSAPrivateCrtKey) priv).getCrtCoefficient(), jdkPriv.getCrtCoefficient());
		KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		jdkGen.initialize(512);
		KeyPair jdkKeys = jdkGen.generateKeyPair();
		assertEquals(jdkKeys.getPublic(), kf.generatePublic(new X509EncodedKeySpec(jdkKeys.getPublic().getEncoded())));
		assertEquals(jdkKeys.getPrivate(),
				kf.generatePrivate(new PKCS8EncodedKeySpec(jdkKeys.getPrivate().getEncoded())));
		assertEquals(pub, kf.translateKey(jdk.translateKey(pub)));
	}

	@Test
	void oaepAndPssKeyFactoriesRoundTrip() throws Exception
	{
		RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey) keys.getPrivate();
		KeyFactory oaep = KeyFactory.getInstance("RSA-OAEP", "AMB");
		OAEPParameters op = new OAEPParameters();
		op.init(new OAEPParameterSpec("SHA256", "MGF1", com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec.SHA256,
				PSource.PSpecified.DEFAULT));
		PublicKey oaepPub = oaep.generatePublic(new RSAOaepPublicKeySpec(pub.getModulus(), pub.getPublicExponent(), op));
		RSAOaepPublicKey decoded = (RSAOaepPublicKey) oaep.generatePublic(new X509EncodedKeySpec(oaepPub.getEncoded()));
		assertEquals(pub.getModulus(), decoded.getN());
		assertEquals(op.getParameterSpec(OAEPParameterSpec.class),
				decoded.getParameters().getParameterSpec(OAEPParameterSpec.class));
		PrivateKey oaepPriv = oaep.generatePrivate(new RSAOaepPrivateKeySpec(priv.getModulus(), priv.getPrivateExponent(), op));
		RSAOaepPrivateKey decodedPriv = (RSAOaepPrivateKey) oaep.generatePrivate(new PKCS8EncodedKeySpec(oaepPriv.getEncoded()));
		assertEquals(priv.getPrivateExponent(), decodedPriv.getD());
		assertEquals(op.getParameterSpec(OAEPParameterSpec.class),
				decodedPriv.getParameters().getParameterSpec(OAEPParameterSpec.class));

		KeyFactory pss = KeyFactory.getInstance("RSASSA-PSS", "AMB");
		PSSParameters pp = new PSSParameters();
		pp.init(new PSSParameterSpec("2.16.840.1.101.3.4.2.1", 32));
		PublicKey pssPub = pss.generatePublic(new RSAPssPublicKeySpec(pub.getModulus(), pub.getPublicExponent(), pp));
		RSAPssPublicKey pssDecoded = (RSAPssPublicKey) pss.generatePublic(new X509EncodedKeySpec(pssPub.getEncoded()));
		assertEquals(pub.getPublicExponent(), pssDecoded.getE());
		assertEquals(pp.getParameterSpec(PSSParameterSpec.class), pssDecoded.getParameters().getParameterSpec(PSSParameterSpec.class));
		PrivateKey pssPriv = pss.generatePrivate(new RSAPssPrivateKeySpec(priv.getModulus(), priv.getPrivateExponent(), pp));
		RSAPssPrivateKey pssPrivDecoded = (RSAPssPrivateKey) pss.generatePrivate(new PKCS8EncodedKeySpec(pssPriv.getEncoded()));
		assertEquals(priv.getModulus(), pssPrivDecoded.getN());
	}

	@Test
	void pkcs1v15EncryptionWithTheJdkBothWays() throws Exception
	{
		Cipher amb = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AMB");
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		amb.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		byte[] c = amb.doFinal(MESSAGE);
		jdk.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		assertArrayEquals(MESSAGE, jdk.doFinal(c));
		jdk.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		Cipher plain = Cipher.getInstance("RSAEncription", "AMB");
		plain.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		assertArrayEquals(MESSAGE, plain.doFinal(jdk.doFinal(MESSAGE)));
		c[5] ^= 1;
		assertThrows(Exception.class, () -> plain.doFinal(c));
		assertThrows(Exception.class, () -> plain.doFinal(new byte[100]));
		assertThrows(InvalidKeyException.class, () -> amb.init(Cipher.DECRYPT_MODE, keys.getPublic()));
	}

	@Test
	void oaepEncryptionWithTheJdkBothWays() throws Exception
	{
		// defaults: SHA-1 and MGF1 with SHA-1
		Cipher amb = Cipher.getInstance("RSA-OAEP", "AMB");
		Cipher jdk = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
		amb.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		jdk.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		assertArrayEquals(MESSAGE, jdk.doFinal(amb.doFinal(MESSAGE)));
		jdk.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		amb.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] c = jdk.doFinal(MESSAGE);
		assertArrayEquals(MESSAGE, amb.doFinal(c));
		c[c.length - 1] ^= 1;
		assertThrows(Exception.class, () -> amb.doFinal(c));
		// SHA-256 with matching parameters on both sides
		OAEPParameterSpec spec = new OAEPParameterSpec("SHA256", "MGF1",
				com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
		javax.crypto.spec.OAEPParameterSpec jdkSpec = new javax.crypto.spec.OAEPParameterSpec("SHA-256", "MGF1",
				MGF1ParameterSpec.SHA256, javax.crypto.spec.PSource.PSpecified.DEFAULT);
		jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
		amb.init(Cipher.ENCRYPT_MODE, keys.getPublic(), spec);
		jdk.init(Cipher.DECRYPT_MODE, keys.getPrivate(), jdkSpec);
		assertArrayEquals(MESSAGE, jdk.doFinal(amb.doFinal(MESSAGE)));
		jdk.init(Cipher.ENCRYPT_MODE, keys.getPublic(), jdkSpec);
		amb.init(Cipher.DECRYPT_MODE, keys.getPrivate(), spec);
		assertArrayEquals(MESSAGE, amb.doFinal(jdk.doFinal(MESSAGE)));
	}

	@Test
	void pkcs1v15SignaturesWithTheJdkBothWays() throws Exception
	{
		for (String name : new String[] { "SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA",
				"SHA512withRSA" })
		{
			Signature amb = Signature.getInstance(name, "AMB");
			Signature jdk = Signature.getInstance(name, "SunRsaSign");
			amb.initSign(keys.getPrivate());
			amb.update(MESSAGE);
			byte[] sig = amb.sign();
			jdk.initVerify(keys.getPublic());
			jdk.update(MESSAGE);
			assertTrue(jdk.verify(sig), name);
			jdk.initSign(keys.getPrivate());
			jdk.update(MESSAGE);
			amb.initVerify(keys.getPublic());
			amb.update(MESSAGE);
			assertTrue(amb.verify(jdk.sign()), name);
			amb.update("changed".getBytes());
			assertFalse(amb.verify(sig), name);
		}
	}

	@Test
	void rawSignaturesSignTheGivenHash() throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(MESSAGE);
		Signature raw = Signature.getInstance("SHA256/RSA/RAW", "AMB");
		raw.initSign(keys.getPrivate());
		raw.update(hash);
		byte[] sig = raw.sign();
		Signature jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		jdk.initVerify(keys.getPublic());
		jdk.update(MESSAGE);
		assertTrue(jdk.verify(sig));
		raw.initVerify(keys.getPublic());
		raw.update(hash);
		assertTrue(raw.verify(sig));
		// a hash of the wrong length
		Signature none = Signature.getInstance("NONEwithRSA", "AMB");
		none.initSign(keys.getPrivate());
		none.update(hash);
		assertThrows(SignatureException.class, () -> none.sign());
	}

	@Test
	void pssSignaturesWithTheJdkBothWays() throws Exception
	{
		java.security.spec.PSSParameterSpec spec = new java.security.spec.PSSParameterSpec("SHA-256", "MGF1",
				MGF1ParameterSpec.SHA256, 32, 1);
		Signature amb = Signature.getInstance("RSASSA-PSS", "AMB");
		Signature jdk = Signature.getInstance("RSASSA-PSS", "SunRsaSign");
		amb.setParameter(spec);
		jdk.setParameter(spec);
		amb.initSign(keys.getPrivate());
		amb.update(MESSAGE);
		byte[] sig = amb.sign();
		jdk.initVerify(keys.getPublic());
		jdk.update(MESSAGE);
		assertTrue(jdk.verify(sig));
		jdk.initSign(keys.getPrivate());
		jdk.update(MESSAGE);
		amb.initVerify(keys.getPublic());
		amb.update(MESSAGE);
		assertTrue(amb.verify(jdk.sign()));
		amb.update("changed".getBytes());
		assertFalse(amb.verify(sig));
		// the same with this package's spec and a salt of another length
		amb.setParameter(new PSSParameterSpec("2.16.840.1.101.3.4.2.1", 20));
		amb.initVerify(keys.getPublic());
		amb.update(MESSAGE);
		assertFalse(amb.verify(sig));
	}

	@Test
	void algorithmParametersRoundTrip() throws Exception
	{
		OAEPParameterSpec oaep = new OAEPParameterSpec("SHA384", "MGF1",
				com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec.SHA384,
				new PSource.PSpecified(new byte[] { 1, 2, 3 }));
		AlgorithmParameters ap = AlgorithmParameters.getInstance("RSA-OAEP", "AMB");
		ap.init(oaep);
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("RSA-OAEP", "AMB");
		decoded.init(ap.getEncoded());
		OAEPParameterSpec spec = decoded.getParameterSpec(OAEPParameterSpec.class);
		assertEquals(oaep, spec);
		assertEquals("SHA384", ((com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec) spec.getMGFParameters())
				.getDigestAlgorithm());
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((PSource.PSpecified) spec.getPSource()).getValue());
		// the defaults encode as an empty SEQUENCE
		OAEPParameters defaults = new OAEPParameters();
		defaults.init(new OAEPParameterSpec());
		assertArrayEquals(new byte[] { 0x30, 0 }, defaults.getEncoded());

		PSSParameterSpec pss = new PSSParameterSpec("2.16.840.1.101.3.4.2.3", 62);
		ap = AlgorithmParameters.getInstance("RSASSA-PSS", "AMB");
		ap.init(pss);
		decoded = AlgorithmParameters.getInstance("RSASSA-PSS", "AMB");
		decoded.init(ap.getEncoded());
		assertEquals(pss, decoded.getParameterSpec(PSSParameterSpec.class));
		// the JDK reads the same RSASSA-PSS-params
		AlgorithmParameters jdk = AlgorithmParameters.getInstance("RSASSA-PSS", "SunRsaSign");
		jdk.init(ap.getEncoded());
		java.security.spec.PSSParameterSpec jdkSpec = jdk.getParameterSpec(java.security.spec.PSSParameterSpec.class);
		assertEquals(62, jdkSpec.getSaltLength());
		assertEquals("SHA-512", jdkSpec.getDigestAlgorithm());
		// an MGF1 digest other than the message digest is written as given
		ap = AlgorithmParameters.getInstance("RSASSA-PSS", "AMB");
		ap.init(new PSSParameterSpec("2.16.840.1.101.3.4.2.1", "MGF1", MGF1ParameterSpec.SHA1, 32, 1));
		jdk = AlgorithmParameters.getInstance("RSASSA-PSS", "SunRsaSign");
		jdk.init(ap.getEncoded());
		assertEquals("SHA-1", ((MGF1ParameterSpec) jdk.getParameterSpec(java.security.spec.PSSParameterSpec.class)
				.getMGFParameters()).getDigestAlgorithm());
		assertThrows(java.io.IOException.class, () -> AlgorithmParameters.getInstance("RSASSA-PSS", "AMB")
				.init(new byte[] { 0x30, 0x03, (byte) 0xA5, 0x01, 0x00 }));
	}

	private static Object serialized(Object o) throws Exception
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(o);
		return new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Specs come back from Java serialization whole. */
	@Test
	void specsSurviveSerialization() throws Exception
	{
		OAEPParameterSpec oaep = (OAEPParameterSpec) serialized(new OAEPParameterSpec("SHA256", "MGF1",
				com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
		assertEquals("SHA256", ((com.ixvolix.security.crypto.pkcs.pkcs1.MGF1ParameterSpec) oaep.getMGFParameters())
				.getDigestAlgorithm());
		RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
		RSAPublicKeySpec spec = (RSAPublicKeySpec) serialized(new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent()));
		assertEquals(pub.getModulus(), spec.getN());
		assertEquals(pub.getPublicExponent(), spec.getE());
	}
}
