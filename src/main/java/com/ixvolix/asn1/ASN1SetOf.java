package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * ASN.1 SET OF. DER order: the elements are written sorted by their encodings.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class ASN1SetOf extends ASN1SequenceOf
{
	public ASN1SetOf(Class type)
	{
		super(type);
	}

	public int getTag()
	{
		return 17;
	}

	public void encode(Encoder enc) throws ASN1Exception, IOException
	{
		ArrayList<byte[]> elements = encodeElements();
		elements.sort(ASN1SetOf::compare);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (byte[] e : elements) {
			bos.write(e);
		}
		enc.writeElement(ASN1AbstractType.UNIVERSAL, true, getTag(), bos.toByteArray(), explicit_);
	}

	/**
	 * X.690 11.6: octet by octet, unsigned, the shorter padded with zero octets at its end.
	 */
	private static int compare(byte[] a, byte[] b)
	{
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] & 0xff : 0;
			int y = i < b.length ? b[i] & 0xff : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}
}
