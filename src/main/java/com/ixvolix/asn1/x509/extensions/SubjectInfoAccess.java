package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.x509.X509Extension;

/**
 *
 * RFC3280.txt:<br>
 * <br>
 * Subject Information Access:<br>
 * <br>
 *        The subject information access extension indicates how to access information and services for the subject of the certificate in which the extension appears. When the subject is a CA, information and services may include certificate validation services and CA policy data. When the subject is an end entity, the information describes the type of services offered and how to access them. In this case, the contents of this extension are defined in the protocol specific profiles, which are outside the scope of this specification.<br>
 * <br>
 *        This extension may be included in end entity or CA certificates.<br>
 * <br>
 *        id-pe-subjectInfoAccess OBJECT IDENTIFIER ::= { id-pe 11 }
 * <br>
 *        SubjectInfoAccessSyntax  ::=<br>
 *              SEQUENCE SIZE (1..MAX) OF AccessDescription<br>
 * <br>
 *        AccessDescription  ::=  SEQUENCE {<br>
 *              accessMethod          OBJECT IDENTIFIER,<br>
 *              accessLocation        GeneralName  }<br>
 * <br>
 *        id-ad-caRepository OBJECT IDENTIFIER ::= { id-ad 5 }  (Define in AccessDescription)<br>
 * <br>
 *
 */
public class SubjectInfoAccess extends X509Extension
{
  public static final String NAME           = "SubjectInfoAccess";
  public static final String DESCRIPTIONS    = "descriptions";

  /**
   * The sequence object is the extension value; descriptions are appended in call order.
   */
  private ASN1Sequence accessDescriptionSyntax = new ASN1SequenceOf(AccessDescription.class);

  /**
   * Starts non-critical with an empty sequence; the syntax above is SIZE (1..MAX), so at least one
   * description should be added before encoding.
   */
  public SubjectInfoAccess() throws Exception
  {
    setOID(id_pe_subjectInfoAccess);
    setCritical(false);
    setValue(accessDescriptionSyntax);
  }

  public void addAccessDescription(AccessDescription accessDescription) throws Exception
  {
    accessDescriptionSyntax.add(accessDescription);
    // As in the constructor, setValue is called after each add so the value is set from the
    // updated sequence.
    setValue(accessDescriptionSyntax);
  }

  public String toString(String prefix)
  {
    // The criticality marker ends the header line. The sequence text and the closing brace are
    // each prefixed.
    StringBuffer buf = new StringBuffer(prefix+NAME+" ["+getOID()+"] {");
    if (isCritical())
    {
      buf.append(" (CRITICAL)\n");
    }
    else
    {
      buf.append(" (NOT CRITICAL)\n");
    }
    
    buf.append(prefix).append(this.accessDescriptionSyntax.toString());

    buf.append(prefix).append("}\n");
    return buf.toString();
  }

  public String toString()
  {
    return toString("");
  }
}
