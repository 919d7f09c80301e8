/*
 * Builds and parses an ESS certificate identifier: a SHA-1 hash of a certificate's DER encoding,
 * optionally followed by the issuer's directory name and serial number. Both constructors fill the
 * inherited sequence elements as well as the hash, name and serial fields. getEncoded, equals and
 * hashCode encode the inherited sequence. output and length instead use a separately built copy
 * cached in contents.
 */
package com.ixvolix.asn1.pkcs7;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.extensions.GeneralNames;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import sun.security.util.DerValue;
import sun.security.x509.SerialNumber;

/**
 * ESSCertID ::= SEQUENCE {
 *		certHash        Hash,
 *		issuerSerial    IssuerSerial OPTIONAL }
 * 
 * 
 * Hash ::= OCTET STRING

 * IssuerSerial ::= SEQUENCE {
 * 		issuer         GeneralNames,
 *		serialNumber   CertificateSerialNumber }
 */
public class ESSCertID extends ASN1Sequence
{
	/**
	 * Lazily built copy of the structure used by output and length; it is null until
	 * toASN1Sequence first runs, and each constructor resets it.
	 */
	private ASN1Sequence contents;
	
	private byte[] certHash;
	private ASN1Sequence issuerSerial;
	private GeneralNames certGeneralNames;
	private BigInteger serialNo;

	private byte[] encoded;

	public ESSCertID(X509Certificate cert) throws Exception 
	{
		// The hash covers the certificate's full DER encoding, using SHA1 from the provider named
		// "AMB"; if that provider is unavailable, the constructor throws.
		this.certHash = MessageDigest.getInstance("SHA1", "AMB").digest(cert.getEncoded());
		this.add(new ASN1OctetString(certHash));
		
        this.certGeneralNames = new GeneralNames();
        GeneralName gn = new GeneralName();
        // The issuer is rebuilt from the text form of the issuer DN rather than taken from the
        // certificate's encoded bytes, so the result depends on how Name parses that string.
        gn.setDirectoryName(new Name(cert.getIssuerDN().getName()));
        certGeneralNames.add(gn);
        
        this.serialNo = cert.getSerialNumber();
		
		issuerSerial = new ASN1Sequence(2);
        issuerSerial.add(certGeneralNames);
        issuerSerial.add(new ASN1Integer(this.serialNo));
        
		this.add(issuerSerial);
		
		contents = null;
	}
	
	public ESSCertID(InputStream in) throws Exception
	{
		this.input(in);
		contents = null;
	}
	
	public byte[] getCertHash() 
	{
		return certHash;
	}

	public GeneralNames getGeneralNames()
	{
		return certGeneralNames;
	}
	
	public BigInteger getSerialNo()
	{
		return serialNo;
	}
	
	/**
	 * Only the hashes are compared and issuer and serial are ignored, so a match means the
	 * certificate's encoding hashes to the same SHA-1 value.
	 */
	public boolean compareTo(X509Certificate cert) throws Exception 
	{
		ESSCertID objID = new ESSCertID(cert);
		return ByteUtils.equals(this.certHash, objID.getCertHash());
	}
	
	public boolean containsIssuerSerial()
	{
		// This is always true after the certificate constructor; after parsing, it is true only if
		// bytes followed the hash.
		return (certGeneralNames != null && serialNo != null);
	}
	
    /**
     * Encodes the inherited sequence elements added by the constructors, not contents; any
     * encoding failure yields null instead of an exception.
     */
    public byte[] getEncoded()
    {
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DEREncoder derOut = new DEREncoder(bOut);

            this.encode(derOut);

            derOut.close();
            bOut.close();

            return bOut.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
	/**
	 * Equality is by DER bytes, so two identifiers built separately from one certificate compare
	 * equal.
	 */
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof ESSCertID))
        {
            return false;
        }

        return ByteUtils.equals(this.getEncoded(), ((ESSCertID) obj).getEncoded());
	}

	public int hashCode() 
	{
		// The bytes become a String in the platform charset before hashing; equal encodings give
		// equal strings, which keeps this consistent with equals.
		return (new String(this.getEncoded()).hashCode());
	}

	private void input(InputStream in) throws Exception 
	{
		// Reads one DER value whose data holds the octet-string hash, optionally followed by an
		// inner sequence.
		DerValue derValue = new DerValue(in);
		// getDerValue consumes the hash element from the outer data, so afterwards only the
		// issuer-serial part can remain.
		this.certHash = derValue.data.getDerValue().getData().toByteArray();
		this.add(new ASN1OctetString(this.certHash));
        
        this.certGeneralNames = null;
        this.serialNo = null;
        
		// Leftover bytes mean issuerSerial was present; otherwise issuer and serial stay null.
		if (derValue.data.available() > 0)
        {
			// Reads the inner IssuerSerial: items[0] is the GeneralNames and items[1] is the
			// serial number.
			DerValue[] items = derValue.data.getSequence(1);

			this.certGeneralNames = new GeneralNames(items[0].toByteArray());
            SerialNumber serialNumber = new SerialNumber(items[1]);
            this.serialNo = serialNumber.getNumber();
            
            this.issuerSerial = new ASN1Sequence(2);
            
            this.issuerSerial.add(this.certGeneralNames);
            this.issuerSerial.add(new ASN1Integer(this.serialNo));
            this.add(this.issuerSerial);
        }
		
		contents = null;
	}

	private ASN1Sequence toASN1Sequence()
    {
        // Built once and then reused, since the fields it reads are set only during construction.
        if (contents == null)
        {
        
	        ASN1Sequence seq = new ASN1Sequence();
	
	        seq.add(new ASN1OctetString(certHash));
	        
	        // Same rule as containsIssuerSerial: if either part is missing, only the hash is
	        // written.
	        if (this.certGeneralNames != null && this.serialNo != null)
	        {
	        	ASN1Sequence sub = new ASN1Sequence();
		        sub.add(this.certGeneralNames);
		        sub.add(new ASN1Integer(this.serialNo));
		        seq.add(sub);
	        }
	
	        contents = seq;
        }
        
        return contents;
    }
    
    public void output(OutputStream os) throws Exception
    {
    	DEREncoder encoder = new DEREncoder(os);
        this.toASN1Sequence().encode(encoder);
        encoder.close();
    }
    
    public int length()
    {
        // Counts the elements: 1 with the hash only, 2 when issuer-serial is present.
        return this.toASN1Sequence().size();
    }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer("\nESSCertID [\n certHash = " + ByteUtils.toHexString(this.certHash));
        
        // Issuer and serial are printed only when both are set, the same rule the encoding
        // follows.
        if (this.certGeneralNames != null && this.serialNo != null)
        {
            buffer.append(";\n Issuer General Names [ ").append(this.certGeneralNames);
            buffer.append(" ];\n serialNo = ").append(this.serialNo);
        }

        return buffer.append("\n]").toString();
    }
}
