/*
 * Builds CMS enveloped data for key-agreement recipients and signer infos through the provider
 * registered as AMB, together with keys from the JDK's SUN provider, and reads them back.
 * Certificates are built unsigned from JDK X509CertInfo and only carry the subject key and an
 * issuer and serial that identify the recipient or signer. A message is parsed through ContentInfo
 * to EnvelopedData, then to a RecipientInfo, whose content key decrypts the data. One test also
 * checks the output against the openssl command, which must be installed and on the path.
 */
package com.ixvolix.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.security.crypto.dh.ECDHParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.security.provider.TestProvider;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.util.DerInputStream;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

class CMSTest
{
	/**
	 * A 40-byte ASCII content shared by every test.
	 */
	static final byte[] DATA = "CMS enveloped and signed content, 40 b..".getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void install()
	{
		// Runs once, before any test asks for algorithms under the provider name AMB.
		TestProvider.install();
	}

	/** An unsigned certificate holding the key object itself, issued by "CN=Test CA". */
	static X509Certificate cert(PublicKey key, long serial) throws Exception
	{
		// Serial and subject come from the serial argument, so certificates made with different
		// serials stay distinguishable.
		X509CertInfo info = new X509CertInfo();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.valueOf(serial)));
		info.set(X509CertInfo.ISSUER, new X500Name("CN=Test CA, O=Test, C=UA"));
		info.set(X509CertInfo.SUBJECT, new X500Name("CN=Subject " + serial));
		// Valid from and until the same instant.
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date()));
		info.set(X509CertInfo.KEY, new CertificateX509Key(key));
		// Built without a signature, since only the key and names are used.
		return new X509CertImpl(info);
	}

	static KeyPair keys(String alg, String provider, Object init) throws Exception
	{
		// An Integer argument is taken as a key size, anything else is cast to a parameter spec
		// and fails at the cast if it is not one.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
		if (init instanceof Integer)
			kpg.initialize((Integer) init);
		else
			kpg.initialize((java.security.spec.AlgorithmParameterSpec) init);
		return kpg.generateKeyPair();
	}

	/** The recipient info whose only encrypted key names the certificate. */
	static RecipientInfo find(RecipientInfo[] ris, X509Certificate cert)
	{
		// Every recipient info is cast to a key-agreement one and matched on its first encrypted
		// key only; null when none matches.
		for (RecipientInfo r : ris)
			if (((RecipientEncryptedKey) ((KeyAgreeRecipientInfo) r.getValue()).getRecipientEncryptedKeys().get(0)).getRid().isEqualsRecipientIdentifier(cert))
				return r;
		return null;
	}

	@Test
	void envelopedDataForKeyAgreementRecipients() throws Exception
	{
		// Four recipient key kinds: DSA from SUN and three AMB curve families, the last with named
		// parameter sets.
		KeyPair[] kp = { keys("DSA", "SUN", 2048), keys("ECDSA", "AMB", 256), keys("DSTU4145", "AMB", 163),
			keys("ECGostR3410", "AMB", new ECGostR3410ParameterSpec("1.2.643.2.2.36.0", "1.2.643.2.2.30.1")) };
		X509Certificate[] certs = new X509Certificate[kp.length];
		for (int i = 0; i < kp.length; i++)
			certs[i] = cert(kp[i].getPublic(), 100 + i);
		// Each round c pairs one content cipher with dhWraps[c], ecWraps[c] and gostWraps[c % 2],
		// so all four ciphers are covered in four rounds.
		String[] contents = { CMSEnvelopedGenerator.DES_EDE3_CBC, CMSEnvelopedGenerator.AES128_CBC,
			CMSEnvelopedGenerator.RC2_CBC, CMSEnvelopedGenerator.GOST28147_CFB };
		// DESedeWrap takes DESede keys only (RFC 3217)
		String[] dhWraps = { CMSEnvelopedGenerator.DES_EDE3_WRAP, CMSEnvelopedGenerator.AES128_WRAP,
			CMSEnvelopedGenerator.RC2_WRAP, CMSEnvelopedGenerator.AES256_WRAP };
		String[] ecWraps = { CMSEnvelopedGenerator.AES256_WRAP, CMSEnvelopedGenerator.RC2_WRAP,
			CMSEnvelopedGenerator.AES128_WRAP, CMSEnvelopedGenerator.RC2_WRAP };
		String[] gostWraps = { CMSEnvelopedGenerator.Gost28147_89_CryptoPro_KeyWrap, CMSEnvelopedGenerator.Gost28147_89_None_KeyWrap };
		for (int c = 0; c < contents.length; c++)
		{
			CMSEnvelopedGenerator gen = new CMSEnvelopedGenerator(contents[c], null);
			gen.addKeyAgreementRecipient(null, certs[0], dhWraps[c], null, null);
			gen.addKeyAgreementRecipient(null, certs[1], ecWraps[c], null, null);
			// The DSTU4145 recipient takes the GOST 28147 wrap in every round.
			gen.addKeyAgreementRecipient(null, certs[2], CMSEnvelopedGenerator.GOST28147_Wrap, null, null);
			gen.addKeyAgreementRecipient(null, certs[3], gostWraps[c % 2], null, null);
			ContentInfo ci = new ContentInfo(gen.generate(DATA).getEncoded());
			// The outer content type must be that of enveloped data.
			assertEquals("1.2.840.113549.1.7.3", ci.getContentType());
			EnvelopedData ed = new EnvelopedData(ci.getContent());
			assertEquals(contents[c], ed.getContentEncryptionAlgorithm());
			RecipientInfo[] ris = ed.getRecipientInfos();
			// One recipient info per recipient added.
			assertEquals(kp.length, ris.length);
			for (int i = 0; i < kp.length; i++)
			{
				RecipientInfo ri = find(ris, certs[i]);
				SecretKey cek = ri.getSecretKey(kp[i].getPrivate(), ed.getContentEncryptionAlgorithm(), certs[i], null);
				// Each recipient decrypts with its own private key and certificate only.
				assertArrayEquals(DATA, ed.getData(cek), contents[c] + " recipient " + i);
				// one originator key for several recipients, another's encrypted key first (RFC 5652 6.2.2)
				KeyAgreeRecipientInfo kari = (KeyAgreeRecipientInfo) ri.getValue();
				Vector reks = kari.getRecipientEncryptedKeys();
				// (i + 1) % kp.length names the next recipient, wrapping from the last to the
				// first, so its encrypted key comes first.
				reks.add(0, ((KeyAgreeRecipientInfo) find(ris, certs[(i + 1) % kp.length]).getValue()).getRecipientEncryptedKeys().get(0));
				// Encoded and parsed again, so the shared info travels through DER before use.
				RecipientInfo shared = new RecipientInfo(new RecipientInfo(new KeyAgreeRecipientInfo(kari.getOriginator(), kari.getUkm(), kari.getKeyEncryptionAlgorithm(), reks)).getEncoded());
				// The key lookup must skip the foreign first entry and find the one for certs[i].
				assertArrayEquals(DATA, ed.getData(shared.getSecretKey(kp[i].getPrivate(), ed.getContentEncryptionAlgorithm(), certs[i], null)));
			}
		}
		// a DSTU4145 recipient whose key wrap is not GOST 28147 unwraps with the wrap's own parameters
		for (String wrap : new String[] { CMSEnvelopedGenerator.RC2_WRAP, CMSEnvelopedGenerator.AES256_WRAP })
		{
			CMSEnvelopedGenerator gen = new CMSEnvelopedGenerator(CMSEnvelopedGenerator.AES128_CBC, null);
			gen.addKeyAgreementRecipient(null, certs[2], wrap, null, null);
			EnvelopedData ed = new EnvelopedData(new ContentInfo(gen.generate(DATA).getEncoded()).getContent());
			// A single recipient, so its info is at index 0.
			assertArrayEquals(DATA, ed.getData(ed.getRecipientInfos()[0].getSecretKey(kp[2].getPrivate(), ed.getContentEncryptionAlgorithm(), certs[2], null)), wrap);
		}
	}

	/** Runs openssl in dir; fails on a non-zero exit. */
	static void openssl(Path dir, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 1];
		cmd[0] = "openssl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Runs in dir, so file names stay relative; stderr is merged into the one output stream.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// All output is read before waiting, so the process cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The command line and its output become the failure message.
		assertEquals(0, p.waitFor(), String.join(" ", cmd) + ":\n" + out);
	}

	/**
	 * openssl makes a P-256 key and certificate; the provider writes the envelope, openssl
	 * decrypts it and the provider decrypts it too with the key as the JDK reads it.
	 */
	@Test
	void primeCurveEnvelopeOpensWithOpenssl(@TempDir Path dir) throws Exception
	{
		// -nodes leaves the key unencrypted, so it is read without a passphrase.
		openssl(dir, "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes",
			"-keyout", "k.pem", "-out", "c.pem", "-subj", "/CN=Recipient", "-days", "1");
		X509Certificate cert;
		try (InputStream in = Files.newInputStream(dir.resolve("c.pem")))
		{
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		// openssl's PKCS #8 key as the JDK reads it, its ECPrivateKey with the [1] publicKey
		String pem = Files.readString(dir.resolve("k.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
		PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		// and its bare ECPrivateKey, with the [0] parameters as well (RFC 5915)
		openssl(dir, "ec", "-in", "k.pem", "-outform", "DER", "-out", "k.der");
		// The provider's parser, given the curve by name, must find the same private scalar the
		// JDK found.
		assertEquals(((ECPrivateKey) key).getS(), new com.ixvolix.security.crypto.ecdsa.ECPrivateKey(Files.readAllBytes(dir.resolve("k.der")),
			new com.ixvolix.security.crypto.ecdsa.ECParameterSpec("secp256r1")).getD());
		// the Triple-DES wrap identifier carries NULL parameters, hashed alike by both (RFC 3370)
		String[][] algs = { { CMSEnvelopedGenerator.AES128_CBC, CMSEnvelopedGenerator.AES128_WRAP },
			{ CMSEnvelopedGenerator.DES_EDE3_CBC, CMSEnvelopedGenerator.DES_EDE3_WRAP } };
		for (String[] a : algs)
		{
			CMSEnvelopedGenerator gen = new CMSEnvelopedGenerator(a[0], null);
			gen.addKeyAgreementRecipient(null, cert, a[1], null, null);
			// m.der and d.bin are overwritten in each round.
			Files.write(dir.resolve("m.der"), gen.generate(DATA).getEncoded());
			openssl(dir, "cms", "-decrypt", "-inform", "DER", "-in", "m.der", "-inkey", "k.pem", "-recip", "c.pem", "-out", "d.bin");
			assertArrayEquals(DATA, Files.readAllBytes(dir.resolve("d.bin")), a[1]);
			EnvelopedData ed = new EnvelopedData(new ContentInfo(Files.readAllBytes(dir.resolve("m.der"))).getContent());
			// The same message must also open with the provider's own parser.
			assertArrayEquals(DATA, ed.getData(ed.getRecipientInfos()[0].getSecretKey(key, ed.getContentEncryptionAlgorithm(), cert, null)));
		}
	}

	@Test
	void staticStaticOriginatorAndErrorPaths() throws Exception
	{
		KeyPair dsaR = keys("DSA", "SUN", 2048), dsaO = keys("DSA", "SUN", 2048), ecR = keys("ECDSA", "AMB", 256);
		// The ECDH originator is generated on the recipient's curve, so the two keys can agree.
		KeyPair ecO = keys("ECDH", "AMB", new ECDHParameterSpec(((ECPublicKey) ecR.getPublic()).getParams()));
		// r holds recipient certificates and o originator certificates, with serials 1 to 4.
		X509Certificate[] r = { cert(dsaR.getPublic(), 1), cert(ecR.getPublic(), 2) }, o = { cert(dsaO.getPublic(), 3), cert(ecO.getPublic(), 4) };
		CMSEnvelopedGenerator gen = new CMSEnvelopedGenerator(CMSEnvelopedGenerator.AES128_CBC, null);
		// A generator with no recipients refuses to build a message.
		assertThrows(IllegalArgumentException.class, () -> gen.generate(DATA));
		gen.addKeyAgreementRecipient(o[0], r[0], CMSEnvelopedGenerator.AES128_WRAP, dsaO.getPrivate(), null);
		gen.addKeyAgreementRecipient(o[1], r[1], CMSEnvelopedGenerator.AES128_WRAP, ecO.getPrivate(), null);
		// Empty content is rejected as well.
		assertThrows(IllegalArgumentException.class, () -> gen.generate(new byte[0]));
		EnvelopedData ed = new EnvelopedData(new ContentInfo(gen.generate(DATA).getEncoded()).getContent());
		// each message of one generator gets its own content-encryption IV
		assertFalse(Arrays.equals(gen.generate(DATA).getEncoded(), gen.generate(DATA).getEncoded()));
		KeyPair[] rk = { dsaR, ecR };
		RecipientInfo[] ris = { find(ed.getRecipientInfos(), r[0]), find(ed.getRecipientInfos(), r[1]) };
		for (int i = 0; i < 2; i++)
		{
			// the originator is named by its certificate, not sent as a key
			assertEquals(null, ((KeyAgreeRecipientInfo) ris[i].getValue()).getOriginator().getOriginatorPublicKey());
			// A final copy of i for the lambdas.
			int k = i;
			// Without the originator certificate the key cannot be derived, since the message only
			// names the originator.
			assertThrows(GeneralSecurityException.class, () -> ris[k].getSecretKey(rk[k].getPrivate(), ed.getContentEncryptionAlgorithm(), r[k], null));
			// The right originator with the wrong recipient certificate must fail too.
			assertThrows(GeneralSecurityException.class, () -> ris[k].getSecretKey(rk[k].getPrivate(), ed.getContentEncryptionAlgorithm(), r[1 - k], o[k]));
			assertArrayEquals(DATA, ed.getData(ris[i].getSecretKey(rk[i].getPrivate(), ed.getContentEncryptionAlgorithm(), r[i], o[i])));
		}
		// Four stray bytes must be refused with IllegalArgumentException, not taken as a recipient
		// info.
		assertThrows(IllegalArgumentException.class, () -> new RecipientInfo(new byte[] { (byte) 0xA5, 2, 5, 0 }));
	}

	@Test
	void signerInfoWithSignedAttributes() throws Exception
	{
		// Each row holds a key pair, a digest name and a signature name; the DSA keys come from
		// SUN but are signed through AMB.
		Object[][] signers = { { keys("DSTU4145", "AMB", 163), "GOST34311", "DSTU4145" },
			{ keys("ECDSA", "AMB", 256), "SHA256", "SHA256withECDSA" }, { keys("DSA", "SUN", 2048), "SHA256", "SHA256withDSA" } };
		for (Object[] s : signers)
		{
			KeyPair kp = (KeyPair) s[0];
			X509Certificate cert = cert(kp.getPublic(), 7);
			SignerInfo si = new SignerInfo(cert, (String) s[1], (String) s[2]);
			ByteArrayOutputStream attrs = new ByteArrayOutputStream();
			// The JDK writes content-type and message-digest attributes with the [0] tag, the
			// digest taken over DATA with the signer's own digest algorithm.
			new sun.security.pkcs.PKCS9Attributes(new sun.security.pkcs.PKCS9Attribute[] {
				new sun.security.pkcs.PKCS9Attribute(sun.security.pkcs.PKCS9Attribute.CONTENT_TYPE_OID, sun.security.pkcs.ContentInfo.DATA_OID),
				new sun.security.pkcs.PKCS9Attribute(sun.security.pkcs.PKCS9Attribute.MESSAGE_DIGEST_OID,
					MessageDigest.getInstance((String) s[1], "AMB").digest(DATA)) }).encode((byte) 0xA0, attrs);
			// The JDK's bytes are parsed into the provider's attribute class before being added.
			si.addSignedAttribute(new PKCS9Attributes(new DerInputStream(attrs.toByteArray())));
			Signature sig = Signature.getInstance((String) s[2], "AMB");
			sig.initSign(kp.getPrivate());
			// The signer info feeds its own signature input into sig.
			si.update(sig);
			si.setEncryptedDigest(sig.sign());

			SignerInfo back = new SignerInfo(si.getEncoded());
			// Decoding and encoding again must give the same bytes.
			assertArrayEquals(si.getEncoded(), back.getEncoded());
			assertEquals(true, back.isEqualsSignerIdentifier(cert));
			assertEquals(2, back.getSignedAttributes().size());
			Signature ver = Signature.getInstance((String) s[2], "AMB");
			ver.initVerify(kp.getPublic());
			back.update(ver);
			assertEquals(true, ver.verify(back.getEncryptedDigest()), (String) s[2]);
			// a signed attribute changed after signing breaks the signature
			back.addSignedAttribute(back.getSignedAttributes().getAttribute(0));
			// The verifier is initialised again before the second check.
			ver.initVerify(kp.getPublic());
			back.update(ver);
			assertEquals(false, ver.verify(back.getEncryptedDigest()));
		}
		// a GOST 34.310 signer keeps its key's parameters
		DSAParams dsa = ((DSAPublicKey) keys("DSA", "SUN", 1024).getPublic()).getParams();
		// DSA parameters from SUN are reused as GOST p, q and g; the public value 2 is arbitrary,
		// since only the parameters are checked.
		GOST34310PublicKey gost = new GOST34310PublicKey(BigInteger.TWO, new GOST34310ParameterSpec(dsa.getP(), dsa.getQ(), dsa.getG()));
		SignerInfo si = new SignerInfo(cert(gost, 8), "GOST34311", "GOST34310");
		assertEquals(dsa.getP(), ((GOST34310ParameterSpec) si.getParameterSpec()).getP());
		// The parameters must be the same whether read through the spec or through the
		// AlgorithmParameters object.
		assertEquals(dsa.getQ(), ((GOST34310ParameterSpec) si.getParameters().getParameterSpec(AlgorithmParameterSpec.class)).getQ());
		// a signer named by subject key identifier decodes from its own encoding ([0] IMPLICIT, RFC 5652 5.3)
		byte[] keyId = { 1, 2, 3, 4, 5 };
		// A key identifier is wrapped, encoded and decoded again, and must come back unchanged.
		assertArrayEquals(keyId, new SignerIdentifier(new SignerIdentifier(new ASN1OctetString(keyId)).getEncoded()).getSubjectKeyIdentifier());
	}
}
