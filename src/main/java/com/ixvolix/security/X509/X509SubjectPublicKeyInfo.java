/*
 * Holds the two parts of a DER SubjectPublicKeyInfo, an algorithm identifier and the raw public
 * key bytes, using the JDK's internal DER classes. One constructor parses a DER SEQUENCE, the
 * others assemble the parts from a JDK AlgorithmId or from project ASN.1 types converted through
 * their dotted OID strings, and encode() writes the same two-element SEQUENCE back.
 */
package com.ixvolix.security.X509;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

public class X509SubjectPublicKeyInfo {
    private AlgorithmId     algorithmId;
    private byte[]          encodedPublicKey;

    public X509SubjectPublicKeyInfo(byte[]  encoded) throws IOException  {
      DerInputStream  in = new DerInputStream(encoded);
      // Only the first two elements are read, AlgorithmIdentifier then BIT STRING; any later
      // elements are ignored.
      DerValue[] value = in.getSequence(2);
      algorithmId = AlgorithmId.parse(value[0]);
      encodedPublicKey = value[1].getBitString(); 
    }

    /**
     * Stores both references as given, with no copy, so later changes to the caller's array show
     * in getEncodedPublicKey and encode.
     */
    public X509SubjectPublicKeyInfo(AlgorithmId algorithmId, byte[] encodedPublicKey) {
      this.algorithmId = algorithmId;
      this.encodedPublicKey = encodedPublicKey;
    }

    public X509SubjectPublicKeyInfo(ASN1ObjectIdentifier  algorithmOID, byte[] encodedPublicKey) throws IOException {
      this.algorithmId = new AlgorithmId(ObjectIdentifier.of(algorithmOID.getOID().toString()));
      this.encodedPublicKey = encodedPublicKey;
    }

    public X509SubjectPublicKeyInfo(AlgorithmIdentifier  algorithmId, byte[] encodedPublicKey) throws IOException
    { 
      try{
      // Any failure here, from OID parsing or the parameter conversion, becomes an IOException
      // holding only ee.toString(), without the original as its cause.
      this.algorithmId = new AlgorithmId(ObjectIdentifier.of(algorithmId.getAlgorithmOID().getOID().toString()), algorithmId.getParameters());
      this.encodedPublicKey = encodedPublicKey;
      } catch(Exception ee){
        throw new IOException(ee.toString());
      }
    }

    public AlgorithmId getAlgorithmId()  {
      return algorithmId;
    }

    public byte[]  getEncodedPublicKey() {
      return encodedPublicKey;
    }

    public byte[]  encode() throws IOException {
     DerOutputStream  out = new DerOutputStream();
     DerOutputStream  tmp = new DerOutputStream();
     tmp.write(algorithmId.encode());
     // Same order as the parsing constructor reads, so encode output can be fed back into it.
     tmp.putBitString(encodedPublicKey);
     // Wraps tmp's bytes in a SEQUENCE tag and length.
     out.write(DerValue.tag_Sequence, tmp);
     return out.toByteArray();
   }
}
