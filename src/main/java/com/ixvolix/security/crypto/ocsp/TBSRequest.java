/*
 * Models the to-be-signed body of an OCSP request as a four-element sequence: a [0] version
 * defaulting to 0, a [1] requestor GeneralName, the list of SingleRequest entries, and [2] request
 * extensions. The tagged elements start out optional. Constructors build placeholders, then add
 * one request or decode bytes into them. Requests and extensions are each kept in a Vector
 * mirrored into an ASN1SequenceOf. The add methods first pull decoded entries into the Vector,
 * then rebuild the encoded list from it. setRequestor and setReqExtensions flip their tag to
 * present, and toString relies on those flags.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("serial")
public class TBSRequest extends ASN1Sequence {

    private ASN1Integer version; // DEFAULT v1(0)
    private ASN1TaggedType requestorName; // OPTIONAL  @see GeneralName
    private ASN1SequenceOf requestList; // SEQUENCE OF Request
    private ASN1TaggedType requestExtensions; // OPTIONAL  [2]  @see X509Extensions
    
    private GeneralName generalName;
    private Vector<SingleRequest> reqListVector;
    private ASN1SequenceOf extensions;
    private Vector<X509Extension> reqExtsVector;
    
    
    /**
     * Builds all four elements as placeholders. Subclasses and the public constructors start here.
     */
    protected TBSRequest() {
        super(4);
        version = new ASN1Integer(0);
        // The version wrapper is not kept in a field, and no method here changes version after
        // construction.
        ASN1TaggedType taggedType = new ASN1TaggedType(0, version, true);
        taggedType.setOptional(true);
        this.add(taggedType);
        generalName = new GeneralName();
        requestorName = new ASN1TaggedType(1, generalName, true);
        requestorName.setOptional(true);
        this.add(requestorName);
        reqListVector = new Vector<SingleRequest>();
        requestList = new ASN1SequenceOf(SingleRequest.class);
        // Adds nothing, because the Vector is empty at this point.
        requestList.addAll(reqListVector);
        this.add(requestList);
        reqExtsVector = new Vector<X509Extension>();
        extensions = new ASN1SequenceOf(X509Extension.class);
        extensions.addAll(reqExtsVector);
        requestExtensions = new ASN1TaggedType(2, extensions, true);
        requestExtensions.setOptional(true);
        this.add(requestExtensions);
    }

    public TBSRequest(SingleRequest request) {
        this();
        addRequest(request);
    }
    
    /**
     * This constructor creates a TBSRequest Object holding one
     * SingleRequest for the given certificate and its issuer.
     */
    public TBSRequest(X509Certificate x509, X509Certificate issuerCert)
            throws NoSuchAlgorithmException, IOException {
        this();
        addRequest(x509, issuerCert);
    }

    public TBSRequest(X509Certificate x509, X509Certificate issuerCert, 
            AlgorithmIdentifier aid)
            throws NoSuchAlgorithmException, IOException {
        this();
        addRequest(x509, issuerCert, aid);
    }

    public TBSRequest(byte[] decoded) throws IOException {
        this();
        // Fills the placeholders. The requests and extensions stay only in their sequences until a
        // getter loads them.
        ASN1Tools.derDecode(decoded, this);
    }

    public Vector<SingleRequest> getRequests() {
        // Guards against a null Vector before the lazy load.
        if (reqListVector == null)
            reqListVector = new Vector<SingleRequest>();
        // Copies decoded requests only while the Vector is empty; afterwards the same Vector is
        // returned and shared with callers.
        if (reqListVector.size() == 0) {
            Iterator reqsItr = requestList.iterator();
            while(reqsItr.hasNext())
                reqListVector.addElement((SingleRequest) reqsItr.next());
        }
        return reqListVector;
    }
    
    public void addRequest(SingleRequest req) {
        // Loads decoded requests first so they are kept. For example, one decoded request plus
        // addRequest leaves two, and both are re-encoded.
        getRequests().add(req);
        // Clear-then-add keeps the encoded list identical to the Vector, with no duplicates from
        // earlier adds.
        requestList.clear();
        requestList.addAll(reqListVector);
        this.set(2, requestList);
    }
    
    /**
     * Adds a SingleRequest without extensions for the given
     * certificate and its issuer.
     */
    public void addRequest(X509Certificate x509, X509Certificate issuerCert)
            throws NoSuchAlgorithmException, IOException {
        addRequest(new SingleRequest(x509, issuerCert));
    }
    
    public void addRequest(X509Certificate x509, X509Certificate issuerCert, 
            AlgorithmIdentifier aid) throws NoSuchAlgorithmException, IOException {
        addRequest(new SingleRequest(x509, issuerCert, aid));
    }
    
    public void setRequestor(GeneralName name) {
        // No set() call is needed because the wrapper already sits at index 1; only its inner
        // value and flag change.
        generalName = name;
        requestorName.setInnerType(generalName);
        requestorName.setOptional(false);
    }
    
    public GeneralName getRequestorName() {
        return generalName;
    }
    
    public void addReqExtension(X509Extension ext) {
        // Loads decoded extensions before appending, then rebuilds the encoded list from the whole
        // Vector.
        getReqExtensions().add(ext);
        setReqExtensions(reqExtsVector);
    }
    
    public void setReqExtensions(Vector<X509Extension> reqExts) {
        // Keeps the caller's Vector by reference. Marks [2] present even for an empty Vector.
        reqExtsVector = reqExts;
        extensions.clear();
        extensions.addAll(reqExtsVector);
        requestExtensions.setInnerType(extensions);
        requestExtensions.setOptional(false);
    }
    
    public X509Extension getReqExtension(String oid) {
        // Tries loading decoded extensions before concluding there are none.
        if (reqExtsVector.size() == 0)
            getReqExtensions();
        if (reqExtsVector.size() == 0)
            return null;
        
        // Returns the first extension whose OID matches, or null.
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
        Enumeration<X509Extension> enumeration = reqExtsVector.elements();
        while (enumeration.hasMoreElements()) {
            X509Extension ext = enumeration.nextElement();
            if (ext.getOID().equals(id)) 
                return ext;
        }
        
        return null;
    }
    
    public Vector<X509Extension> getReqExtensions() {
        // Copies from the decoded sequence only while the Vector is empty.
        if (reqExtsVector.size() == 0) {
            Iterator extItr = extensions.iterator();
            while(extItr.hasNext())
                reqExtsVector.addElement((X509Extension) extItr.next());
        }
        return reqExtsVector;
    }

    /**
     * this method outputs a DER encoded TBSRequest object
     */
    public void output(OutputStream ostream) throws IOException {
        try {
            // Writes the current components to the stream without closing the encoder.
            DEREncoder enc = new DEREncoder(ostream);
            encode(enc);
        } catch (ASN1Exception e) {
            throw new IOException(e.toString());
        }
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer("\nTBSRequest [\n");
        buf.append("\n version: ").append(version.getBigInteger());
        // The requestor is reported as present only after setRequestor cleared the optional flag.
        if (!requestorName.isOptional())
            buf.append("\n requestorName: ").append(requestorName);
        else
            buf.append("\n requestorName: NOT PRESENT");
        Enumeration<SingleRequest> enumeration = getRequests().elements();
        int i = 0;
        buf.append("\n requestList:");
        while (enumeration.hasMoreElements()) {
            buf.append("\n(").append(i).append("): ");
            buf.append(enumeration.nextElement());
            i++;
        }
        Vector<X509Extension> extVect = this.getReqExtensions();
        if (extVect.size() > 0) {
            buf.append("\n requestExtensions {");
            try {
                // Reuses SingleRequest's renderer through a throwaway instance; any exception
                // leaves the braces empty.
                buf.append(new SingleRequest().toString(extVect));
            }
            catch (Exception e) {}
            buf.append("\n }");
        }
        buf.append("\n ]");
        
        return buf.toString();
    }
    
}
