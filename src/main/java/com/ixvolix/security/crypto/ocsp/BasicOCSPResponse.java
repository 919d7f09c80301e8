/*
 * Models the signed body of an OCSP response as a four-slot ASN.1 sequence: response data,
 * signature algorithm, signature bits and an optional tagged list of certificates. Each setter
 * replaces both its field and the matching slot, so the typed fields and the encoding stay in
 * step. Certificates are held twice: as X509Certificate objects in a vector that is filled lazily
 * from the decoded list, and as encoded entries that setCerts rebuilds from that vector. Signing
 * and verifying both run over the DER encoding of the response data, with the algorithm name read
 * from the signatureAlgorithm element.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * <pre>
 * 
 * BasicOCSPResponse	::=	SEQUENCE {
 *      tbsResponseData		ResponseData,
 *      signatureAlgorithm	AlgorithmIdentifier,
 *      signature		    BIT STRING,
 *      certs		        [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 *      </pre>
 */
public class BasicOCSPResponse extends ASN1Sequence implements Serializable {

	/**
	 * Typed handle on slot 0. The byte constructor replaces it after decoding, so it may then
	 * differ from the object actually held in the sequence.
	 */
	private ResponseData tbsResponseData_;
	private AlgorithmIdentifier signatureAlgorithm_;
	private ASN1BitString signature_;
	/**
	 * Explicit [0] wrapper around certificate_. It starts out optional, and setCerts marks it
	 * present.
	 */
	private ASN1TaggedType certs_;
	/**
	 * Decoded entries are opaque elements. setCerts refills the list with octet strings, each
	 * holding one certificate's encoding.
	 */
	private ASN1SequenceOf certificate_;
	/**
	 * Cache of parsed certificates. getCertificates fills it from certificate_ only while it is
	 * empty, and setCertificates replaces it outright.
	 */
	private Vector <X509Certificate> certsVector;

	/**
	 * The four slots are added in ASN.1 order 0 to 3, and every later set(index, ...) call depends
	 * on that order.
	 */
	public BasicOCSPResponse() {
		super(4);
		tbsResponseData_=new ResponseData();
		add(tbsResponseData_);
		signatureAlgorithm_=new AlgorithmIdentifier();
		add(signatureAlgorithm_);
		signature_=new ASN1BitString();
		add(signature_);

		certsVector = new Vector <X509Certificate>();
		certificate_=new ASN1SequenceOf(ASN1Opaque.class);
		certs_=new ASN1TaggedType(0,certificate_,true);
		certs_.setOptional(true);
		add(certs_);
	}

	/**
	 * Decodes into the slots built by this(), then builds a new ResponseData from the encoding of
	 * slot 0 and stores it in the field; slot 0 itself keeps the decoded object.
	 */
	public BasicOCSPResponse(byte[] bytes) throws IOException {
		this();
		ASN1Tools.derDecode(bytes,this);

		ASN1Sequence tbsResponseSeq;
		tbsResponseSeq=(ASN1Sequence)get(0);
		tbsResponseData_= new ResponseData(tbsResponseSeq.getEncoded());
	}


	public ResponseData getTbsResponseData() {
		return tbsResponseData_;
	}

	public void setTbsResponseData(ResponseData tbsResponseData) {
		this.tbsResponseData_ = tbsResponseData;
		set(0,tbsResponseData_);
	}

	public void setSignature(byte[] value) throws IOException {
		try {
			// Any failure while storing the bits is rethrown as IOException that carries only the
			// message.
			signature_.setBits(value,0);
			set(2,signature_);
		} catch(Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public byte[] getSignature() {
		return signature_.getBytes();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm_;
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		this.signatureAlgorithm_ = signatureAlgorithm;
		set(1,signatureAlgorithm_);
	}

	public Vector <X509Certificate> getCertificates() throws Exception {
		// Parsing happens only while the cache is empty, so after the first successful call the
		// cache is not reread from certificate_. A certificate that fails to parse stops the loop,
		// and the certificates before it stay cached.
		if (certsVector.size()==0) {
			Collection coll = certificate_.getCollection();
			if (coll.size()>0) {
				Iterator <ASN1Opaque> it=coll.iterator();
				while (it.hasNext()) {
					ASN1Opaque oct = it.next();
					byte[] bytes = oct.getEncoded();
					X509Certificate x509cert = X509Utils.loadCertFromBytes(bytes);
					certsVector.add(x509cert);

				}
			}
		}
		return certsVector;
	}

	public void setCertificates(Vector <X509Certificate> certs) throws CertificateEncodingException {
		// The caller's vector is stored itself, not a copy, so later edits to it show up in
		// getCertificates but reach the encoding only on the next setCerts.
		this.certsVector = certs;
		setCerts();
	}

	public void addCertificate(X509Certificate cert) throws CertificateEncodingException {
		try {
			// Goes through getCertificates so that certificates decoded from bytes are loaded into
			// the cache before the new one is appended. A parse failure becomes
			// CertificateEncodingException.
			getCertificates().add(cert);
		} catch (Exception e) {
			throw new CertificateEncodingException(e.getMessage());
		}
		setCerts();
	}

	private void setCerts() throws CertificateEncodingException {
		// Clearing first makes the encoded list mirror certsVector exactly, with no leftover
		// entries. A getEncoded failure on any certificate stops the rebuild with the list only
		// partly filled.
		certificate_.clear();
		Enumeration en=certsVector.elements();
		while (en.hasMoreElements()) {
			X509Certificate cert =(X509Certificate)en.nextElement();
			byte[] enc=cert.getEncoded();
			ASN1OctetString octet = new ASN1OctetString(enc);
			octet.setExplicit(false);
			certificate_.add(octet);
		}
		// From here on the certificate element is no longer flagged optional, and toString relies
		// on that flag to decide whether to list certificates.
		certs_.setOptional(false);
		certs_.setInnerType(certificate_);
		set(3,certs_);

	}

	/**
	 * Generate signature on Response data.<br>
	 * If element signatureAlgorithm is present, uses it for signature operation,
	 * else sets it dependng key algorithm
	 * @param privateKey key
	 */
	public void sign(PrivateKey privateKey) throws SignatureException {
		// A missing or unreadable algorithm name leaves sigAlg null, which sends control to
		// choosing an identifier from the key.
		String sigAlg=null;
		try {
			sigAlg = signatureAlgorithm_.getAlgorithmName();
		} catch (Exception e1) {
			//Do noting
		}

		try {
			if (sigAlg==null) {
				// The identifier is chosen by substring match on the key's algorithm name. For
				// example, a key named "ECDSA" skips the RSA and DSTU branches, stops at the ECDSA
				// branch and takes its parameters from the key. A name that matches no branch
				// keeps the existing identifier.
				String alg=privateKey.getAlgorithm();
				// more specific names are checked before the names they contain
				if (((alg.indexOf("RSA")!=-1) || (alg.indexOf("1.2.840.113549.1.1.5")!=-1))){
					signatureAlgorithm_=new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"),new ASN1Null(),false);
				} else if (((alg.indexOf("DSTU4145PBSTD")!=-1) || (alg.indexOf("1.2.804.2.1.1.1.1.3.1.1.1.1")!=-1))) {
					signatureAlgorithm_= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1.1.1"),
							(ASN1Type)null,true);
				} else if (((alg.indexOf("DSTU4145PB")!=-1) || (alg.indexOf("1.2.804.2.1.1.1.1.3.1.1")!=-1))) {
					signatureAlgorithm_= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"),
							(ASN1Type)null,true);
				} else if (((alg.indexOf("DSTU4145ONBSTD")!=-1) || (alg.indexOf("1.2.804.2.1.1.1.1.3.1.2.1.1")!=-1))) {
					signatureAlgorithm_= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2.1.1"),
							(ASN1Type)null,true);
				} else if (((alg.indexOf("DSTU4145ONB")!=-1) || (alg.indexOf("1.2.804.2.1.1.1.1.3.1.2")!=-1))) {
					signatureAlgorithm_= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2"),
							(ASN1Type)null,true);
				} else if ((alg.indexOf("ECDSA")!=-1)){
					signatureAlgorithm_=new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.1"),
							((ECPrivateKey)privateKey).getAlgParams(),false);
				} else if ((alg.indexOf("DSA")!=-1)){
					signatureAlgorithm_=new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10040.4.3"),
							((DSAPrivateKey)privateKey).getAlgParams(),false);
				} else if (alg.indexOf("GOST34310")!=-1){
					// GOST-family keys supply a complete encoded algorithm identifier, which is
					// decoded directly into a fresh identifier instead of pairing an OID with
					// parameters.
					signatureAlgorithm_=new AlgorithmIdentifier();
					ASN1Tools.derDecode(((GOST34310PrivateKey)privateKey).getParameters().getEncoded(),signatureAlgorithm_);
				} else if (alg.indexOf("ECGostR3410")!=-1){
					signatureAlgorithm_=new AlgorithmIdentifier();
					ASN1Tools.derDecode(((ECGostR3410PrivateKey)privateKey).getParameters().getEncoded(),signatureAlgorithm_);
				} 
				set(1,signatureAlgorithm_);
			}

			// The signature covers only the DER encoding of the response data, not the algorithm
			// or the certificates, and the result replaces both signature_ and slot 2. Any
			// failure, including a key that does not match the cast in its branch, surfaces as
			// SignatureException with the original exception's text.
			Signature sig=Signature.getInstance(signatureAlgorithm_.getAlgorithmName(),"AMB");
			sig.initSign(privateKey);
			sig.update(tbsResponseData_.getEncoded());
			signature_ = new ASN1BitString(sig.sign(),0);
			set(2,signature_);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * The given identifier is used as is and stored before signing, so it already sits in slot 1
	 * even if signing then fails.
	 */
	public void sign(PrivateKey privateKey, AlgorithmIdentifier signatureAlgorithm) throws SignatureException {
		try {

			signatureAlgorithm_=signatureAlgorithm;
			set(1,signatureAlgorithm_);

			Signature sig=Signature.getInstance(signatureAlgorithm_.getAlgorithmName(),"AMB");
			sig.initSign(privateKey);
			sig.update(tbsResponseData_.getEncoded());
			signature_ = new ASN1BitString(sig.sign(),0);
			set(2,signature_);
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	public boolean  verifySignature() throws SignatureException {
		try {
			// Certificates are tried from last to first, and the method returns true at the first
			// key that verifies. A key that only fails verification marks the set as checked, and
			// the last exception is rethrown only when every key threw. For example, if the last
			// of two certificates throws and the first returns false, the result is false, not an
			// exception.
			Vector certs = this.getCertificates();
			if ((certs==null) || (certs.size()==0)) throw new SignatureException("Signing certificate is not present.");
			
			SignatureException lastError = null;
			boolean checked = false;
			for (int i=certs.size()-1;i>=0;i--) {
				X509Certificate cert = (X509Certificate)certs.get(i);
				PublicKey publicKey = cert.getPublicKey();
				try {
					if (verifySignature(publicKey)) return true; 
					checked = true;
				} catch (SignatureException se) {
					lastError = se;
				}
			}
			if (!checked && lastError!=null) throw lastError;
			return false;
		} catch (Exception e) {
			// Every failure, including the ones thrown above, is rewrapped here with only its
			// message.
			throw new SignatureException(e.getMessage());
		}
	}

	public boolean  verifySignature(PublicKey key) throws SignatureException {
		String algorithmName;
		try {
			algorithmName = signatureAlgorithm_.getAlgorithmName();
			// An empty or unreadable algorithm name is reported as a missing signature before any
			// provider lookup.
			if ((algorithmName==null) || (algorithmName.equals(""))) throw new SignatureException("Signature is not present.");
		} catch (Exception e) {
			throw new SignatureException("Signature is not present.");
		}

		try {
			Signature sig=Signature.getInstance(algorithmName,"AMB");
			sig.initVerify(key);
			sig.update(tbsResponseData_.getEncoded());
			// Checks the stored signature bytes against the current encoding of the response data,
			// so response data changed after signing will not verify.
			return sig.verify(signature_.getBytes());
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("\nBasicOCSPResponse [\n  "+tbsResponseData_.toString());
		buf.append("\n signatureAlgorithm: ").append(signatureAlgorithm_.toString());
		buf.append("\n signature         : ").append(Hex.encodeWithSpace(signature_.getBytes()));
		buf.append("\n certificate       : ");
		// Certificates are listed only when certs_ is not flagged optional. The listing goes
		// through getCertificates, so it may fill the cache, and a parse error is printed rather
		// than thrown.
		if (certs_.isOptional()) buf.append("NOT PRESENT");
		else {
			try {
				Vector certificates = getCertificates();
				if (certificates.size()>0) {
					Enumeration en = certificates.elements();
					int i=0;
					while (en.hasMoreElements()) {
						X509Certificate cert=(X509Certificate)en.nextElement();
						buf.append("\n(").append(i).append(")");
						buf.append(cert);
						i++;
					}
				}
			} catch (Exception e) {
				buf.append("\nError certificates: ").append(e.getMessage());
			}
		}
		buf.append("\n]");
		return buf.toString();
	}

}
