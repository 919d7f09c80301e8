/*
 * Models one entry of an OCSP request as a two-element ASN.1 sequence: a CertID at index 0 and a
 * [0]-tagged sequence of X509Extension at index 1. The CertID comes from a certificate pair, a
 * serial number plus issuer, or a default. The byte[] constructor instead decodes DER bytes into
 * the default skeleton. Extensions are held twice: in a Vector that callers read and edit, and in
 * the ASN1SequenceOf that is encoded. setExtensions rebuilds the encoded side from the Vector, and
 * getSingleReqExtensions fills an empty Vector from a decoded sequence. The protected
 * toString(Vector) renders extensions and is also called by SingleResponse and TBSRequest.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.extensions.CRLCertificateIssuer;
import com.ixvolix.asn1.x509.extensions.CRLInvalidityDate;
import com.ixvolix.asn1.x509.extensions.OCSPAcceptableResponses;
import com.ixvolix.asn1.x509.extensions.OCSPArchiveCutoff;
import com.ixvolix.asn1.x509.extensions.OCSPCRLReference;
import com.ixvolix.asn1.x509.extensions.OCSPNoCheck;
import com.ixvolix.asn1.x509.extensions.OCSPNonce;
import com.ixvolix.asn1.x509.extensions.OCSPServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("serial")
public class SingleRequest extends ASN1Sequence {

	/**
	 * Element 0 of this sequence; replaced only by the constructors.
	 */
	private CertID reqCert_;
	/**
	 * Encoded side of the extensions, wrapped by singleReqExts_. After decoding it holds the
	 * parsed entries until they are copied into x509ExtsVector_.
	 */
	private ASN1SequenceOf extensions_;
	/**
	 * Element 1, marked optional by every constructor and marked required once setExtensions runs.
	 */
	private ASN1TaggedType singleReqExts_;
	/**
	 * Caller-facing extension list. An empty Vector is read as "not yet loaded" by
	 * getSingleReqExtensions.
	 */
	private Vector<X509Extension> x509ExtsVector_;
	/**
	 * Set to the input by the byte[] constructor and reset to null by every constructor and by
	 * setExtensions.
	 */
	private byte[] singleRequestBytes = null;
	
	/**
	 * Cache for getEncoded; setExtensions clears it so the next call re-encodes.
	 */
	private byte[] derEncoded = null;
	
	/**
	 * A table entry's position is the case number used in toString(Vector), so adding or
	 * reordering entries must be matched in that switch.
	 */
	private static final Vector<ASN1ObjectIdentifier> OIDS_TABLE;
	static {
		OIDS_TABLE = new Vector<ASN1ObjectIdentifier>();
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_nonce);
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_nocheck);
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_crl);
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_response);
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_archive_cutoff);
		OIDS_TABLE.add(X509Extension.id_ce_invalidityDate);
		OIDS_TABLE.add(X509Extension.id_ce_certificateIssuer);
		OIDS_TABLE.add(X509Extension.id_pkix_ocsp_service_locator);
	}
	
	
	/**
	 * Builds an empty skeleton with a default CertID. It serves as the decoding target for the
	 * byte[] constructor and as a throwaway renderer elsewhere.
	 */
	public SingleRequest() throws NoSuchAlgorithmException, IOException {
		super(2);
		reqCert_ = new CertID();
		this.add(reqCert_);
		x509ExtsVector_ = new Vector<X509Extension>();
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		// The Vector was just created, so this adds no elements.
		extensions_.addAll(x509ExtsVector_);
		singleReqExts_ = new ASN1TaggedType(0, extensions_, true);
		singleReqExts_.setOptional(true);
		this.add(singleReqExts_);
		singleRequestBytes = null;
	}
	
	
	/**
	 * This constructor creates a SingleRequest Object without
	 * extensions for the given certificate and its issuer.
	 */
	public SingleRequest(X509Certificate x509, X509Certificate issuerCert) 
	        throws NoSuchAlgorithmException, IOException {
		super(2);
		reqCert_ = new CertID(x509, issuerCert);
		this.add(reqCert_);
		x509ExtsVector_ = new Vector<X509Extension>();
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		singleReqExts_ = new ASN1TaggedType(0, extensions_, true);
		singleReqExts_.setOptional(true);
		this.add(singleReqExts_);
		singleRequestBytes = null;
	}
	
	
	/**
	 * This constructor creates a SingleRequest Object without
	 * extensions and uses whatever AlgorithmIdentifer
	 * is passed as an arguement to represent a CertID.
	 */
	public SingleRequest(X509Certificate x509, X509Certificate issuerCert, 
	        AlgorithmIdentifier aid) throws NoSuchAlgorithmException, IOException {
		super(2);
		reqCert_ = new CertID(x509, issuerCert, aid);
		this.add(reqCert_);
		x509ExtsVector_ = new Vector<X509Extension>();
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		singleReqExts_ = new ASN1TaggedType(0, extensions_, true);
		singleReqExts_.setOptional(true);
		this.add(singleReqExts_);
		singleRequestBytes = null;
	}
	
	
	/**
	 * This constructor creates a SingleRequest Object by creating
	 * a CertID based on a serial number and issuer's x509 certificate.
	 */
	public SingleRequest(BigInteger serialNum, X509Certificate issuerCert,
	        AlgorithmIdentifier aid) throws NoSuchAlgorithmException, IOException {
		super(2);
		reqCert_ = new CertID(serialNum, issuerCert, aid);
		this.add(reqCert_);
		x509ExtsVector_ = new Vector<X509Extension>();
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		singleReqExts_ = new ASN1TaggedType(0, extensions_, true);
		singleReqExts_.setOptional(true);
		this.add(singleReqExts_);
		singleRequestBytes = null;
	}
	
	
	/**
	 * This constructor creates a SingleRequest Object from the DER byte encoded [] 
	 * representation of the SingleRequest object.
	 */
	public SingleRequest(byte[] decoded) throws NoSuchAlgorithmException, IOException {
		// Starts from the skeleton so that decode fills the components this() added, rather than
		// building new ones.
		this();
		singleRequestBytes = decoded;
		try {
		    ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
		    DERDecoder dec = new DERDecoder(bis);
		    // The parsed extensions end up in extensions_ only; x509ExtsVector_ stays empty until
		    // a getter copies them over.
		    decode(dec);
		    dec.close();
		    bis.close();
		}
		catch (ASN1Exception e) {
			// Only the message survives; the ASN1Exception itself is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}
	
	
	public CertID getReqID() {
		return reqCert_;
	}
	
    
	/**
	 * Builds a fresh wrapper and sequence from the Vector's current contents and puts them at
	 * index 1, marked non-optional. Later edits to the Vector do not reach the encoding until this
	 * runs again. Both byte caches are dropped so getEncoded re-encodes.
	 */
	private void setExtensions() {
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		extensions_.addAll(x509ExtsVector_);
		singleReqExts_ = new ASN1TaggedType(0, extensions_, true);
		singleReqExts_.setOptional(false);
		this.set(1, singleReqExts_);
		singleRequestBytes = null;
		derEncoded = null;
	}
	
	
	/**
	 * Going through the getter first loads any decoded extensions into the Vector, so they are
	 * kept. For example, two decoded extensions plus one added gives three, and all three are
	 * re-encoded.
	 */
	public void addSingleReqExtension(X509Extension x509Ext) {
		getSingleReqExtensions().add(x509Ext);
		setExtensions();
	}
	
	
	/**
	 * Keeps the caller's Vector by reference rather than a copy, then rebuilds the encoded side
	 * from it.
	 */
	public void setSingleReqExtensions(Vector<X509Extension> x509ExtsVect) {
		x509ExtsVector_ = x509ExtsVect;
		setExtensions();
	}
	
	
	/**
	 * Loads decoded extensions if needed, then searches linearly and returns the first extension
	 * whose OID equals the parsed string. Returns null if there is no match or the list is empty.
	 */
	public X509Extension getSingleReqExtension(String oid) {
		if (getSingleReqExtensions().size() == 0)
			return null;
		
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
		Enumeration<X509Extension> enumeration = x509ExtsVector_.elements();
		while (enumeration.hasMoreElements()) {
			X509Extension extn = enumeration.nextElement();
			if (extn.getOID().equals(id)) 
				return extn;
		}
		
		return null;
	}
	
	
	/**
	 * Copies from extensions_ only while the Vector is empty; once it holds anything it is
	 * returned as is, and that same object is what callers then mutate.
	 */
	public Vector<X509Extension> getSingleReqExtensions() {
		if (x509ExtsVector_.size() == 0) {
			Iterator extItr = extensions_.iterator();
			while(extItr.hasNext())
				x509ExtsVector_.addElement((X509Extension) extItr.next());
		}
		return x509ExtsVector_;
	}
	
	
	/**
	 * this method outputs a DER encoded SingleRequest object
	 */
	public void output(OutputStream ostream) throws IOException {
		// Encodes the current components directly; the derEncoded cache is neither read nor filled
		// here.
		try {
			DEREncoder enc = new DEREncoder(ostream);
		    encode(enc);
		    enc.close();
		}
		catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}
	
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nSingleRequest [").append(reqCert_.toString());
		
		// Uses the getter so that extensions which were decoded but not yet loaded still appear in
		// the output.
		Vector<X509Extension> extsVect = getSingleReqExtensions();
		if (extsVect.size() > 0) {
			buf.append("\n\n  singleRequestExtensions [");
			buf.append(toString(extsVect));
			buf.append("\n  ]");
		}
		buf.append("\n]");
		
		return buf.toString();
	}
	
	
	/**
	 * Renders each extension of the given Vector, decoding the known
	 * OCSP and CRL extension types through their own classes.
	 *
	 * @see com.ixvolix.asn1.x509.extensions.OCSPNonce
	 * @see com.ixvolix.asn1.x509.extensions.OCSPNoCheck
	 * @see com.ixvolix.asn1.x509.extensions.OCSPCRLReference
	 * @see com.ixvolix.asn1.x509.extensions.OCSPArchiveCutoff
	 * @see com.ixvolix.asn1.x509.extensions.OCSPAcceptableResponses
	 * @see com.ixvolix.asn1.x509.extensions.OCSPServiceLocator
	 */
	protected String toString(Vector<X509Extension> extsVect) {
		X509Extension p;
		String str;
		StringBuffer buf = new StringBuffer();
		
		if (extsVect.size() > 0) {
			Enumeration<X509Extension> enumeration = extsVect.elements();
			// Zero-based position shown as "(i)" before each extension.
			int i = 0;
			try {
				while (enumeration.hasMoreElements()) {
					buf.append("\n(").append(i).append(")");
					p = enumeration.nextElement();
					// indexOf returns -1 for an OID not in OIDS_TABLE, which falls to default. For
					// example, an OID equal to the entry at index 5 is decoded as a
					// CRLInvalidityDate.
					switch (OIDS_TABLE.indexOf(p.getOID())) {
						case 0:  
							str = new OCSPNonce(p.getEncoded()).toString();
							break;
						case 1:
							// No bytes are passed here, unlike the other cases; only the type is
							// rendered.
							str = new OCSPNoCheck().toString();
							break;
						case 2:
							str = new OCSPCRLReference(p.getEncoded()).toString();
							break;
						case 3:
							str = new OCSPAcceptableResponses(p.getEncoded()).toString();
							break;
						case 4:
							str = new OCSPArchiveCutoff(p.getEncoded()).toString();
							break;
						case 5:
							str = new CRLInvalidityDate(p.getEncoded()).toString();
							break;
						case 6:
							str = new CRLCertificateIssuer(p.getEncoded()).toString();
							break;
						case 7:
							str = new OCSPServiceLocator(p.getEncoded()).toString();
							break;
						default:
							// Unknown extensions fall back to the extension's own toString.
							str = "\n" + p.toString();
					}
					
					buf.append(str);
					i++;
				}
			}
			catch (Exception e) {
				// One failing extension stops the loop. Later extensions are skipped, and the
				// "(i)" label already appended for the failing one stays in the output.
				buf.append("\nExtensions Error: ").append(e.getMessage());
			}
		}
		return buf.toString();
	}


	/**
	 * The first call encodes and stores the result. Later calls return that same array until
	 * setExtensions clears it.
	 */
	public byte[] getEncoded() throws IOException {
        if (derEncoded == null)
        	derEncoded = super.getEncoded();
        
        return derEncoded;
	}
	
	
}
