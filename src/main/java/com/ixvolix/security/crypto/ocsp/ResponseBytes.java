/*
 * Models the OCSP ResponseBytes pair, a response-type OID plus an octet string, and keeps a parsed
 * BasicOCSPResponse next to the raw bytes when the type is the basic OCSP OID. Builders use
 * setBasicOCSPResponse or setResponse, which write the encoded bytes into the octet string and
 * cache the parsed object. The byte-array constructor decodes first and parses only when the OID
 * matches. getBasicOCSPResponse parses on demand if the cache is empty, and toString prints the
 * parsed form or a hex dump.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.util.Hex;

import java.io.IOException;

/** <pre>
* (RFC-6960): Section 4.2.1
* ResponseBytes ::= SEQUENCE {
*     responseType   OBJECT IDENTIFIER ,
*     response          OCTETSTRING }
* </pre>
*/
@SuppressWarnings({"rawtypes", "unused"})
public class ResponseBytes extends ASN1Sequence {
    // Starts as the basic OCSP OID; this relies on the static field being initialised before any
    // instance exists.
    private ASN1ObjectIdentifier responseType_ = basicResponseID;

    private ASN1OctetString response_;

    private BasicOCSPResponse basicOCSPResponse_;

    private static final ASN1ObjectIdentifier basicResponseID;

    static {
        basicResponseID = X509Extension.id_pkix_ocsp_basic;
    }

    public ResponseBytes() {
        super();

        // Element 0 is the type and element 1 the octet string; the byte-array constructor and the
        // set(0)/set(1) calls rely on this order.
        add(responseType_);
        basicOCSPResponse_ = new BasicOCSPResponse();
        byte[] basic = null;
        // The encoding of an empty BasicOCSPResponse fills the octet string as a placeholder; any
        // exception while encoding is ignored here.
        try {
            basic = basicOCSPResponse_.getEncoded();
        } catch (Exception ex) {
        }
        if (basic != null) {
            response_ = new ASN1OctetString(basic);
        } else {
            response_ = new ASN1OctetString(basic);
        }
        add(response_);
    }

    public ResponseBytes(BasicOCSPResponse basicOCSP) throws IOException {
        this();
        setBasicOCSPResponse(basicOCSP);

    }

    public ResponseBytes(byte[] byteArray) throws IOException {
        this();
        ASN1Tools.derDecode(byteArray, this);
        responseType_ = (ASN1ObjectIdentifier) (get(0));
        response_ = (ASN1OctetString) (get(1));

        // OIDs are compared by their string form. Any other type leaves the parsed object null, so
        // toString falls back to hex and getBasicOCSPResponse tries to parse the bytes when asked.
        if (basicResponseID.toString().equals(responseType_.toString())) {
            basicOCSPResponse_ = new BasicOCSPResponse(response_.
                    getByteArray());
        } else {
            basicOCSPResponse_ = null;
        }
    }

    public ASN1ObjectIdentifier getResponseType() {
        return responseType_;
    }

    public void setResponseType(String oid) {
        responseType_ = new ASN1ObjectIdentifier(oid);
        set(0, responseType_);
    }

    public byte[] getResponse() {
        return response_.getByteArray();
    }

    public void setResponse(byte[] response) throws IOException {
        // Parsing runs before the bytes are stored, so input that fails to parse leaves both the
        // octet string and the cached object unchanged and comes out as an IOException.
        try {
            basicOCSPResponse_ = new BasicOCSPResponse(response);
            response_.setByteArray(response);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public BasicOCSPResponse getBasicOCSPResponse() throws IOException {
        try {
            if (basicOCSPResponse_ == null) {
                basicOCSPResponse_ = new BasicOCSPResponse(response_.
                        getByteArray());
            }
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
        return basicOCSPResponse_;
    }

    public void setBasicOCSPResponse(BasicOCSPResponse basicOCSPResponse) throws IOException {
        try {
            // Encoding comes first, so if it fails neither field is updated.
            response_.setByteArray(basicOCSPResponse.getEncoded());
            basicOCSPResponse_ = basicOCSPResponse;
            set(1, response_);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }

    }

    public String toString() {
        StringBuffer ret = new StringBuffer("\nResponseBytes [\n");

        ret.append("  responseType: ").append(responseType_.toString());
        if (basicResponseID.toString().equals(responseType_.toString())) {
            ret.append(" (BasicOCSPResponse)");
        }
        ret.append("\n  response: ");

        if (basicOCSPResponse_ != null) {
            ret.append(basicOCSPResponse_.toString());
        } else {
            ret.append(Hex.encodeWithSpace(response_.getByteArray()));
        }

        ret.append("\n]");
        return ret.toString();
    }
}
