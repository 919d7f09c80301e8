/*
 * Checks that the library's certificate, extension and qualified-statement structures decode DER
 * made elsewhere and re-encode it byte for byte, and that values built in code encode to those
 * same bytes. The helpers seq, oid and dnsName assemble the expected DER with the JDK's DER
 * encoder or by hand, so each comparison is against bytes the library did not write. Certificates
 * come from TestCerts; every other structure starts from these hand-built arrays.
 */
package com.ixvolix.asn1.x509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.extensions.AccessDescription;
import com.ixvolix.asn1.x509.extensions.SubjectInfoAccess;
import com.ixvolix.asn1.x509.qualified.MonetaryValue;
import com.ixvolix.asn1.x509.qualified.QCStatement;
import com.ixvolix.asn1.x509.qualified.SemanticsInformation;

import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

class X509StructuresTest
{
	/**
	 * Writes the parts back to back, then wraps them in a single DER SEQUENCE; with no parts the
	 * result is an empty SEQUENCE.
	 */
	static byte[] seq(byte[]... parts) throws IOException
	{
		DerOutputStream content = new DerOutputStream();
		for (byte[] p : parts)
			content.write(p);
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, content);
		return out.toByteArray();
	}

	static byte[] oid(String oid) throws IOException
	{
		DerOutputStream out = new DerOutputStream();
		out.putOID(ObjectIdentifier.of(oid));
		return out.toByteArray();
	}

	/** [2] IMPLICIT IA5String: a dNSName GeneralName. */
	static byte[] dnsName(String name)
	{
		byte[] ascii = name.getBytes();
		// Two header bytes, the tag and a one-byte length, so the output is valid DER only for
		// names shorter than 128 bytes; getBytes uses the platform charset, which gives plain
		// ASCII for the names used here.
		byte[] out = new byte[ascii.length + 2];
		out[0] = (byte) 0x82;
		out[1] = (byte) ascii.length;
		System.arraycopy(ascii, 0, out, 2, ascii.length);
		return out;
	}

	@Test
	void certificateDecodesAndEncodesBack() throws Exception
	{
		KeyPair keys = TestCerts.rsaKeys();
		X509Certificate x509 = TestCerts.make("CN=Test, C=UA", keys.getPublic(), "CN=Test, C=UA", keys.getPrivate(), 3, null);
		// other shares the key and issuer with x509 and differs only in subject and serial, so the
		// negative equals check turns on certificate content.
		X509Certificate other = TestCerts.make("CN=Other, C=UA", keys.getPublic(), "CN=Test, C=UA", keys.getPrivate(), 4, null);
		byte[] der = x509.getEncoded();

		Certificate cert = new Certificate(der);
		assertArrayEquals(der, cert.getEncoded());
		assertArrayEquals(x509.getSignature(), cert.getSignature());
		assertEquals("SHA256withRSA", cert.getSignatureAlgorithm().getAlgorithmName());
		assertTrue(cert.getTbsCertificate().toString().contains("CN=Test, C=UA"));
		// equal by content, to another decoding and to the JDK's certificate
		assertEquals(new Certificate(der), cert);
		assertEquals(cert.hashCode(), new Certificate(der).hashCode());
		assertTrue(cert.equals(x509));
		assertFalse(cert.equals(other));
		// Dropping the last byte leaves the outer length pointing past the data; the constructor
		// reports this as IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new Certificate(Arrays.copyOf(der, der.length - 1)));
	}

	@Test
	void qcStatementWithMonetaryValue() throws Exception
	{
		DerOutputStream value = new DerOutputStream();
		value.putPrintableString("EUR");
		value.putInteger(1000);
		value.putInteger(3);
		// The statement is SEQUENCE { limit-value OID, SEQUENCE { currency "EUR", amount 1000,
		// exponent 3 } }.
		byte[] der = seq(oid(QCStatement.id_etsi_qcs_LimiteValue), seq(value.toByteArray()));

		QCStatement statement = new QCStatement(der);
		assertArrayEquals(der, statement.getEncoded());
		assertTrue(statement.getStatementInfo() instanceof MonetaryValue);
		assertTrue(statement.toString().contains("amount: 1000"));
		assertTrue(statement.toString().contains("EUR"));
		// a statement built from an identifier alone takes the limit value
		QCStatement built = new QCStatement(new ASN1ObjectIdentifier(QCStatement.id_etsi_qcs_QcCompliance));
		// The result must equal der, which carries the limit-value OID, so setLimiteValue replaces
		// the QcCompliance identifier given to the constructor as well as setting the info.
		built.setLimiteValue((MonetaryValue) statement.getStatementInfo());
		assertArrayEquals(der, built.getEncoded());
	}

	@Test
	void qcStatementWithSemanticsInformation() throws Exception
	{
		// statementInfo is SEQUENCE { semantics identifier, SEQUENCE OF GeneralName } holding two
		// dNSName entries.
		byte[] der = seq(oid(QCStatement.id_qcs_pkixQCSyntax_v2),
				seq(oid("0.4.0.194121.1.1"), seq(dnsName("ra.example.org"), dnsName("ra2.example.org"))));

		QCStatement statement = new QCStatement(der);
		assertArrayEquals(der, statement.getEncoded());
		SemanticsInformation info = (SemanticsInformation) statement.getStatementInfo();
		assertEquals("0.4.0.194121.1.1", info.getSemanticsIdentifier().toString());
		assertEquals(2, info.getNameRegistrationAuthorities().length);
		// Index 1 holds the second name, so the authorities keep their encoded order.
		assertEquals("dNSName: ra2.example.org", info.getNameRegistrationAuthorities()[1].toString());

		// built from the identifier and the names, it encodes to the same statement info
		GeneralName name = new GeneralName();
		name.setDNSName(new ASN1IA5String("ra.example.org"));
		GeneralName name2 = new GeneralName();
		name2.setDNSName(new ASN1IA5String("ra2.example.org"));
		SemanticsInformation built = new SemanticsInformation(new ASN1ObjectIdentifier("0.4.0.194121.1.1"),
				new GeneralName[] { name, name2 });
		// Skips the outer SEQUENCE header (tag plus a one-byte length, which holds while der is
		// under 128 bytes) and the statement OID, leaving only the encoded SemanticsInformation.
		byte[] infoDer = Arrays.copyOfRange(der, 2 + oid(QCStatement.id_qcs_pkixQCSyntax_v2).length, der.length);
		assertArrayEquals(infoDer, built.getEncoded());

		// and from a sequence of the identifier and the names
		ASN1SequenceOf names = new ASN1SequenceOf(GeneralName.class);
		// The array form adds both names in order, as the count of two checked below confirms.
		names.add(new GeneralName[] { name, name2 });
		ASN1Sequence parts = new ASN1Sequence();
		parts.add(new ASN1ObjectIdentifier("0.4.0.194121.1.1"));
		parts.add(names);
		SemanticsInformation fromSequence = new SemanticsInformation(parts);
		assertEquals(2, fromSequence.getNameRegistrationAuthorities().length);
		assertArrayEquals(infoDer, fromSequence.getEncoded());
	}

	@Test
	void qcStatementWithoutInfoAndMalformed() throws Exception
	{
		// Without statementInfo the SEQUENCE holds only the identifier, and getStatementInfo then
		// returns null.
		byte[] der = seq(oid(QCStatement.id_etsi_qcs_QcCompliance));
		QCStatement statement = new QCStatement(der);
		assertArrayEquals(der, statement.getEncoded());
		assertNull(statement.getStatementInfo());
		// These five bytes form a well-formed SEQUENCE whose only element is an INTEGER where the
		// statement OID belongs, so decoding fails with IOException.
		assertThrows(IOException.class, () -> new QCStatement(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x05 }));
	}

	@Test
	void subjectInfoAccessEncodesAndDecodes() throws Exception
	{
		GeneralName location = new GeneralName();
		location.setDNSName(new ASN1IA5String("repo.example.org"));
		SubjectInfoAccess sia = new SubjectInfoAccess();
		sia.addAccessDescription(new AccessDescription(AccessDescription.id_ad_caRepository, location));

		DerOutputStream extnValue = new DerOutputStream();
		// The expected extension is SEQUENCE { extnID, extnValue } with no critical field, because
		// DER leaves out a BOOLEAN equal to its default FALSE; extnValue wraps one
		// AccessDescription in an OCTET STRING.
		extnValue.putOctetString(seq(seq(oid("1.3.6.1.5.5.7.48.5"), dnsName("repo.example.org"))));
		byte[] der = seq(oid("1.3.6.1.5.5.7.1.11"), extnValue.toByteArray());
		assertArrayEquals(der, sia.getEncoded());

		SubjectInfoAccess decoded = new SubjectInfoAccess();
		// derDecode fills the empty object from the bytes, so the decoded extension is checked
		// through the same getEncoded as the built one.
		ASN1Tools.derDecode(der, decoded);
		assertArrayEquals(der, decoded.getEncoded());
		assertFalse(decoded.isCritical());

		// a critical extension keeps its BOOLEAN
		DerOutputStream critical = new DerOutputStream();
		critical.putBoolean(true);
		// The BOOLEAN sits between the identifier and the value, the field order of an X.509
		// Extension.
		byte[] criticalDer = seq(oid("1.3.6.1.5.5.7.1.11"), critical.toByteArray(), extnValue.toByteArray());
		// Decoding into the generic X509Extension reads criticality without knowing the extension
		// type.
		X509Extension extension = new X509Extension();
		ASN1Tools.derDecode(criticalDer, extension);
		assertTrue(extension.isCritical());
		assertArrayEquals(criticalDer, extension.getEncoded());
	}
}
