package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.util.ArrayList;

/**
 * ASN.1 CHOICE: one of the added alternatives. Decoding selects the alternative whose tag
 * matches (the tagged wrapper for a tagged alternative) and decodes into it in place.
 */
public class ASN1Choice implements ASN1Type
{
	private boolean optional_;
	private final ArrayList<ASN1Type> types_;
	private ASN1Type inner_;

	public ASN1Choice()
	{
		types_ = new ArrayList<ASN1Type>();
	}

	public ASN1Choice(int capacity)
	{
		types_ = new ArrayList<ASN1Type>(capacity);
	}

	public void addType(ASN1Type type)
	{
		types_.add(type);
	}

	public ASN1Type getInnerType()
	{
		return inner_;
	}

	public void setInnerType(ASN1Type inner)
	{
		inner_ = inner;
	}

	/**
	 * Returns the tag of the selected alternative, -1 if none is.
	 */
	public int getTag()
	{
		return inner_ == null ? -1 : inner_.getTag();
	}

	/**
	 * Returns the selected alternative.
	 */
	public Object getValue()
	{
		return inner_;
	}

	public boolean isOptional()
	{
		return optional_;
	}

	public void setOptional(boolean optional)
	{
		optional_ = optional;
	}

	/**
	 * A CHOICE is always tagged explicitly, so this has no effect.
	 */
	public void setExplicit(boolean explicit)
	{
	}

	boolean isType(int tagClass, int tag)
	{
		for (ASN1Type t : types_) {
			if (ASN1Tools.isType(t, tagClass, tag)) {
				return true;
			}
		}
		return false;
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		if (inner_ == null) {
			throw new ASN1Exception("No alternative selected in " + getClass().getName());
		}
		inner_.encode(enc);
	}

	public void decode(Decoder dec) throws ASN1Exception, IOException
	{
		int[] id = dec.peekIdentifier();
		if (id == null) {
			throw new ASN1Exception("Missing CHOICE element");
		}
		for (ASN1Type t : types_) {
			if (ASN1Tools.isType(t, id[0], id[2])) {
				t.decode(dec);
				t.setOptional(false);
				inner_ = t;
				return;
			}
		}
		throw new ASN1Exception("No alternative of " + getClass().getName() + " has tag " + id[2]);
	}

	public String toString()
	{
		return String.valueOf(inner_);
	}
}
