/*
 * Each test builds its expected bytes with the JDK's DerOutputStream, decodes them into the
 * provider's ASN.1 templates with ASN1Tools.derDecode, and compares ASN1Tools.derEncode of the
 * result with the original, byte for byte. Decoded values are also checked one by one, so a round
 * trip that only copies bytes still fails when parsing goes wrong. The malformed cases reuse
 * GOST34310ValidationParms as a template: a SEQUENCE of two INTEGERs with an optional third, so
 * both too few and too many elements can be shown.
 */
package com.ixvolix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvolix.security.crypto.gost34310.GOST34310ValidationParms;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;

import sun.security.util.DerEncoder;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * The DER rules the structures rest on, against the JDK's own DER encoder: open types re-encode
 * byte for byte, SET OF is sorted, an implicitly tagged SET OF writes its own tag when made
 * explicit, malformed input is rejected.
 */
class DERCodecTest
{
	/**
	 * A fixed OID used both as an element of the open-type sequence and as the first case of the
	 * OID round trip.
	 */
	private static final String OID = "1.2.840.113549.1.1.1";

	/**
	 * A SEQUENCE with one element of each kind is decoded into an untyped ASN1OpenType and must
	 * re-encode identically, so no element may be normalised on the way.
	 */
	@Test
	void openTypeReencodesAnyElement() throws Exception
	{
		// INTEGER 5, used both as the content of the [1] tag and inside the nested SEQUENCE.
		DerOutputStream inner = new DerOutputStream();
		inner.putInteger(5);
		DerOutputStream set = new DerOutputStream();
		set.putNull();
		DerOutputStream c = new DerOutputStream();
		c.putOID(ObjectIdentifier.of(OID));
		// The arc 1234567890123 is wider than 32 bits, so it takes several base-128 bytes; its
		// dotted text is checked after decoding.
		c.putOID(ObjectIdentifier.of("2.999.1234567890123"));
		c.putNull();
		// -129 needs two bytes in two's complement (0xFF 0x7F), unlike -128, which fits in one.
		c.putInteger(BigInteger.valueOf(-129));
		c.putBoolean(true);
		// Eleven significant bits in two bytes leave 16 - 11 = 5 unused bits to be carried in the
		// BIT STRING.
		c.putUnalignedBitString(new sun.security.util.BitArray(11, new byte[] { (byte) 0xA5, (byte) 0xE0 }));
		// The first character takes two bytes in UTF-8, so the byte length differs from the
		// character count.
		c.putUTF8String("\u0436 text");
		c.putGeneralizedTime(new Date(1700000000000L));
		c.putUTCTime(new Date(1700000000000L));
		// Primitive [0] with raw content 9 8 7, read back below as an octet string inside the
		// tagged type.
		c.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) 0), new byte[] { 9, 8, 7 });
		// Constructed [1]: the open type cannot know what is inside, so it keeps the whole INTEGER
		// encoding as the inner octets.
		c.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), inner);
		c.write(DerValue.tag_Set, set);
		// Element order is 0 OID, 1 OID, 2 NULL, 3 INTEGER, 4 BOOLEAN, 5 BIT STRING, 6 UTF8String,
		// 7 GeneralizedTime, 8 UTCTime, 9 [0], 10 [1], 11 SET, 12 SEQUENCE; the indices below rely
		// on it.
		c.write(DerValue.tag_Sequence, inner);
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, c);
		byte[] der = out.toByteArray();

		ASN1OpenType open = new ASN1OpenType();
		ASN1Tools.derDecode(der, open);
		assertArrayEquals(der, ASN1Tools.derEncode(open));
		ASN1Sequence seq = (ASN1Sequence) open.getInnerType();
		assertEquals(new ASN1ObjectIdentifier(OID), seq.get(0));
		assertEquals("2.999.1234567890123", seq.get(1).toString());
		// Element 3 is the INTEGER -129, read through the generic getValue.
		assertEquals(BigInteger.valueOf(-129), ((ASN1Type) seq.get(3)).getValue());
		ASN1TaggedType t0 = (ASN1TaggedType) seq.get(9);
		assertEquals(0, t0.getTag());
		assertArrayEquals(new byte[] { 9, 8, 7 }, ((ASN1OctetString) t0.getInnerType()).getByteArray());
		ASN1TaggedType t1 = (ASN1TaggedType) seq.get(10);
		assertEquals(1, t1.getTag());
		assertArrayEquals(inner.toByteArray(), ((ASN1OctetString) t1.getInnerType()).getByteArray());
		// an opaque element decodes on demand
		ASN1Opaque opaque = new ASN1Opaque(((ASN1Sequence) seq.get(12)).getEncoded());
		// The opaque element parses its bytes only when asked for its inner type; element 0 of the
		// nested SEQUENCE is INTEGER 5.
		assertEquals(BigInteger.valueOf(5), ((ASN1Integer) ((ASN1Sequence) opaque.getInnerType()).get(0)).getBigInteger());
		assertTrue(seq.get(8) instanceof ASN1Opaque);
	}

	/**
	 * The provider's SET OF must sort its elements as DER requires, matching the JDK's
	 * putOrderedSetOf, whatever the insertion order.
	 */
	@Test
	void setOfIsSortedAndImplicitTagReplacesItsTag() throws Exception
	{
		// As DER they sort 04 00, 04 01 01, 04 01 FF, 04 02 01 00, 04 02 05 05: the length byte
		// decides first, so {1, 0} comes before {5, 5} although it is added later, and 0xFF sorts
		// unsigned after 0x01.
		byte[][] values = { { 5, 5 }, { 1 }, { (byte) 0xff }, { 1, 0 }, {} };
		ASN1SetOf set = new ASN1SetOf(ASN1OctetString.class);
		DerEncoder[] jdk = new DerEncoder[values.length];
		for (int i = 0; i < values.length; i++) {
			set.add(new ASN1OctetString(values[i]));
			byte[] enc = new DerValue(DerValue.tag_OctetString, values[i]).toByteArray();
			// Each JDK encoder writes the precomputed OCTET STRING encoding unchanged, leaving the
			// ordering to putOrderedSetOf.
			jdk[i] = o -> o.write(enc);
		}
		DerOutputStream out = new DerOutputStream();
		out.putOrderedSetOf(DerValue.tag_Set, jdk);
		byte[] der = out.toByteArray();
		assertArrayEquals(der, ASN1Tools.derEncode(set));

		// [0] IMPLICIT SET OF: the tag replaces 0x31 and keeps the constructed bit
		ASN1TaggedType tagged = new ASN1TaggedType(0, set, false, true);
		tagged.setOptional(false);
		byte[] implicit = ASN1Tools.derEncode(tagged);
		// 0xA0 is context class, constructed, tag number 0.
		assertEquals((byte) 0xA0, implicit[0]);
		// After the identifier byte the length and the sorted elements must be unchanged.
		assertArrayEquals(java.util.Arrays.copyOfRange(der, 1, der.length),
				java.util.Arrays.copyOfRange(implicit, 1, implicit.length));
		// made explicit, the inner type writes its own SET tag (signed attributes are hashed so)
		set.setExplicit(true);
		assertArrayEquals(der, ASN1Tools.derEncode(set));
		// Puts the shared set object back in its implicit form.
		set.setExplicit(false);

		ASN1SetOf decoded = new ASN1SetOf(ASN1OctetString.class);
		ASN1TaggedType template = new ASN1TaggedType(0, decoded, false);
		ASN1Tools.derDecode(implicit, template);
		// All five elements come back from the implicitly tagged bytes.
		assertEquals(values.length, decoded.size());
		assertArrayEquals(implicit, ASN1Tools.derEncode(template));
	}

	@Test
	void choiceDecodesTheMatchingAlternative() throws Exception
	{
		// The expected bytes are an explicit [1] wrapping an OCTET STRING {1, 2}.
		DerOutputStream octets = new DerOutputStream();
		octets.putOctetString(new byte[] { 1, 2 });
		DerOutputStream c = new DerOutputStream();
		c.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 1), octets);
		byte[] der = c.toByteArray();

		ASN1Choice choice = new ASN1Choice();
		choice.addType(new ASN1Integer());
		ASN1TaggedType byKey = new ASN1TaggedType(1, new ASN1OctetString(), true);
		choice.addType(byKey);
		// The leading tag byte picks the [1] alternative over the untagged INTEGER.
		ASN1Tools.derDecode(der, choice);
		// The template object itself is filled in, not a copy of it.
		assertTrue(choice.getInnerType() == byKey);
		assertEquals(1, choice.getTag());
		assertArrayEquals(new byte[] { 1, 2 }, ((ASN1OctetString) byKey.getInnerType()).getByteArray());
		assertArrayEquals(der, ASN1Tools.derEncode(choice));

		// tag numbers from 31 on take the high-tag-number form
		byte[] high = ASN1Tools.derEncode(new ASN1TaggedType(200, new ASN1Integer(1), true));
		// 200 is 1 * 128 + 72, so the tag number takes two base-128 bytes, the first with its
		// continuation bit set.
		assertEquals("bf8148030201 01".replace(" ", ""), Hex.encode(high).toLowerCase());
		ASN1Integer one = new ASN1Integer();
		ASN1Tools.derDecode(high, new ASN1TaggedType(200, one, true));
		assertEquals(BigInteger.ONE, one.getBigInteger());
	}

	@Test
	void malformedInputIsRejected()
	{
		// Valid input for this template is a SEQUENCE of two or three INTEGERs, so one INTEGER is
		// too few and four are too many.
		String[] bad = {
			"",                           // nothing
			"3007020101020102",           // truncated: length beyond the data
			"30060201010201",             // truncated inside an element
			"3080020101020102 0000",      // indefinite length
			"3006020101020102 00",        // data after the element
			"3106020101020102",           // SET where a SEQUENCE is expected
			"a006020101020102",           // context tag where a SEQUENCE is expected
			"300702020001020102",         // non-minimal INTEGER
			"3003020101",                 // required element missing
			"3006020101040102",           // OCTET STRING where an INTEGER is expected
			"300c020101020102020103020104", // element after the last one
			"30810602010102 0102",        // non-minimal long-form length
			"3005020101 0200",            // empty INTEGER
		};
		for (String hex : bad) {
			byte[] der = Hex.decode(hex.replace(" ", ""));
			// The hex text is the failure message, naming the case that was accepted.
			assertThrows(IllegalArgumentException.class,
					() -> ASN1Tools.derDecode(der, new GOST34310ValidationParms()), hex);
		}
		// The length byte claims three content bytes where only two follow.
		assertThrows(IllegalArgumentException.class, () -> new ASN1Opaque(Hex.decode("0403aabb")));
		// An INTEGER with no value set cannot be encoded at all.
		assertThrows(IllegalArgumentException.class, () -> ASN1Tools.derEncode(new ASN1Integer()));
	}

	@Test
	void objectIdentifierEncodingAndEquality() throws Exception
	{
		// "0.39" is the largest second arc under arc 0 and packs into one byte (0 * 40 + 39); in
		// "2.999.3" the first two arcs combine to 2 * 40 + 999 = 1079, which needs two bytes.
		for (String oid : new String[] { OID, "0.39", "2.5.4.3", "2.999.3", "1.3.6.1.4.1.311.21.20" }) {
			byte[] der = ASN1Tools.derEncode(new ASN1ObjectIdentifier(oid));
			DerOutputStream out = new DerOutputStream();
			out.putOID(ObjectIdentifier.of(oid));
			assertArrayEquals(out.toByteArray(), der, oid);
			ASN1ObjectIdentifier decoded = new ASN1ObjectIdentifier();
			ASN1Tools.derDecode(der, decoded);
			assertEquals(new ASN1ObjectIdentifier(oid), decoded);
			// Equal OIDs must also hash alike, or they would fail as map keys.
			assertEquals(new ASN1ObjectIdentifier(oid).hashCode(), decoded.hashCode());
			assertEquals(oid, decoded.toString());
		}
		assertFalse(new ASN1ObjectIdentifier("1.2.3").equals(new ASN1ObjectIdentifier("1.2.4")));
		// Two empty OIDs count as equal.
		assertTrue(new ASN1ObjectIdentifier().equals(new ASN1ObjectIdentifier()));
		// Under first arc 0 or 1 the second arc must be below 40.
		assertThrows(IllegalArgumentException.class, () -> new ASN1ObjectIdentifier("1.40"));
		// An arc with a leading zero is rejected rather than read as 3.
		assertThrows(IllegalArgumentException.class, () -> new ASN1ObjectIdentifier("1.2.03"));
	}
}
