/*
 * Holds an ASN.1 set of Attribute elements, built empty, from an array, or by parsing a
 * DER-encoded set whose elements are each parsed into an Attribute. Lookups by OID scan the set in
 * iteration order and return the first match, and index access casts the stored element.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1SetOf;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

public class Attributes
    extends ASN1SetOf
{
    public Attributes() { super(Attribute.class); }

    public Attributes(Attribute[] attributes) {
        super(Attribute.class);
        addAll(Arrays.asList(attributes));
    }

    /**
     * Each element DerValue is turned back into its full DER bytes so Attribute can parse it
     * alone; a null result from getSet is treated as malformed input.
     */
    public Attributes(byte[] encoding) throws IOException {
        this();
        final DerInputStream dis = new DerInputStream(encoding);
        DerValue[] values = dis.getSet(3, true);
        if (values == null)
            throw new IOException("Illegal encoding of attributes");
        for (int i=0; i <values.length; i++)
            add(new Attribute(values[i].toByteArray()));
    }

    /**
     * Returns null rather than throwing when no attribute has the given OID.
     */
    public Attribute getAttribute(ASN1ObjectIdentifier oid) {
        if (oid == null) throw new NullPointerException("Need an OID!");
        for (Attribute attr : (Iterable<Attribute>) this)
            if (attr.getOID().equals(oid)) return attr;

        return null;
    }

    public boolean containsAttribute(ASN1ObjectIdentifier oid) {
        return getAttribute(oid) != null;
    }

    public Attribute getAttribute(int index) { return (Attribute) get(index); }

    @Override
    public Class getElementType() { return Attribute.class; }

    /**
     * Rejects null with a NullPointerException before anything is added.
     */
    public void addAttribute(Attribute attribute) {
        if (attribute == null) throw new NullPointerException("Need not null Attribute!");
        add(attribute);
    }

    /**
     * Lists entries numbered from 0 in iteration order; a null collection or iterator yields just
     * the brackets.
     */
    @Override
    public String toString() {
        String ret = "\nAttributes [";
        Collection elements = getCollection();
        if (elements != null) {
            Iterator i = elements.iterator();
            if (i != null) {
                int count = 0;
                while (i.hasNext()) {
                    ret += "\n    ("+count+")\n    "+i.next().toString();
                    count++;
                }
            }
        }
        return ret +"\n]";
    }
}
