/*
 * Each test writes a structure with the JDK's DerOutputStream, parses it with the provider class's
 * byte constructor or init, checks the decoded fields and re-encodes. Where a value constructor
 * exists, it must produce the same bytes. Optional elements are tested by appending them to the
 * same content stream and wrapping it again, so the bytes with and without them differ only in
 * that element.
 */
package com.ixvolix.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvolix.security.crypto.ecgost34310.ASN1Gost28147EncryptedKey;
import com.ixvolix.security.crypto.gost34310.GOST34310ValidationParms;
import com.ixvolix.security.crypto.modes.CCMParameterSpec;
import com.ixvolix.security.crypto.modes.CCMParameters;
import com.ixvolix.security.crypto.modes.GCMParameterSpec;
import com.ixvolix.security.crypto.modes.GCMParameters;
import com.ixvolix.security.crypto.ocsp.RevokedInfo;

import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * First-commit structures decode bytes written by the JDK's own DER encoder and encode them back
 * byte for byte: optional elements absent and present, explicit and implicit tags, long-form
 * lengths.
 */
class DERStructuresTest
{
	/**
	 * Wraps the content in a SEQUENCE; the content stream stays usable, so callers can append to
	 * it and wrap again.
	 */
	static byte[] seq(DerOutputStream content) throws Exception
	{
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, content);
		return out.toByteArray();
	}

	@Test
	void optionalIntegerAndLongFormLength() throws Exception
	{
		// a 2048-bit x0 makes the lengths take the long forms 0x82 (SEQUENCE) and 0x82 (INTEGER)
		BigInteger x0 = BigInteger.ONE.shiftLeft(2047).add(BigInteger.valueOf(12345));
		// -7 encodes as a single content byte, so x0 alone decides the long lengths.
		BigInteger c = BigInteger.valueOf(-7);
		DerOutputStream two = new DerOutputStream();
		two.putInteger(x0);
		two.putInteger(c);
		byte[] withoutD = seq(two);
		// x0 takes 257 content bytes because its top bit needs a leading zero; with the 3-byte -7
		// the SEQUENCE content is 264 bytes, above 255, so its length also takes two bytes after
		// 0x82.
		assertEquals((byte) 0x82, withoutD[1]);

		GOST34310ValidationParms p = new GOST34310ValidationParms(withoutD);
		assertEquals(x0, p.getX0());
		assertEquals(c, p.getC());
		// With d absent the getter returns null.
		assertNull(p.getD());
		assertArrayEquals(withoutD, p.getEncoded());
		// The two-value constructor must leave d out of the encoding.
		assertArrayEquals(withoutD, new GOST34310ValidationParms(x0, c).getEncoded());

		two.putInteger(BigInteger.valueOf(255));
		byte[] withD = seq(two);
		p = new GOST34310ValidationParms(withD);
		assertEquals(BigInteger.valueOf(255), p.getD());
		assertArrayEquals(withD, p.getEncoded());
		assertArrayEquals(withD, new GOST34310ValidationParms(x0, c, BigInteger.valueOf(255)).getEncoded());
	}

	/**
	 * An optional element under an explicit [0] tag, absent and present.
	 */
	@Test
	void explicitTagOptional() throws Exception
	{
		Date t = new Date(1700000000000L);
		DerOutputStream content = new DerOutputStream();
		content.putGeneralizedTime(t);
		// Taken before the reason is appended, so it holds the time alone.
		byte[] absent = seq(content);
		DerOutputStream reason = new DerOutputStream();
		reason.putEnumerated(RevokedInfo.REASON_KEY_COMPROMISE);
		// The ENUMERATED sits inside a constructed [0], which is what makes the tag explicit.
		content.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), reason);
		byte[] present = seq(content);

		RevokedInfo r = new RevokedInfo(present);
		assertEquals(t, r.getRevocationTime());
		assertEquals(RevokedInfo.REASON_KEY_COMPROMISE, r.getRevocationReason());
		assertArrayEquals(present, r.getEncoded());
		assertArrayEquals(present, new RevokedInfo(t, RevokedInfo.REASON_KEY_COMPROMISE).getEncoded());

		r = new RevokedInfo(absent);
		assertEquals(t, r.getRevocationTime());
		// An absent reason is reported as -1.
		assertEquals(-1, r.getRevocationReason());
		assertArrayEquals(absent, r.getEncoded());
	}

	@Test
	void implicitTagOptional() throws Exception
	{
		// Key and mask hold different bytes, so swapped fields would show.
		byte[] key = new byte[32], mask = new byte[32], mac = { 1, 2, 3, 4 };
		for (int i = 0; i < 32; i++) {
			key[i] = (byte) i;
			mask[i] = (byte) (0x80 + i);
		}
		DerOutputStream content = new DerOutputStream();
		content.putOctetString(key);
		content.putOctetString(mac);
		byte[] absent = seq(content);
		content = new DerOutputStream();
		content.putOctetString(key);
		// A primitive [0] holding the mask bytes directly: the tag replaces the OCTET STRING tag
		// implicitly.
		content.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) 0), mask);
		content.putOctetString(mac);
		byte[] present = seq(content);

		ASN1Gost28147EncryptedKey k = new ASN1Gost28147EncryptedKey(present);
		assertArrayEquals(key, k.getEncryptedKey());
		assertArrayEquals(mask, k.getMaskKey());
		assertArrayEquals(mac, k.getMacKey());
		assertArrayEquals(present, k.getEncoded());
		assertArrayEquals(present, new ASN1Gost28147EncryptedKey(key, mask, mac).getEncoded());

		k = new ASN1Gost28147EncryptedKey(absent);
		// An absent mask gives null, and the MAC after it is still found.
		assertNull(k.getMaskKey());
		assertArrayEquals(mac, k.getMacKey());
		assertArrayEquals(absent, k.getEncoded());
	}

	/**
	 * GCM and CCM parameters with the optional ICV length left out and given.
	 */
	@Test
	void optionalIcvLength() throws Exception
	{
		byte[] nonce = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		DerOutputStream content = new DerOutputStream();
		content.putOctetString(nonce);
		GCMParameters p = new GCMParameters();
		p.init(seq(content));
		// With no length element the tag size defaults to 12.
		assertEquals(12, ((GCMParameterSpec) p.getParameterSpec(GCMParameterSpec.class)).getMacSize());

		content.putInteger(16);
		p = new GCMParameters();
		p.init(seq(content));
		assertEquals(16, ((GCMParameterSpec) p.getParameterSpec(GCMParameterSpec.class)).getMacSize());
		// an all-zero nonce is as valid as any other
		content = new DerOutputStream();
		content.putOctetString(new byte[12]);
		p = new GCMParameters();
		p.init(seq(content));
		assertArrayEquals(new byte[12], ((GCMParameterSpec) p.getParameterSpec(GCMParameterSpec.class)).getNonce());

		content = new DerOutputStream();
		content.putOctetString(new byte[8]);
		CCMParameters c = new CCMParameters();
		c.init(seq(content));
		// CCM also defaults to 12 when the length is absent.
		assertEquals(12, ((CCMParameterSpec) c.getParameterSpec(CCMParameterSpec.class)).getMacSize());
		content.putInteger(8);
		c = new CCMParameters();
		c.init(seq(content));
		assertEquals(8, ((CCMParameterSpec) c.getParameterSpec(CCMParameterSpec.class)).getMacSize());
	}
}
