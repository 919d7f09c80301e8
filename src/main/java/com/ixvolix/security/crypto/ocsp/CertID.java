/*
 * Builds or decodes an OCSP certificate identifier: a hash algorithm, hashes of an issuer name and
 * an issuer key, and a serial number, kept as a four-slot ASN.1 sequence. One constructor hashes a
 * certificate's issuer name and its issuer's key, another hashes a given certificate's own subject
 * name and key together with a separate serial, and a third decodes bytes. The hash and serial
 * getters fill plain-value caches from the ASN.1 elements on first use. equals and hashCode work
 * through those getters, so a decoded identifier can be matched against one freshly computed by
 * compareTo.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * <pre>
 * 
 * CertID ::= SEQUENCE {
 *      hashAlgorithm AlgorithmIdentifier,
 *      issuerNameHash Hash OCTET STRING  ,
 *      issuerKeyHash  Hash OCTET STRING ,
 *      serialNumber CertificateSerialNumber }</pre>
 */
public class CertID extends ASN1Sequence {
	
	private AlgorithmIdentifier hashAlgID;
	private ASN1OctetString nameHashOctet;
	private ASN1OctetString keyHashOctet;
	private ASN1Integer serialNumber;
	
	/**
	 * Cached encoding. The byte constructor stores its input here, so getEncoded then returns
	 * those exact bytes instead of re-encoding.
	 */
	private byte[] certIdBytes;

	/**
	 * Creates the four empty slots in order so that decoding and set(index, ...) calls can fill
	 * them in place.
	 */
	protected CertID() {
		super(4);
		hashAlgID= new AlgorithmIdentifier();
		this.add(hashAlgID);
		nameHashOctet=new ASN1OctetString();
		this.add(nameHashOctet);
		keyHashOctet=new ASN1OctetString();
		this.add(keyHashOctet);
		serialNumber=new ASN1Integer();
		this.add(serialNumber);
		certIdBytes=null;
	}

	public CertID(X509Certificate certIssued, X509Certificate certIssuer) throws NoSuchAlgorithmException, IOException {
		this(certIssued,certIssuer,null);
	}
	
	/**
	 * The digest OID is chosen by substring match on the certificate key's algorithm name: names
	 * containing DSTU4145, GOST, ECGost or the listed OID prefix get the first OID, and anything
	 * else gets the second. Any failure becomes an unchecked RuntimeException.
	 */
	@SuppressWarnings("deprecation")
	private AlgorithmIdentifier getHashAlgIdDefault(X509Certificate certificate) {
		AlgorithmIdentifier defaultAlgID;
		try {
			String algorithmName=certificate.getPublicKey().getAlgorithm();
			
			if ((algorithmName.indexOf("DSTU4145")!=-1) ||
					(algorithmName.indexOf("GOST")!=-1) ||
					(algorithmName.indexOf("ECGost")!=-1) ||
					(algorithmName.indexOf("1.2.804.2.1.1.1.1")!=-1)) {
				defaultAlgID= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.2.1"),(ASN1Type)null,true);
			} else {
				defaultAlgID= new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"),(ASN1Type)null,true);
			}
			
		} catch (Exception e) {
			throw new RuntimeException("Internall error: "+e.toString());
		}
		return defaultAlgID;
	}

	
	public CertID(X509Certificate certIssued, X509Certificate certIssuer, AlgorithmIdentifier hashAlgId) throws NoSuchAlgorithmException, IOException {
		// Unlike the other constructors, this one does not pre-fill slots. It appends each element
		// with add as soon as the element is computed, which keeps the order 0 to 3.
		super(4);
		nameHash=null;
		keyHash=null;
		serialNo=null;
		certIdBytes=null;
		
		if (hashAlgId==null) {
			hashAlgID = this.getHashAlgIdDefault(certIssued);
		} else {
			hashAlgID=hashAlgId;
		}
		this.add(hashAlgID);
		String alg=hashAlgID.getAlgorithmName();
		MessageDigest digest;
		GOST34311Digest gostDigest;
		try {
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(certIssuer.getPublicKey());
			byte[] pk = spki.getRawKey();
			// The name hash covers the issued certificate's encoded issuer name and the key hash
			// covers the issuer's raw public key bits. The test runs on the hash algorithm's name:
			// GOST-family names use GOST34311Digest directly, and all others go through
			// MessageDigest.
			if ((alg.indexOf("DSTU4145")!=-1) || (alg.indexOf("GOST")!=-1) ||	(alg.indexOf("ECGost")!=-1) || (alg.indexOf("1.2.804.2.1.1.1.1")!=-1)) {
				gostDigest=new GOST34311Digest();
				byte[] issuerBytes=certIssued.getIssuerX500Principal().getEncoded();
				nameHash=gostDigest.digest(issuerBytes);
				gostDigest.reset();
				keyHash=gostDigest.digest(pk);
			} else {
				digest=MessageDigest.getInstance(alg,"AMB");
				byte[] issuerBytes=certIssued.getIssuerX500Principal().getEncoded();
				nameHash=digest.digest(issuerBytes);
				digest.reset();
				keyHash= digest.digest(pk);
			}
		} catch(Exception e) {
			// Any failure, including an unknown digest, is rethrown as IOException with the
			// original exception's text.
			throw new IOException(e.toString());
		}
		nameHashOctet= new ASN1OctetString(nameHash);
		this.add(nameHashOctet);
		
		keyHashOctet= new ASN1OctetString(keyHash);
		this.add(keyHashOctet);
		serialNo=certIssued.getSerialNumber();
		serialNumber= new ASN1Integer(serialNo);
		this.add(serialNumber);
	}

	public CertID(BigInteger serialNumber, X509Certificate certificate, AlgorithmIdentifier hashAlgId) throws NoSuchAlgorithmException, IOException {
		// Here the name hash covers this certificate's subject name rather than its issuer name,
		// the key is this certificate's own key, and the serial comes from the caller. The digest
		// is always looked up through MessageDigest, and a missing provider is rethrown as
		// NoSuchAlgorithmException.
		this();
		if (hashAlgId==null) {
			hashAlgID = this.getHashAlgIdDefault(certificate);
		} else {
			hashAlgID=hashAlgId;
		} 
		
		// The slots already exist from this(), so each element is replaced in place with set
		// rather than appended.
		this.set(0,hashAlgID);
		PublicKey publicKey;
		byte[] pk;
		MessageDigest digest;
		try {
			digest=MessageDigest.getInstance(hashAlgID.getAlgorithmName(),"AMB");

			publicKey = certificate.getPublicKey();
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(publicKey);
			pk = spki.getRawKey();
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(e.toString());
		} catch(Exception e) {
			throw new IOException(e.toString());
		}
		
		nameHash=digest.digest(certificate.getSubjectX500Principal().getEncoded());
		nameHashOctet= new ASN1OctetString(nameHash);
		this.set(1,nameHashOctet);
		
		digest.reset();
		keyHash= digest.digest(pk);
		keyHashOctet= new ASN1OctetString(keyHash);
		this.set(2,keyHashOctet);

			
		serialNo=serialNumber;
		this.serialNumber=new ASN1Integer(serialNo);
		this.set(3,this.serialNumber);
	}

	/**
	 * Decoding fills the pre-built slots, and the raw bytes become the cached encoding only after
	 * decoding succeeds.
	 */
	public CertID(byte[] bytes) throws IOException {
		this();
		ByteArrayInputStream bais=new ByteArrayInputStream(bytes);
		DERDecoder decoder=new DERDecoder(bais);
		try {
			this.decode(decoder);
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage());
		}
		certIdBytes=bytes;
		decoder.close();
		bais.close();
	}
	
	public AlgorithmIdentifier getHashAlgID() {
		return hashAlgID;
	}
	
	private byte[] nameHash;
	private byte[] keyHash;
	
	public byte[] getIssuerNameHash() {
		// Read lazily from the ASN.1 element when no constructor set it, which is the case after
		// decoding.
		if (nameHash==null) nameHash=nameHashOctet.getByteArray();
		return nameHash;
	}

	public byte[] getIssuerKeyHash() {
		if (keyHash==null) keyHash=keyHashOctet.getByteArray();
		return keyHash;
	}

	private BigInteger serialNo;
	public BigInteger getSerialNo() {
		// Same lazy pattern as the hash getters: a decoded identifier takes its serial from the
		// ASN.1 integer on first call.
		if (serialNo==null) serialNo=serialNumber.getBigInteger();
		return serialNo;
	}

	/**
	 * Rebuilds an identifier from the given pair using this identifier's hash algorithm, then
	 * tests equality against it.
	 */
	public boolean compareTo(X509Certificate subject, X509Certificate authority) throws NoSuchAlgorithmException, IOException {
		AlgorithmIdentifier algSpec=this.getHashAlgID();
		return compareTo(subject,authority,algSpec);
	}

	public boolean compareTo(X509Certificate subject, X509Certificate authority, AlgorithmIdentifier algSpec) throws NoSuchAlgorithmException, IOException {
		CertID idCert = new CertID(subject,authority,algSpec);
		return (equals(idCert));
	}
	
	/**
	 * Equal when the algorithm identifier, both hashes byte for byte and the serial all match; the
	 * encodings themselves are not compared.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof CertID)) return false;
		CertID other=(CertID) obj;
		
		if (!this.getHashAlgID().equals(other.getHashAlgID())) return false;
		
		if (!ByteUtils.equals(this.getIssuerNameHash(),other.getIssuerNameHash())) return false;
		if (!ByteUtils.equals(this.getIssuerKeyHash(),other.getIssuerKeyHash())) return false;
		if (!this.getSerialNo().equals(other.getSerialNo())) return false;
				
		return true;
	}
	
	/**
	 * XORs the same parts that equals compares. Each hash is turned into a String with the
	 * platform charset only to get a hash code based on content.
	 */
	public int hashCode() {
		return hashAlgID.hashCode()^
				(new String(getIssuerNameHash())).hashCode()^
				(new String(getIssuerKeyHash())).hashCode()^
				(getSerialNo().hashCode());
	}
	
	public String toString() {
		StringBuffer buf=new StringBuffer();
		buf.append("\n  CertID [");
			buf.append("\n   hashAlgID: ").append(this.getHashAlgID());
			buf.append("\n   nameHash : ").append(Hex.encodeWithSpace(this.getIssuerNameHash()));
			buf.append("\n   keyHash  : ").append(Hex.encodeWithSpace(this.getIssuerKeyHash()));
			buf.append("\n   serialNo : ").append(this.getSerialNo());
		buf.append("\n  ]");
		return buf.toString();
	}
	
	/**
	 * Encodes once and caches the result, so later changes made through set are not reflected in
	 * the returned bytes.
	 */
	public byte[] getEncoded()  throws IOException {
		if (certIdBytes==null) certIdBytes=super.getEncoded();
		return certIdBytes;
	}
}
