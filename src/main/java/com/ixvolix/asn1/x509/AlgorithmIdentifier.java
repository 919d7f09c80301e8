package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.util.Arrays;

/**
 * X.509 AlgorithmIdentifier:
 *
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *      algorithm       OBJECT IDENTIFIER,
 *      parameters      ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 *
 * Decoded parameters stay at index 1 as an {@link ASN1Opaque}.
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class AlgorithmIdentifier extends ASN1Sequence
{
	private ASN1ObjectIdentifier algorithm_;

	/**
	 * An empty identifier to decode into; its name is null until then.
	 */
	public AlgorithmIdentifier()
	{
		super(2);
		algorithm_ = new ASN1ObjectIdentifier();
		add(algorithm_);
		ASN1Opaque parameters = new ASN1Opaque();
		parameters.setOptional(true);
		add(parameters);
	}

	/**
	 * Decodes a DER AlgorithmIdentifier.
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public AlgorithmIdentifier(byte[] encoded)
	{
		this();
		ASN1Tools.derDecode(encoded, this);
	}

	/**
	 * @param params encoded as the parameters; null leaves them absent
	 */
	public AlgorithmIdentifier(String oid, AlgorithmParameters params) throws IOException
	{
		this(new ASN1ObjectIdentifier(oid), params == null ? null : params.getEncoded());
	}

	/**
	 * @param encodedParams the DER encoding of the parameters; null leaves them absent
	 */
	public AlgorithmIdentifier(String oid, byte[] encodedParams)
	{
		this(new ASN1ObjectIdentifier(oid), encodedParams);
	}

	/**
	 * @param encodedParams the DER encoding of the parameters; null leaves them absent
	 */
	public AlgorithmIdentifier(ASN1ObjectIdentifier oid, byte[] encodedParams)
	{
		this(oid, encodedParams == null ? null : new ASN1Opaque(encodedParams));
	}

	/**
	 * @param params the parameters; null leaves them absent
	 */
	public AlgorithmIdentifier(ASN1ObjectIdentifier oid, ASN1Type params)
	{
		this(oid, params, false);
	}

	/**
	 * @param params the parameters; null leaves them absent
	 * @param optional marks the parameters optional, so they are left out of the encoding (as
	 *        for digests, whose NULL parameters may be absent)
	 */
	public AlgorithmIdentifier(ASN1ObjectIdentifier oid, ASN1Type params, boolean optional)
	{
		super(2);
		algorithm_ = oid;
		add(algorithm_);
		if (params != null)
		{
			params.setOptional(optional);
			add(params);
		}
	}

	public ASN1ObjectIdentifier getAlgorithmOID()
	{
		return algorithm_;
	}

	/**
	 * Returns the provider's name for the OID (e.g. "SHA1" for 1.3.14.3.2.26), the OID itself
	 * when no name is known, and null while no OID is set.
	 */
	public String getAlgorithmName()
	{
		String oid = algorithm_.getOID();
		if (oid == null)
			return null;
		String name = JCA.getName(oid);
		return name == null ? oid : name;
	}

	/**
	 * Returns the DER encoding of the parameters, null when they are absent.
	 */
	private byte[] getEncodedParameters()
	{
		if (size() < 2)
			return null;
		ASN1Type params = (ASN1Type) get(1);
		if (params.isOptional())
			return null;
		return ASN1Tools.derEncode(params);
	}

	/**
	 * Returns the AMB AlgorithmParameters for the OID initialised from the parameters, or null
	 * when they are absent or NULL.
	 * @throws IllegalArgumentException if AMB has no parameters for the OID or rejects them
	 */
	public AlgorithmParameters getParameters()
	{
		byte[] encoded = getEncodedParameters();
		if (encoded == null || (encoded.length == 2 && encoded[0] == 5 && encoded[1] == 0))
			return null;
		try
		{
			AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm_.getOID(), "AMB");
			params.init(encoded);
			return params;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Parameters of " + algorithm_ + ": " + e.getMessage(), e);
		}
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof AlgorithmIdentifier))
			return false;
		AlgorithmIdentifier other = (AlgorithmIdentifier) o;
		return algorithm_.equals(other.algorithm_)
				&& Arrays.equals(nullAsAbsent(getEncodedParameters()), nullAsAbsent(other.getEncodedParameters()));
	}

	public int hashCode()
	{
		return algorithm_.hashCode() ^ Arrays.hashCode(nullAsAbsent(getEncodedParameters()));
	}

	/**
	 * NULL parameters compare as absent ones, which receivers must accept alike (RFC 3370 2.1).
	 */
	private static byte[] nullAsAbsent(byte[] params)
	{
		return params != null && params.length == 2 && params[0] == 5 && params[1] == 0 ? null : params;
	}

	public String toString()
	{
		String ret = "AlgorithmIdentifier [" + algorithm_.getOID();
		String name = JCA.getName(String.valueOf(algorithm_.getOID()));
		if (name != null)
			ret += " (" + name + ")";
		byte[] params = getEncodedParameters();
		if (params != null)
			ret += " parameters: " + Hex.encodeWithSpace(params);
		return ret + "]";
	}
}
