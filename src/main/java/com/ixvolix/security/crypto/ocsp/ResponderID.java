package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;

/**
 * ResponderID CHOICE: byName is explicit tag [1] holding a Name, byKey is explicit tag [2] holding
 * an OCTET STRING key hash.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ResponderID extends ASN1Choice {
    private ASN1TaggedType byNameTag_;

    private Name byName_ = new Name();

    private ASN1OctetString byKey_;

    private ASN1TaggedType byKeyTag_;

    // Non-null when the byKey alternative was last chosen; getValue and toString use it to decide
    // which alternative to report.
    private byte[] hash_;

    public ResponderID() {
        super(2);
        byNameTag_ = new ASN1TaggedType(1, byName_, true);
        addType(byNameTag_);
        hash_ = null;
        byKey_ = new ASN1OctetString();
        byKeyTag_ = new ASN1TaggedType(2, byKey_, true);
        addType(byKeyTag_);
    }

    public ResponderID(Name name) {
        this();
        setName(name);
    }

    public ResponderID(PublicKey key) throws IOException {
        this();
        setKeyHash(key);
    }

    /**
     * Set the Name
     * @param name the ByName name
     */
    public void setName(Name name) {
        // Cleared first so getValue and toString report the name after switching from a key hash.
        hash_ = null;
        byName_ = name;
        try {
            byNameTag_.setInnerType(byName_);
        } catch (Exception ex) {
            byNameTag_.setInnerType(byName_);
        }
        setInnerType(byNameTag_);
    }

    /**
     * Builds the KeyHash from the given key.
     * @param key the key to generate the hash of the public key value in case of this ResponderID was built by the key
     * @throws IOException in case of error.
     */
    public void setKeyHash(PublicKey key) throws IOException {
        MessageDigest md;
        try {
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(key);
            // Needs the "AMB" provider; if it is absent the lookup fails and the caller gets an
            // IOException carrying only the message.
            md = MessageDigest.getInstance("SHA1", "AMB");
            //the hash MUST be calculated over the value of the BIT STRING
            hash_ = md.digest(spki.getRawKey());
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
        // Goes through the byte[] overload so the octet string and the selected alternative are
        // set in one place.
        setKeyHash(hash_);
    }

    /**
     * Set the KeyHash
     * @param hash the hash of the public key value in case of this ResponderID was built by the key
     * @throws IOException in case of error.
     */
    public void setKeyHash(byte[] hash) throws IOException {
        try {
            hash_ = hash;
            byKey_.setByteArray(hash);
            byKey_.setExplicit(true);
            byKeyTag_.setInnerType(byKey_);
            setInnerType(byKeyTag_);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    // Returns the byte[] key hash for byKey, otherwise the Name; callers must check the type.
    public Object getValue() {
        if (hash_ != null) {
            return hash_;
        }
        return byName_;
    }

    public ResponderID(byte[] byteArray) throws IOException {
        this();
        ASN1Tools.derDecode(byteArray, this);

        // After decoding, the selected inner type is the tagged wrapper; its tag number tells
        // which field to fill.
        ASN1TaggedType innerType = (ASN1TaggedType) getInnerType();
        ASN1Type type = innerType.getInnerType();

        if (innerType.getTag() == 2) {
            byKey_ = (ASN1OctetString) type;
            hash_ = byKey_.getByteArray();
        } else if (innerType.getTag() == 1) {
            byName_ = (Name) type;
        } else {
            throw new IOException("Error ASN1TaggedType");
        }
    }

    public byte[] getEncoded() {
        return ASN1Tools.derEncode(this);
    }

    public String toString() {
        StringBuffer result = new StringBuffer("\nResponderID [");

        if (hash_ != null) {
            result.append("\n KeyHash value: ").
                    append(com.ixvolix.util.Hex.encodeWithSpace(hash_));
        } else {
            result.append("\n Name: ").append(byName_.toString());
        }
        result.append("\n ]");

        return result.toString();
    }
}
