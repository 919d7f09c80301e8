package com.ixvolix.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes ASN.1 types in DER (X.690) to an output stream.
 */
public class DEREncoder extends Encoder
{
	private final OutputStream out_;

	/**
	 * Set when the last element was written without identifier and length, with the form its
	 * identifier would have had; an implicit tag takes them over.
	 */
	boolean contentOnly_;
	boolean constructed_;

	public DEREncoder(OutputStream out)
	{
		out_ = out;
	}

	void writeElement(int tagClass, boolean constructed, int tag, byte[] content,
			boolean explicit) throws IOException
	{
		if (explicit) {
			out_.write(header(tagClass, constructed, tag, content.length));
			contentOnly_ = false;
		} else {
			contentOnly_ = true;
			constructed_ = constructed;
		}
		out_.write(content);
	}

	void writeEncoding(byte[] encoding) throws IOException
	{
		out_.write(encoding);
		contentOnly_ = false;
	}

	/**
	 * Returns the identifier and length octets of an element.
	 */
	static byte[] header(int tagClass, boolean constructed, int tag, int length)
	{
		byte[] buf = new byte[16];
		int n = 0;
		int first = tagClass | (constructed ? 0x20 : 0);
		if (tag < 31) {
			buf[n++] = (byte) (first | tag);
		} else {
			buf[n++] = (byte) (first | 0x1f);
			int shift = 28;
			while (shift > 0 && (tag >>> shift) == 0) {
				shift -= 7;
			}
			for (; shift > 0; shift -= 7) {
				buf[n++] = (byte) (0x80 | ((tag >>> shift) & 0x7f));
			}
			buf[n++] = (byte) (tag & 0x7f);
		}
		if (length < 0x80) {
			buf[n++] = (byte) length;
		} else {
			int bytes = 1;
			while (bytes < 4 && (length >>> (8 * bytes)) != 0) {
				bytes++;
			}
			buf[n++] = (byte) (0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				buf[n++] = (byte) (length >>> (8 * i));
			}
		}
		byte[] res = new byte[n];
		System.arraycopy(buf, 0, res, 0, n);
		return res;
	}

	public void close() throws IOException
	{
		out_.close();
	}
}
