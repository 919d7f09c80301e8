package com.ixvolix.security.crypto.pkcs.pkcs7;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * The encapsulated content of a signed message (RFC 5652 EncapsulatedContentInfo):
 *
 * <pre>
 * EncapsulatedContentInfo ::= SEQUENCE {
 *      eContentType ContentType,
 *      eContent [0] EXPLICIT OCTET STRING OPTIONAL }
 * </pre>
 */
public class ContentInfo {
  private final ObjectIdentifier contentType;

  // null for a detached signature
  private final byte[] content;

  // Reads the next element of the stream.
  public ContentInfo(DerInputStream stream) throws IOException {
    DerInputStream in = stream.getDerValue().toDerInputStream();
    this.contentType = in.getOID();
    if (in.available() > 0) {
      DerValue explicit = in.getDerValue();
      if (!explicit.isContextSpecific((byte)0) || !explicit.isConstructed())
        throw new IOException("eContent must be [0] EXPLICIT");
      this.content = explicit.data.getOctetString();
    } else {
      this.content = null;
    }
    if (in.available() > 0)
      throw new IOException("Unexpected data in EncapsulatedContentInfo");
  }

  public ObjectIdentifier getContentType() {
    return this.contentType;
  }

  // Returns the eContent octets, null when the content is detached.
  public byte[] getContentBytes() throws IOException {
    return this.content == null ? null : this.content.clone();
  }
}
