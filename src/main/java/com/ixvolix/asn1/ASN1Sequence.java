package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * ASN.1 SEQUENCE: a list of the element types in order. As a template it is decoded in place:
 * each element decodes its part of the encoding; an optional element that is absent keeps its
 * place and reports isOptional() true, a present one false. Encoding skips the elements still
 * marked optional.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class ASN1Sequence extends ArrayList implements ASN1Type
{
	private boolean optional_;
	boolean explicit_ = true;

	public ASN1Sequence()
	{
		super();
	}

	public ASN1Sequence(int capacity)
	{
		super(capacity);
	}

	public int getTag()
	{
		return 16;
	}

	/**
	 * Returns this sequence.
	 */
	public Object getValue()
	{
		return this;
	}

	/**
	 * Returns the elements.
	 */
	public Collection getCollection()
	{
		return this;
	}

	public boolean isOptional()
	{
		return optional_;
	}

	public void setOptional(boolean optional)
	{
		optional_ = optional;
	}

	public void setExplicit(boolean explicit)
	{
		explicit_ = explicit;
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (byte[] e : encodeElements()) {
			bos.write(e);
		}
		enc.writeElement(ASN1AbstractType.UNIVERSAL, true, getTag(), bos.toByteArray(), explicit_);
	}

	/**
	 * Returns the encodings of the elements not marked optional, in order.
	 */
	ArrayList<byte[]> encodeElements() throws ASN1Exception, IOException
	{
		ArrayList<byte[]> res = new ArrayList<byte[]>();
		for (Object o : this) {
			if (o == null) {
				throw new ASN1Exception("Null element in " + getClass().getName());
			}
			if (!(o instanceof ASN1Type)) {
				throw new ASN1Exception("Not an ASN.1 type: " + o.getClass().getName());
			}
			ASN1Type t = (ASN1Type) o;
			if (!t.isOptional()) {
				res.add(ASN1Tools.encode(t));
			}
		}
		return res;
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		byte[] content = dec.readElement(ASN1AbstractType.UNIVERSAL, getTag(), 1, explicit_);
		DERDecoder in = new DERDecoder(content, null, false);
		decodeElements(in);
		if (!in.atEnd()) {
			throw new ASN1Exception("Unexpected element in " + getClass().getName());
		}
	}

	/**
	 * Decodes the content into the elements in place.
	 */
	void decodeElements(DERDecoder in) throws ASN1Exception, IOException
	{
		for (Object o : this) {
			ASN1Type t = (ASN1Type) o;
			int[] id = in.peekIdentifier();
			if (id == null || !ASN1Tools.isType(t, id[0], id[2])) {
				if (!t.isOptional()) {
					throw new ASN1Exception(id == null ? "Missing element in " + getClass().getName()
							: "Unexpected tag " + id[2] + " in " + getClass().getName());
				}
				ASN1Tools.markAbsent(t);
				continue;
			}
			t.decode(in);
			t.setOptional(false);
		}
	}

	/**
	 * Returns the DER encoding.
	 */
	public byte[] getEncoded() throws IOException
	{
		try {
			return ASN1Tools.encode(this);
		} catch (ASN1Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
