package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1PrintableString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

/**
 * <code>MonetaryValue</code> is the statement info of the ETSI limit value
 * <code>QCStatement</code> (ETSI TS 101 862):<br>
 * <br>
 *      MonetaryValue ::= SEQUENCE {<br>
 *          currency Iso4217CurrencyCode,<br>
 *          amount INTEGER,<br>
 *          exponent INTEGER }<br>
 *      -- value = amount * 10^exponent<br>
 * <br>
 *      Iso4217CurrencyCode ::= CHOICE {<br>
 *          alphabetic PrintableString (SIZE (3)),<br>
 *          numeric INTEGER (1..999) }<br>
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class MonetaryValue extends ASN1Sequence
{
	private ASN1Choice currency_;
	private ASN1Integer amount_;
	private ASN1Integer exponent_;

	/**
	 * Decodes a DER-encoded MonetaryValue.
	 * @param info The DER encoding
	 * @throws IllegalArgumentException if the encoding is malformed
	 */
	public MonetaryValue(byte[] info)
	{
		super(3);
		currency_ = new ASN1Choice(2);
		currency_.addType(new ASN1PrintableString());
		currency_.addType(new ASN1Integer());
		add(currency_);
		amount_ = new ASN1Integer();
		add(amount_);
		exponent_ = new ASN1Integer();
		add(exponent_);
		ASN1Tools.derDecode(info, this);
	}

	/**
	 * This method returns string representation of this.
	 */
	public String toString()
	{
		return "\nMonetaryValue [\n    currency: " + currency_.getInnerType().getValue()
				+ "\n    amount: " + amount_.getBigInteger() + "\n    exponent: " + exponent_.getBigInteger() + "\n]";
	}
}
