/*
 * Tests key agreement and GOST 28147 key wrapping in the "AMB" provider. It covers the VKO
 * derivation between two elliptic-curve GOST key pairs, and the transport structure that carries a
 * wrapped session key together with the sender's ephemeral key and ukm. It also covers the wrap
 * ciphers "GOST28147Wrap", "Gost28147KeyWrap" and "CryptoProKeyWrap". setUp installs the provider
 * and makes alice and bob on one set of parameters; the fixed KEK, CEK and eight-byte UKM are
 * shared by all tests. roundTrip wraps under KEK, unwraps with the parameters the wrapping cipher
 * reports, and requires a one-bit change to be refused. wrapsFollowRfc4357 recomputes the
 * diversified wrap from the plain CFB, ECB and MAC services.
 */
package com.ixvolix.security.crypto.ecgost34310;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.provider.TestProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GostKeyWrapTest
{
	/**
	 * Eight bytes, the length accepted by vko and the wrap parameters; a seven-byte ukm is refused
	 * by vko and a five-byte one by parameter init.
	 */
	static final byte[] UKM = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Fixed 32-byte keys from bytes, so every run gives the same results; KEK and CEK differ only
	 * in the seed.
	 */
	static final SecretKey KEK = new SecretKeySpec(bytes(32, 0x11), "GOST28147");
	static final SecretKey CEK = new SecretKeySpec(bytes(32, 0x5A), "GOST28147");
	static KeyPair alice, bob;

	/**
	 * Fills n bytes with seed, seed+7, seed+14 and so on, keeping the low eight bits; bytes(32,
	 * 0x11) starts 0x11, 0x18, 0x1F.
	 */
	static byte[] bytes(int n, int seed)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (seed + 7 * i);
		return b;
	}

	@BeforeAll
	static void setUp() throws Exception
	{
		TestProvider.install();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECGostR3410", "AMB");
		// alice and bob come from the same parameters, so either private key pairs with the
		// other's public key.
		kpg.initialize(new ECGostR3410ParameterSpec("1.2.643.2.2.36.0", "1.2.643.2.2.30.1"));
		alice = kpg.generateKeyPair();
		bob = kpg.generateKeyPair();
	}

	static byte[] vko(PrivateKey priv, PublicKey pub, byte[] ukm) throws Exception
	{
		// The GOST keys are passed as ECDH keys, and VKO_ECGostR3410 combines one side's private
		// key, the other side's public key and the ukm into the shared key bytes.
		return new VKO_ECGostR3410(new ECDHPrivateKey(priv), new ECDHPublicKey((ECGostR3410PublicKey) pub), ukm).generateSecretKey();
	}

	@Test
	void vkoBothPartiesDeriveTheSameKek() throws Exception
	{
		byte[] a = vko(alice.getPrivate(), bob.getPublic(), UKM);
		// The result is 32 bytes and the same from either side. It changes with the ukm, and a
		// seven-byte ukm is refused with InvalidKeyException.
		assertEquals(32, a.length);
		assertArrayEquals(a, vko(bob.getPrivate(), alice.getPublic(), UKM));
		assertFalse(Arrays.equals(a, vko(alice.getPrivate(), bob.getPublic(), bytes(8, 9))));
		assertThrows(InvalidKeyException.class, () -> vko(alice.getPrivate(), bob.getPublic(), new byte[7]));
	}

	/** RFC 4490 key transport: ephemeral key, VKO KEK, CryptoPro key wrap, ECGostR3410KeyTransport. */
	@Test
	void keyTransportRecoversTheSessionKey() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECGostR3410", "AMB");
		// The ephemeral key reuses bob's parameters, so the VKO works on one curve; the encryption
		// set is taken from bob's key as well.
		kpg.initialize(((ECGostR3410PublicKey) bob.getPublic()).getParams());
		KeyPair eph = kpg.generateKeyPair();
		String encParamSet = ((ECGostR3410PublicKey) bob.getPublic()).getParams().getEncryptionParamSet();
		Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec(encParamSet);
		spec.setUkm(UKM);
		Cipher wrap = Cipher.getInstance("CryptoProKeyWrap", "AMB");
		// The sender's KEK comes from the ephemeral private key and bob's public key. The receiver
		// gets the same bytes from bob's private key and the ephemeral public key.
		wrap.init(Cipher.WRAP_MODE, new SecretKeySpec(vko(eph.getPrivate(), bob.getPublic(), UKM), "GOST28147"), spec);
		// The transport holds the wrapped key plus what the receiver needs: the encryption set,
		// the ephemeral key as SubjectPublicKeyInfo, and the ukm.
		ECGostR3410KeyTransport kt = new ECGostR3410KeyTransport(new ASN1Gost28147EncryptedKey(wrap.wrap(CEK)),
				new ASN1ECGostR3410TransportParameters(encParamSet, new SubjectPublicKeyInfo(eph.getPublic().getEncoded()), UKM));
		byte[] sent = kt.getEncoded();

		// Decoding the sent bytes must give an object equal to the one encoded.
		ECGostR3410KeyTransport got = new ECGostR3410KeyTransport(sent);
		assertEquals(kt, got);
		// the ephemeral key [0] is OPTIONAL
		assertNull(new ASN1ECGostR3410TransportParameters(new ASN1ECGostR3410TransportParameters(encParamSet, null, UKM).getEncoded()).getSubjectPublicKeyInfo());
		ASN1ECGostR3410TransportParameters tp = got.getTransportParameters();
		// The receiver works only from the decoded transport, reading the ephemeral key, ukm and
		// parameter set back out of it.
		PublicKey ephPub = new ECGostR3410PublicKey(tp.getSubjectPublicKeyInfo().getEncoded());
		Gost28147KeyWrapParameterSpec uspec = new Gost28147KeyWrapParameterSpec(tp.getEncryptionParamSet());
		uspec.setUkm(tp.getUkm());
		Cipher unwrap = Cipher.getInstance("CryptoProKeyWrap", "AMB");
		unwrap.init(Cipher.UNWRAP_MODE, new SecretKeySpec(vko(bob.getPrivate(), ephPub, tp.getUkm()), "GOST28147"), uspec);
		Key k = unwrap.unwrap(got.getSessionEncryptedKey().getEncoded(), "GOST28147", Cipher.SECRET_KEY);
		assertArrayEquals(CEK.getEncoded(), k.getEncoded());

		// A KEK derived from alice's private key differs from the sender's, so unwrap must refuse
		// with InvalidKeyException.
		unwrap.init(Cipher.UNWRAP_MODE, new SecretKeySpec(vko(alice.getPrivate(), ephPub, tp.getUkm()), "GOST28147"), uspec);
		assertThrows(InvalidKeyException.class, () -> unwrap.unwrap(got.getSessionEncryptedKey().getEncoded(), "GOST28147", Cipher.SECRET_KEY));
	}

	/** Wraps with the named cipher, unwraps with the returned parameters, refuses tampering. */
	static byte[] roundTrip(String alg, Object params) throws Exception
	{
		// Anything that is not an AlgorithmParameterSpec, null included, takes the init without
		// parameters and leaves the defaults to the cipher.
		Cipher c = Cipher.getInstance(alg, "AMB");
		if (params instanceof java.security.spec.AlgorithmParameterSpec)
			c.init(Cipher.WRAP_MODE, KEK, (java.security.spec.AlgorithmParameterSpec) params);
		else
			c.init(Cipher.WRAP_MODE, KEK);
		byte[] w = c.wrap(CEK);
		// getParameters reports what the wrap actually used, such as a drawn ukm, so the
		// unwrapping cipher can reproduce it.
		AlgorithmParameters ap = c.getParameters();
		Cipher d = Cipher.getInstance(alg, "AMB");
		d.init(Cipher.UNWRAP_MODE, KEK, ap);
		assertArrayEquals(CEK.getEncoded(), d.unwrap(w, "GOST28147", Cipher.SECRET_KEY).getEncoded());
		byte[] t = w.clone();
		// One flipped bit in the middle byte must make unwrap throw InvalidKeyException; d is
		// re-initialised after the successful unwrap before trying it.
		t[t.length / 2] ^= 1;
		d.init(Cipher.UNWRAP_MODE, KEK, ap);
		assertThrows(InvalidKeyException.class, () -> d.unwrap(t, "GOST28147", Cipher.SECRET_KEY));
		return w;
	}

	@Test
	void gost28147WrapRoundTripAndTamperRefused() throws Exception
	{
		// With no parameters, a 32-byte key wraps to 44 bytes, 12 more than the key.
		assertEquals(44, roundTrip("GOST28147Wrap", null).length);
		// This time an explicit S-box from set 1.2.643.2.2.31.1 and a null IV are passed.
		roundTrip("GOST28147Wrap", new GOST28147ParameterSpec(GostR3411ParamSetParametersSBox(), null));
	}

	/**
	 * Returns getEUZ of parameter set 1.2.643.2.2.31.1, used as the S-box argument of a
	 * GOST28147ParameterSpec.
	 */
	static byte[] GostR3411ParamSetParametersSBox()
	{
		return new Gost28147ParamSetParameters("1.2.643.2.2.31.1").getEUZ();
	}

	@Test
	void gost28147KeyWrapRoundTripAndTamperRefused() throws Exception
	{
		// A default spec with UKM set. roundTrip covers tampering, and the check below shows that
		// the ukm itself is bound into the result.
		Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec();
		spec.setUkm(UKM);
		byte[] w = roundTrip("Gost28147KeyWrap", spec);
		// the ukm is the MAC's IV: another ukm refuses the key
		Cipher d = Cipher.getInstance("Gost28147KeyWrap", "AMB");
		Gost28147KeyWrapParameterSpec other = new Gost28147KeyWrapParameterSpec();
		// A ukm other than UKM must make the unwrap fail.
		other.setUkm(new byte[8]);
		d.init(Cipher.UNWRAP_MODE, KEK, other);
		assertThrows(InvalidKeyException.class, () -> d.unwrap(w, "GOST28147", Cipher.SECRET_KEY));
	}

	@Test
	void cryptoProKeyWrapWithDiversificationAndUkm() throws Exception
	{
		// Encryption set 1.2.643.2.2.31.1 is named here and again in the CryptoProGost28147
		// parameters below.
		Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec("1.2.643.2.2.31.1");
		spec.setUkm(UKM);
		byte[] w = roundTrip("CryptoProKeyWrap", spec);
		// parameters holding a CryptoPro GOST 28147 spec: its IV is the ukm
		AlgorithmParameters gp = AlgorithmParameters.getInstance("CryptoProGost28147", "AMB");
		// Unwrapping with these parameters must give the same key as with the key wrap spec, so
		// the cipher accepts either parameter type.
		gp.init(new CryptoProGost28147ParameterSpec(UKM, "1.2.643.2.2.31.1"));
		Cipher u = Cipher.getInstance("CryptoProKeyWrap", "AMB");
		u.init(Cipher.UNWRAP_MODE, KEK, gp);
		assertArrayEquals(CEK.getEncoded(), u.unwrap(w, "GOST28147", Cipher.SECRET_KEY).getEncoded());
		// without a ukm one is drawn at random and reported in the parameters
		Cipher c = Cipher.getInstance("CryptoProKeyWrap", "AMB");
		c.init(Cipher.WRAP_MODE, KEK);
		assertEquals(8, c.getParameters().getParameterSpec(Gost28147KeyWrapParameterSpec.class).getUkm().length);
	}

	/**
	 * RFC 4357 recomputed from the Cipher and Mac services: the CryptoPro wrap is the plain wrap
	 * under the KEK diversified as in section 6.5 (eight CFB encryptions of the key under itself,
	 * the IV being the sums of the key words picked and not picked by the bits of one ukm byte);
	 * the plain wrap (section 6.1) is the ECB encryption of the key and its IMIT with the ukm as IV.
	 */
	@Test
	void wrapsFollowRfc4357() throws Exception
	{
		String set = "1.2.643.2.2.31.1";
		// The same spec and KEK feed both the hand-computed path and the CryptoProKeyWrap cipher,
		// so any difference shows in the assertArrayEquals that follows.
		Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec(set);
		spec.setUkm(UKM);
		byte[] k = KEK.getEncoded();
		Cipher cfb = Cipher.getInstance("GOST28147/CFB/NoPadding", "AMB");
		// Eight rounds, one per ukm byte. Each round sums the eight little-endian 32-bit key words
		// into two int totals chosen by the bits of UKM[i], and int overflow wraps as a sum mod
		// 2^32.
		for (int i = 0; i < 8; i++)
		{
			ByteBuffer words = ByteBuffer.wrap(k).order(ByteOrder.LITTLE_ENDIAN);
			int[] sum = new int[2];
			for (int j = 0; j < 8; j++)
				sum[UKM[i] >> j & 1 ^ 1] += words.getInt(4 * j);
			// The IV is sum[0] then sum[1], each written as four little-endian bytes.
			byte[] iv = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(sum[0]).putInt(sum[1]).array();
			cfb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "GOST28147"), new GOST28147ParameterSpec(set, iv));
			// Each round encrypts the current 32-byte key under itself in CFB without padding, and
			// the result becomes the next round's key, so k ends as the diversified KEK.
			k = cfb.doFinal(k);
		}
		SecretKey kek8 = new SecretKeySpec(k, "GOST28147");
		Cipher plain = Cipher.getInstance("Gost28147KeyWrap", "AMB");
		// The plain wrap under the diversified key must equal the CryptoProKeyWrap cipher's output
		// under the original KEK.
		plain.init(Cipher.WRAP_MODE, kek8, spec);
		byte[] w = plain.wrap(CEK);
		Cipher cp = Cipher.getInstance("CryptoProKeyWrap", "AMB");
		cp.init(Cipher.WRAP_MODE, KEK, spec);
		assertArrayEquals(w, cp.wrap(CEK));

		// The wrapped bytes are parsed into their encrypted-key and MAC parts, and each part is
		// checked against the raw services.
		ASN1Gost28147EncryptedKey ek = new ASN1Gost28147EncryptedKey(w);
		Cipher ecb = Cipher.getInstance("GOST28147/ECB/NoPadding", "AMB");
		ecb.init(Cipher.ENCRYPT_MODE, kek8, new GOST28147ParameterSpec(set, null));
		// ECB with a null IV encrypts the 32-byte key as four 64-bit blocks and must match the
		// encrypted-key field.
		assertArrayEquals(ecb.doFinal(CEK.getEncoded()), ek.getEncryptedKey());
		Mac imit = Mac.getInstance("GOST28147MAC", "AMB");
		// The MAC over the key, with UKM as IV, must match the MAC field.
		imit.init(kek8, new GOST28147ParameterSpec(set, UKM));
		assertArrayEquals(imit.doFinal(CEK.getEncoded()), ek.getMacKey());
	}

	@Test
	void keyWrapParametersEncodeDecode() throws Exception
	{
		// Encryption set 1.2.643.2.2.31.3 and the ukm must both survive encoding and decoding.
		Gost28147KeyWrapParameterSpec spec = new Gost28147KeyWrapParameterSpec("1.2.643.2.2.31.3");
		spec.setUkm(UKM);
		AlgorithmParameters ap = AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB");
		ap.init(spec);
		byte[] enc = ap.getEncoded();
		AlgorithmParameters back = AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB");
		back.init(enc);
		Gost28147KeyWrapParameterSpec s = back.getParameterSpec(Gost28147KeyWrapParameterSpec.class);
		assertEquals("1.2.643.2.2.31.3", s.getEncryptionParamSet());
		assertArrayEquals(UKM, s.getUkm());

		AlgorithmParameters noUkm = AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB");
		// Without a ukm, the decoded ukm is null rather than empty, and the encoding is shorter
		// than the one that carries a ukm.
		noUkm.init(new Gost28147KeyWrapParameterSpec());
		AlgorithmParameters back2 = AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB");
		back2.init(noUkm.getEncoded());
		assertNull(back2.getParameterSpec(Gost28147KeyWrapParameterSpec.class).getUkm());
		assertTrue(noUkm.getEncoded().length < enc.length);
		Gost28147KeyWrapParameterSpec bad = new Gost28147KeyWrapParameterSpec();
		// A five-byte ukm is refused when the parameters are initialised.
		bad.setUkm(new byte[5]);
		assertThrows(Exception.class, () -> AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB").init(bad));
		// Bytes that do not decode as key wrap parameters must make init throw; the exception type
		// is left open.
		assertThrows(Exception.class, () -> AlgorithmParameters.getInstance("Gost28147KeyWrap", "AMB").init(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
	}
}
