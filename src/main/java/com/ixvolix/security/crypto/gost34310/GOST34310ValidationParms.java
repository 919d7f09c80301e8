/*
 * Models a DER-encodable ASN.1 sequence of three integers: x0, c and an optional d. The
 * no-argument constructor creates the three elements in that fixed order. Every other constructor
 * and setter fills those same element objects, so decoding and setting share state. Each setter
 * stores the value in its element and puts it back at its fixed index 0, 1 or 2.
 */
package com.ixvolix.security.crypto.gost34310;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Objects;

public class GOST34310ValidationParms extends ASN1Sequence {
	private ASN1Integer x0 = new ASN1Integer();
	private ASN1Integer c;
	private ASN1Integer d;

	/**
	 * The element order here fixes the indices 0, 1 and 2 that setX0, setC and setD write back to.
	 */
	public GOST34310ValidationParms() {
		super(3);
		add(x0);
		c = new ASN1Integer();
		add(c);
		d = new ASN1Integer();
		// d begins optional so that an instance without it can still be encoded; setD clears the
		// flag.
		d.setOptional(true);
		add(d);
	}

	public GOST34310ValidationParms(BigInteger x0, BigInteger c) throws IOException {
		this();
		if(x0 == null || c == null) {
			throw new IOException("Parameters must be not null.");
		}
		setX0(x0);
		setC(c);
	}

	public GOST34310ValidationParms(BigInteger x0, BigInteger c, BigInteger d) throws IOException {
		this();
		if(x0 == null || c == null) {
			throw new IOException("Parameters must be not null.");
		}
		setX0(x0);
		setC(c);
		// A null d is skipped, so d stays optional.
		if(d != null)
			setD(d);
	}

	public GOST34310ValidationParms(byte[] der) throws IOException {
		this();
		try {
			// Decoding fills the elements created by this(), and any failure becomes an
			// IOException that carries only the original message.
			ASN1Tools.derDecode(der, this);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} 
	}

	public BigInteger getX0() {
		return x0.getBigInteger();
	}

	public BigInteger getC() {
		return c.getBigInteger();
	}
	
	public BigInteger getD() {
		return d.getBigInteger();
	}
	
	/**
	 * Compares the integer values of all three fields, not the element objects.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof GOST34310ValidationParms))
			return false;
		GOST34310ValidationParms other = (GOST34310ValidationParms)o;
		return Objects.equals(other.getX0(), this.getX0())
				&& Objects.equals(other.getC(), this.getC())
				&& Objects.equals(other.getD(), this.getD());
	}

    public int hashCode() {
        int hash = this.x0.hashCode() ^ this.c.hashCode();
        if(this.d != null)
        	hash = hash ^ this.d.hashCode();
        return hash;
    }
    
    public String toString() {
    	String s =		"\nGOST34310ValidationParms [";
    	s = s + 		"\n  x0: " + Hex.encodeWithSpace(this.x0.getBigInteger().toByteArray());
    	s = s + 		"\n   c: " + Hex.encodeWithSpace(this.c.getBigInteger().toByteArray());
    	if(this.d != null)
    		s = s + 	"\n   d: " + Hex.encodeWithSpace(this.d.getBigInteger().toByteArray());
    	s = s + 		"\n]";
    	return s;
    }

	public void setC(BigInteger c) throws IOException {
		// A null argument is ignored, leaving the current value unchanged.
		if(c == null)
			return;
		try {
			this.c.setBigInteger(c);
			this.set(1, this.c);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} 
	}

	public void setD(BigInteger d) throws IOException {
		if(d == null)
			return;
		try {
			this.d.setBigInteger(d);
			this.d.setOptional(false);
			this.set(2, this.d);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} 
	}

	public void setX0(BigInteger x0) throws IOException {
		if(x0 == null)
			return;
		try {
			this.x0.setBigInteger(x0);
			this.set(0, this.x0);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} 
	}
}
