package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * X.509 SubjectPublicKeyInfo as an ASN.1 type of the codec (the sun AlgorithmId based
 * {@link com.ixvolix.security.X509.X509SubjectPublicKeyInfo} serves the DSTU 4145 keys):
 *
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *      algorithm            AlgorithmIdentifier,
 *      subjectPublicKey     BIT STRING }
 * </pre>
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class SubjectPublicKeyInfo extends ASN1Sequence
{
	private AlgorithmIdentifier algorithm_;
	private ASN1BitString subjectPublicKey_;

	/**
	 * An empty structure to decode into.
	 */
	public SubjectPublicKeyInfo()
	{
		this(new AlgorithmIdentifier(), new ASN1BitString());
	}

	/**
	 * Decodes a DER SubjectPublicKeyInfo.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public SubjectPublicKeyInfo(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * Decodes the X.509 encoding of the key.
	 * @throws IllegalArgumentException if the key has no X.509 encoding
	 */
	public SubjectPublicKeyInfo(PublicKey key)
	{
		this(key.getEncoded());
	}

	/**
	 * @param keyData the key bits, written as a BIT STRING without unused bits
	 */
	public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, byte[] keyData)
	{
		this(algorithm, new ASN1BitString(keyData, 0));
	}

	private SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, ASN1BitString subjectPublicKey)
	{
		super(2);
		algorithm_ = algorithm;
		add(algorithm_);
		subjectPublicKey_ = subjectPublicKey;
		add(subjectPublicKey_);
	}

	public AlgorithmIdentifier getAlgorithmIdentifier()
	{
		return algorithm_;
	}

	/**
	 * Returns the bytes of the subjectPublicKey BIT STRING, without its unused-bits octet.
	 */
	public byte[] getRawKey()
	{
		return subjectPublicKey_.getBytes();
	}

	/**
	 * Returns the key bits decoded as one DER element (a SEQUENCE gives an ASN1Sequence).
	 * @throws IllegalArgumentException if the key bits are no DER element
	 */
	public ASN1Type getDecodedRawKey()
	{
		ASN1OpenType key = new ASN1OpenType();
		ASN1Tools.derDecode(getRawKey(), key);
		return key.getInnerType();
	}

	public int hashCode()
	{
		return algorithm_.hashCode() ^ Arrays.hashCode(getRawKey());
	}
}
