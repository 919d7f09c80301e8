package com.ixvolix.security.crypto.pkcs.pkcs9;

import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.pkcs9.SigningCertificate;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * A SET OF PKCS #9 attributes as a CMS SignerInfo carries them ([0] IMPLICIT signedAttrs, [1]
 * IMPLICIT unsignedAttrs). The encoding is kept as received, since a signature covers exactly
 * those octets (with the SET tag). Values are decoded as
 * <ul>
 * <li>contentType: {@link ObjectIdentifier};</li>
 * <li>messageDigest: byte[] (the OCTET STRING content);</li>
 * <li>signingCertificate: {@link SigningCertificate};</li>
 * <li>signingCertificateV2: {@link SigningCertificateV2};</li>
 * <li>any other: the first value's {@link DerValue}.</li>
 * </ul>
 * Only the first value of each attribute is kept.
 */
public class PKCS9Attributes
{
	private static final ObjectIdentifier CONTENT_TYPE_OID = sun.security.pkcs.PKCS9Attribute.CONTENT_TYPE_OID;
	private static final ObjectIdentifier MESSAGE_DIGEST_OID = sun.security.pkcs.PKCS9Attribute.MESSAGE_DIGEST_OID;
	private static final ObjectIdentifier SIGNING_CERTIFICATE_OID = sun.security.pkcs.PKCS9Attribute.SIGNING_CERTIFICATE_OID;
	private static final ObjectIdentifier SIGNING_CERTIFICATEV2_OID = oid(PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.getOID());

	/** The SET encoding (tag 0x31). */
	private final byte[] derEncoding;

	private final Map<ObjectIdentifier, Object> attributes = new LinkedHashMap<ObjectIdentifier, Object>();

	private static ObjectIdentifier oid(String oid)
	{
		try
		{
			return ObjectIdentifier.of(oid);
		}
		catch (IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Reads the next element of the stream, a SET OF Attribute under any tag.
	 * @throws IOException if it is malformed or names an attribute twice
	 */
	public PKCS9Attributes(DerInputStream in) throws IOException
	{
		this(in, false);
	}

	/**
	 * @param ignoreUnsupportedAttributes drop the attributes of other types than the four above
	 *        instead of keeping their values
	 */
	public PKCS9Attributes(DerInputStream in, boolean ignoreUnsupportedAttributes) throws IOException
	{
		derEncoding = in.getDerValue().toByteArray();
		derEncoding[0] = DerValue.tag_Set;
		DerValue[] values = new DerInputStream(derEncoding).getSet(3);
		for (int i = 0; i < values.length; i++)
		{
			DerInputStream attr = values[i].toDerInputStream();
			ObjectIdentifier oid = attr.getOID();
			DerValue[] attrValues = attr.getSet(1);
			if (attr.available() != 0 || attrValues.length == 0)
				throw new IOException("Bad PKCS #9 attribute " + oid);
			if (attributes.containsKey(oid))
				throw new IOException("Duplicate PKCS #9 attribute " + oid);
			DerValue v = attrValues[0];
			if (oid.equals(CONTENT_TYPE_OID))
				attributes.put(oid, v.getOID());
			else if (oid.equals(MESSAGE_DIGEST_OID))
				attributes.put(oid, v.getOctetString());
			else if (oid.equals(SIGNING_CERTIFICATE_OID))
				attributes.put(oid, new SigningCertificate(v.toByteArray()));
			else if (oid.equals(SIGNING_CERTIFICATEV2_OID))
				attributes.put(oid, new SigningCertificateV2(v.toByteArray()));
			else if (!ignoreUnsupportedAttributes)
				attributes.put(oid, v);
		}
	}

	/**
	 * Returns the value of the attribute, null when absent.
	 */
	public Object getAttributeValue(ObjectIdentifier oid) throws IOException
	{
		return attributes.get(oid);
	}

	/**
	 * Returns the encoding as a SET (tag 0x31), the octets a signature over signed attributes
	 * covers.
	 */
	public byte[] getDerEncoding() throws IOException
	{
		return derEncoding.clone();
	}

	/**
	 * Writes the encoding under the given tag (0xA0 signedAttrs, 0xA1 unsignedAttrs).
	 */
	public void encode(byte tag, OutputStream out) throws IOException
	{
		byte[] der = derEncoding.clone();
		der[0] = tag;
		out.write(der);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("PKCS9 Attributes: [");
		for (Map.Entry<ObjectIdentifier, Object> e : attributes.entrySet())
		{
			Object v = e.getValue();
			sb.append("\n\t").append(e.getKey()).append(": ")
					.append(v instanceof byte[] ? Hex.encode((byte[]) v) : String.valueOf(v));
		}
		return sb.append("\n]").toString();
	}
}
