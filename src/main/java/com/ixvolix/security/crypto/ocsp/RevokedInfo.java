/*
 * Models the OCSP RevokedInfo sequence: a revocation time, followed by an optional revocation
 * reason wrapped in explicit tag 0. The tag's optional flag tracks whether a reason is present.
 * The flag starts set, and setRevocationReason or a decoded reason clears it; getRevocationReason
 * and toString both read it. The integer constants mirror the CRLReason values in the comment
 * above, with 7 unassigned.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Enumerated;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

//revokedInfo           RevokedInfo
//RevokedInfo ::= SEQUENCE {
//    revocationTime              GeneralizedTime,
//    revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
//
//CRLReason ::= Enumerated {
//        unspecified             (0),
//        keyCompromise           (1),
//        cACompromise            (2),
//        affiliationChanged      (3),
//        superseded              (4),
//        cessationOfOperation    (5),
//        certificateHold         (6),
//        removeFromCRL           (8),
//        privilegeWithdrawn      (9),
//        aACompromise           (10) }
//
@SuppressWarnings("rawtypes")
public class RevokedInfo extends ASN1Sequence {
    public static final int REASON_UNSPECIFIED = 0;
    public static final int REASON_KEY_COMPROMISE = 1;
    public static final int REASON_CA_COMPROMISE = 2;
    public static final int REASON_AFFILIATION_CHANGE = 3;
    public static final int REASON_SUPERSEDED = 4;
    public static final int REASON_CESSATION_OF_OPERATION = 5;
    public static final int REASON_CERTIFICATE_HOLD = 6;
    public static final int REASON_REMOVE_FROM_CRL = 8;
    public static final int REASON_PRIVILEGE_WITHDRAWN = 9;
    public static final int REASON_AA_COMPROMISE = 10;

    /**
     * Element 0 of the sequence; setRevocationTime writes the date into this object and stores it
     * again at index 0.
     */
    private ASN1GeneralizedTime revocationTime_ = new ASN1GeneralizedTime();

    private ASN1Enumerated revocationReason_;

    private ASN1TaggedType revocationReasonTag_;

    public RevokedInfo() {
        super(2);
        add(revocationTime_);
        revocationReason_ = new ASN1Enumerated();
        revocationReasonTag_ = new ASN1TaggedType(0, revocationReason_, true);
        // Stays optional until a reason is set, so a RevokedInfo given only a time encodes just
        // the time.
        revocationReasonTag_.setOptional(true);
        add(revocationReasonTag_);

    }

    /**
     * The time is set before the reason, and a failure in either step comes out as an IOException.
     */
    public RevokedInfo(Date d, int r) throws IOException {
        this();
        setRevocationTime(d);
        setRevocationReason(r);
    }

    public RevokedInfo(byte[] byteArray) throws IOException {
        this();
        ASN1Tools.derDecode(byteArray, this);
        // After decoding, a present reason appears as the tag's inner value, and a null inner
        // value is treated as absent. When a reason is present it replaces the field and both
        // optional flags are cleared, so getRevocationReason returns the decoded code.
        ASN1Type aux = this.revocationReasonTag_.getInnerType();
        if (aux == null) {
            revocationReason_.setOptional(true);
        } else {
            revocationReason_ = (ASN1Enumerated) aux;
            revocationReason_.setOptional(false);
            revocationReasonTag_.setOptional(false);
        }
    }

    public void setRevocationTime(Date revocationTime) throws IOException {
        try {
            revocationTime_.setDate(revocationTime);
            set(0, revocationTime_);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public Date getRevocationTime() {
        return revocationTime_.getDate();
    }

    /**
     * Any exception while storing the value is rethrown as an IOException that carries only its
     * message.
     */
    public void setRevocationReason(int revocationReason) throws IOException {
        try {
            // The int passes through its decimal string, so 6 becomes BigInteger 6. No range check
            // is made, so a value such as 7 or -3 is stored as given.
            revocationReason_.setBigInteger(
                    new BigInteger("" + revocationReason));
            revocationReasonTag_.setOptional(false);

        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public int getRevocationReason() {
        // -1 stands for an absent reason and matches no CRLReason constant. A set or decoded
        // reason, including 0 (unspecified), is returned as its integer value.
        if (revocationReasonTag_.isOptional()) {
            return -1;
        }

        return revocationReason_.getBigInteger().intValue();
    }

    public String toString() {
        StringBuffer result = new StringBuffer("\nRevokedInfo [");

        result.append("\n  revocationTime: ").
                append(revocationTime_.getDate());
        // Presence here is read from the tag's flag, the same one that
        // getRevocationReason reads.
        if (!revocationReasonTag_.isOptional()) {
            result.append("\n  CRLReason code: ");

            // Codes that match none of the constants, such as 7, print as "unknown reason code".
            switch (revocationReason_.getBigInteger().intValue()) {
                case RevokedInfo.REASON_AA_COMPROMISE:
                    result.append("aACompromise");
                    break;
                case RevokedInfo.REASON_AFFILIATION_CHANGE:
                    result.append("affiliationChanged");
                    break;
                case RevokedInfo.REASON_CA_COMPROMISE:
                    result.append("cACompromise");
                    break;
                case RevokedInfo.REASON_CERTIFICATE_HOLD:
                    result.append("certificateHold");
                    break;
                case RevokedInfo.REASON_CESSATION_OF_OPERATION:
                    result.append("cessationOfOperation");
                    break;
                case RevokedInfo.REASON_KEY_COMPROMISE:
                    result.append("keyCompromise");
                    break;
                case RevokedInfo.REASON_PRIVILEGE_WITHDRAWN:
                    result.append("privilegeWithdrawn");
                    break;
                case RevokedInfo.REASON_REMOVE_FROM_CRL:
                    result.append("removeFromCRL");
                    break;
                case RevokedInfo.REASON_SUPERSEDED:
                    result.append("superseded");
                    break;
                case RevokedInfo.REASON_UNSPECIFIED:
                    result.append("unspecified");
                    break;
                default:
                    result.append("unknown reason code");

            }
        }

        result.append("\n]");
        return result.toString();
    }

}
