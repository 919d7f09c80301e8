package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.x509.GeneralName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import sun.security.util.DerValue;

/**
 * <code>SemanticsInformation</code> is the statement info of a
 * pkixQCSyntax <code>QCStatement</code>.<br>
 *<br>
 * ETSI TS 101 862:<br>
 *<br>
 *      id-qcs-pkixQCSyntax-v1 OBJECT IDENTIFIER ::= { id-qcs 1 }<br>
 *      id-qcs-pkixQCSyntax-v2 OBJECT IDENTIFIER ::= { id-qcs 2 }<br>
 * <br>
 *       SemanticsInformation ::= SEQUENCE {<br>
 *       semanticsIdentifier        OBJECT IDENTIFIER   OPTIONAL,<br>
 *       nameRegistrationAuthorities  NameRegistrationAuthorities<br>
 *       OPTIONAL }<br>
 *        ( WITH COMPONENTS {..., semanticsIdentifier PRESENT}|<br>
 *        WITH COMPONENTS {..., nameRegistrationAuthorities PRESENT} )<br>
 * <br>
 *       NameRegistrationAuthorities ::=  SEQUENCE SIZE (1..MAX) OF<br>
 *       GeneralName<br>
 *<br>
 *
 */
public class SemanticsInformation extends ASN1Sequence
{
  /**
   * generalNameSeq is the sequence component. nameRegistrationAuthorities is an array view of its
   * entries, filled when decoding or on first read.
   */
  private ASN1ObjectIdentifier semanticsIdentifier;
  private ASN1SequenceOf generalNameSeq;
  private GeneralName[] nameRegistrationAuthorities;

  /**
   * The constructor initializes object and its fields.
   */
  public SemanticsInformation()
  {
    // Both components start optional so a decoder can leave either absent; the empty array serves
    // only as a placeholder.
    semanticsIdentifier = new ASN1ObjectIdentifier();
    semanticsIdentifier.setOptional(true);
    add(semanticsIdentifier);
    
    generalNameSeq = new ASN1SequenceOf(GeneralName.class);
    nameRegistrationAuthorities = new GeneralName[0];
    generalNameSeq.setOptional(true);
    generalNameSeq.add(nameRegistrationAuthorities);
    add(generalNameSeq);
  }

  public SemanticsInformation(ASN1Sequence semanticsInformation) throws IOException
  {
    Iterator iter = semanticsInformation.getCollection().iterator();
    
    // An empty sequence is rejected. Otherwise the first element is either the optional OID or, if
    // not an OID, is tested as the name sequence.
    if(semanticsInformation.size() < 1) throw new IllegalArgumentException("no objects in SemanticsInformation");

    Object obj = iter.next();
    
    if(obj instanceof ASN1ObjectIdentifier)
    {
      semanticsIdentifier = (ASN1ObjectIdentifier)obj;
      add(semanticsIdentifier);
      
      if(iter.hasNext()) obj = iter.next();
      else obj = null;
    }
    
    if ((obj!=null) && (obj instanceof ASN1Sequence))
    {
      // Any ASN1Sequence found here must actually be an ASN1SequenceOf, or the cast throws.
      generalNameSeq = (ASN1SequenceOf)obj;
      
      // decode each GeneralName from the DER encoding of the sequence
      ByteArrayInputStream bais = new ByteArrayInputStream(generalNameSeq.getEncoded());
      DerValue derValue = new DerValue(bais);
      // The array is sized from the element count. If the encoding holds more elements, the index
      // overflows and is rethrown as IOException below.
      nameRegistrationAuthorities = new GeneralName[generalNameSeq.size()];
      
      int i = 0;
      try 
      { 
        // Loops until the sequence's content bytes are consumed.
        while (derValue.data.available() != 0) 
        {
          GeneralName aux = new GeneralName();
          byte[] b = derValue.data.getDerValue().toByteArray();
          ByteArrayInputStream bais2 = new ByteArrayInputStream(b);
          aux.decode(new DERDecoder(bais2));
          nameRegistrationAuthorities[i++] = aux;
          bais2.close();
        }
      }
      catch (Exception e) 
      { 
        // Decoding failures of any kind become IOException carrying the exception text.
        throw new IOException(e.toString()); 
      }
      bais.close();
      add(generalNameSeq);
    }
  }
  
  /**
   * Decodes a DER-encoded SemanticsInformation.
   * @param info The DER encoding
   */
  public SemanticsInformation(byte[] info) throws IOException
  {
    this();
    
    try
    {
      ASN1Tools.derDecode(info, this);

      // The name array is built only when the decoder found the optional sequence.
      if ((!generalNameSeq.isOptional()) && (generalNameSeq.getCollection() != null ))
      { 
        int size = generalNameSeq.getCollection().size();
        Iterator iter = generalNameSeq.getCollection().iterator();

        if (iter!=null)
        {
          nameRegistrationAuthorities = new GeneralName[size];
          for (int i = 0; i < size; i++)
            nameRegistrationAuthorities[i] = (GeneralName)iter.next();
        }
      }
    }
    catch (Exception e)
    {
      // Decoding failures of any kind become IOException carrying the exception text.
      throw new IOException(e.toString());
    }
  } 
  
  /**
   * The constructor initializes the object setting fields.
   * @param semanticsIdentifier The source <code>ASN1ObjectIdentifier</code>
   * @param nameRegistrationAuthorities The source <code>GeneralName[]</code>
   */
  public SemanticsInformation(ASN1ObjectIdentifier semanticsIdentifier, GeneralName[] nameRegistrationAuthorities)
  {
  	// A null argument omits that component. The constraint above requires at least one of the two
  	// to be present.
  	if (semanticsIdentifier != null)
    {
    	this.semanticsIdentifier = semanticsIdentifier;
    	add(this.semanticsIdentifier);
    }

    if (nameRegistrationAuthorities != null)
    {
      this.nameRegistrationAuthorities = nameRegistrationAuthorities;
      generalNameSeq = new ASN1SequenceOf(GeneralName.class);
      generalNameSeq.add(this.nameRegistrationAuthorities);
      add(generalNameSeq); 
    }
  }

  /**
   * The constructor initializes the object setting fields.
   * @param semanticsIdentifier The source <code>ASN1ObjectIdentifier</code>
   */
  public SemanticsInformation(ASN1ObjectIdentifier semanticsIdentifier)
  {
    if (semanticsIdentifier != null)
    {
      this.semanticsIdentifier = semanticsIdentifier;
      add(this.semanticsIdentifier);
    }
  }

  /**
   * The constructor initializes the object setting fields.
   * @param nameRegistrationAuthorities The source <code>GeneralName[]</code>
   */
  public SemanticsInformation(GeneralName[] nameRegistrationAuthorities)
  {
    if (nameRegistrationAuthorities != null)
    {
      this.nameRegistrationAuthorities = nameRegistrationAuthorities;
      generalNameSeq = new ASN1SequenceOf(GeneralName.class);
      generalNameSeq.add(this.nameRegistrationAuthorities);
      add(generalNameSeq); 
    }
  }

  /**
   * This method returns semanticsIdentifier
   * @return semantics Identifier
   */
  public ASN1ObjectIdentifier getSemanticsIdentifier()
  {
  	// Returns null when the identifier is absent or was never decoded, which shows as still
  	// optional.
  	if (semanticsIdentifier == null || semanticsIdentifier.isOptional())
  		return null;
  	else 
  		return semanticsIdentifier;
  }
  
  /**
   * This method returns nameRegistrationAuthorities
   * @return nameRegistrationAuthorities
   */
  public GeneralName[] getNameRegistrationAuthorities()
  {
  	// Never returns null: an absent sequence gives an empty array. An empty or missing array is
  	// rebuilt from the sequence and cached.
  	if (generalNameSeq == null || generalNameSeq.isOptional())
      return new GeneralName[0];
    else if ((nameRegistrationAuthorities == null) || (nameRegistrationAuthorities.length == 0))
    {
      if (generalNameSeq.getCollection() != null )
      { 
        int size = generalNameSeq.getCollection().size();
        Iterator iter = generalNameSeq.getCollection().iterator();

        if (iter!=null)
        {
          nameRegistrationAuthorities = new GeneralName[size];
          for (int i = 0; i < size; i++)
            nameRegistrationAuthorities[i] = (GeneralName)iter.next();
        }
      }
    }
  	return nameRegistrationAuthorities;
  }
  
  /**
   * This method returns string representation of this.
   */
  public String toString()
  {
    String abstractString = "\nSemanticsInformation [";
    if (semanticsIdentifier != null && !semanticsIdentifier.isOptional())
    	abstractString +=  "\n    "+"semanticsIdentifier: "+(semanticsIdentifier.toString());

    // The name list is printed from the array, so it must already match the sequence.
    if (generalNameSeq != null && !generalNameSeq.isOptional())
    {
      abstractString += "\n    nameRegistrationAuthorities: ";
      for (int i = 0; i < nameRegistrationAuthorities.length; i++)
        abstractString += "\n    ["+(i+1)+"] "+nameRegistrationAuthorities[i].toString();
    }
    abstractString += "\n]";
    return abstractString;
  }
}
