/*
 * Starts a local TSA as a separate Java process, reads its URL from the process's first output
 * line and sends time-stamp requests to it over HTTP. The ordered tests need the running TSA: a
 * granted response is compared with its request, an unknown hash is rejected, and TaskTsp runs
 * last because that test stops the TSA to check the null result. The unordered tests only encode
 * and parse requests, responses and TSTInfo locally, and check the UA policy identifiers derived
 * from algorithm names.
 */
package com.ixvolix.security.crypto.tsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.security.provider.TestProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Time-stamping against the local TSA stand-in stubs/tsa/LocalTsa.java (openssl ts -reply).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TspTest
{
	static final String SHA256 = "2.16.840.1.101.3.4.2.1";
	static final String UA_POLICY = "1.2.804.2.1.1.1.1.2.3.1";
	static final byte[] DATA = "data to be time-stamped".getBytes(StandardCharsets.UTF_8);

	/**
	 * Static so that one directory serves the whole class and can be passed to the TSA process at
	 * start.
	 */
	@TempDir
	static Path dir;
	static Process tsa;
	static String url;

	@BeforeAll
	static void startTsa() throws Exception
	{
		TestProvider.install();
		// The TSA runs as a single-file source program under the same JDK, from the working
		// directory so that its relative path resolves.
		tsa = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/tsa/LocalTsa.java", "0", dir.toString())
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
		// readLine blocks until the TSA prints its first line, which must be its URL.
		url = new BufferedReader(new InputStreamReader(tsa.getInputStream())).readLine();
		assertTrue(url != null && url.startsWith("http://127.0.0.1:"), "TSA did not start: " + url);
	}

	@AfterAll
	static void stopTsa()
	{
		// tsa is null when the process never started.
		if (tsa != null)
			tsa.destroy();
	}

	static byte[] sha256(byte[] data) throws Exception
	{
		return MessageDigest.getInstance("SHA256", "AMB").digest(data);
	}

	@Test
	@Order(1)
	void requestRoundTripAndGrantedResponse() throws Exception
	{
		BigInteger nonce = new BigInteger("1234567890abcdef", 16);
		// Hash name, imprint, policy and nonce, with true to ask for the TSA's certificate.
		TimeStampReq req = new TimeStampReq("SHA-256", sha256(DATA), UA_POLICY, nonce, true);
		TimeStampReq back = new TimeStampReq(req.getEncoded());
		// A well-formed encoding gives -1 from verify; the malformed cases below give other codes.
		assertEquals(-1, back.verify());
		assertEquals(SHA256, back.getHashAlgorithm());
		assertArrayEquals(sha256(DATA), back.getHashedMessage());
		assertEquals(UA_POLICY, back.getReqPolicy());
		assertEquals(nonce, back.getNonce());
		assertTrue(back.getCertReq());

		// A five-second margin on each side of now bounds the TSA's genTime.
		Date before = new Date(System.currentTimeMillis() - 5000);
		TimeStampResp resp = new TimeStampResp(req.sendRequest(url, null, null));
		assertEquals(TimeStampResp.GRANTED, resp.getStatusCode());
		TSTInfo info = resp.getToken().getTSTInfo();
		assertEquals(UA_POLICY, info.getTSAPolicyId().toString());
		assertEquals(SHA256, info.getHashAlgorithm());
		assertArrayEquals(req.getHashedMessage(), info.getHashedMessage());
		assertEquals(nonce, info.getNonce());
		assertTrue(info.getSerialNumber().signum() > 0);
		assertTrue(info.getGenTime().after(before) && info.getGenTime().before(new Date(System.currentTimeMillis() + 5000)));
		assertEquals(BigInteger.ONE, info.getAccuracySeconds());
		// The token bytes kept from the response must equal the re-encoded token.
		assertArrayEquals(resp.getEncodedToken(), resp.getToken().getEncoded());
	}

	@Test
	@Order(2)
	void rejectionOfUnknownHash() throws Exception
	{
		// openssl knows no GOST 34.311 imprint
		byte[] digest = MessageDigest.getInstance("GOST34311", "AMB").digest(DATA);
		TimeStampReq req = new TimeStampReq("GOST34311", digest, null, BigInteger.TEN, true);
		TimeStampResp resp = new TimeStampResp(req.sendRequest(url, null, null));
		assertEquals(TimeStampResp.REJECTION, resp.getStatusCode());
		assertEquals(TimeStampResp.BAD_ALG, resp.getFailureCode());
		assertNotNull(resp.getStatusMessages());
		assertNull(resp.getToken());

		// the same rejection built on the TSA side
		TimeStampResp own = new TimeStampResp();
		own.setStatusCode(TimeStampResp.REJECTION);
		own.setFailureCode(TimeStampResp.BAD_ALG);
		TimeStampResp back = new TimeStampResp(own.getEncoded());
		assertEquals(TimeStampResp.REJECTION, back.getStatusCode());
		assertEquals(TimeStampResp.BAD_ALG, back.getFailureCode());
		// PKIStatusInfo { rejection, failInfo badRequest } without the optional statusString
		TimeStampResp noText = new TimeStampResp(new byte[] { 0x30, 0x09, 0x30, 0x07, 0x02, 0x01, 0x02, 0x03, 0x02, 0x05, 0x20 });
		assertEquals(TimeStampResp.BAD_REQUEST, noText.getFailureCode());
	}

	/**
	 * Runs last among the ordered tests because it stops the TSA; the unordered tests run after
	 * the ordered ones and do not use the TSA.
	 */
	@Test
	@Order(3)
	void taskTspReturnsResponseAndNullWhenTsaStopped() throws Exception
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try
		{
			// With an empty policy, the policy 1.2.3.4.1 comes back, and a nonce is present even
			// though none was passed.
			byte[] der = executor.submit(new TaskTsp(DATA, url, "", SHA256)).get();
			TimeStampResp resp = new TimeStampResp(der);
			assertEquals(TimeStampResp.GRANTED, resp.getStatusCode());
			TSTInfo info = resp.getToken().getTSTInfo();
			assertEquals("1.2.3.4.1", info.getTSAPolicyId().toString());
			assertArrayEquals(sha256(DATA), info.getHashedMessage());
			assertNotNull(info.getNonce());

			tsa.destroy();
			// Waiting for exit makes sure the URL no longer answers before the next task is sent;
			// TaskTsp then returns null rather than throwing.
			tsa.waitFor();
			assertNull(executor.submit(new TaskTsp(DATA, url, null, SHA256, null)).get());
		}
		finally
		{
			executor.shutdown();
		}
	}

	@Test
	void tstInfoFromRequestRoundTrip() throws Exception
	{
		ASN1OctetString value = new ASN1OctetString(new byte[] { 4, 2, 1, 2 });
		value.setExplicit(false);
		X509Extension ext = new X509Extension(new ASN1ObjectIdentifier("1.2.3.4.5.6"), false, value);
		TimeStampReq req = new TimeStampReq(SHA256, sha256(DATA), UA_POLICY, BigInteger.valueOf(77), true,
				new X509Extension[] { ext });
		TSTInfo info = new TSTInfo();
		info.setPolicy("1.2.3.4.1");
		info.setTimeStampReq(req);
		info.setSerialNumber(BigInteger.valueOf(1001));
		// The 123 ms part must survive the round trip, so the time is written with fractional
		// seconds.
		Date now = new Date(1700000000123L);
		info.setGenTime(now);
		// The three accuracy values are read back as ints in the same order, {1, 500, 250}.
		info.setAccuracy(BigInteger.ONE, BigInteger.valueOf(500), BigInteger.valueOf(250));
		GeneralName name = new GeneralName();
		name.setDNSName(new ASN1IA5String("tsa.example"));
		info.setGeneralName(name);

		TSTInfo back = new TSTInfo(info.getEncoded());
		assertEquals(UA_POLICY, back.getTSAPolicyId().toString());
		assertEquals(SHA256, back.getHashAlgorithm());
		assertArrayEquals(sha256(DATA), back.getHashedMessage());
		assertEquals(BigInteger.valueOf(1001), back.getSerialNumber());
		assertEquals(now, back.getGenTime());
		assertArrayEquals(new int[] { 1, 500, 250 }, back.getAccuracy());
		assertEquals(BigInteger.valueOf(77), back.getNonce());
		assertEquals(name.toString(), back.getTsaGeneralName().toString());
		assertEquals(1, back.getExtensions().length);
		assertEquals(ext.toString(), back.getExtensions()[0].toString());
	}

	@Test
	void malformedInputIsRejected() throws Exception
	{
		// A 20-byte imprint does not fit SHA-256's 32 bytes and is refused.
		assertThrows(Exception.class, () -> new TimeStampReq(SHA256, new byte[20], null, null, false));
		assertThrows(Exception.class, () -> new TimeStampReq("NO-SUCH-HASH", new byte[32], null, null, false));
		byte[] req = new TimeStampReq(SHA256, sha256(DATA), null, null, false).getEncoded();
		// Cutting off the last byte makes verify return 5.
		assertEquals(5, new TimeStampReq().verify(Arrays.copyOf(req, req.length - 1)));
		// the SHA-256 OID turned into SHA-512's (last arc 1 -> 3): the imprint is then too short
		byte[] wrongLength = req.clone();
		wrongLength[19] = 3;
		// verify returns 0 for the too-short imprint while the constructor throws IOException, so
		// the two report this case differently.
		assertEquals(0, new TimeStampReq().verify(wrongLength));
		assertThrows(java.io.IOException.class, () -> new TimeStampReq(wrongLength));
		assertThrows(Exception.class, () -> new TimeStampResp(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
		// Request bytes are not a token and are refused.
		assertThrows(Exception.class, () -> new TimeStampToken(req));
	}

	@Test
	void uaPolicyIds()
	{
		// Each row maps a name or OID to the last arc of the UA policy identifier; names for the
		// same hash share an arc, as SHA and SHA1withRSA both give 4.
		String[][] map = { { "GOST34311", "2" }, { "DSTU4145PB", "1" }, { "DSTU4145ONB", "3" }, { "SHA", "4" },
				{ "SHA1withRSA", "4" }, { "SHA224withRSA", "5" }, { "SHA256withRSA", "6" }, { "SHA384withRSA", "7" },
				{ "SHA512withRSA", "8" }, { "1.2.840.113549.1.1.11", "6" }, { "1.2.804.2.1.1.1.1.2.1", "2" } };
		for (String[] m : map)
			assertEquals("1.2.804.2.1.1.1.1.2.3." + m[1], TimeStampReq.getUAPolicyId(m[0]), m[0]);
		// A name outside the table, or null, gives null rather than an exception.
		assertNull(TimeStampReq.getUAPolicyId("MD5"));
		assertNull(TimeStampReq.getUAPolicyId(null));
	}
}
