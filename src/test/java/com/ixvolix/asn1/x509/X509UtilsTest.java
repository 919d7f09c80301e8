/*
 * Exercises the static X509Utils helpers against two certificates made once for the class. cert
 * carries subject alternative names, subject and authority key identifiers, and a subject
 * directory attributes extension; plain is a self-signed certificate with no extensions. Each test
 * reads one field from both, expecting the value from cert and an empty, null or all-null result
 * from plain. The loaders are checked for PEM text, bare Base64 and raw DER. Both certificates
 * share one RSA key pair.
 */
package com.ixvolix.asn1.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AuthorityKeyIdentifierExtension;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.DNSName;
import sun.security.x509.Extension;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.IPAddressName;
import sun.security.x509.KeyIdentifier;
import sun.security.x509.SerialNumber;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.SubjectKeyIdentifierExtension;
import sun.security.x509.X500Name;

class X509UtilsTest
{
	static final String CA = "CN=Test CA, O=Test Org, C=UA";
	/**
	 * Fixed identifiers let the tests compare the exact bytes read back; SKI is 20 bytes and AKI
	 * 8, so no check relies on a common length.
	 */
	static final byte[] SKI = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	static final byte[] AKI = { 21, 22, 23, 24, 25, 26, 27, 28 };

	/**
	 * Assigned once by makeCertificates before any test runs, and only read afterwards.
	 */
	static X509Certificate cert;
	static X509Certificate plain;

	@BeforeAll
	static void makeCertificates() throws Exception
	{
		KeyPair keys = TestCerts.rsaKeys();
		CertificateExtensions exts = new CertificateExtensions();
		GeneralNames names = new GeneralNames();
		// Three kinds of GeneralName in this order; subjectAlternativeNameText expects one output
		// line per name in the same order.
		names.add(new GeneralName(new DNSName("host.example.org")));
		names.add(new GeneralName(new IPAddressName("127.0.0.1")));
		names.add(new GeneralName(new X500Name("CN=Dir, O=Test Org")));
		exts.set(SubjectAlternativeNameExtension.NAME, new SubjectAlternativeNameExtension(names));
		exts.set(SubjectKeyIdentifierExtension.NAME, new SubjectKeyIdentifierExtension(SKI));
		// Only the key identifier is set here, with issuer names and serial null; keyIdentifiers
		// covers the form that includes them.
		exts.set(AuthorityKeyIdentifierExtension.NAME, new AuthorityKeyIdentifierExtension(new KeyIdentifier(AKI), null, null));
		// subject directory attributes: the two Ukrainian attributes as PrintableStrings
		DerOutputStream attrs = new DerOutputStream();
		attrs.write(attribute("1.2.804.2.1.1.1.11.1.4.1.1", "1234567890"));
		attrs.write(attribute("1.2.804.2.1.1.1.11.1.4.2.1", "UA-7"));
		DerOutputStream seq = new DerOutputStream();
		seq.write(DerValue.tag_Sequence, attrs);
		// The extension value is the raw SEQUENCE of Attribute built above, marked non-critical
		// and registered under the same numeric OID used as its name.
		exts.set("2.5.29.9", Extension.newExtension(ObjectIdentifier.of("2.5.29.9"), false, seq.toByteArray()));
		// cert names CA as its issuer but is signed with the same private key as plain.
		cert = TestCerts.make("CN=Test User, O=User Org, C=UA", keys.getPublic(), CA, keys.getPrivate(), 7, exts);
		plain = TestCerts.make(CA, keys.getPublic(), CA, keys.getPrivate(), 8, null);
	}

	/**
	 * Builds Attribute ::= SEQUENCE { type OID, values SET } holding one PrintableString value.
	 */
	static byte[] attribute(String oid, String value) throws Exception
	{
		DerOutputStream values = new DerOutputStream();
		values.putPrintableString(value);
		DerOutputStream attr = new DerOutputStream();
		attr.putOID(ObjectIdentifier.of(oid));
		attr.write(DerValue.tag_Set, values);
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, attr);
		return out.toByteArray();
	}

	@Test
	void subjectAlternativeNameText() throws Exception
	{
		// The labels differ in spacing ("DNSName: " against "directoryName:"), and every entry
		// ends with a newline, the last one included.
		assertEquals("DNSName: host.example.org\nIPAddress: 127.0.0.1\ndirectoryName:CN=Dir, O=Test Org\n",
				X509Utils.getSubjectAlternativeName(cert));
		// A certificate without the extension gives an empty string, while a null certificate
		// gives null.
		assertEquals("", X509Utils.getSubjectAlternativeName(plain));
		assertNull(X509Utils.getSubjectAlternativeName(null));
	}

	@Test
	void keyIdentifiers() throws Exception
	{
		assertArrayEquals(SKI, X509Utils.getSubjectKeyIdentifier(cert));
		assertArrayEquals(AKI, X509Utils.getAuthorityKeyIdentifier(cert));
		assertNull(X509Utils.getSubjectKeyIdentifier(plain));
		assertNull(X509Utils.getAuthorityKeyIdentifier(plain));
		// the key identifier followed by the issuer's name and serial number (RFC 5280 4.2.1.1)
		GeneralNames issuer = new GeneralNames();
		issuer.add(new GeneralName(new X500Name(CA)));
		CertificateExtensions exts = new CertificateExtensions();
		exts.set(AuthorityKeyIdentifierExtension.NAME, new AuthorityKeyIdentifierExtension(new KeyIdentifier(AKI), issuer, new SerialNumber(9)));
		KeyPair keys = TestCerts.rsaKeys();
		// Adding the issuer name and serial after the key identifier leaves the result unchanged:
		// still only the AKI bytes.
		assertArrayEquals(AKI, X509Utils.getAuthorityKeyIdentifier(TestCerts.make(CA, keys.getPublic(), CA, keys.getPrivate(), 9, exts)));
	}

	@Test
	void subjectDirectoryAttributes()
	{
		// cert holds two attributes; plain has no such extension, so the general getter returns
		// null for it.
		assertEquals(2, X509Utils.getSubjectDirectoryAttributes(cert).length);
		assertArrayEquals(new String[] { "1234567890", "UA-7" }, X509Utils.getSubjectDirectoryAttributesUA(cert));
		assertNull(X509Utils.getSubjectDirectoryAttributes(plain));
		// The UA variant still returns two slots for plain, each null, with values otherwise in
		// the order the two OIDs were added.
		assertArrayEquals(new String[2], X509Utils.getSubjectDirectoryAttributesUA(plain));
	}

	@Test
	void dnFields() throws Exception
	{
		assertEquals("Test User", X509Utils.getSubjectDNField(cert, "CN"));
		assertEquals("Test Org", X509Utils.getIssuerDNField(cert, "O"));
		// A DN attribute that is absent yields an empty string rather than null.
		assertEquals("", X509Utils.getSubjectDNField(cert, "OU"));
	}

	@Test
	void loadFromBase64AndBytes() throws Exception
	{
		byte[] der = cert.getEncoded();
		// The MIME encoder breaks the Base64 into lines, so the loader has to drop the armour
		// lines and line breaks before decoding.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
		assertEquals(cert, X509Utils.loadCertFromBase64(pem));
		assertEquals(cert, X509Utils.loadCertFromBase64(Base64.getEncoder().encodeToString(der)));
		assertEquals(cert, X509Utils.loadCertFromBytes(der));
		// "AAAA" is valid Base64 but does not decode to a certificate, and this loader returns
		// null instead of throwing, unlike loadCertFromBytes below.
		assertNull(X509Utils.loadCertFromBase64("AAAA"));
		assertEquals("Error X.509 certificate structure",
				assertThrows(Exception.class, () -> X509Utils.loadCertFromBytes(new byte[0])).getMessage());
		// A SEQUENCE holding one small INTEGER is well-formed DER but not a certificate, and it
		// also throws.
		assertThrows(Exception.class, () -> X509Utils.loadCertFromBytes(new byte[] { 0x30, 0x03, 2, 1, 0 }));
	}
}
