/*
 * Checks PKCS7 signature verification on CMS messages made outside the project: openssl signs
 * fixed data with fresh RSA and EC keys. The parsed messages must verify, name the right signer
 * certificate, reject changed content and carry ESS signing-certificate attributes equal to those
 * built here. A message without certificates verifies only when the signer certificate is passed
 * in. The DSTU 4145 test builds its SignedData by hand with the JDK's DER classes, with the
 * message digest computed by the GOST 34.311 digest under the same s-box as the key.
 */
package com.ixvolix.security.crypto.pkcs.pkcs7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvolix.asn1.pkcs7.ESSCertID;
import com.ixvolix.asn1.pkcs7.ESSCertIDv2;
import com.ixvolix.asn1.pkcs9.SigningCertificate;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.security.provider.TestProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.util.DerEncoder;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

class PKCS7Test
{
	/**
	 * ASCII bytes with a trailing newline; -binary keeps openssl from altering line ends, so the
	 * signed bytes equal DATA.
	 */
	static final byte[] DATA = "Signed outside the project\n".getBytes(StandardCharsets.US_ASCII);

	@BeforeAll
	static void install()
	{
		TestProvider.install();
	}

	/** Runs openssl in dir; fails on a non-zero exit. */
	static void openssl(Path dir, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 1];
		cmd[0] = "openssl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Error output is merged into the read stream, and that stream is read to the end before
		// waitFor, so openssl cannot block on a full pipe and its messages end up in the failure
		// text.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), String.join(" ", cmd) + ":\n" + out);
	}

	/** Makes a key and self-signed certificate NAME.key/NAME.pem and signs DATA with -cades. */
	static X509Certificate sign(Path dir, String name, String keyAlg, String curve, String md) throws Exception
	{
		// With no curve, the key type alone describes the key; an EC key also needs its curve
		// through -pkeyopt.
		if (curve == null)
			openssl(dir, "req", "-x509", "-newkey", keyAlg, "-nodes", "-keyout", name + ".key", "-out", name + ".pem",
				"-subj", "/CN=" + name + " signer/O=Test/C=UA", "-days", "1");
		else
			openssl(dir, "req", "-x509", "-newkey", keyAlg, "-pkeyopt", "ec_paramgen_curve:" + curve, "-nodes", "-keyout", name + ".key",
				"-out", name + ".pem", "-subj", "/CN=" + name + " signer/O=Test/C=UA", "-days", "1");
		Files.write(dir.resolve("data.txt"), DATA);
		// -nodetach embeds the data in the message, and -cades adds the ESS signing-certificate
		// attribute that the test reads back.
		openssl(dir, "cms", "-sign", "-binary", "-nodetach", "-cades", "-md", md, "-in", "data.txt", "-signer", name + ".pem",
			"-inkey", name + ".key", "-outform", "DER", "-out", name + ".p7");
		try (InputStream in = Files.newInputStream(dir.resolve(name + ".pem")))
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	@Test
	void verifiesOpensslSignedMessages(@TempDir Path dir) throws Exception
	{
		// Each row holds a file prefix, a -newkey argument, a curve and a digest; the digest also
		// picks which ESS attribute is checked below, SigningCertificate for sha1 and
		// SigningCertificateV2 for sha256.
		String[][] signers = { { "rsa", "rsa:2048", null, "sha1" }, { "ec", "ec", "prime256v1", "sha256" } };
		for (String[] s : signers)
		{
			X509Certificate cert = sign(dir, s[0], s[1], s[2], s[3]);
			PKCS7 p7 = new PKCS7(Files.readAllBytes(dir.resolve(s[0] + ".p7")));
			assertArrayEquals(DATA, p7.getContentInfo().getContentBytes());
			// With null, the embedded content is used; the result lists the signers that verified,
			// and it is null further down when the signer's certificate is missing.
			SignerInfo[] ok = p7.verify(null);
			assertNotNull(ok, s[0]);
			assertEquals(1, ok.length);
			assertEquals(cert, ok[0].getCertificate(p7));
			// The stream variant with a null stream must verify too.
			assertNotNull(ok[0].verify(p7, (InputStream) null), s[0]);
			byte[] changed = DATA.clone();
			changed[0] ^= 1;
			// Passing changed data in place of the embedded content makes the digest differ, which
			// is reported as SignatureException rather than as a null result.
			assertThrows(SignatureException.class, () -> p7.verify(changed));

			// the ESS identifiers openssl put in equal those made here from the certificate
			if (s[3].equals("sha1"))
			{
				SigningCertificate sc = (SigningCertificate) ok[0].getAuthenticatedAttributes()
					.getAttributeValue(ObjectIdentifier.of("1.2.840.113549.1.9.16.2.12"));
				ESSCertID id = new ESSCertID(cert);
				assertArrayEquals(id.getCertHash(), sc.getESSCertID().getCertHash());
				// Parsing the encoding back and re-encoding it must give the same bytes and serial
				// number.
				ESSCertID back = new ESSCertID(new ByteArrayInputStream(id.getEncoded()));
				assertArrayEquals(id.getEncoded(), back.getEncoded());
				assertEquals(cert.getSerialNumber(), back.getSerialNo());
				// the issuer is re-encoded from its text: equal as a name, not in its string types
				assertEquals(cert.getIssuerX500Principal(), ((X500Name) new sun.security.x509.GeneralNames(
					new DerValue(back.getGeneralNames().getEncoded())).get(0).getName()).asX500Principal());
			}
			else
			{
				SigningCertificateV2 sc = (SigningCertificateV2) ok[0].getAuthenticatedAttributes()
					.getAttributeValue(ObjectIdentifier.of("1.2.840.113549.1.9.16.2.47"));
				// The V2 identifier is rebuilt with SHA-256 and must match openssl's byte for
				// byte, unlike V1, where only the hash is compared.
				ESSCertIDv2 id = new ESSCertIDv2(cert, "SHA256");
				assertArrayEquals(sc.getESSCertIDv2().getEncoded(), id.getEncoded());
				assertArrayEquals(id.getEncoded(), new ESSCertIDv2(id.getEncoded()).getEncoded());
			}
		}
	}

	@Test
	void verifiesWithTheSignersCertificateGivenApart(@TempDir Path dir) throws Exception
	{
		X509Certificate cert = sign(dir, "rsa", "rsa:2048", null, "sha256");
		// -nocerts leaves the signer's certificate out of the message.
		openssl(dir, "cms", "-sign", "-binary", "-nodetach", "-nocerts", "-in", "data.txt", "-signer", "rsa.pem",
			"-inkey", "rsa.key", "-outform", "DER", "-out", "nocerts.p7");
		PKCS7 p7 = new PKCS7(Files.readAllBytes(dir.resolve("nocerts.p7")));
		assertEquals(0, p7.getCertificates().length);
		// Without the certificate the signer cannot be matched and verify returns null; given the
		// certificate, it finds the one signer.
		assertNull(p7.verify(null));
		assertEquals(1, p7.verify(null, cert).length);
	}

	static byte[] tlv(int tag, byte[] content) throws java.io.IOException
	{
		return new DerValue((byte) tag, content).toByteArray();
	}

	@Test
	void dstuSignerDigestUsesTheKeysSBox() throws Exception
	{
		byte[] sBox = GOST28147Cipher.getSBox("id-Gost28147-89-CryptoPro-A-ParamSet");
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSTU4145", "AMB");
		// The s-box given here is also used below for the message digest attribute, so
		// verification succeeds only if the verifier's digest matches one made with this s-box.
		kpg.initialize(new ParametersWithSBox("1.2.804.2.1.1.1.1.3.1.1.2.0", sBox, true));
		KeyPair kp = kpg.generateKeyPair();
		// An RSA key from the JDK only signs the certificate; only the DSTU 4145 public key inside
		// that certificate matters to the message.
		KeyPair ca = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		X500Name name = new X500Name("CN=DSTU signer, O=Test, C=UA");
		X509CertInfo info = new X509CertInfo();
		info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(BigInteger.TEN));
		info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		info.set(X509CertInfo.ISSUER, name);
		info.set(X509CertInfo.SUBJECT, name);
		info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date()));
		info.set(X509CertInfo.KEY, new CertificateX509Key(kp.getPublic()));
		X509CertImpl cert = new X509CertImpl(info);
		cert.sign(ca.getPrivate(), "SHA256withRSA");

		ObjectIdentifier gost34311 = ObjectIdentifier.of("1.2.804.2.1.1.1.1.2.1");
		DerOutputStream attrs = new DerOutputStream();
		new sun.security.pkcs.PKCS9Attributes(new sun.security.pkcs.PKCS9Attribute[] {
			new sun.security.pkcs.PKCS9Attribute(sun.security.pkcs.PKCS9Attribute.CONTENT_TYPE_OID, sun.security.pkcs.ContentInfo.DATA_OID),
			new sun.security.pkcs.PKCS9Attribute(sun.security.pkcs.PKCS9Attribute.MESSAGE_DIGEST_OID, new GOST34311Digest(sBox).digest(DATA)) })
			.encode((byte) 0xA0, attrs);
		PKCS9Attributes signed = new PKCS9Attributes(new DerInputStream(attrs.toByteArray()));
		Signature sig = Signature.getInstance("DSTU4145", "AMB");
		sig.initSign(kp.getPrivate());
		sig.update(signed.getDerEncoding());
		SignerInfo si = new SignerInfo(name, BigInteger.TEN, new AlgorithmId(gost34311), signed,
			new AlgorithmId(ObjectIdentifier.of("1.2.804.2.1.1.1.1.3.1.1")), sig.sign(), null);

		// SignedData version 1, followed by the set of digest algorithms, which holds only the
		// GOST 34.311 identifier.
		DerOutputStream sd = new DerOutputStream();
		sd.putInteger(1);
		sd.putOrderedSetOf(DerValue.tag_Set, new DerEncoder[] { new AlgorithmId(gost34311) });
		DerOutputStream eci = new DerOutputStream();
		eci.putOID(sun.security.pkcs.ContentInfo.DATA_OID);
		// The content is an octet string under an explicit [0] inside the encapsulated content
		// info.
		eci.write(tlv(0xA0, new DerValue(DerValue.tag_OctetString, DATA).toByteArray()));
		sd.write(DerValue.tag_Sequence, eci);
		// The certificates field is an implicit [0] around the certificate's encoding, which is
		// where verify(null) finds the signer.
		sd.write(tlv(0xA0, cert.getEncoded()));
		sd.putOrderedSetOf(DerValue.tag_Set, new DerEncoder[] { si });
		DerOutputStream ci = new DerOutputStream();
		ci.putOID(ObjectIdentifier.of("1.2.840.113549.1.7.2"));
		// ContentInfo holds the signedData type OID and its content under an explicit [0]; the
		// next line wraps the whole in a SEQUENCE.
		ci.write(tlv(0xA0, tlv(0x30, sd.toByteArray())));
		PKCS7 p7 = new PKCS7(tlv(0x30, ci.toByteArray()));
		assertNotNull(p7.verify(null));
		// the stream variant too
		assertNotNull(si.verify(p7, (InputStream) null));
	}
}
