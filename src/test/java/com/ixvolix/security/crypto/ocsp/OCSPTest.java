package com.ixvolix.security.crypto.ocsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.asn1.x509.TestCerts;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.extensions.OCSPNonce;
import com.ixvolix.security.provider.TestProvider;
import com.ixvolix.util.Hex;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

class OCSPTest
{
	static final String CA = "CN=Test CA, O=Test Org, C=UA";
	static final byte[] NONCE = Hex.decode("0102030405060708090a0b0c0d0e0f10");

	static KeyPair caKeys;
	static X509Certificate ca;
	static X509Certificate ee;
	static X509Certificate other;

	@BeforeAll
	static void makeCertificates() throws Exception
	{
		TestProvider.install();
		caKeys = TestCerts.rsaKeys();
		ca = TestCerts.make(CA, caKeys.getPublic(), CA, caKeys.getPrivate(), 1, null);
		ee = TestCerts.make("CN=User, C=UA", TestCerts.rsaKeys().getPublic(), CA, caKeys.getPrivate(), 0x1234, null);
		other = TestCerts.make("CN=Other, C=UA", TestCerts.rsaKeys().getPublic(), CA, caKeys.getPrivate(), 0x5678, null);
	}

	static X509Extension nonce()
	{
		return new X509Extension(X509Extension.id_pkix_ocsp_nonce, false, new ASN1OctetString(NONCE));
	}

	/** OCSPRequest ::= SEQUENCE { tbsRequest TBSRequest } */
	static byte[] ocspRequest(TBSRequest tbs) throws Exception
	{
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, tbs.getEncoded());
		return out.toByteArray();
	}

	static String run(File dir, String... command) throws Exception
	{
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void requestWithSha1CertIDAndNonce(@TempDir Path dir) throws Exception
	{
		TBSRequest tbs = new TBSRequest(ee, ca);
		tbs.addReqExtension(nonce());
		byte[] der = tbs.getEncoded();

		TBSRequest decoded = new TBSRequest(der);
		assertArrayEquals(der, decoded.getEncoded());
		CertID id = decoded.getRequests().get(0).getReqID();
		assertEquals("SHA1", id.getHashAlgID().getAlgorithmName());
		assertEquals(BigInteger.valueOf(0x1234), id.getSerialNo());
		assertTrue(id.compareTo(ee, ca));
		assertFalse(id.compareTo(other, ca));
		assertTrue(new OCSPNonce(decoded.getReqExtension("1.3.6.1.5.5.7.48.1.2").getEncoded()).toString()
				.contains(Hex.encodeWithSpace(NONCE)));
		// a request and an extension added after decoding join the decoded ones
		TBSRequest more = new TBSRequest(der);
		more.addRequest(other, ca);
		more.addReqExtension(nonce());
		TBSRequest again = new TBSRequest(more.getEncoded());
		assertEquals(2, again.getRequests().size());
		assertEquals(2, again.getReqExtensions().size());

		// RFC 6960: hashes over the issuer's DER name and over its key bits
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1", "SUN");
		byte[] nameHash = sha1.digest(ca.getSubjectX500Principal().getEncoded());
		byte[] keyHash = sha1.digest(new SubjectPublicKeyInfo(ca.getPublicKey()).getRawKey());
		assertArrayEquals(nameHash, id.getIssuerNameHash());
		assertArrayEquals(keyHash, id.getIssuerKeyHash());

		Files.write(dir.resolve("req.der"), ocspRequest(tbs));
		String text = run(dir.toFile(), "openssl", "ocsp", "-reqin", "req.der", "-req_text");
		assertTrue(text.contains("Hash Algorithm: sha1"), text);
		assertTrue(text.contains("Issuer Name Hash: " + Hex.encode(nameHash).toUpperCase()), text);
		assertTrue(text.contains("Issuer Key Hash: " + Hex.encode(keyHash).toUpperCase()), text);
		assertTrue(text.contains("Serial Number: 1234"), text);
		assertTrue(text.contains("OCSP Nonce"), text);
		assertTrue(text.contains("0410" + Hex.encode(NONCE).toUpperCase()), text);
	}

	@Test
	void requestWithGost34311CertID() throws Exception
	{
		AlgorithmIdentifier gost = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.2.1"), (ASN1Type) null, true);
		byte[] der = new TBSRequest(ee, ca, gost).getEncoded();

		CertID id = new TBSRequest(der).getRequests().get(0).getReqID();
		assertEquals("GOST34311", id.getHashAlgID().getAlgorithmName());
		MessageDigest gostDigest = MessageDigest.getInstance("GOST34311", "AMB");
		assertArrayEquals(gostDigest.digest(ca.getSubjectX500Principal().getEncoded()), id.getIssuerNameHash());
		assertArrayEquals(gostDigest.digest(new SubjectPublicKeyInfo(ca.getPublicKey()).getRawKey()), id.getIssuerKeyHash());
		assertTrue(id.compareTo(ee, ca, gost));
		assertTrue(id.compareTo(ee, ca));
	}

	@Test
	void basicResponseSignedEncodedAndVerified() throws Exception
	{
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		Date next = new Date(now.getTime() + 3600000);
		Date revoked = new Date(now.getTime() - 86400000);

		SingleResponse good = new SingleResponse(ee, ca);
		CertStatus goodStatus = new CertStatus();
		goodStatus.setGood();
		good.setCertStatus(goodStatus);
		good.setThisUpdate(now);
		good.setNextUpdate(next);
		SingleResponse bad = new SingleResponse(other, ca);
		CertStatus badStatus = new CertStatus();
		badStatus.setRevoked(new RevokedInfo(revoked, RevokedInfo.REASON_KEY_COMPROMISE));
		bad.setCertStatus(badStatus);
		bad.setThisUpdate(now);

		ResponseData data = new ResponseData();
		data.setResponderID(new ResponderID(new Name(CA)));
		data.setProducedAt(now);
		data.addSingleResponse(good);
		data.addSingleResponse(bad);
		data.addExtension(nonce());
		BasicOCSPResponse basic = new BasicOCSPResponse();
		basic.setTbsResponseData(data);
		basic.addCertificate(ca);
		basic.sign(caKeys.getPrivate(), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), new ASN1Null()));
		byte[] der = new ResponseBytes(basic).getEncoded();

		ResponseBytes decoded = new ResponseBytes(der);
		assertArrayEquals(der, decoded.getEncoded());
		BasicOCSPResponse parsed = decoded.getBasicOCSPResponse();
		assertTrue(parsed.verifySignature(ca.getPublicKey()));
		assertTrue(parsed.verifySignature());
		assertFalse(parsed.verifySignature(TestCerts.rsaKeys().getPublic()));
		// a certificate added after decoding joins the decoded one; its EC key, unfit for the signature, is passed over
		PublicKey ecKey = KeyPairGenerator.getInstance("EC", "SunEC").generateKeyPair().getPublic();
		BasicOCSPResponse withEc = new ResponseBytes(der).getBasicOCSPResponse();
		withEc.addCertificate(TestCerts.make("CN=EC, C=UA", ecKey, CA, caKeys.getPrivate(), 9, null));
		assertTrue(withEc.verifySignature());

		ResponseData parsedData = parsed.getTbsResponseData();
		assertEquals(CA, ((Name) parsedData.getResponderID().getValue()).getName());
		assertEquals(now, parsedData.getProducedAt());
		Vector<SingleResponse> responses = parsedData.getResponses();
		assertEquals(CertStatus.GOOD, responses.get(0).getCertStatus().getStatus());
		assertTrue(responses.get(0).getCertID().compareTo(ee, ca));
		assertEquals(next, responses.get(0).getNextUpdate());
		assertEquals(CertStatus.REVOKED, responses.get(1).getCertStatus().getStatus());
		assertTrue(responses.get(1).getCertID().compareTo(other, ca));
		assertEquals(RevokedInfo.REASON_KEY_COMPROMISE, responses.get(1).getCertStatus().getRevokedInfo().getRevocationReason());
		assertEquals(revoked, responses.get(1).getCertStatus().getRevokedInfo().getRevocationTime());
		assertNull(responses.get(1).getNextUpdate());
		// an extension added after decoding joins the decoded one
		ResponseData extended = new ResponseData(parsedData.getEncoded());
		extended.addExtension(nonce());
		assertEquals(2, extended.getExtensions().size());
		assertEquals(X509Extension.id_pkix_ocsp_nonce, parsedData.getExtensions().get(0).getOID());

		// a changed signature no longer verifies
		byte[] signature = parsed.getSignature().clone();
		signature[5] ^= 1;
		parsed.setSignature(signature);
		assertFalse(parsed.verifySignature(ca.getPublicKey()));
	}

	@Test
	void responseByKeySignedWithTheKeysDefaultAlgorithm() throws Exception
	{
		SingleResponse unknown = new SingleResponse(ee, ca);
		CertStatus status = new CertStatus();
		status.setUnknown();
		unknown.setCertStatus(status);
		unknown.setThisUpdate(new Date());
		ResponseData data = new ResponseData();
		data.setResponderID(new ResponderID(ca.getPublicKey()));
		data.setProducedAt(new Date());
		data.addSingleResponse(unknown);
		BasicOCSPResponse basic = new BasicOCSPResponse();
		basic.setTbsResponseData(data);
		// no signature algorithm set: an RSA key signs with sha1WithRSAEncryption
		basic.sign(caKeys.getPrivate());
		byte[] der = new ResponseBytes(basic).getEncoded();

		BasicOCSPResponse parsed = new ResponseBytes(der).getBasicOCSPResponse();
		assertEquals("1.2.840.113549.1.1.5", parsed.getSignatureAlgorithm().getAlgorithmOID().toString());
		assertTrue(parsed.verifySignature(ca.getPublicKey()));
		assertEquals(CertStatus.UNKNOWN, parsed.getTbsResponseData().getResponses().get(0).getCertStatus().getStatus());
		byte[] keyHash = MessageDigest.getInstance("SHA-1", "SUN").digest(new SubjectPublicKeyInfo(ca.getPublicKey()).getRawKey());
		assertArrayEquals(keyHash, (byte[]) parsed.getTbsResponseData().getResponderID().getValue());

		assertThrows(IllegalArgumentException.class, () -> new ResponseBytes(Arrays.copyOf(der, der.length - 1)));
		// no certificates to verify with, and nothing signed
		assertThrows(SignatureException.class, () -> parsed.verifySignature());
		assertThrows(SignatureException.class, () -> new BasicOCSPResponse().verifySignature(ca.getPublicKey()));
	}

	/** Answers the request file with openssl's responder, returning the BasicOCSPResponse. */
	static BasicOCSPResponse respond(Path dir, String request) throws Exception
	{
		run(dir.toFile(), "openssl", "ocsp", "-index", "index.txt", "-rsigner", "ca.pem", "-rkey", "ca.key",
				"-CA", "ca.pem", "-reqin", request, "-respout", "resp.der", "-ndays", "1");
		// OCSPResponse ::= SEQUENCE { responseStatus ENUMERATED, responseBytes [0] EXPLICIT ResponseBytes }
		DerInputStream in = new DerValue(Files.readAllBytes(dir.resolve("resp.der"))).data;
		assertEquals(0, in.getEnumerated());
		return new ResponseBytes(in.getDerValue().data.getDerValue().toByteArray()).getBasicOCSPResponse();
	}

	@Test
	void responseOfOpensslResponder(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("ca.pem"), "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(ca.getEncoded()) + "\n-----END CERTIFICATE-----\n");
		Files.writeString(dir.resolve("ca.key"), "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(caKeys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
		Files.writeString(dir.resolve("index.txt"), "V\t301231000000Z\t\t1234\tunknown\t/C=UA/CN=User\n"
				+ "R\t301231000000Z\t200102030405Z,keyCompromise\t5678\tunknown\t/C=UA/CN=Other\n");
		TBSRequest tbs = new TBSRequest(ee, ca);
		tbs.addRequest(other, ca);
		tbs.addReqExtension(nonce());
		Files.write(dir.resolve("req.der"), ocspRequest(tbs));
		BasicOCSPResponse basic = respond(dir, "req.der");
		assertEquals("SHA256withRSA", basic.getSignatureAlgorithm().getAlgorithmName());
		assertTrue(basic.verifySignature(ca.getPublicKey()));
		assertTrue(basic.verifySignature());
		Vector<SingleResponse> responses = basic.getTbsResponseData().getResponses();
		assertEquals(2, responses.size());
		assertEquals(CertStatus.GOOD, responses.get(0).getCertStatus().getStatus());
		assertEquals(CertStatus.REVOKED, responses.get(1).getCertStatus().getStatus());
		RevokedInfo info = responses.get(1).getCertStatus().getRevokedInfo();
		assertEquals(RevokedInfo.REASON_KEY_COMPROMISE, info.getRevocationReason());
		assertEquals(Instant.parse("2020-01-02T03:04:05Z").toEpochMilli(), info.getRevocationTime().getTime());
		assertEquals(X509Extension.id_pkix_ocsp_nonce, basic.getTbsResponseData().getExtensions().get(0).getOID());
		// the rendering decodes the known extensions
		String text = basic.toString();
		assertTrue(text.contains("OCSPNonce [1.3.6.1.5.5.7.48.1.2]") && text.contains(Hex.encodeWithSpace(NONCE)), text);
		assertTrue(text.contains("CertStatus: revoked") && text.contains("keyCompromise"), text);

		// openssl's own CertID has SHA-1 with NULL parameters, alike to absent ones (RFC 3370 2.1)
		Files.writeString(dir.resolve("ee.pem"), "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(ee.getEncoded()) + "\n-----END CERTIFICATE-----\n");
		run(dir.toFile(), "openssl", "ocsp", "-issuer", "ca.pem", "-cert", "ee.pem", "-reqout", "req2.der");
		CertID id = respond(dir, "req2.der").getTbsResponseData().getResponses().get(0).getCertID();
		// a key fresh from decoding, before any getter ran
		assertEquals("SHA1", new HashMap<>(Map.of(id, "SHA1")).get(new CertID(ee, ca)));
		assertTrue(id.compareTo(ee, ca));
	}
}
