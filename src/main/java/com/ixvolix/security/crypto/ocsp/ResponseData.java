/*
 * Models the OCSP ResponseData sequence, with its version, responder ID, production time, single
 * responses and extensions held at positions 0 to 4. Each list is kept twice: as an ASN1SequenceOf
 * that is encoded, and as a Vector handed to callers. The setters rebuild the sequence from the
 * vector, and the getters refill an empty vector from the sequence, which is how decoded content
 * becomes visible. Decoding fills the ASN.1 members, then rebuilds the responder ID through its
 * own byte-array constructor and keeps the input bytes for getEncoded.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**<pre>
 * RFC-6960 section 4.2.1
 * ResponseData ::= SEQUENCE {
 *             version              [0] EXPLICIT Version DEFAULT v1,
 *             responderID              ResponderID,
 *             producedAt               GeneralizedTime,
 *             responses                SEQUENCE OF SingleResponse,
 *             responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 *
 * Version         ::=  INTEGER  {  v1(0) }
 *
 *</pre>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ResponseData extends ASN1Sequence {

    private ASN1TaggedType versionTag_;

    private ASN1Integer version_;

    private ResponderID responderID_;

    private ASN1GeneralizedTime producedAt_;

    private ASN1SequenceOf responses_;

    // Caller-facing list behind responses_; setResponses stores the caller's own vector here
    // rather than a copy.
    private Vector<SingleResponse> singleResponseVector;

    private ASN1TaggedType responseExtensions_;

    private Vector<X509Extension> extensionsVector;

    private ASN1SequenceOf extensions_;

    // Encoded form reused by getEncoded, taken from the decoded input or from the first encode.
    private byte[] derEncoded = null;

    public ResponseData() {
        super(5);

        version_ = new ASN1Integer(0);
        versionTag_ = new ASN1TaggedType(0, version_, true);
        // Stays optional until setVersion runs, so a fresh instance leaves the default v1 out of
        // the encoding.
        versionTag_.setOptional(true);
        add(versionTag_);

        responderID_ = new ResponderID();
        add(responderID_);

        producedAt_ = new ASN1GeneralizedTime();
        add(producedAt_);

        singleResponseVector = new Vector<>();
        responses_ = new ASN1SequenceOf(SingleResponse.class);
        // Both vectors are empty at this point, so these addAll calls add nothing; the sequences
        // are filled later by the setters or by decoding.
        responses_.addAll(singleResponseVector);
        add(responses_);

        extensionsVector = new Vector<>();
        extensions_ = new ASN1SequenceOf(X509Extension.class);
        extensions_.addAll(extensionsVector);
        responseExtensions_ = new ASN1TaggedType(1, extensions_, true);
        responseExtensions_.setOptional(true);
        add(responseExtensions_);

    }

    public ResponseData(byte[] byteArray) throws IOException {
        this();
        ASN1Tools.derDecode(byteArray, this);

        // The decoded element 1 is re-encoded and parsed by ResponderID(byte[]), which reads the
        // tag. Tag 2 stores the key hash and tag 1 the Name, so getValue and toString on the
        // result reflect the decoded choice.
        responderID_ = new ResponderID(
                ASN1Tools.derEncode((ASN1Type) this.get(1)));
        // Copies the decoded responses into the vector, which is still empty here.
        singleResponseVector = getResponses();
        derEncoded = byteArray;
    }

    public void setVersion(int version) {
        // Negative values are ignored without error. Any value from 0 up, 0 included, makes the
        // tag non-optional, so the version is then written explicitly.
        if (version < 0) {
            return;
        }
        version_ = new ASN1Integer(version);
        versionTag_.setInnerType(version_);
        versionTag_.setOptional(false);
        set(0, versionTag_);
    }

    public int getVersion() {
        return version_.getBigInteger().intValue();
    }

    public ResponderID getResponderID() {
        return responderID_;
    }

    public void setResponderID(ResponderID responderID) throws IOException {
        if (responderID == null) {
            throw new IOException("responderID is null");
        }
        responderID_ = responderID;
        set(1, responderID_);
    }

    public Date getProducedAt() {
        return producedAt_.getDate();
    }

    public void setProducedAt(Date producedAt) throws IOException {
        if (producedAt == null) {
            throw new IOException("producedAt is null");
        }
        producedAt_.setDate(producedAt);
        set(2, producedAt_);
    }

    public void addSingleResponse(SingleResponse singleResponse) throws IOException {
        if (singleResponse != null) {
            // The sequence is cleared and refilled from the whole vector so the two stay in step;
            // adding a second response to an instance that holds one leaves both in the encoding.
            responses_.clear();
            singleResponseVector.add(singleResponse);
            responses_.addAll(singleResponseVector);
            set(3, responses_);
        } else {
            throw new IOException("singleResponse is null");
        }
    }

    public void setResponses(Vector<SingleResponse> responses) throws IOException {
        // An empty vector is rejected as well as null, so this method never leaves the responses
        // sequence empty.
        if (responses != null && responses.size() > 0) {
            singleResponseVector = responses;
            responses_.clear();
            responses_.addAll(singleResponseVector);
            set(3, responses_);
        } else {
            throw new IOException("responses is null or empty.");
        }
    }

    /**
     * Adds one extension to this ResponseData
     * @param extension Extension to be added
     */
    public void addExtension(X509Extension extension) {
        // getExtensions first copies any decoded extensions into the vector, so the new extension
        // is appended after them instead of replacing them.
        getExtensions().add(extension);
        setExtensions(extensionsVector);
    }

    /**
     * Sets (replace previous values) the extensions of this ResponseData
     * @param extensions Extensions to be added
     */
    public void setExtensions(Vector<X509Extension> extensions) {
        extensionsVector = extensions;
        extensions_.clear();
        extensions_.addAll(extensionsVector);
        responseExtensions_.setInnerType(extensions_);
        // The tag becomes non-optional even when the vector is empty, so from then on the
        // extensions field is encoded, possibly as an empty sequence.
        responseExtensions_.setOptional(false);
    }

    /**
     * Returns the extensions of this ResponseData
     * @return the extensions of this ResponseData
     */
    public Vector<X509Extension> getExtensions() {
        // The copy from the sequence runs only while the vector is empty; once the vector holds
        // anything, the sequence is not read here again.
        if (extensionsVector.size() == 0) {
            Iterator iter = extensions_.iterator();
            while (iter.hasNext()) {
                extensionsVector.addElement((X509Extension) iter.next());
            }
        }
        return extensionsVector;
    }

    /**
     * Returns the single responses
     * @return the single responses
     */
    public Vector<SingleResponse> getResponses() {
        if (singleResponseVector.size() == 0) {
            Iterator iter = responses_.iterator();
            while (iter.hasNext()) {
                singleResponseVector.addElement((SingleResponse) iter.next());
            }
        }
        return singleResponseVector;
    }

    public String toString() {
        StringBuffer result = new StringBuffer("\nResponseData [\n");

        result.append("\n version    : ").append(version_.getBigInteger());
        result.append("\n responderID: ").append(responderID_.toString());
        result.append("\n producedAt : ").append(producedAt_.getDate());

        Vector v = getResponses();
        Enumeration elements = v.elements();
        int i = 0;

        result.append("\n responses  : {");
        while (elements.hasMoreElements()) {
            result.append("\n(").append(i).append("): ");
            result.append(elements.nextElement());
            i++;
        }

        result.append("\n }");

        v = getExtensions();

        result.append("\n responseExtensions: {");
        if (v.size() > 0) {
            // Extension formatting is handed to SingleRequest.toString(Vector); if that throws,
            // this section holds only its closing brace.
            try {
                result.append(new SingleRequest().toString(v));
            } catch (Exception ex) {
            }

            result.append("\n }");
        } else {
            result.append("\n     NOT PRESENT\n }");
        }

        result.append("\n]");
        return result.toString();
    }

    //A little speedup
    public byte[] getEncoded() throws IOException {
        if (derEncoded == null) {
            derEncoded = super.getEncoded();
        }

        return derEncoded;
    }
}
