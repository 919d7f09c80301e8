/*
 * Models a timestamp request as an ASN.1 sequence of version, message imprint (hash algorithm OID
 * plus digest), optional policy OID, optional nonce, a certReq flag and optional extensions tagged
 * [0]. An object is built either from field values, which are checked against the digest length
 * and added as children, or from DER bytes, which verify parses into the fields before the same
 * children are rebuilt. getEncoded caches the DER form, and the instance sendRequest posts it over
 * HTTP with optional Basic authentication through a proxy picked from the system selector,
 * returning the raw response bytes. A static overload posts already encoded bytes the same way,
 * and getUAPolicyId maps an algorithm name to one of the policy constants.
 */
package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import com.ixvolix.util.Base64;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class TimeStampReq extends ASN1Sequence implements Serializable {

    /**
     * Each public policy constant is this prefix with one final arc appended, so the SHA256withRSA
     * value is the prefix followed by "6".
     */
    private static final String tspPolicy = "1.2.804.2.1.1.1.1.2.3.";
    public static final String ua_PKI_TSP_policy_DSTU_PB = tspPolicy + "1";
    public static final String ua_PKI_TSP_policy_GOST = tspPolicy + "2";
    public static final String ua_PKI_TSP_policy_DSTU_ONB = tspPolicy + "3";
    public static final String ua_PKI_TSP_policy_SHA1withRSA = tspPolicy + "4";
    public static final String ua_PKI_TSP_policy_SHA224withRSA = tspPolicy + "5";
    public static final String ua_PKI_TSP_policy_SHA256withRSA = tspPolicy + "6";
    public static final String ua_PKI_TSP_policy_SHA384withRSA = tspPolicy + "7";
    public static final String ua_PKI_TSP_policy_SHA512withRSA = tspPolicy + "8";

    /**
     * Written as the first child; verify overwrites it with the parsed value and rejects anything
     * other than 1.
     */
    private int version_ = 1;
    private String hashAlgorithm_;
    private byte[] hashedMessage_;
    private String policyId_;
    private BigInteger nonce_;
    private boolean certReq_;
    private X509Extension[] extensions_;

    /**
     * Set only when at least one extension is present; it is the sequence placed inside the [0]
     * tag.
     */
    private ASN1Sequence asn_extensions;
    /**
     * Holds either the caller's input bytes from the byte-array constructor or the first result of
     * getEncoded; once set it is returned as is, so all children must be added before the first
     * getEncoded call.
     */
    private byte[] derEncoded;
    
    @Override
    public byte[] getEncoded() throws IOException {
        // After the byte-array constructor this returns the exact input bytes, not a re-encoding
        // of the rebuilt children.
        if(derEncoded == null) derEncoded = super.getEncoded();
        return derEncoded;
    }

    /**
     * Passes null extensions, so no [0] element is added.
     */
    public TimeStampReq(String hashAlgorithm, byte[] hashedMessage, String policyId, BigInteger nonce, boolean certReq) throws IOException {
        this(hashAlgorithm, hashedMessage, policyId, nonce, certReq, null);
    }

    /**
     * Sets JVM-wide system properties and asks the default ProxySelector for a fixed external HTTP
     * URI, keeping the first proxy returned; any exception is printed and swallowed, leaving proxy
     * null.
     */
    public TimeStampReq() {
        this.hashAlgorithm_ = null;
        this.hashedMessage_ = null;
        this.policyId_ = null;
        this.nonce_ = null;
        this.certReq_ = false;
        this.extensions_ = null;
        this.asn_extensions = null;
        System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("http.proxySet", "true");
        ProxySelector psel = ProxySelector.getDefault();
        try {
            List<Proxy> proxyList = psel.select(new URI("http://google.com.ua"));
            if (proxyList != null && proxyList.size() > 0)
                this.proxy = proxyList.get(0);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Calls this() first so proxy selection runs, then adds version before the other children so
     * they appear in sequence order.
     */
    public TimeStampReq(String hashAlgorithm, byte[] hashedMessage, String policyId, BigInteger nonce, boolean certReq, X509Extension[] extensions) throws IOException {
        this();
        add(new ASN1Integer(version_));
        int size = 0;
        try {
            MessageDigest md;
            try {
                // The digest is looked up in the installed providers first and then in the
                // provider named AMB; failure of both becomes an IOException.
                md = MessageDigest.getInstance(hashAlgorithm);
            } catch (Exception e) {
                md = MessageDigest.getInstance(hashAlgorithm, "AMB");
            }
            size = md.getDigestLength();
        } catch (Exception e) {
            throw new IOException("Incorrect hash algorithm: " + hashAlgorithm + "; " + e.getMessage());
        }
        // The digest must match the algorithm's output length: for SHA-256 the length is 32, so a
        // 20-byte array is rejected; a null array throws NullPointerException here.
        if (size != hashedMessage.length) throw new IOException("Incorrect hash size: " + hashedMessage.length + "; must be = " + size);
        try {
            // A non-null result of JCA.getOID replaces the name; otherwise the given string is
            // kept and is used as the OID text below.
            String oid = JCA.getOID(hashAlgorithm);
            if (oid != null) hashAlgorithm = oid;
        } catch (Exception e) {}
        this.hashAlgorithm_ = hashAlgorithm;
        this.hashedMessage_ = hashedMessage;
        // MessageImprint
        ASN1Sequence s = new ASN1Sequence(2);
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(new ASN1ObjectIdentifier(this.hashAlgorithm_));
        s.add(seq);
        s.add(new ASN1OctetString(this.hashedMessage_));
        this.add(s);
        this.policyId_ = policyId;
        // A null or empty policy is left out of the encoding, though policyId_ still keeps the
        // given value.
        if (policyId != null && !policyId.equals("")) {
            this.add(new ASN1ObjectIdentifier(policyId));
        }
        // nonce
        this.nonce_ = nonce;
        if (nonce != null) this.add(new ASN1Integer(nonce));
        // certReq
        this.certReq_ = certReq;
        // certReq is encoded even when false.
        this.add(new ASN1Boolean(certReq));
        
        this.extensions_ = extensions;
        // A null or empty array adds nothing, so the encoding then ends with certReq.
        if (extensions != null && extensions.length > 0) {
            asn_extensions = new ASN1Sequence();
            asn_extensions.addAll(Arrays.asList(extensions));
            this.add(new ASN1TaggedType(0, asn_extensions, false));
        }
    }

    @Override
    public String toString() {
        String out = "\nTimeStampReq [";
        out+= "\n   version=1";
        out+= "\n   MessageImprint:";
		out+= "\n      hashAlgorithm=" + hashAlgorithm_;
	    out+= "\n      hashedMessage=" + Hex.encodeWithSpace(hashedMessage_);
        if (policyId_ != null && !policyId_.equals("")) out+= "\n   policyId=" + policyId_;
        if (nonce_ != null) out+= "\n   nonce=" + nonce_;
	    out+= "\n   certReq=" + certReq_;
		if (extensions_ != null && extensions_.length > 0) {
			out+= "\n   Extensions [";
			for (int i = 0; i < extensions_.length; i++) {
				out += "\n      " + extensions_[i].toString();
			}
	        out+= "\n   ]";
		}
        out+= "\n]";
        return out;
    }

    /**
     * Shared by the instance sendRequest calls: set by constructor selection or by any explicit
     * proxy passed in, and reused by later calls.
     */
    private Proxy proxy = null;

    public byte[] sendRequest( String TSPUrl, String username, String password) throws IOException, ASN1Exception {
        // Passing the stored proxy means a non-null one is kept, while a null one makes the
        // overload ask the selector for TSPUrl.
        return sendRequest(TSPUrl, username, password, proxy);
    }

    public byte[] sendRequest( String TSPUrl, String username, String password, Proxy httpProxy) throws IOException, ASN1Exception {
        System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("http.proxySet", "true");
        // An explicit proxy replaces the stored one for this and later calls; otherwise the stored
        // one is used, and only when none is stored is the selector asked.
        if (httpProxy != null) {
            proxy = httpProxy;
        } else if (proxy == null) {
            ProxySelector psel = ProxySelector.getDefault();
            try {
            	List<Proxy> proxyList = psel.select(new URI(TSPUrl));
                if (proxyList != null && proxyList.size() > 0)
                    proxy = proxyList.get(0);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        URL url = new URL(TSPUrl);
        URLConnection urlConnection = proxy != null ? url.openConnection(proxy) : url.openConnection();
        // Only a 10000 ms connect timeout is set; no read timeout is set here.
        urlConnection.setConnectTimeout(10000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setRequestProperty("Content-Type", "application/timestamp-query");
        urlConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
        
        // Sends Basic credentials only for a non-empty username; the pair is encoded with the
        // platform default charset, and a null password becomes the text "null".
        if (username != null && !username.equals("")) {
            String usernameAndPassword = username + ":" + password;
            urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes(usernameAndPassword.getBytes()));
        }
        // Writing to the output stream with doOutput set makes an HTTP request a POST carrying the
        // DER body.
        urlConnection.connect();
        OutputStream out = urlConnection.getOutputStream();
        try {
            // Sends the cached encoding, so later changes to children are not sent.
            out.write(getEncoded());
        } finally {
            out.close();
        }

        // For HTTP, an error status makes getInputStream throw IOException, which propagates to
        // the caller.
        InputStream in = urlConnection.getInputStream();        
        try {
            // available() only sizes the reusable buffer, at least 1024 when it reports 0; the
            // loop reads until -1, so a 300-byte estimate still collects a longer body in 300-byte
            // chunks.
            int max = in.available();
            if (max < 1) max = 1024;
            byte[] buf = new byte[max];
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) != -1) { 
                bOut.write(buf, 0, len);
            }
            byte[] resp = bOut.toByteArray();
            bOut.close();
            return resp;
        } finally {
            in.close();
        }
    }

    /**
     * A null proxy makes the selector choose one for TSPUrl.
     */
    public static byte[] sendRequest( final byte[] request, String TSPUrl, String username, String password) throws IOException {
        return sendRequest(request, TSPUrl, username, password, null);
    }
    
    /**
     * Works like the instance method but keeps no state: the proxy is chosen per call and the
     * given bytes are sent unchanged.
     */
    public static byte[] sendRequest( final byte[] request, String TSPUrl, String username, String password, Proxy httpProxy) throws IOException {
        System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("http.proxySet", "true");
        Proxy proxy = null;
        if (httpProxy == null) {
            ProxySelector psel = ProxySelector.getDefault();
            try {
            	List<Proxy> proxyList = psel.select(new URI(TSPUrl));
                if (proxyList != null && proxyList.size() > 0)
                    proxy = proxyList.get(0);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } else {
            proxy = httpProxy;
        }
        URL url = new URL(TSPUrl);
        URLConnection urlConnection = proxy != null ? url.openConnection(proxy) : url.openConnection();
        urlConnection.setConnectTimeout(10000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setRequestProperty("Content-Type", "application/timestamp-query");
        urlConnection.setRequestProperty("Content-Transfer-Encoding", "binary");
        if (username != null && !username.equals("")) {
            String usernameAndPassword = username + ":" + password;
            urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes(usernameAndPassword.getBytes()));
        }
        urlConnection.connect();
        OutputStream out = urlConnection.getOutputStream();
        try {
            out.write(request);
        } finally {
            out.close();
        }
        InputStream in = urlConnection.getInputStream();
        try {
            int max = in.available();
            if (max < 1)
                max = 1024;
            byte[] buf = new byte[max];
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) != -1) { 
                bOut.write(buf, 0, len);
            }
            byte[] resp = bOut.toByteArray();
            bOut.close();
            return resp;
        } finally {
            in.close();
        }
    }

    /**
     * derEncoded must be set before verify, which reads it; any failure code is turned into status
     * and failure text through TimeStampResp and thrown as IOException, and the children are then
     * rebuilt from the parsed fields.
     */
    public TimeStampReq(byte[] encoded) throws IOException {
        this();
        derEncoded = encoded;
            int result = verify();
            try {
                if (result != -1) {
                    TimeStampResp resp = new TimeStampResp();
                    resp.setStatusCode(TimeStampResp.REJECTION);
                    resp.setFailureCode(result);
                    throw new Exception(resp.getStatusCodeAsText() + " " + resp.getFailureCodeAsText());
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        add(new ASN1Integer(version_));
        // MessageImprint
        ASN1Sequence s = new ASN1Sequence(2);
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(new ASN1ObjectIdentifier(hashAlgorithm_));
        s.add(seq);
        s.add(new ASN1OctetString(hashedMessage_));
        this.add(s);
        if (policyId_ != null && !policyId_.equals("")) {
            this.add(new ASN1ObjectIdentifier(policyId_));
        }
        // nonce
        if (nonce_ != null) this.add(new ASN1Integer(nonce_));
        // certReq
        this.add(new ASN1Boolean(certReq_));
        
        if (extensions_ != null && extensions_.length > 0) {
            asn_extensions = new ASN1Sequence();
            asn_extensions.addAll(Arrays.asList(extensions_));
            this.add(new ASN1TaggedType(0, asn_extensions, false));
        }
    }

    /**
     * Checks the bytes this object was built from. It returns -1 when none were given only if the
     * DerValue parse fails, so a null array yields BAD_DATA_FORMAT.
     */
    public int verify() {
        return verify(derEncoded);
    }

    /** Parses the request; returns -1 on success or a failure code otherwise. */
    public int verify(final byte[] derEncoded) {
        // Writes each parsed value into the instance fields as it goes, so a failed check can
        // leave fields partly updated; the sequence children are not changed.
        DerValue tsq;
        try {
            tsq = new DerValue(derEncoded);
        } catch (Exception e) {
            // BAD_DATA_FORMAT covers input that cannot be parsed, is not a SEQUENCE, or has a
            // version other than 1.
            return TimeStampResp.BAD_DATA_FORMAT;
        }
        try {
            if (tsq.tag != DerValue.tag_Sequence)
                return TimeStampResp.BAD_DATA_FORMAT;
            version_ = tsq.data.getInteger();
            if (version_ != 1)
                return TimeStampResp.BAD_DATA_FORMAT;
            // MessageImprint
            DerValue mi = tsq.data.getDerValue();
            int size = 0;
            try {
                // Only the first element's OID is used, and the digest here is looked up only in
                // the AMB provider, unlike the constructor.
                DerValue[] seq = mi.data.getSequence(0);
                hashAlgorithm_ = seq[0].getOID().toString();
                MessageDigest dg = MessageDigest.getInstance(hashAlgorithm_, "AMB");
                size = dg.getDigestLength();
            } catch (Exception e) {
                // BAD_ALG covers an unknown hash OID or a digest of the wrong length.
                return TimeStampResp.BAD_ALG;
            }
            // The digest octets follow the algorithm sequence inside the imprint.
            hashedMessage_ = mi.data.getOctetString(); 
            if (size != hashedMessage_.length)
                return TimeStampResp.BAD_ALG;
            // The request may end after the imprint; policy, nonce, certReq and extensions then
            // keep their current values.
            if (tsq.data.available() == 0)
                return -1;
            DerValue val = tsq.data.getDerValue();
            policyId_ = null;
            
            // Each optional element is consumed only when its tag matches, and val then advances;
            // for version, imprint, INTEGER 5, BOOLEAN true the policy stays null, nonce becomes
            // 5, certReq true, and the method returns -1 at the certReq check.
            if (val.tag == DerValue.tag_ObjectId) {
                ObjectIdentifier oi = val.getOID();
                if (oi == null)
                    return TimeStampResp.UNACCEPTED_POLICY;
                policyId_ = oi.toString();
                
                if (tsq.data.available() == 0)
                    return -1;
                val = tsq.data.getDerValue();
            }
            
            nonce_ = null;
            if (val.tag == DerValue.tag_Integer) {
                nonce_ = val.getBigInteger();
                if (tsq.data.available() == 0)
                    return -1;
                val = tsq.data.getDerValue();
            }
            
            certReq_ = false;
            if (val.tag == DerValue.tag_Boolean) {
                certReq_ = val.getBoolean();
                if (tsq.data.available() == 0)
                    return -1;
                val = tsq.data.getDerValue();
            }
            
            extensions_ = null;
            // 0xA0 is the constructed context tag [0]; each inner sequence is OID, an optional
            // critical boolean and the value octets, so three elements mean the boolean is
            // present.
            if (val.tag == (byte)0xA0) {
                Vector v = new Vector();
                while (val.data.available() > 0) {
                    DerValue[] seq = val.data.getSequence(0);
                    if (seq != null) {
                        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(seq[0].getOID().toString());
                        boolean critical = false;
                        ASN1OctetString oct;
                        if (seq.length == 3) {
                            critical = seq[1].getBoolean();
                            oct = new ASN1OctetString(seq[2].getOctetString());
                        } else {
                            oct = new ASN1OctetString(seq[1].getOctetString());
                        }
                        oct.setExplicit(false);
                        X509Extension extension = new X509Extension(oid, critical, oct);
                        v.add(extension);
                    }
                }
                if (v.size() > 0) {
                    extensions_ = new X509Extension[v.size()];
                    try {
                        for (int i = 0; i < v.size(); i++) {
                            extensions_[i] = (X509Extension)v.get(i);
                        }
                    } catch (Exception e) {
                        return TimeStampResp.UNACCEPTED_EXTENSION;
                    }
                }
            }
            
            // Leftover data, including an unrecognised tag, returns ADD_INFO_NOT_AVAILABLE.
            if (tsq.data.available() > 0 || val.tag != (byte)0xA0)
                return TimeStampResp.ADD_INFO_NOT_AVAILABLE;
            // Reached only when the extensions were the final element.
            return -1;
        } catch (Exception e) {
            // Any parse error after the outer sequence was read, such as truncated content, maps
            // to BAD_REQUEST.
            return TimeStampResp.BAD_REQUEST;
        }
    }

    public String getHashAlgorithm() {
        return hashAlgorithm_;
    }

    /**
     * Returns the stored array, which is the one passed in or parsed, not a copy.
     */
    public byte[] getHashedMessage() {
        return hashedMessage_;
    }
    
    public int getVersion() {
        return version_;
    }

    public String getReqPolicy() {
        return policyId_;
    }

    public BigInteger getNonce() {
        return nonce_;
    }

    public boolean getCertReq() {
        return certReq_;
    }

    public X509Extension[] getExtensions() {
        return extensions_;
    }
    
    /**
     * The name is first normalised by a non-null JCA.getName result, then tested by substring in
     * order with the first match winning: "GOST..." picks GOST before any SHA test, exact "SHA" or
     * any name containing "SHA1" picks SHA1withRSA, "SHA256" picks SHA256withRSA, and null or
     * unmatched input returns null.
     */
    public static String getUAPolicyId(String hashAlg) {
        String policyId = null;
    	if (hashAlg == null) return policyId;
        String hashAlg_ = hashAlg;
        try {
        	String alg = JCA.getName(hashAlg);
        	if (alg != null) hashAlg_ = alg;
    	} catch (Exception e2) {}
    	if (hashAlg_.indexOf("GOST") != -1) policyId = ua_PKI_TSP_policy_GOST;
    	else if (hashAlg_.indexOf("DSTU4145PB") != -1) policyId = ua_PKI_TSP_policy_DSTU_PB;
    	else if (hashAlg_.indexOf("DSTU4145ONB") != -1) policyId = ua_PKI_TSP_policy_DSTU_ONB;
    	else if (hashAlg_.indexOf("SHA") != -1) {  
    		if (hashAlg_.indexOf("SHA1") != -1 || hashAlg_.equals("SHA")) policyId = ua_PKI_TSP_policy_SHA1withRSA;
    		else if (hashAlg_.indexOf("SHA224") != -1) policyId = ua_PKI_TSP_policy_SHA224withRSA;
    		else if (hashAlg_.indexOf("SHA256") != -1) policyId = ua_PKI_TSP_policy_SHA256withRSA;
    		else if (hashAlg_.indexOf("SHA384") != -1) policyId = ua_PKI_TSP_policy_SHA384withRSA;
    		else if (hashAlg_.indexOf("SHA512") != -1) policyId = ua_PKI_TSP_policy_SHA512withRSA;
    	}
    	return policyId;
    }
    
}
