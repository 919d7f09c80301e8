/*
 * Gets a time stamp response for a byte array: it hashes the data, builds a TimeStampReq with a
 * random nonce, and sends it to the given URL. The constructors pick a network proxy first. They
 * use the proxy passed in, or they test candidates by opening real connections to the target. The
 * chosen proxy is stored for the later call. call delegates to getTimeStamp, which catches
 * exceptions and returns null instead of raising them.
 */
package com.ixvolix.security.crypto.tsp.task;

import com.ixvolix.api.ProxySelector;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.tsp.TimeStampReq;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Callable;

public class TaskTsp implements Callable<byte[]>, Serializable {

	private static final long serialVersionUID = 634614568823156784L;

	private String url;

	private byte[] bytes;

	private String policyId;
	private String hashAlg;
	/**
	 * This field is not serialized, so a deserialized task has a null proxy and getTimeStamp
	 * resolves it again before sending.
	 */
	private transient Proxy proxy;

	/**
	 * Stores the given proxy as is; otherwise tests candidates for the URI, or for a fixed
	 * fallback address when the URI is null, and falls back to Proxy.NO_PROXY.
	 */
	void getProxy(String uri, Proxy proxy) {

		// These properties change the whole JVM on every call, even when a proxy is supplied.
		System.setProperty("java.net.useSystemProxies", "true");
		System.setProperty("http.proxySet", "true");
		System.setProperty("https.proxySet", "true");

		if (proxy == null) {
			String testUri;
			if (uri != null) {
				testUri = uri;
			} else {
				testUri = "http://java.sun.com/";
			}
			URL url = null;

			try {
				url = new URL(testUri);
				ProxySelector selector = new ProxySelector(testUri);
				proxy = selector.getProxy();
				try {
					// Getting the input stream sends a real request to the target; a failure or a
					// null stream drops this candidate.
					URLConnection connection = url.openConnection(proxy);
					InputStream is = connection.getInputStream();
					if (is == null) {
						proxy = null;
					} else {
						try {
							is.close();
						} catch (Exception e) { // ignore
						}
					}
				} catch (Exception e) {
					proxy = null;
				}
			} catch (Throwable t) {
				// ignore exception
			}
			// url is non-null only if the address parsed, so the JVM default selector is tried
			// next; the first candidate that returns a stream wins.
			if (proxy == null && url != null) {
				try {
					java.net.ProxySelector defaultSelector = java.net.ProxySelector.getDefault();
					url = new URL(testUri);
					List<Proxy> proxies = defaultSelector.select(url.toURI());
					if (proxies != null) {
						for (int i = 0; i < proxies.size(); i++) {
							URLConnection connection = url.openConnection(proxies.get(i));
							if (connection != null) {
								try {
									InputStream is = connection.getInputStream();
									if (is != null) {
										proxy = proxies.get(i);
										try {
											is.close();
										} catch (Exception e) { // ignore
										}
										break;
									}
								} catch (Exception e) {
									proxy = null;
								}
							}
						}
					}
				} catch (Throwable t) {
					// ignore exception
					proxy = null;
				}
			}
		}
		// This guarantees the field is non-null after construction, so sending never re-probes for
		// a live task.
		if (proxy != null) {
			this.proxy = proxy;
		} else {
			this.proxy = Proxy.NO_PROXY;
		}

	}

	TaskTsp(String url, Proxy proxy) {
		getProxy(url, proxy);
	}

	public TaskTsp(byte[] bytes, String url, String policyId, String hashAlg, Proxy proxy) {
		this(url, proxy);
		this.url = url;
		this.bytes = bytes;
		this.policyId = policyId;
		this.hashAlg = hashAlg;
	}

	public TaskTsp(byte[] bytes, String url, String policyId, String hashAlg) {
		// A null proxy makes the constructor itself probe the network.
		this(url, null);
		this.url = url;
		this.bytes = bytes;
		this.policyId = policyId;
		this.hashAlg = hashAlg;
	}

	@Override
	public byte[] call() {

		// This stays null whenever getTimeStamp fails, so callers must treat null as "no time
		// stamp".
		byte[] result = null;
		try {
			result = getTimeStamp(url, bytes, hashAlg, policyId);
		} catch (Exception e) {
		}
		return result;
	}

	byte[] getTimeStamp(String url, byte[] signatureValue, String hashAlgorithm, String policyId) {

		byte[] respBytes = null;
		try {
			// An unknown algorithm or provider falls into the outer catch and yields null.
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm, "AMB");
			byte[] digest = md.digest(signatureValue);

			// This asks the authority to include its certificate in the response.
			boolean certReq = true;
			X509Extension[] x509Extension = null;
			byte[] ip = null;
			String dnsName = null;
			// If the local host lookup fails, ip and dnsName stay null and no GeneralName is
			// built.
			try {
				InetAddress localHost = InetAddress.getLocalHost();
				ip = X509Utils.getIpAsArrayOfByte(localHost.getHostAddress());
				dnsName = localHost.getCanonicalHostName();
			} catch (Exception e) {
			}

			GeneralName gn = null;
			if ((ip != null) || (dnsName != null)) {
				x509Extension = new X509Extension[1];
				gn = new GeneralName();
				try {
					if (ip != null) {
						gn.setIPAddress(ip);
					}
					if (dnsName != null) {
						gn.setDNSName(new ASN1IA5String(dnsName));
					}
				} catch (Exception e) { // ignore
				}
			}
			if (gn != null) {
				x509Extension[0] = new X509Extension(X509Extension.id_ce_SubjectAlternativeName, false, gn);
				x509Extension[0].setCritical(false);
				x509Extension = null;
			}

			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// Eight seed bytes read as a positive magnitude give a nonce from 0 to 2^64-1.
			BigInteger nonce = new BigInteger(1, random.generateSeed(8));
			// An empty policy is sent as absent rather than as an empty identifier.
			if ((policyId != null) && (policyId.equals(""))) {
				policyId = null;
			}
			TimeStampReq timeStampReq = new TimeStampReq(hashAlgorithm, digest, policyId, nonce, certReq, x509Extension);
			try {
				// This is only reached after deserialization, because every constructor sets the
				// proxy.
				if (proxy == null) {
					getProxy(url, null);
				}
				respBytes = timeStampReq.sendRequest(url, null, null, proxy);

			} catch (Exception e) {
				System.out.println("TaskTsp send TimeStamp Request: " + e.toString());
				respBytes = null;
			}

		} catch (Exception e) {
			System.out.println("TaskTsp getTimeStamp: " + e.toString());
			respBytes = null;
		}

		return respBytes;

	}

}
