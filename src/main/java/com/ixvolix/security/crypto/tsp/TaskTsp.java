package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.X509Utils;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Class that represents a task of ExecutorService
 * that is responsible of a time-stamping process.
 */
public class TaskTsp implements Callable<byte[]>, Serializable
{
	private static final long serialVersionUID = 8796375582182802206L;
	
	private byte[] bytes = null;
	private String hashAlg = null;
	private String policyId = null;
	private String url = null;
	/**
	 * The proxy is transient, so a deserialized task has a null proxy.
	 */
	private transient Proxy proxy = null;
	
	/**
	 * Constructs an Object that represents the TaskTSP.
	 * @param bytes - Array of byte with the data that requires a valid time-stamping. 
	 * @param url - String with the name or the ip that represents TSA host that will
	 *              give the counter signature.
	 * @param policyId - String with the OID that represents the applicable Policy.
	 *              It can be null if TSA doesn't need it.
	 * @param hashAlg - String with the OID that represents the applicable Digest Algorithm.
	 *              for example "1.3.14.3.2.26", the OID of the SHA-1 Algorithm.
     * @param proxy - java.net.Proxy instance with the proxy information. It can be null 
     *                 so the actual operative system proxy configuration is used.
	 */
	public TaskTsp(byte[] bytes, String url, String policyId, 
			String hashAlg, Proxy proxy) {
		this.url = url;
		this.bytes = bytes;
		this.policyId = policyId;
		this.hashAlg = hashAlg;
		// These are JVM-wide properties and affect every network connection in the process, not
		// only this task.
		System.setProperty("java.net.useSystemProxies", "true");
		System.setProperty("http.proxySet", "true"); 
		if (proxy == null) {
			ProxySelector selector = ProxySelector.getDefault();
			try {
				// The default selector is queried for the TSA URI and its first entry is
				// kept. That entry may be Proxy.NO_PROXY. On failure the error is printed and the
				// proxy stays null.
				List<Proxy> list = selector.select(url != null && url.contains("://") ? new URI(url) : new URI("http://" + url));
				if (list != null && list.size() > 0) {
					this.proxy = list.get(0);
				}
			}catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}
		else {
			this.proxy = proxy;
		}
	}
	
	/**
	 * Constructs an Object that represents the TaskTSP.
	 * @param bytes - Array of byte with the data that requires a valid time-stamping. 
	 * @param url - String with the name or the ip that represents TSA host that will
	 *              give the counter signature.
	 * @param policyId - String with the OID that represents the applicable Policy.
	 *              It can be null if TSA doesn't need it.
	 * @param hashAlg - String with the OID that represents the applicable Digest Algorithm.
	 *              for example "1.3.14.3.2.26", the OID of the SHA-1 Algorithm.
	 */
	public TaskTsp(byte[] bytes, String url, String policyId, String hashAlg) {
		this.url = url;
		this.bytes = bytes;
		this.policyId = policyId;
		this.hashAlg = hashAlg;
		System.setProperty("java.net.useSystemProxies", "true");
		System.setProperty("http.proxySet", "true"); 
		ProxySelector selector = ProxySelector.getDefault();
		try {
			List<Proxy> list = selector.select(url != null && url.contains("://") ? new URI(url) : new URI("http://" + url));
			if (list != null && list.size() > 0) {
				this.proxy = list.get(0);
			}
		}catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	/**
	 * This method calls the private method that performs the TSA operation.
	 */
	@Override
	public synchronized byte[] call() {
		try {
			return getTimeStamp(this.url, this.bytes, this.hashAlg, this.policyId);
		}catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * This private method builds the time stamp request, sends it
	 * and returns the response bytes, or null on failure.
	 */
	private byte[] getTimeStamp(String url, byte[] bytes, 
			String hashAlg, String policyId)
	{
		try {
			// hashAlg must be an OID known to the "AMB" provider. The same OID is sent in the
			// request, so the digest and its identifier agree.
			MessageDigest digest = 
				MessageDigest.getInstance(hashAlg, "AMB");
			byte[] hashedMessage = digest.digest(bytes);
			boolean certReq = true;
			X509Extension[] extensions = null;
			GeneralName name = null;
			byte[] ip = null;
			String dnsName = null;
			try {
				// Local address lookup is best effort. Any failure leaves ip and dnsName null.
				InetAddress host = InetAddress.getLocalHost();
				ip = X509Utils.getIpAsArrayOfByte(host.getHostAddress());
				dnsName = host.getCanonicalHostName();
			}
			catch (Exception ex) {
			}
			if (ip != null || dnsName != null) {
				extensions = new X509Extension[1];
				name = new GeneralName();
				try {
					if (ip != null) {
						name.setIPAddress(ip);
					}
					if (dnsName != null) {
						name.setDNSName(new ASN1IA5String(dnsName));
					}
					
				}catch (Exception ex) {}
			}
			if (name != null) {
				extensions[0] = new X509Extension(
					X509Extension.id_ce_SubjectAlternativeName,
					false, name);
				extensions[0].setCritical(false);
				extensions = null;
			}
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// The nonce is built from 8 random bytes with a positive sign, so it lies in
			// 0..2^64-1.
			BigInteger nonce = new BigInteger(1, random.generateSeed(8));
			// An empty policy string is sent as no policy.
			if (policyId != null && policyId.equals("")) {
				policyId = null;
			}
			TimeStampReq request = new TimeStampReq(hashAlg,
					hashedMessage, policyId, nonce, certReq, extensions);
			byte[] response = null;
			try {
				// A send failure is printed and null is returned instead of a response.
				response = request.sendRequest(url, null, null, this.proxy);
			}
			catch (Exception e) {
				System.out.println("TaskTsp send TimeStamp Request: " + e.toString());
			}
			return response;
		}catch (Exception ex) {
			System.out.println("TaskTsp getTimeStamp: " + ex.toString());
		}
		return null;
	}
}
