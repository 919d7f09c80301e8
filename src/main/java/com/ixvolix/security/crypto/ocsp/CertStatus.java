package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;

/**
 * <pre>
 * RFC-6960 section 4.2.1
 * CertStatus ::= CHOICE {
 *      good        [0]     IMPLICIT NULL,
 *      revoked     [1]     IMPLICIT RevokedInfo,
 *      unknown     [2]     IMPLICIT UnknownInfo }
 *
 * UnknownInfo ::= NULL
 * </pre>
 * The status numbers below are the tags of the alternatives.
 */
public class CertStatus extends ASN1Choice {

	public static final int GOOD = 0;
	public static final int REVOKED = 1;
	public static final int UNKNOWN = 2;

	/**
	 * A status with no alternative selected, to decode into or to set.
	 */
	public CertStatus() {
		super(3);
		addType(new ASN1TaggedType(GOOD, new ASN1Null(), false));
		addType(new ASN1TaggedType(REVOKED, new RevokedInfo(), false));
		addType(new ASN1TaggedType(UNKNOWN, new ASN1Null(), false));
	}

	public void setGood() {
		setInnerType(new ASN1TaggedType(GOOD, new ASN1Null(), false));
	}

	public void setRevoked(RevokedInfo revokedInfo) {
		setInnerType(new ASN1TaggedType(REVOKED, revokedInfo, false));
	}

	public void setUnknown() {
		setInnerType(new ASN1TaggedType(UNKNOWN, new ASN1Null(), false));
	}

	/**
	 * Returns GOOD, REVOKED or UNKNOWN, -1 while none is selected.
	 */
	public int getStatus() {
		return getTag();
	}

	/**
	 * Returns the revocation data of a revoked status, else null.
	 */
	public RevokedInfo getRevokedInfo() {
		ASN1Type inner = getInnerType();
		if (inner == null || inner.getTag() != REVOKED)
			return null;
		return (RevokedInfo) ((ASN1TaggedType) inner).getInnerType();
	}

	public String toString() {
		switch (getStatus()) {
			case GOOD:
				return "CertStatus: good";
			case REVOKED:
				return "CertStatus: revoked" + getRevokedInfo();
			case UNKNOWN:
				return "CertStatus: unknown";
			default:
				return "CertStatus: NOT SET";
		}
	}
}
