/*
 * Models an X.509 certificate as a three-element ASN.1 sequence of to-be-signed data, signature
 * algorithm and signature bit string, with the fields pointing at the same objects added as the
 * sequence's children. Every constructor adds the components in the order of the ASN.1 definition.
 * The byte-array constructor starts from empty components and hands this sequence to
 * ASN1Tools.derDecode. Equality and hashing both compare the DER encoding, so a Certificate can
 * equal another Certificate or a JDK X509Certificate with identical bytes.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.util.Hex;

import java.security.cert.X509Certificate;

/**
 * Wrap the sequence as a <code>X509Certificate</code> data structure
 *
 * ASN 1 definition for a <code>X509Certificate</code> is as follows:
 *
 * <pre>
 *
 * Certificate ::= SEQUENCE {
 *                            tbsCertificate           TBSCertificate,
 *                            signatureAlgorithm       AlgorithmIdentifier,
 *                            signature                BIT STRING
 *        }
 * </pre>
 */
public class Certificate extends ASN1Sequence {

    private X509TBSCertificate tbsCertificate;
    private AlgorithmIdentifier signatureAlgorithm;
    private ASN1BitString signature;

    public Certificate() {
        super(3);

        tbsCertificate = new X509TBSCertificate();
        add(tbsCertificate);

        signatureAlgorithm = new AlgorithmIdentifier();
        add(signatureAlgorithm);

        signature = new ASN1BitString();
        add(signature);
    }

    /**
     * The signature bytes are wrapped in a new bit string; the other two arguments are added as
     * given, without null checks.
     */
    public Certificate(X509TBSCertificate tbsCertificate, AlgorithmIdentifier signatureAlgorithm, byte[] signature) {
        super(3);

        this.tbsCertificate = tbsCertificate;
        add(this.tbsCertificate);

        this.signatureAlgorithm = signatureAlgorithm;
        add(this.signatureAlgorithm);

        this.signature = new ASN1BitString(signature, 0);
        add(this.signature);
    }

    public Certificate(byte[] bytes) {
        // Calling this() first creates the three children that decoding works on.
        this();

        try {
            ASN1Tools.derDecode(bytes, this);
        }
        catch (Exception ex) {
            // Any decoding failure surfaces as an unchecked IllegalArgumentException carrying only
            // its message.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public X509TBSCertificate getTbsCertificate() {
        return tbsCertificate;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Returns null only when the signature field is null.
     */
    public byte[] getSignature() {
        if (signature != null) return signature.getBytes();

        return null;
    }

    @Override
    public boolean equals(Object other) {

        if (other instanceof Certificate) {
            try {
                return java.util.Arrays.equals(((Certificate) other).getEncoded(), this.getEncoded());
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        // For a JDK certificate, an encoding failure is ignored and the result is false, whereas
        // failures in the Certificate branch above are rethrown.
        if (other instanceof java.security.cert.X509Certificate) {
            try {
                byte[] ba = ((X509Certificate) other).getEncoded();
                return java.util.Arrays.equals(ba, this.getEncoded());
            }
            catch (Exception ex) { }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same encoding that equals compares, keeping the two consistent for
        // Certificate pairs.
        try {
            return java.util.Arrays.hashCode(this.getEncoded());
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        String ret = "\nCertificate [\n"+
                     "  tbsCertificate: "+tbsCertificate.toString()+"\n"+
                     "  signatureAlgorithm: "+signatureAlgorithm.toString()+"\n"+
                     "  signature: ";
        // The signature is printed as space-separated hex and left blank when absent.
        byte[] sig = getSignature();
        if (sig != null)
            ret += Hex.encodeWithSpace(sig);
        return ret +"\n]";
    }
}
