package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A context-specific tag [n] around an inner type. EXPLICIT writes the inner type's whole
 * encoding inside the tag; IMPLICIT replaces the inner type's tag (the constructed bit still comes
 * from the inner type). The optional flag is shared with the inner type; after decoding, an
 * absent element has no inner type.
 */
public class ASN1TaggedType extends ASN1AbstractType
{
	private final int tag_;
	private ASN1Type inner_;
	/** The inner type last set; kept while an absent element reports no inner type. */
	private ASN1Type template_;
	private final boolean explicitTagging_;

	/**
	 * @param explicit true for EXPLICIT, false for IMPLICIT tagging
	 */
	public ASN1TaggedType(int tag, ASN1Type inner, boolean explicit)
	{
		this(tag, inner, explicit, false);
	}

	/**
	 * @param explicit true for EXPLICIT, false for IMPLICIT tagging
	 */
	public ASN1TaggedType(int tag, ASN1Type inner, boolean explicit, boolean optional)
	{
		tag_ = tag;
		explicitTagging_ = explicit;
		setInnerType(inner);
		setOptional(optional);
	}

	public int getTag()
	{
		return tag_;
	}

	int tagClass()
	{
		return CONTEXT;
	}

	/**
	 * Returns the inner type.
	 */
	public Object getValue()
	{
		return inner_;
	}

	public ASN1Type getInnerType()
	{
		return inner_;
	}

	public void setInnerType(ASN1Type inner)
	{
		inner_ = inner;
		template_ = inner;
		if (inner != null && !explicitTagging_) {
			inner.setExplicit(false);
		}
	}

	public void setOptional(boolean optional)
	{
		super.setOptional(optional);
		if (!optional) {
			inner_ = template_;
		}
		if (inner_ != null) {
			inner_.setOptional(optional);
		}
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		if (inner_ == null) {
			throw new ASN1Exception("Tagged type [" + tag_ + "] without an inner type");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEREncoder e = new DEREncoder(bos);
		inner_.encode(e);
		boolean constructed = e.contentOnly_ ? e.constructed_ : true;
		enc.writeElement(CONTEXT, constructed, tag_, bos.toByteArray(), explicit_);
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		inner_ = template_;
		if (inner_ == null) {
			throw new ASN1Exception("Tagged type [" + tag_ + "] without an inner type");
		}
		byte[] content = dec.readElement(CONTEXT, tag_, explicitTagging_ ? 1 : -1, explicit_);
		DERDecoder in = new DERDecoder(content, content, dec.lastConstructed());
		inner_.decode(in);
		if (!in.atEnd()) {
			throw new ASN1Exception("Unexpected data in [" + tag_ + "]");
		}
		setOptional(false);
	}

	/**
	 * Marks the element absent after decoding.
	 */
	void setAbsent()
	{
		setOptional(true);
		inner_ = null;
	}

	public String toString()
	{
		return "[" + tag_ + "] " + inner_;
	}
}
