/*
 * Models one OCSP response entry as a five-element sequence: a CertID, a CertStatus, a thisUpdate
 * time, a [1]-tagged extension list, and a [0]-tagged nextUpdate that setNextUpdate marks present.
 * The default constructor builds placeholders for every element. Other constructors replace the
 * CertID, or decode bytes into the placeholders through ASN1Tools.derDecode. Setters swap elements
 * in place by index. getNextUpdate uses the tag's optional flag to tell whether a nextUpdate is
 * present. Extensions follow the same Vector-plus-sequence scheme as SingleRequest, and toString
 * borrows that class's extension renderer.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("serial")
public class SingleResponse extends ASN1Sequence implements Serializable {

	private CertID certID_;
	private CertStatus certStatus_;
	private ASN1GeneralizedTime thisUpdate_;
	private ASN1GeneralizedTime nextUpdate_;
	private ASN1TaggedType nextUpdateTag_;
	private ASN1TaggedType singleExtensions_;
	private ASN1SequenceOf extensions_;
	/**
	 * An empty Vector means "load from extensions_ on the next get".
	 */
	private Vector<X509Extension> extensionsVector_;
	
	/**
	 * Default constructor.
	 */
	public SingleResponse() {
		super(5);
		certID_ = new CertID();
		this.add(certID_);
		certStatus_ = new CertStatus();
		this.add(certStatus_);
		this.thisUpdate_ = new ASN1GeneralizedTime();
		this.add(thisUpdate_);
		this.nextUpdate_ = new ASN1GeneralizedTime();
		// Starts out optional, and getNextUpdate reports that state as null.
		this.nextUpdateTag_ = new ASN1TaggedType(0, nextUpdate_, true);
		this.nextUpdateTag_.setOptional(true);
		this.add(nextUpdateTag_);
		extensionsVector_ = new Vector<X509Extension>();
		extensions_ = new ASN1SequenceOf(X509Extension.class);
		singleExtensions_ = new ASN1TaggedType(1, extensions_, true);
		singleExtensions_.setOptional(true);
		this.add(singleExtensions_);
	}
	
	
	/**
	 * Constructor that passes no AlgorithmIdentifier to the CertID.
	 */
	public SingleResponse(X509Certificate x509, X509Certificate issuerCert)
	        throws NoSuchAlgorithmException, IOException {
		// Delegates with a null AlgorithmIdentifier.
		this(x509, issuerCert, null);
	}
	
	
	public SingleResponse(X509Certificate x509, X509Certificate issuerCert, 
	        AlgorithmIdentifier aid) throws NoSuchAlgorithmException, IOException {
		this();
		// Replaces the default CertID placed at index 0 by this().
		certID_ = new CertID(x509, issuerCert, aid);
		this.set(0, certID_);
	}

	public SingleResponse(byte[] decoded) throws IOException {
		this();
		// Decodes into the placeholder components created by this().
		ASN1Tools.derDecode(decoded, this);
	}
	
	public CertID getCertID() {
		return certID_;
	}
	
    
	public void setCertID(CertID certID) {
		certID_ = certID;
		this.set(0, certID_);
	}
	
	
	public void setCertStatus(CertStatus certStatus) {
		certStatus_ = certStatus;
		this.set(1, certStatus_);
	}
	
	
	public CertStatus getCertStatus() {
		return certStatus_;
	}
	
	
	public void setThisUpdate(Date date) {
		// Mutates the existing time object, so the element at index 2 is the same instance set
		// again.
		thisUpdate_.setDate(date);
		this.set(2, thisUpdate_);
	}
	
	
	public Date getThisUpdate() {
		return thisUpdate_.getDate();
	}
		
	
	public void setNextUpdate(Date date) {
		nextUpdate_.setDate(date);
		// Clearing the optional flag is what makes getNextUpdate and toString treat the value as
		// present.
		nextUpdateTag_.setInnerType(nextUpdate_); 
		nextUpdateTag_.setOptional(false);
		this.set(3, nextUpdateTag_);
	}
	
	
	public Date getNextUpdate() {
		// A tag still marked optional means no nextUpdate has been set, so null is returned.
		if (nextUpdateTag_.isOptional())		
			return null;
		
		return nextUpdate_.getDate();
	}
		
	
	public void addSingleExtension(X509Extension x509Ext) {
		getSingleExtensions().add(x509Ext);
		setExtensions();
	}
	
	
	public void setSingleExtensions(Vector<X509Extension> x509ExtsVect) {
		extensionsVector_ = x509ExtsVect;
		setExtensions();
	}
	
	
	/**
	 * Unlike SingleRequest, this reuses the same sequence and wrapper, clearing and refilling them
	 * from the Vector. Index 4 is then marked non-optional even when the Vector is empty.
	 */
	private void setExtensions() {
		this.extensions_.clear();
		this.extensions_.addAll(extensionsVector_);
		this.singleExtensions_.setInnerType(this.extensions_);
		this.singleExtensions_.setOptional(false);
		this.set(4, singleExtensions_);
	}
	
	
	public Vector<X509Extension> getSingleExtensions() {
		// Loads decoded extensions only while the Vector is empty; add and get rely on this to
		// keep decoded entries.
		if (extensionsVector_.size() == 0) {
			Iterator extItr = extensions_.iterator();
			while(extItr.hasNext())
				extensionsVector_.addElement((X509Extension) extItr.next());
		}
		return extensionsVector_;
	}
	
	
	public X509Extension getSingleExtension(String oid) {
		if (getSingleExtensions().size() == 0)
			return null;
		
		// Linear search that returns the first OID match, or null if nothing matches.
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
		Enumeration<X509Extension> enumeration = extensionsVector_.elements();
		while (enumeration.hasMoreElements()) {
			X509Extension extn = enumeration.nextElement();
			if (extn.getOID().equals(id)) 
				return extn;
		}
		
		return null;
	}
	
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nSingleResponse [").append(certID_.toString());
		buf.append("\n ").append(certStatus_.toString());
		buf.append("\n thisUpdate: ").append(thisUpdate_);
		if (!nextUpdateTag_.isOptional())
		    buf.append("\n nextUpdate: ").append(nextUpdate_);
		
		Vector<X509Extension> singleExtVect = this.getSingleExtensions();
		if (singleExtVect.size() > 0) {
			buf.append("\n singleExtensions {");
			try {
				// A throwaway SingleRequest is built only to reach its protected renderer within
				// the package. Any exception is swallowed, leaving the braces empty.
				buf.append(new SingleRequest().toString(singleExtVect));
			}
			catch (Exception e) {}
			buf.append("\n }");
		}
		buf.append("\n]");
		
		return buf.toString();
	}
	
}
