package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;

import sun.security.util.DerValue;

/**
 * Encapsulates a timestamp response as per RFC3161.
 * <p>
 * <pre>
 *     TimeStampResp ::= SEQUENCE {
 *        status                  PkiStatusInfo,
 *        timeStampToken          TimeStampToken     OPTIONAL }
 *
 *     PkiStatusInfo ::= SEQUENCE {
 *        status                  PkiStatus,
 *        statusString            PkiFreeText        OPTIONAL,
 *        failInfo                PkiFailureInfo     OPTIONAL}
 *
 *     PkiStatus ::= INTEGER {
 *        granted                (0),
 *        grantedWithMods        (1),
 *        rejection              (2),
 *        waiting                (3),
 *        revocationWarning      (4),
 *        revocationNotification (5) }
 *
 *     PkiFailureInfo ::= BIT STRING {
 *        badAlg                 (0),
 *        -- unrecognized or unsupported Algorithm Identifier
 *        badRequest             (2),
 *        -- transaction not permitted or supported
 *        badDataFormat          (5),
 *        -- the data submitted has the wrong format
 *        timeNotAvailable       (14),
 *        -- the TSA's time source is not available
 *        unacceptedPolicy       (15),
 *        -- the requested TSA policy is not supported by the TSA.
 *        unacceptedExtension    (16),
 *        -- the requested extension is not supported by the TSA.
 *        addInfoNotAvailable    (17)
 *        -- the additional information requested could not be understood
 *        --    or is not available
 *        systemFailure          (25)
 *        -- the request cannot be handled due to system failure  }
 *
 *     PkiFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </pre>
 * The timeStampToken is present if and only if the status is 0 or 1.
 */
public class TimeStampResp extends ASN1Sequence implements Serializable {

    public static final int GRANTED = 0;
    public static final int GRANTED_WITH_MODS = 1;
    public static final int REJECTION = 2;
    public static final int WAITING = 3;
    public static final int REVOCATION_WARNING = 4;
    public static final int REVOCATION_NOTIFICATION = 5;

    public static final int BAD_ALG = 0;
    public static final int BAD_REQUEST = 2;
    public static final int BAD_DATA_FORMAT = 5;
    public static final int TIME_NOT_AVAILABLE = 14;
    public static final int UNACCEPTED_POLICY = 15;
    public static final int UNACCEPTED_EXTENSION = 16;
    public static final int ADD_INFO_NOT_AVAILABLE = 17;
    public static final int SYSTEM_FAILURE = 25;
    public static final int BAD_FORMAT = 99; // not accepted by setFailureCode

    private int status = -1;
    private int failureCode = -1;
    private String[] statusString = null;

    private ASN1Sequence pkiStatusInfo;
    private ASN1Integer pkiStatus;
    private ASN1Sequence pkiFreeText;
    private ASN1BitString pkiFailureInfo;

    private TimeStampToken tsToken;

    // Encoded forms kept as received, so they are returned without re-encoding
    private byte[] encodedTsToken = null;
    private byte[] encodedResponse = null;

    public TimeStampResp() {
        super(1);
        // build the superstructure
        pkiStatusInfo = new ASN1Sequence();
        // Integer
        pkiStatus = new ASN1Integer();
        pkiStatusInfo.add(pkiStatus);
        // SEQUENCE OF UTF8String
        pkiFreeText = new ASN1Sequence();
        // Stays optional until setStatusCode or setFailureCode adds text.
        pkiFreeText.setOptional(true);
        pkiStatusInfo.add(pkiFreeText);
        // BIT STRING
        pkiFailureInfo = new ASN1BitString();
        // Stays optional until setFailureCode sets a bit.
        pkiFailureInfo.setOptional(true);
        pkiStatusInfo.add(pkiFailureInfo);

        // The outer sequence holds only PKIStatusInfo. The token is appended in getEncoded, not
        // added here.
        add(pkiStatusInfo);
    }

    /*
     * TSA construct
     */
    public TimeStampResp( TimeStampToken t) throws Exception{
        this();
        setToken(t);
    }

    /*
     * TSA construct
     */
    public void setToken(TimeStampToken token) throws Exception{
        // encodedTsToken is left unchanged, so getEncodedToken does not reflect this token.
        tsToken = token;
    }

    /*
     * TSA construct - you already have the encoded token
     */
    public void setToken(byte[] encodedToken) throws Exception{
        // A null array is ignored and leaves any earlier token in place.
        if(encodedToken != null){
            tsToken = new TimeStampToken(encodedToken);
            // not necessary to set the encoded data in tsToken
            encodedTsToken = encodedToken;
        }
    }

    /*
     * Client side: parses an encoded response
     */
    public TimeStampResp(byte[] data) throws Exception {
        this();
        encodedResponse = data;
        parse(data);
    }

    public TimeStampToken getToken() {
        return tsToken;
    }

    public byte[] getEncodedToken(){
        // Set only by parsing or by setToken(byte[])
        return encodedTsToken;
    }

    public static String getFailureCodeAsText(int failureCode) {
        String error = "Rejection - ";
        switch (failureCode) {
            case BAD_ALG:
                return error += " unrecognized or unsupported Algorithm Identifier.";

            case BAD_REQUEST:
                return error += " transaction not permitted or supported.";

            case BAD_DATA_FORMAT:
                return error += " the data submitted has the wrong format.";

            case TIME_NOT_AVAILABLE:
                return error += " the TSA's time source is not available.";

            case UNACCEPTED_POLICY:
                return error += " the requested TSA policy is not supported by the TSA.";

            case UNACCEPTED_EXTENSION:
                return error += " the requested extension is not supported by the TSA.";

            case ADD_INFO_NOT_AVAILABLE:
                return error += " the additional information requested could not be understood or is not available.";

            case SYSTEM_FAILURE:
                return error += " the request cannot be handled due to system failure.";

            // This text has no "Rejection - " prefix, unlike the other codes.
            case BAD_FORMAT:
                return "The ASN.1 structure of request/response is bad.";

        }

        // With no failure set this reports code -1.
        return error += " unknown time-stamp failure code: " + failureCode;
    }

    // Default - failureCode set from parsing or from the outside
    public String getFailureCodeAsText() {
        // Returns the unknown-code text with -1 when neither parse nor setFailureCode set a code.
        return getFailureCodeAsText(failureCode);
    }

    public int getStatusCode() {
        return status;
    }

    public void setStatusCode(int code) throws Exception {
        status = code;

        // check correctness
        String statusText = getStatusCodeAsText();
        if (statusText.indexOf("unknown") != -1) {
            // Resets the status so that a rejected code leaves the response unset, and getEncoded
            // then refuses it.
            status = -1;
            throw new IOException(statusText);
        }

        // update the structure
        pkiStatus.setBigInteger(new BigInteger("" + status));
        // Each call to setStatusCode or setFailureCode adds another UTF8String to pkiFreeText.
        // statusString keeps only the latest text.
        statusString = new String[1];
        statusString[0] = statusText;
        pkiFreeText.add(new ASN1UTF8String(statusText));
        // The free text becomes part of the encoding once a setter has put text into it.
        pkiFreeText.setOptional(false);
    }

    public String[] getStatusMessages() {
        return statusString;
    }

    public int getFailureCode() {
        return failureCode;
    }

    public void setFailureCode(int code) throws Exception {

        // Only the defined failure codes are accepted
        switch (code) {
            case BAD_ALG:
            case BAD_REQUEST:
            case BAD_DATA_FORMAT:
            case TIME_NOT_AVAILABLE:
            case UNACCEPTED_POLICY:
            case UNACCEPTED_EXTENSION:
            case ADD_INFO_NOT_AVAILABLE:
            case SYSTEM_FAILURE:
                       break;
            default:
                throw new Exception("Illegal failureCode: " + code);
        }
        failureCode = code;

        boolean[] bits = new boolean[26];

        for (int i = 0; i < 26; i++) {
            bits[i] = false;
        }

        // Index 25 (SYSTEM_FAILURE) is the highest code the switch lets through, so 26 bits always
        // hold it. BAD_FORMAT (99) is rejected before this point.
        bits[failureCode] = true;
        pkiFailureInfo.setBits(bits);
        pkiFailureInfo.setOptional(false);

        String statusText = getFailureCodeAsText();
        statusString = new String[1];
        statusString[0] = statusText;
        pkiFreeText.add(new ASN1UTF8String(statusText));
        pkiFreeText.setOptional(false);

    }

    public String getStatusCodeAsText() {
        switch(status){
            case GRANTED: return "The timestamp request was granted.";
            case GRANTED_WITH_MODS: return "The timestamp request was granted with some modifications.";
            case REJECTION: return "The timestamp request was rejected.";
            case WAITING: return "The timestamp request has not yet been processed.";
            case REVOCATION_WARNING: return "Warning: a certificate revocation is imminent.";
            case REVOCATION_NOTIFICATION: return "Notification: a certificate revocation has occurred.";
            default: return "Unknown status code "+status+'.';
        }
    }

    /**
     * Parse the DER encoded data
     */
    private void parse(byte[] data) throws IOException {

        DerValue der = new DerValue(data);
        if (der.tag != DerValue.tag_Sequence) {
            throw new IOException("Bad encoding for timestamp response.");
        }
        // PKIStatusInfo
        DerValue valstatusinfo = der.data.getDerValue();
        // Any integer is accepted here; the token presence check below is the only check tied to
        // it.
        status = valstatusinfo.data.getInteger();

        // statusString is optional
        if (valstatusinfo.data.available() > 0
                && valstatusinfo.data.toByteArray()[0] == DerValue.tag_Sequence) {
            // The argument is only an initial size; the element count comes from the encoding.
            DerValue[] vals = valstatusinfo.data.getSequence(0); // number of seq unknown
            // Expecting a non-empty SEQUENCE of UTF8String
            if (vals == null || vals.length <= 0) {
                throw new IOException("Bad encoding for timestamp response: expected a statusString element to be present.");
            }
            statusString = new String[vals.length];
            for (int i = 0; i < vals.length; i++) {
                statusString[i] = new String(vals[i].getUTF8String().getBytes());
            }
        }

        // failInfo is optional
        if (valstatusinfo.data.available() > 0) {

            // BitString data impl not exposed
            // so copy content from the body
            ASN1BitString failInfo = new ASN1BitString();
            // Everything left in PKIStatusInfo after status and statusString is decoded as the
            // failInfo BIT STRING.
            ASN1Tools.derDecode(valstatusinfo.data.toByteArray(), failInfo);
            boolean[] tmp = failInfo.getBits();

            if (tmp == null || tmp.length == 0) {
                throw new IOException("Bad encoding for timestamp response: expected a failInfo element to be present.");
            }

            // failureCode is the index of the first set bit
            failureCode = 0;
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i]) {
                    break;
                }
                failureCode++;
            }
        }

        // timeStampToken is optional
        if (der.data.available() > 0) {
            DerValue val = der.data.getDerValue();
            if (val == null) {
                throw new IOException("Bad encoding for timestamp response: expected a timeStampToken element to be present.");
            }
            encodedTsToken = val.toByteArray();
            tsToken = new TimeStampToken(encodedTsToken);
        }

        // A timeStampToken is present if and only if the status is 0 or 1
        if ((status == GRANTED) || (status == GRANTED_WITH_MODS)) {
            if (tsToken == null) {
                throw new IOException("Bad encoding for timestamp response: expected a timeStampToken element to be present.");
            }
        } else if (tsToken != null) {
            throw new IOException("Bad encoding for timestamp response: expected no timeStampToken element to be present.");
        }
    }

    // Encodes the response as DER
    @Override
    public byte[] getEncoded() throws IOException{

        // A parsed response is returned byte for byte as received. Setters called after parsing do
        // not change what is returned here.
        if (encodedResponse != null) {
            return encodedResponse;
        }

        // -1 means no status was parsed or set.
        if (status == -1) {
            throw new IOException("Bad status: value not entered.");
        }

        // time stamp token may be present if and only if status value is 0 or 1.
        if ((status == GRANTED) || (status == GRANTED_WITH_MODS)) {
            if (tsToken == null) {
                throw new IOException("Bad encoding for timestamp response: TimeStampToken MUST be present.");
            }
        } else if (tsToken != null) {
            throw new IOException("Bad encoding for timestamp response: no TimeStampToken MUST be present.");
        }

        byte[] b = null;

        java.io.ByteArrayOutputStream ostream = new java.io.ByteArrayOutputStream();

        // contents of this sequence (PKIStatusInfo)
        try {
            b = ASN1Tools.derEncode(this);
            if (b != null) {
                // derEncode(this) yields the outer SEQUENCE holding only PKIStatusInfo.
                // getDataBytes strips that outer header, leaving the PKIStatusInfo TLV so the
                // token can follow it inside the new SEQUENCE built below.
                ostream.write(new DerValue(b).getDataBytes());
            }
        } catch (Exception e) {
            // The Base64 dump is added only when derEncode succeeded and the later step failed.
            String msg = this.toString() + "\n";
            if (b != null) {
                msg += Base64.encodeBytes(b) + "\n";
            }
            msg = "TimeStampResp: ASN.1 encode error - " + e.toString() + "\n" + msg;
            throw new IOException(msg);
        }

        // timeStampToken
        try {
            if (tsToken != null) {
                b = tsToken.getEncoded();
                if (b != null) {
                    // The token's full encoding is appended after PKIStatusInfo, matching the
                    // SEQUENCE order.
                    ostream.write(b);
                }
            }
        } catch (Exception e) {
            throw new IOException("TimeStampResp: ASN.1 of TimeStampToken encode error - ");
        }


        // wrap into the outer SEQUENCE
        ostream.close();

        return new sun.security.util.DerValue(sun.security.util.DerValue.tag_Sequence, ostream.toByteArray()).toByteArray();
    }

    @Override
    public String toString() {
        String res = "\n  TimeStampResp [\n  PKIStatusInfo [";
        res += "\n    status: " + status + " (" + getStatusCodeAsText() + ")";
        if (statusString != null) {
            res += "\n    statusString: ";
            for (int i = 0; i < statusString.length; i++) {
                res += "\n              " + statusString[i];
            }
        }
        // -1 marks that no failInfo was parsed or set.
        if (failureCode != -1) {
            res += "\n    failInfo: " + failureCode + " (" + getFailureCodeAsText() + ")";
        }
        res += "\n  ]";

        if (tsToken != null) {
            res += tsToken.toString();
        }

        return res + "\n]\n";
    }
}
