/*
 * Holds elliptic-curve domain parameters as a DER SEQUENCE of seven components in fixed order:
 * version, field identifier, curve, base point bytes, order, cofactor and hash algorithm. Each
 * component is kept in a field, which the getters read, and also at a fixed index in the
 * underlying sequence, which is what gets encoded. The setters update both, so the two stay in
 * step. The no-argument constructor fills all seven slots, and the setters and value constructors
 * rely on it having run before any set call. The byte-array constructor instead rebuilds the
 * sequence from a DER encoding by appending the decoded components in order.
 */
package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.math.ec.Curve;
import com.ixvolix.security.crypto.math.ec.FieldID;

import java.io.IOException;
import java.math.BigInteger;

public class ASN1ECParameters extends ASN1Sequence
{
  /**
   * Defaults to 1 so that a freshly built sequence already carries a version accepted by
   * setVersion; setVersion replaces this object rather than changing it.
   */
  private ASN1Integer version = new ASN1Integer(1);
  private FieldID fieldID;
  private Curve curve;
  private ASN1OctetString basePoint;
  private ASN1Integer order;
  private ASN1Integer cofactor;
  private AlgorithmIdentifier hashAlgorithm;
  
  public ASN1ECParameters()
  {
    add(version);
    fieldID = new FieldID();
    add(fieldID);
    curve = new Curve();
    add(curve);
    basePoint = new ASN1OctetString();
    add(basePoint);
    order = new ASN1Integer();
    add(order);
    cofactor = new ASN1Integer();
    // Cofactor and hash algorithm are marked optional so that an encoding may leave them out while
    // they hold no value.
    cofactor.setOptional(true);
    add(cofactor);
    hashAlgorithm = new AlgorithmIdentifier();
    hashAlgorithm.setOptional(true);
    add(hashAlgorithm);
  }
  
  /**
   * Builds on the six-argument constructor. A null hashAlgorithm leaves the optional placeholder
   * at index 6; otherwise the given identifier is made mandatory and replaces that placeholder.
   */
  public ASN1ECParameters(int version, FieldID fieldID, Curve curve, 
      ASN1OctetString basePoint, ASN1Integer order, ASN1Integer cofactor, 
      AlgorithmIdentifier hashAlgorithm) 
      throws IOException
  {
    this(version, fieldID, curve, basePoint, order, cofactor);
    if (hashAlgorithm != null)
    {
      this.hashAlgorithm = hashAlgorithm;
      this.hashAlgorithm.setOptional(false);
      set(6, this.hashAlgorithm);
    }
  }
  
  public ASN1ECParameters(int version, FieldID fieldID, Curve curve, 
      ASN1OctetString basePoint, ASN1Integer order, ASN1Integer cofactor) 
      throws IOException
  {
    // Runs the no-argument constructor first so that indexes 0 to 6 exist before the setters call
    // set on them. Any failure, such as a version outside 1 to 3, is rethrown as an IOException
    // carrying only the original message.
    this();
    try
    {
      setVersion(version);
      setFieldID(fieldID);
      setCurve(curve);
      setBase(basePoint);
      setOrder(order);
      setCofactor(cofactor);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }
  }
  
  public void setOrder(ASN1Integer order)
  {
    this.order = order;
    set(4, order);
  }

  public void setCofactor(ASN1Integer cofactor)
  {
    this.cofactor = cofactor;
    set(5, cofactor);
  }
  
  public void setFieldID(FieldID fieldID)
  {
    this.fieldID = fieldID;
    set(1, this.fieldID);
  }
  
  public void setCurve(Curve curve)
  {
    this.curve = curve;
    set(2, curve);
  }
  
  public void setBase(ASN1OctetString basePoint)
  {
    this.basePoint = basePoint;
    set(3, basePoint);
  }
  
  public void setVersion(int version) throws IOException
  {
    // Accepts only 1, 2 and 3; for example, 4 is rejected before the stored field or the sequence
    // slot changes.
    if (version < 1 || version > 3)
      throw new IOException("Incorrect version: " + version);
    this.version = new ASN1Integer(version);
    set(0, this.version);
  }
  
  public int getVersion()
  {
    return version.getBigInteger().intValue();
  }
  
  public FieldID getFieldId()
  {
    return fieldID;
  }
  
  public byte[] getA()
  {
    return curve.getA();
  }

  public byte[] getB()
  {
    return curve.getB();
  }

  public byte[] getSeed()
  {
    return curve.getSeed();
  }

  /**
   * Returns the same octet-string content as getBasePoint.
   */
  public byte[] getG()
  {
    return basePoint.getByteArray();
  }

  public byte[] getBasePoint()
  {
    return basePoint.getByteArray();
  }

  public BigInteger getOrder()
  {
    return order.getBigInteger();
  }

  public int getCofactor()
  {
    return cofactor.getBigInteger().intValue();
  }

  public Curve getCurve()
  {
    return curve;
  }
  
  public AlgorithmIdentifier getHashAlgorithm()
  {
    return hashAlgorithm;
  }
  
  /**
   * Expects a DER SEQUENCE with at least six elements in the order above; a seventh element is
   * read as the hash algorithm. The field identifier and curve are re-encoded and parsed by their
   * own constructors. Any decoding or cast failure is reported as an IOException holding the
   * exception's toString.
   */
  public ASN1ECParameters(byte[] encoded)
    throws IOException
  {
    try
    {
      // Decodes into an open type first so that the tag can be checked before the cast to a
      // sequence.
      ASN1OpenType proxy = new ASN1OpenType();
      ASN1Tools.derDecode(encoded, proxy);
      ASN1Type asn1 = proxy.getInnerType();
      // universal tag 16 is SEQUENCE
      if (asn1.getTag() != 16)
        throw new IOException("ASN.1 tag is not SEQUENCE.");
      ASN1Sequence seq = (ASN1Sequence) asn1;
      version = (ASN1Integer) seq.get(0);
      fieldID = new FieldID(((ASN1Sequence) seq.get(1)).getEncoded());
      curve = new Curve(((ASN1Sequence) seq.get(2)).getEncoded());
      basePoint = (ASN1OctetString) seq.get(3);
      order = (ASN1Integer) seq.get(4);
      cofactor = (ASN1Integer) seq.get(5);
      if (seq.size() == 7)
      {
        hashAlgorithm = (AlgorithmIdentifier) seq.get(6);
        hashAlgorithm.setOptional(false);
      }
      // Unlike the other constructors, this sequence starts empty, so components are appended in
      // index order. Cofactor and hash algorithm are forced non-optional so that re-encoding keeps
      // them.
      add(version);
      add(fieldID);
      add(curve);
      add(basePoint);
      add(order);
      cofactor.setOptional(false);
      add(cofactor);
      if (hashAlgorithm != null)
      {
       hashAlgorithm.setOptional(false);
       add(hashAlgorithm);
      }
    }
    catch (Exception e)
    {
      throw new IOException(e.toString());
    }
  }
}
