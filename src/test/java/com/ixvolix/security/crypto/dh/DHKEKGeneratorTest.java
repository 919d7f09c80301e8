/*
 * Checks that both parties of a Diffie-Hellman agreement derive the same key encryption key
 * through DHKEKGenerator, that the user keying material and wrap algorithm change it, and that the
 * underlying DHKDF matches the RFC 2631 example. It also covers ephemeral-static use, equality of
 * DHKDFParameters, GOST 34.310 key pairs used as DH keys, and refusal of a peer key from another
 * group. The key pairs a and b are made once and shared by the tests.
 */
package com.ixvolix.security.crypto.dh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.security.crypto.gost34310.GOST34310ParamGenParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.ByteUtils;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Key encryption keys derived from DH agreements by both parties, also with GOST 34.310 keys. */
class DHKEKGeneratorTest
{
	/**
	 * Plain ASCII text, so the platform charset used by getBytes does not change the bytes.
	 */
	static final byte[] UKM = "user keying material".getBytes();

	static final String WRAP = "1.2.840.113549.1.9.16.3.6"; // id-alg-CMS3DESwrap

	/**
	 * Both pairs come from the same group, set up in setUp and shared by all tests.
	 */
	static KeyPair a, b;

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		// the JDK's 1024-bit group
		KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("DH", "SunJCE");
		jdkGen.initialize(1024);
		javax.crypto.spec.DHParameterSpec group = ((javax.crypto.interfaces.DHPublicKey) jdkGen.generateKeyPair()
				.getPublic()).getParams();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH", "AMB");
		kpg.initialize(group);
		a = kpg.generateKeyPair();
		b = kpg.generateKeyPair();
	}

	static byte[] kek(KeyPair own, java.security.PublicKey peer, String wrap, byte[] ukm) throws Exception
	{
		// 192 key bits give a 24-byte KEK, as the first test asserts.
		return new DHKEKGenerator(own.getPrivate(), peer, wrap, 192, ukm).generateSecretKey().getEncoded();
	}

	@Test
	void bothPartiesDeriveTheSameKek() throws Exception
	{
		byte[] kek = kek(a, b.getPublic(), WRAP, UKM);
		assertEquals(24, kek.length);
		assertArrayEquals(kek, kek(b, a.getPublic(), WRAP, UKM));
		// the UKM and the wrap algorithm enter the derivation
		assertFalse(Arrays.equals(kek, kek(b, a.getPublic(), WRAP, "other".getBytes())));
		assertFalse(Arrays.equals(kek, kek(b, a.getPublic(), "2.16.840.1.101.3.4.1.25", UKM)));
		// ephemeral-static: the recipient derives the same KEK from the sender's ephemeral key
		DHKEKGenerator eph = new DHKEKGenerator(b.getPublic(), WRAP, 192, UKM, null);
		// Java evaluates arguments left to right, so getEphemeralPublicKey is read after
		// generateSecretKey has run.
		assertArrayEquals(eph.generateSecretKey().getEncoded(), kek(b, eph.getEphemeralPublicKey(), WRAP, UKM));
	}

	@Test
	void kdfFollowsRfc2631() throws Exception
	{
		// RFC 2631, 2.1.6, example 1: ZZ = 00 01 ... 13, 3DES wrap, 192 bits, no partyAInfo
		byte[] zz = new byte[20];
		for (int i = 0; i < zz.length; i++)
			zz[i] = (byte) i;
		DHKDF kdf = new DHKDF();
		// The null fourth-from-last argument means no partyAInfo, as in the RFC example.
		kdf.init(zz, new DHKDFParameterSpec(WRAP, null, 192, "1.2.840.113549.1.9.16.3.5", null));
		assertEquals("a09661392376f7044d9052a397883246b67f5f1ef63eb5fb", ByteUtils.toHexString(kdf.deriveKey()));
	}

	@Test
	void kdfParametersWithTheSameValuesAreEqual() throws Exception
	{
		DHKDFParameters p1 = new DHKDFParameters(), p2 = new DHKDFParameters();
		// Separate UKM copies, so the equality below must compare array contents, not references.
		p1.init(new DHKDFParameterSpec(WRAP, UKM.clone(), 192, "1.2.840.113549.1.9.16.3.5", null));
		p2.init(new DHKDFParameterSpec(WRAP, UKM.clone(), 192, "1.2.840.113549.1.9.16.3.5", null));
		assertEquals(p1, p2);
		assertEquals(p1.hashCode(), p2.hashCode());
		// Re-initialising with 128 bits in place of 192 must make the objects unequal.
		p2.init(new DHKDFParameterSpec(WRAP, UKM.clone(), 128, "1.2.840.113549.1.9.16.3.5", null));
		assertNotEquals(p1, p2);
	}

	@Test
	void gostKeyPairsDeriveTheSameKek() throws Exception
	{
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("GOST34310", "AMB");
		// The two numbers after the size are passed as given to the generator; both pairs share
		// the resulting parameters.
		apg.init(new GOST34310ParamGenParameterSpec(512, 0x5EC9, 0x7341));
		GOST34310ParameterSpec spec = apg.generateParameters().getParameterSpec(GOST34310ParameterSpec.class);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST34310", "AMB");
		kpg.initialize(spec);
		KeyPair ga = kpg.generateKeyPair();
		KeyPair gb = kpg.generateKeyPair();
		// the private keys go in as DH keys over the GOST parameters (with their S-box)
		DHPrivateKey da = gostToDH((GOST34310PrivateKey) ga.getPrivate());
		DHPrivateKey db = gostToDH((GOST34310PrivateKey) gb.getPrivate());
		byte[] kek = new DHKEKGenerator(da, gb.getPublic(), WRAP, 256, UKM).generateSecretKey().getEncoded();
		assertArrayEquals(kek, new DHKEKGenerator(db, ga.getPublic(), WRAP, 256, UKM).generateSecretKey().getEncoded());
		// the same secret through KeyAgreement DH
		KeyAgreement ka = KeyAgreement.getInstance("DH", "AMB");
		ka.init(da, spec);
		GOST34310PublicKey pb = (GOST34310PublicKey) gb.getPublic();
		// The GOST public key is rebuilt as a DHPublicKey with the same y and parameters, so
		// KeyAgreement accepts it as a DH key.
		ka.doPhase(new DHPublicKey(pb.getY(), new DHParameterSpec(pb.getParameters())), true);
		KeyAgreement kb = KeyAgreement.getInstance("DH", "AMB");
		kb.init(db, spec);
		GOST34310PublicKey pa = (GOST34310PublicKey) ga.getPublic();
		kb.doPhase(new DHPublicKey(pa.getY(), new DHParameterSpec(pa.getParameters())), true);
		assertArrayEquals(ka.generateSecret(), kb.generateSecret());
	}

	static DHPrivateKey gostToDH(GOST34310PrivateKey key)
	{
		// Keeps x and builds the DH parameters from the GOST ones, so the result agrees with keys
		// of the same GOST parameters.
		return new DHPrivateKey(key.getX(), new DHParameterSpec(key.getParameters()));
	}

	@Test
	void keysOfOtherGroupsAreRefused() throws Exception
	{
		KeyPairGenerator jdkGen = KeyPairGenerator.getInstance("DH", "SunJCE");
		// A 512-bit group cannot match the 1024-bit group of a and b, so the derivation must fail
		// with IOException.
		jdkGen.initialize(512);
		KeyPair other = jdkGen.generateKeyPair();
		assertThrows(IOException.class, () -> kek(a, other.getPublic(), WRAP, UKM));
	}
}
