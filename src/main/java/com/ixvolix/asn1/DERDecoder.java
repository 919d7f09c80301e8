/*
 * Reads DER elements from a byte buffer that is either filled once from the stream or given
 * directly as an element's content. Each read parses one header at pos_ and moves pos_ past the
 * element. An implicit tag instead hands its content over through pending_, which the next
 * non-explicit read consumes and which any explicit read discards.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes ASN.1 types from DER (X.690). Indefinite lengths, non-minimal lengths and elements
 * that run past the end of the input are rejected.
 */
public class DERDecoder extends Decoder
{
	private InputStream in_;
	private byte[] buf_;
	private int pos_;

	/** Content left by an implicit tag for the type decoded next. */
	private byte[] pending_;
	private boolean pendingConstructed_;
	private boolean lastConstructed_;

	public DERDecoder(InputStream in)
	{
		in_ = in;
	}

	/**
	 * A decoder over the content of an element; pending is the content handed to an implicitly
	 * tagged type, or null.
	 */
	DERDecoder(byte[] content, byte[] pending, boolean pendingConstructed)
	{
		buf_ = content;
		pending_ = pending;
		pendingConstructed_ = pendingConstructed;
	}

	private void fill() throws IOException
	{
		if (buf_ == null) {
			// The whole stream is read on the first call, so every later read only indexes buf_.
			buf_ = in_.readAllBytes();
		}
	}

	boolean atEnd() throws IOException
	{
		fill();
		return pos_ >= buf_.length;
	}

	boolean lastConstructed()
	{
		return lastConstructed_;
	}

	/**
	 * Parses the identifier and length at position p: {tag class, constructed, tag number,
	 * content offset, content length}.
	 */
	private int[] parseHeader(int p) throws ASN1Exception
	{
		int end = buf_.length;
		if (p >= end) {
			throw new ASN1Exception("Unexpected end of encoding");
		}
		int first = buf_[p++] & 0xff;
		int tag = first & 0x1f;
		// A low tag field of 0x1f means the tag number follows in base-128 bytes; a leading 0x80
		// byte, more than four bytes, or a number below 31 is rejected as not minimal.
		if (tag == 0x1f) {
			tag = 0;
			int b;
			int count = 0;
			do {
				if (p >= end) {
					throw new ASN1Exception("Truncated tag");
				}
				b = buf_[p++] & 0xff;
				if ((count == 0 && b == 0x80) || ++count > 4) {
					throw new ASN1Exception("Bad tag encoding");
				}
				tag = (tag << 7) | (b & 0x7f);
			} while ((b & 0x80) != 0);
			if (tag < 31) {
				throw new ASN1Exception("Bad tag encoding");
			}
		}
		if (p >= end) {
			throw new ASN1Exception("Truncated length");
		}
		int len = buf_[p++] & 0xff;
		if (len == 0x80) {
			throw new ASN1Exception("Indefinite length not allowed in DER");
		}
		// In the long form the low seven bits give the count of length bytes, so 0x82 0x01 0x00
		// gives 256; a value under 128 must use the short form instead.
		if (len > 0x80) {
			int n = len & 0x7f;
			if (n > 4 || p + n > end) {
				throw new ASN1Exception("Bad length encoding");
			}
			if (buf_[p] == 0) {
				throw new ASN1Exception("Non-minimal length encoding");
			}
			long l = 0;
			for (int i = 0; i < n; i++) {
				l = (l << 8) | (buf_[p++] & 0xff);
			}
			if (l < 0x80 || l > Integer.MAX_VALUE) {
				throw new ASN1Exception("Bad length encoding");
			}
			len = (int) l;
		}
		if (len > end - p) {
			throw new ASN1Exception("Length exceeds the encoding");
		}
		return new int[] { first & 0xc0, (first & 0x20) >> 5, tag, p, len };
	}

	int[] peekIdentifier() throws ASN1Exception, IOException
	{
		if (atEnd()) {
			return null;
		}
		int[] h = parseHeader(pos_);
		return new int[] { h[0], h[1], h[2] };
	}

	byte[] readElement(int tagClass, int tag, int constructed, boolean explicit)
			throws ASN1Exception, IOException
	{
		fill();
		if (!explicit) {
			// The content must have been left for this decoder when it was built; it is cleared
			// below, so a second implicit read throws.
			if (pending_ == null) {
				throw new ASN1Exception("No content for an implicitly tagged type");
			}
			byte[] res = pending_;
			pending_ = null;
			// Moving pos_ to the end marks the input as consumed, since the implicit content
			// stands for this decoder's whole input.
			pos_ = buf_.length;
			lastConstructed_ = pendingConstructed_;
			checkForm(constructed, lastConstructed_);
			return res;
		}
		// An explicit read drops any unused implicit content so that it cannot be handed to a
		// later type.
		pending_ = null;
		int[] h = parseHeader(pos_);
		if (h[0] != tagClass || h[2] != tag) {
			throw new ASN1Exception("Unexpected tag " + h[2] + " (class " + h[0]
					+ "), expected " + tag + " (class " + tagClass + ")");
		}
		lastConstructed_ = h[1] == 1;
		checkForm(constructed, lastConstructed_);
		pos_ = h[3] + h[4];
		return Arrays.copyOfRange(buf_, h[3], pos_);
	}

	private static void checkForm(int constructed, boolean actual) throws ASN1Exception
	{
		if (constructed >= 0 && (constructed == 1) != actual) {
			throw new ASN1Exception(actual ? "Constructed form not allowed here"
					: "Constructed form required");
		}
	}

	byte[] readEncoding() throws ASN1Exception, IOException
	{
		fill();
		pending_ = null;
		int[] h = parseHeader(pos_);
		// start keeps the header offset, so the returned bytes are the full element with its
		// identifier and length.
		int start = pos_;
		lastConstructed_ = h[1] == 1;
		pos_ = h[3] + h[4];
		return Arrays.copyOfRange(buf_, start, pos_);
	}

	public void close() throws IOException
	{
		if (in_ != null) {
			in_.close();
		}
	}
}
