package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;

/**
 * <code>QCStatement</code> is used as a grouping construct for
 * all information relating to an extension.<br>
 *<br>
 * ETSI TS 101 862:<br>
 *<br>
 *      id-etsi-qcs OBJECT IDENTIFIER ::= { itu-t(0) identified-organization(4)<br>
 *                 etsi(0) qc-profile(1862) 1 }<br>
 *<br>
 *      id-etsi-qcs-QcCompliance OBJECT IDENTIFIER ::= { id-etsi-qcs 1 }<br>
 *      id-etsi-qcs-QcLimitValue OBJECT IDENTIFIER ::= { id-etsi-qcs 2 }<br>
 *      id-etsi-qcs-QcRetentionPeriod OBJECT IDENTIFIER ::= { id-etsi-qcs 3 }<br>
 *      id-etsi-qcs-QcSSCD OBJECT IDENTIFIER ::= { id-etsi-qcs 4 }<br>
 * <br>
 *      id-qcs-pkixQCSyntax-v1 OBJECT IDENTIFIER ::= { id-qcs 1 }<br>
 *      id-qcs-pkixQCSyntax-v2 OBJECT IDENTIFIER ::= { id-qcs 2 }<br>
 * <br>
 *      The limit value statement carries a <code>MonetaryValue</code>, the<br>
 *      retention period statement an INTEGER and the pkixQCSyntax-v2<br>
 *      statement a <code>SemanticsInformation</code>.<br>
 * <br>
 *       SemanticsInformation ::= SEQUENCE {<br>
 *       semanticsIdentifier        OBJECT IDENTIFIER   OPTIONAL,<br>
 *       nameRegistrationAuthorities  NameRegistrationAuthorities<br>
 *       OPTIONAL }<br>
 * <br>
 *       NameRegistrationAuthorities ::=  SEQUENCE SIZE (1..MAX) OF<br>
 *       GeneralName<br>
 * <br>
 *
 */
public class QCStatement extends ASN1Sequence
{
	/**
	 * Each ETSI statement OID is the base plus one arc, e.g. id_etsi_qcs + ".2" gives
	 * "0.4.0.1862.1.2".
	 */
	private final static String id_etsi_qcs = "0.4.0.1862.1";
  public  final static String id_etsi_qcs_QcCompliance    = id_etsi_qcs + ".1";
  public  final static String id_etsi_qcs_LimiteValue     = id_etsi_qcs + ".2";
  public  final static String id_etsi_qcs_RetentionPeriod = id_etsi_qcs + ".3";
  public  final static String id_etsi_qcs_QcSSCD          = id_etsi_qcs + ".4";
  
  private final static String id_qcs                      = "1.3.6.1.5.5.7.11";
  /**
   * These are written in full; they equal id_qcs followed by ".1" and ".2".
   */
  public  final static String id_qcs_pkixQCSyntax_v1      = "1.3.6.1.5.5.7.11.1";
  public  final static String id_qcs_pkixQCSyntax_v2      = "1.3.6.1.5.5.7.11.2";

  /**
   * Component order is id at index 0, then info at index 1; setLimiteValue writes by these
   * positions.
   */
  private ASN1ObjectIdentifier qcStatementId;
  private ASN1Type qcStatementInfo;

  /**
   * The constructor initializes object and its fields.
   */
  public QCStatement()
  {
    qcStatementId = new ASN1ObjectIdentifier();
    add(qcStatementId);
    
    // The open type is marked optional; the code treats a cleared optional flag as "info present".
    qcStatementInfo = new ASN1OpenType();
    qcStatementInfo.setOptional(true);
    add(qcStatementInfo);
  }

  /**
   * Decodes a DER-encoded statement and converts known statement infos to their types.
   * @param info The DER encoding
   */
  public QCStatement(byte[] info) throws IOException
  {
    this();
    
    try
    {
      ASN1Tools.derDecode(info, this);
      
      // Only present infos are converted. Unknown statement ids keep the ASN1OpenType. Only the
      // field is reassigned; the element added to the sequence in the constructor is unchanged.
      if (!qcStatementInfo.isOptional())
      {
        if (qcStatementId.toString().equals(id_etsi_qcs_LimiteValue))
        {
        // MonetaryValue
          qcStatementInfo = new MonetaryValue(((ASN1Sequence)((ASN1OpenType)qcStatementInfo).getValue()).getEncoded());
        }
        else if (qcStatementId.toString().equals(id_qcs_pkixQCSyntax_v2))
        {
        // SemanticsInformation
          qcStatementInfo = new SemanticsInformation(((ASN1Sequence)((ASN1OpenType)qcStatementInfo).getValue()).getEncoded());
        }
        else if (qcStatementId.toString().equals(id_etsi_qcs_RetentionPeriod))
        {
        // retention period as ASN1Integer
          qcStatementInfo = new ASN1Integer((BigInteger)qcStatementInfo.getValue());
        }
      }      
    }
    catch (Exception e)
    {
      // Any decode or cast failure surfaces as IOException carrying only the original message.
      throw new IOException(e.getMessage());
    }
  }

  /**
   * The constructor initializes the object setting fields.
   * @param qcStatement The source <code>ASN1Sequence</code>
   */
  public QCStatement(ASN1Sequence qcStatement)
  {
  	// The first element must be the OID. An empty sequence makes next() throw
  	// NoSuchElementException, and a non-OID throws ClassCastException. The info element is
  	// optional.
  	Iterator iter = qcStatement.getCollection().iterator();
  	qcStatementId = (ASN1ObjectIdentifier)iter.next();
    add(qcStatementId);
    
    if (iter.hasNext())
    {
      qcStatementInfo = (ASN1Type)iter.next();
      add(qcStatementInfo); 
    }
  }
  
  /**
   * The constructor initializes the object setting fields.
   * @param qcStatementId The source <code>ASN1ObjectIdentifier</code>
   */
  public QCStatement(ASN1ObjectIdentifier qcStatementId)
  {
    this.qcStatementId = qcStatementId;
    add(qcStatementId);
    
    // No info component is added, so the sequence holds only the id.
    qcStatementInfo = null;
  }
  
  /**
   * The constructor initializes the object setting fields.
   * @param qcStatementId The source <code>ASN1ObjectIdentifier</code>
   * @param qcStatementInfo The source <code>ASN1Type</code>
   */
  public QCStatement(ASN1ObjectIdentifier qcStatementId, ASN1Type qcStatementInfo)
  {
    this.qcStatementId = qcStatementId;
    add(this.qcStatementId);

    this.qcStatementInfo = qcStatementInfo;
    // A null info leaves a one-element sequence.
    if (qcStatementInfo != null)
    	add(this.qcStatementInfo); 
  }
  
  /**
   * This method returns qcStatementId
   */
  public ASN1ObjectIdentifier getStatementId()
  {
    return qcStatementId;
  }

  /**
   * This method returns qcStatementInfo
   */
  public ASN1Type getStatementInfo()
  {
  	// Returns null both when there is no info and when the info is still marked optional.
  	if (qcStatementInfo != null && !qcStatementInfo.isOptional())
  		return qcStatementInfo;
  	else
  		return null;
  }

  /**
   * This method returns string representation of this.
   */
  public String toString()
  {
    String str = "\nQCStatement [\n    qcStatementId: "+qcStatementId.toString();
    if (qcStatementInfo != null && !qcStatementInfo.isOptional())
    	str += "\n    qcStatementInfo: "+qcStatementInfo.toString();
    str+="\n]";
    return str;
  }
  
  public void setLimiteValue(MonetaryValue monetaryValue) throws IOException 
  {
  	// A null value is rejected before any component is replaced.
  	if (monetaryValue == null) throw new IOException("monetaryValue must be not null.");

  	qcStatementId = new ASN1ObjectIdentifier(id_etsi_qcs_LimiteValue);
  	set(0,qcStatementId);

  	qcStatementInfo = monetaryValue;
  	// Clearing the optional flag makes getStatementInfo and toString report the new value.
  	qcStatementInfo.setOptional(false);
  	if (getCollection().size() > 1)
  		set(1,qcStatementInfo);
  	else
  		add(qcStatementInfo);
  }
}
