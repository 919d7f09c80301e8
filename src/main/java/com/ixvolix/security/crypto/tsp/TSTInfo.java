package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.Vector;

import sun.security.util.HexDumpEncoder;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * Represents TimeStampToken info, 
 * It will be compliance with RFC 3161.
 * <pre>
 * The eContentType for a TimeStampToken is defined as
 * id-ct-TSTInfo.  The eContent for for a TimeStampToken is a DER
 * encoded value of TSTInfo.  The ASN.1 syntax for TSTInfo is as
 * follows:
 *
 *	id-ct-TSTInfo OBJECT IDENTIFIER ::= { -- Control
 *		iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9)
 *		smime(16) id-ct(1) 4 }
 *
 *	TSTInfo ::= SEQUENCE  {
 *		version			INTEGER  { v1(1) },
 *		policy			TSAPolicyId,
 *		messageImprint		MessageImprint,
 *			-- MUST have the same value as the similar field in
 *			-- TimeStampReq
 *		serialNumber		INTEGER,
 *			-- Time-Stamping users MUST be ready to accommodate integers
 *			-- up to 160 bits.
 *		genTime			GeneralizedTime,
 *		accuracy		Accuracy		OPTIONAL,
 *		ordering		BOOLEAN 		DEFAULT FALSE,
 *		nonce			INTEGER			OPTIONAL,
 *			-- MUST be present if the similar field was present
 *			-- in TimeStampReq.  In that case it MUST have the same value.
 *		tsa			[0] GeneralName		OPTIONAL,
 *		extensions		[1] IMPLICIT Extensions OPTIONAL
 *    }
 *
 *	Accuracy ::= SEQUENCE {
 *		seconds			INTEGER      	OPTIONAL,
 *		millis		[0] INTEGER  		OPTIONAL,
 *		micros		[1] INTEGER  		OPTIONAL
 *    }
 * </pre>
 */
public class TSTInfo extends ASN1Sequence
    implements Serializable {
    
	/**
	 * These fields mirror the TSTInfo fields listed above. A null accuracy part, nonce, tsa or
	 * extensions means that field is absent. eContent_ caches the DER bytes, and getEncoded
	 * returns them once they are set.
	 */
	private int version_;
	private ObjectIdentifier policyId_;
	private BigInteger serialNumber_;
	private String hashAlgorithm_;
	private byte[] hashedMessage_;
	private Date genTime_;
	private BigInteger accuracySecs_ = null;
	private BigInteger accuracyMilliSecs_ = null;
	private BigInteger accuracyMicroSecs_ = null;
	private boolean ordering_ = false;
	private BigInteger nonce_ = null;
	private GeneralName tsa_ = null;
	private X509Extension[] extensions_ = null;
	private byte[] eContent_ = null;
	private boolean certReq_ = false;

    /**
     * Constructs a new TSTInfo object.
     */
	public TSTInfo() {
		super();
	}

    /**
     * Constructs a new TSTInfo object. It will decode
     * an encoded value
     *
     * @param encoded An DER value for TSTInfo object
     * @throws IOException if the value is not a correct DER value for TSTInfo.
     */
	public TSTInfo(byte[] encoded) throws Exception {
		this();
		int code = -1;
		if (encoded == null) {
			throw new IOException("No TimeStamp token info.");
		}
		// parse returns -1 on success. Any other value is turned into failure text through
		// TimeStampResp.
		code =  parse(encoded);
		if (code != -1) {
			throw new IOException("TimeStampTokenInfo failure code: " + 
				TimeStampResp.getFailureCodeAsText(code));
		}
	}

	protected byte[] getEContent() throws Exception {
		if (eContent_ == null) {
			eContent_ = getEncoded();
		}
		return eContent_;
	}

	/*
	 * Decodes the DER value; returns -1 on success and TimeStampResp.BAD_FORMAT when the
	 * content is malformed.
	 */
	private int parse(byte[] encoded) throws Exception {
		// The received bytes are cached before any check, so getEncoded and getEContent return
		// exactly what was parsed rather than a re-encoding.
		eContent_ = encoded;
    	byte[] aux = null;
    	int mdsize = -1;
		DerValue derValue = new DerValue(encoded);
		if ( derValue.tag != DerValue.tag_Sequence) {
			return TimeStampResp.BAD_FORMAT;
		}
		version_ = derValue.data.getInteger();
		// Only version v1 is accepted. Any other value yields failure code BAD_FORMAT.
		if (version_ != 1) {
			return TimeStampResp.BAD_FORMAT;
		}
		DerValue imprint = derValue.data.getDerValue();
		// The policy OID is read only when the next element is an OID. Otherwise that same element
		// is taken as the MessageImprint.
		if (imprint.tag == DerValue.tag_ObjectId) {
			policyId_ = imprint.getOID();
			imprint = derValue.data.getDerValue();
		}
		try {
			// The first element of the AlgorithmIdentifier must be the hash OID, and the "AMB"
			// provider must know it. An unknown algorithm or a malformed imprint yields BAD_FORMAT.
			DerValue[] sequence = imprint.data.getSequence(0);
			hashAlgorithm_ = sequence[0].getOID().toString();
			mdsize = MessageDigest.
				getInstance(hashAlgorithm_, "AMB").getDigestLength();
		}catch (Exception ex) {
			return TimeStampResp.BAD_FORMAT;
		}
		aux = imprint.data.getOctetString();
		hashedMessage_ = aux;
		// The imprint must be exactly one digest long. For the SHA-1 OID 1.3.14.3.2.26,
		// hashedMessage must be 20 bytes.
		if (mdsize != aux.length) {
			return TimeStampResp.BAD_FORMAT;
		}
		serialNumber_ = derValue.data.getBigInteger();
		try {
			genTime_ = derValue.data.getGeneralizedTime();			
		}catch (Exception ex) {
			return TimeStampResp.BAD_FORMAT;
		}
		if (genTime_ == null) {
			return TimeStampResp.BAD_FORMAT;
		}
		// These optional fields are cleared first, so any field missing from the input reads as
		// null afterwards.
		accuracyMicroSecs_ = null;
		accuracyMilliSecs_ = null;
		accuracySecs_ = null;
		tsa_ = null;
		extensions_ = null;
		// The optional fields are recognised by tag, not by position. SEQUENCE is accuracy,
		// BOOLEAN is ordering, INTEGER is nonce, 0xA0 is tsa and 0xA1 is extensions. Unknown tags
		// are skipped.
		while (derValue.data.available() > 0) {
			DerValue data = derValue.data.getDerValue();
			if (data.tag == DerValue.tag_Sequence) {
				while (data.data.available() > 0) {
					DerValue tmp = data.data.getDerValue();					
					if (tmp.tag == DerValue.tag_Integer) {
						accuracySecs_ = tmp.getBigInteger();
					}
					else if (tmp.tag == (byte)0x80) {
						accuracyMilliSecs_ = new BigInteger(tmp.data.toByteArray());
					}
					else if (tmp.tag == (byte)0x81) {
						accuracyMicroSecs_ = new BigInteger(tmp.data.toByteArray());
					}
				}
			}
			else if (data.tag == DerValue.tag_Boolean) {
				ordering_ = data.getBoolean();
			}
			else if (data.tag == DerValue.tag_Integer) {
				nonce_ = data.getBigInteger();
			}
			else if (data.tag == (byte)0xA0) { //[0] GeneralName
				// 0xA0 is a constructed [0]. The GeneralName is the single element wrapped inside
				// it.
				tsa_ = new GeneralName(data.data.getDerValue().toByteArray());
				
			}
			else if (data.tag == (byte)0xA1) { //[1] Extensions
				Vector<X509Extension> v = new Vector<X509Extension>();
				while (data.data.available() > 0) {
					// Each Extension is a SEQUENCE of extnID, an optional critical BOOLEAN and an
					// extnValue OCTET STRING. Three elements means critical is present; otherwise
					// it stays false.
					DerValue[] sequence = data.data.getSequence(0);
					if (sequence != null) {
						ASN1ObjectIdentifier id = 
							new ASN1ObjectIdentifier(sequence[0].getOID().toString());
						boolean critical = false;
						ASN1OctetString asnValue = null;
						if (sequence.length == 3) {
							critical = sequence[1].getBoolean();
							asnValue = new ASN1OctetString(sequence[2].getOctetString());
						}
						else {
							asnValue = new ASN1OctetString(sequence[1].getOctetString());
						}
						asnValue.setExplicit(false);
						v.add(new X509Extension(id, critical, asnValue));
					}
				}
				// An empty [1] leaves extensions_ null, so getExtensions returns null, never an
				// empty array.
				if (v.size() > 0) {
					extensions_ = new X509Extension[v.size()];
					try {
						for (int i = 0; i < v.size(); i++) {
							extensions_[i] = v.get(i);
						}
					}catch (Exception ex) {
						return TimeStampResp.BAD_FORMAT;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Returns true only when every content field is unset, as after the no-argument constructor.
	 * toString relies on it to avoid printing an empty object.
	 */
	public boolean isDetached() {
		if (policyId_ == null &&
			hashAlgorithm_ == null &&
			hashedMessage_ == null &&
			serialNumber_ == null &&
			genTime_ == null &&
			accuracySecs_ == null &&
			accuracyMilliSecs_ == null &&
			accuracyMicroSecs_ == null) 
		{
			ordering_ = false;
			if (ordering_ == false &&
				nonce_ == null &&
				tsa_ == null &&
				extensions_ == null &&
				eContent_ == null)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		// An object with no content prints a single fixed line instead of a field dump.
		if (isDetached()) {
			return "Uninitialized TSTInfo Object";
		}
		HexDumpEncoder encoder = new HexDumpEncoder();
		StringBuffer inf = new StringBuffer();
		inf.append("\nTSTInfo [");
		inf.append("\n  Version: ").append(this.version_);
		inf.append("\n  Policy:").append(this.policyId_);
		inf.append("\n  MessageImprint [\n    hashAlgorithm: ").
		                            append(this.hashAlgorithm_);
		inf.append("\n    hashedMessage: ").append("\n").
		   append(encoder.encodeBuffer(this.hashedMessage_)).append("\n  ]");
		inf.append("\n  SerialNumber: ").append(this.serialNumber_);
		inf.append("\n  GenDate: ").append(this.genTime_);
		if (this.accuracySecs_ != null) {
			inf.append("\n  Accuracy Secs     : ").
			                                 append(this.accuracySecs_);
		}
		else {
			inf.append("\n  Accuracy Secs     : Not Present");
		}
		if (this.accuracyMilliSecs_ != null) {
			inf.append("\n  Accuracy MilliSecs: ").
			                                 append(this.accuracyMilliSecs_);
		}
		else {
			inf.append("\n  Accuracy MilliSecs: Not Present");
		}
		if (this.accuracyMicroSecs_ != null) {
			inf.append("\n  Accuracy MicroSecs: ").
			                                 append(this.accuracyMicroSecs_);
		}
		else {
			inf.append("\n  Accuracy MicroSecs: Not Present");
		}
		inf.append("\n  Ordering: ").append(this.ordering_);
		if (this.nonce_ != null) {
			inf.append("\n  Nonce: ").append(this.nonce_);
		}
		else {
			inf.append("\n  Nonce: Not Present");
		}
		if (this.tsa_ != null) {
			inf.append("\n  TimeStampAuthority: ").append(this.tsa_);
		}
		else {
			inf.append("\n  TimeStampAuthority: Not Present");
		}
		if (this.extensions_ != null && this.extensions_.length > 0) {
			inf.append("\n  Extensions: ").append(extensions_.length).
			    append(" [");
			for (int i = 0, length = this.extensions_.length; 
			      i < length; i++) {
				inf.append("\n    (").append(i).append(") ").
				    append(extensions_[i].toString());
			}
			inf.append("    ]");
		}
		else {
			inf.append("\n  Extensions: Not Present");
		}
		return inf.toString();
	}

    /**
     * Returns the GeneratedTime info in this TimeStampToken.
     */
	public Date getGenTime() {
		return this.genTime_;
	}
    /**
     * Returns the hash algorithm OID in this TimeStampToken.
     * for example "1.3.14.3.2.26"
     */
	public String getHashAlgorithm() {
		return this.hashAlgorithm_;
	}
    /**
     * Returns the message Digest in this TimeStampToken.
     */
	public byte[] getHashedMessage() {
		return this.hashedMessage_;
	}
    /**
     * Returns the nonce (BigInteger) in this TimeStampToken.
     */
	public BigInteger getNonce() {
		return this.nonce_;
	}
    /**
     * Returns the TSA GeneralName in this TimeStampToken.
     */
	public GeneralName getTsaGeneralName() {
		return this.tsa_;
	}
    /**
     * Returns the accuracy in this TimeStampToken.
     * <ul>
     *  <li> seconds      = ac[0] </li>
     *  <li> milliseconds = ac[1] </li>
     *  <li> microseconds = ac[2] </li>
     * </ul>
     * 
     * @return null if the encoded token has not information
     *         about the accuracy.
     */
	public int[] getAccuracy() {
		// Returns null only when all three parts are absent. An absent part is reported as -1.
		// intValue keeps only the low 32 bits of larger values.
		if (this.accuracySecs_ == null &&
			this.accuracyMilliSecs_ == null &&
			this.accuracyMicroSecs_ == null ) 
		{
			return null;
		}
		int[] ac = new int[]{-1, -1, -1};
		if (this.accuracySecs_ != null) {
			ac[0] = this.accuracySecs_.intValue();
		}
		if (this.accuracyMilliSecs_ != null) {
			ac[1] = this.accuracyMilliSecs_.intValue();
		}
		if (this.accuracyMicroSecs_ != null) {
			ac[2] = this.accuracyMicroSecs_.intValue();
		}
		return ac;
	}
    /**
     * Returns the accuracy in this TimeStampToken
     * in seconds.
     * 
     * @return null if the value has not been set
     */
	public BigInteger getAccuracySeconds() {
		if (this.accuracySecs_ != null) {
			return this.accuracySecs_;
		}
		return null;
	}
    /**
     * Returns the accuracy in this TimeStampToken
     * in milliseconds.
     * 
     * @return null if the value has not been set
     */
	public BigInteger getAccuracyMilliSeconds() {
		if (this.accuracyMilliSecs_ != null) {
			return this.accuracyMilliSecs_;
		}
		return null;
	}
    /**
     * Returns the accuracy in this TimeStampToken
     * in microseconds.
     * 
     * @return null if the value has not been set
     */
	public BigInteger getAccuracyMicroSeconds() {
		if (this.accuracyMicroSecs_ != null) {
			return this.accuracyMicroSecs_;
		}
		return null;
	}
    /**
     * Returns the ordering value in this TimeStampToken.
     */
	public boolean getOrdering() {
		return this.ordering_;
	}
    /**
     * Returns the Serial number BigInteger in this TimeStampToken.
     */
	public BigInteger getSerialNumber() {
		return this.serialNumber_;
	}
    /**
     * Returns the version integer in this TimeStampToken.
     */
	public int getVersion() {
		return this.version_;
	}
    /**
     * Returns the TSA Policy Id  in this TimeStampToken.
     */
	public ObjectIdentifier getTSAPolicyId() {
		return this.policyId_;
	}
    /**
     * Returns the array of X509Extension in this TimeStampToken.
     * 
     * @return null if there is not extension.
     */
	public X509Extension[] getExtensions() {
		return this.extensions_;
	}

    /**
     * Returns the canonical DER encoding as byte array for this 
     * TSTInfo Object.
     * @throws If an error occurs during encoding operation.
     */
	@Override
	public byte[] getEncoded() throws IOException
	{
		// Once eContent_ is set, it is returned as is. A parsed object therefore yields its
		// original input, and setters called afterwards do not change the encoding.
		if (eContent_ != null) {
			return eContent_;
		}
		eContent_ = null;
		try {
			this.add(new ASN1Integer(this.version_));
			if (this.policyId_ != null) {
				this.add(new ASN1ObjectIdentifier(this.policyId_.toString()));
			}
			ASN1Sequence dataHash = new ASN1Sequence();
			ASN1Sequence algorithmID = new ASN1Sequence();
			// hashAlgorithm, hashedMessage, serialNumber and genTime are required. Each missing
			// one raises IOException with its own message. The policy is written only when set.
			if (this.hashAlgorithm_ == null ||
				"".equals(this.hashAlgorithm_)) 
			{
				throw new IOException("The hashAlgorithmId is empty.");
			}
			algorithmID.add(new ASN1ObjectIdentifier
					(this.hashAlgorithm_));
			dataHash.add(algorithmID);
			if (this.hashedMessage_ == null) {
				throw new IOException("The hashedMessage is empty.");
			}
			dataHash.add(new ASN1OctetString(this.hashedMessage_));
			this.add(dataHash);
			if (this.serialNumber_ == null) {
				throw new IOException("The serialNumber is empty.");
			}
			this.add(new ASN1Integer(this.serialNumber_));
			if (this.genTime_ == null) {
				throw new IOException("The GeneralizedTime is empty.");
			}
			this.add(new ASN1GeneralizedTime(this.genTime_));
			if (this.accuracySecs_ != null ||
				this.accuracyMilliSecs_ != null ||
				this.accuracyMicroSecs_ != null ) 
			{
				// The Accuracy SEQUENCE is emitted only if at least one part is set. Its parts
				// appear in the order seconds, [0] millis, [1] micros, which is the order parse
				// reads tags.
				ASN1Sequence accuracy = new ASN1Sequence();
				if (this.accuracySecs_ != null) {
					accuracy.add(new ASN1Integer(this.accuracySecs_));
				}
				if (this.accuracyMilliSecs_ != null) {
					accuracy.add(new ASN1TaggedType(0, 
						new ASN1Integer(this.accuracyMilliSecs_), false));
				}
				if (this.accuracyMicroSecs_ != null) {
					accuracy.add(new ASN1TaggedType(1, 
						new ASN1Integer(this.accuracyMicroSecs_), false));
				}
				this.add(accuracy);
			}
			this.add(new ASN1Boolean(this.ordering_));
			if (this.nonce_ != null) {
				this.add(new ASN1Integer(this.nonce_));
			}
			if (this.tsa_ != null) {
				// The tsa is written under tag [0] as a wrapped GeneralName, matching the 0xA0
				// handling in parse.
				this.add(new ASN1TaggedType(0, this.tsa_, true));
			}
			if (this.extensions_ != null && this.extensions_.length > 0) {
				ASN1Sequence exts = new ASN1Sequence();
				exts.addAll(Arrays.asList(this.extensions_));
				// Extensions go under tag [1] only when the array is non-empty, so an empty array
				// and null encode the same way.
				this.add(new ASN1TaggedType(1, exts, false));
			}
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            encode(new DEREncoder(baos));
            baos.close();
            this.eContent_ = baos.toByteArray();
		}
		catch (NullPointerException ex) {
			throw new IOException(ex.toString());
		}
		catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
		return this.eContent_;
	}

	/**
	 * Constructs a new TSTInfo object.
	 * @param policyId - String with the OID of the TSA requesting policy.
	 * @param algorithm - String with the OID of the asigned algorithm.
	 * @param digest - Byte array with the result of a valid digest algorithm.
	 * @param number - BigInteger serial number of the time-stamping that
	 *                 will be generated.
	 * @param date - Date informed as time-stamping GeneratedTime value.
	 * @param seconds - BigInteger accuracy.Seconds value.
	 *                  It can be null if the other parameters not are null.
	 * @param millis - BigInteger accuracy.Milliseconds value.
	 *                  It can be null if the other parameters not are null.
	 * @param micros - BigInteger accuracy.Microseconds value.
	 *                  It can be null if the other parameters not are null.
	 * @param order - A boolean ordering flag, the timestamping ordering flag is set.
	 * @param nonce - BigInteger nonce value.
	 *                  It can be null.
	 * @param name - GeneralName with the TSA value.
	 * @param ext - Array of X509Extension with the extension values.
	 */
	public TSTInfo(String policyId, String algorithm, byte[] digest,
			BigInteger number, Date date, BigInteger seconds, BigInteger millis,
			BigInteger micros, boolean order, BigInteger nonce, 
			GeneralName name, X509Extension[] ext) throws IOException
	{
		// Always version 1. policyId must be a dotted OID string: a malformed one raises
		// IOException. The digest and extension arrays are stored as given, not copied.
		version_ = 1;
		policyId_ = ObjectIdentifier.of(policyId);
		hashAlgorithm_ = algorithm; 
		hashedMessage_ = digest;
		serialNumber_ = number;
		genTime_ = date;
		accuracySecs_ = seconds;
		accuracyMilliSecs_ = millis;
		accuracyMicroSecs_ = micros;
		ordering_ = order;
		nonce_ = nonce;
		tsa_ = name;
		extensions_ = ext;
	}

	/**
	 * Constructs a new TSTInfo object.
	 * @param policyId - String with the OID of the TSA requesting policy.
	 * @param algorithm - String with the OID of the asigned algorithm.
	 * @param digest - Byte array with the result of a valid digest algorithm.
	 * @param number - BigInteger serial number of the time-stamping that
	 *                 will be generated.
	 * @param date - Date informed as time-stamping GeneratedTime value.
	 * @param order - A boolean ordering flag, the timestamping ordering flag is set.
	 */
	public TSTInfo(String policyId, String algorithm, byte[] digest,
			BigInteger number, Date date, boolean order) throws IOException
	{
		// Leaves accuracy, nonce, tsa and extensions absent.
		this(policyId, algorithm, digest, number, date, 
			null, null, null, order, null, null, null);
	}

	/**
	 * This method encodes Generalized time as Asn1 byte array.
	 */
	public byte[] getGeneralizedTimeEncoding(Date gTime) throws IOException {
		// A null date yields null instead of an encoding.
		if (gTime == null) {
			return null;
		}
		return new ASN1GeneralizedTime(gTime).getEncoded();
	}

	/**
	 * This method converts Date object to GeneralizedTime string.
	 */
	private String formatDate(Date gTime) {
		if (gTime == null) {
			return null;
		}
		// The calendar uses a zero-offset zone, so the fields are UTC whatever the local zone is.
		// The result looks like YYYYMMDDhhmmss[.fff]Z.
		GregorianCalendar cal = new GregorianCalendar(new SimpleTimeZone(0, ""));
		cal.setTime(gTime);
		StringBuffer buf = new StringBuffer();
		// The year is written as two zero-padded halves, giving four digits; for example, year 805
		// gives "08" + "05".
		buf.append(formatDateInt(cal.get(Calendar.YEAR) / 100));
		buf.append(formatDateInt(cal.get(Calendar.YEAR) % 100));
		buf.append(formatDateInt(cal.get(Calendar.MONTH) + 1));
		buf.append(formatDateInt(cal.get(Calendar.DAY_OF_MONTH)));
		// HOUR runs 0..11, so adding 12 for PM yields the 0..23 hour that GeneralizedTime needs.
		int hour = cal.get(Calendar.HOUR);
		if (cal.get(Calendar.AM_PM) == Calendar.PM) hour += 12;
		// The GENERALIZED-TIME string for GeneratedTime type MUST follow the
		// syntax described in RFC 3161, regardless of the system time zone in
		// which the Time Stamp Authority is located: 'Z' is REQUIRED.
		buf.append(formatDateInt(hour));
		buf.append(formatDateInt(cal.get(Calendar.MINUTE)));
		buf.append(formatDateInt(cal.get(Calendar.SECOND)));
		buf.append(formatMillis(cal.get(Calendar.MILLISECOND)));
		buf.append("Z");
		return buf.toString();
	}

	/**
	 * Pads one digit to two: 7 becomes "07". Two-digit input is returned unchanged.
	 */
	private String formatDateInt(int t) {
		String s = Integer.toString(t);
		if (s.length() == 2) {
			return s;
		}
		return("0" + s);
	}

	/**
	 * This method helps to build the GeneralizedTime string.
	 */
	private String formatMillis(int millis) {
		StringBuffer buff = new StringBuffer();
		if (millis == 0) {
			return buff.toString();
		}
		buff.append(".");
		buff.append(millis / 100);
		millis %= 100;
		if (millis == 0) {
			return buff.toString();
		}
		buff.append(millis / 10);
		millis %= 10;
		if (millis == 0) {
			return buff.toString();
		}
		buff.append(millis);
		return buff.toString();
	}

	/**
	 * This method converts GeneralizedTime
	 * string to Date object.
	 */
	public static Date parseGeneralizedTime(byte[] gTime) 
	                                       throws IOException {
		return new ASN1GeneralizedTime(gTime).getDate();
	}

	/**
	 * This method converts the fractional second digits
	 * string to an int millisecond value.
	 */
	private int parseMillis(String tTime) throws IOException {
		int value = 0, length = tTime.length();
		switch (length) {
		case 0:
			throw new IOException("Invalid fractional second format.");
		case 1:
			value = Integer.parseInt(tTime + "00");
			break;
		case 2:
			value = Integer.parseInt(tTime + "0");
			break;
		case 3:
			value = Integer.parseInt(tTime);
			break;	
		default:
			value = Integer.parseInt(tTime.substring(0, 3));
		}
		return value;
	}
    /**
     * This method sets new serial number of this
     * TSTInfo object.
     * NOTE. Its bitCount value must not exceed 160.
     * 
     * @param number - BigInteger with the new serial number.
     */
	public void setSerialNumber(BigInteger number) throws IOException {
		// A null serial number is rejected with IOException.
		if (number == null) {
			throw new IOException("Error serialNumber: " + number);
		}
		else if (number.bitCount() > 160) {
			throw new IOException("Error serialNumber: bitCount = " +
				number.bitCount() + "; MUST be up to 160 bit");
		}
		this.serialNumber_ = number;
	}
    /**
     * This method constructs this TSTInfo object based
     * on a TimeStampReq data
     * 
     * @param request- TimeStampReq to be used to build or refill this TSTInfo object.
     */
	public void setTimeStampReq(TimeStampReq request) throws IOException {
		try {
			// The request must verify first. verify returns -1 when accepted, and any code of 0 or
			// more aborts before a field is changed. Every exception is rethrown as IOException
			// keeping only its message.
			int code = request.verify(request.getEncoded());
			if (code > -1) {
				throw new IOException("Error request, PKIFailureInfo code: " + code);
			}
		}catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
		this.version_ = request.getVersion();
		// The policy is replaced only by a non-empty request policy. Otherwise the current one is
		// kept.
		String oid = request.getReqPolicy();
		if (oid != null && !oid.equals("")) {
			this.policyId_ = ObjectIdentifier.of(request.getReqPolicy());
		}
		this.hashAlgorithm_ = request.getHashAlgorithm();
		this.hashedMessage_ = request.getHashedMessage();
		// The serial number, genTime, accuracy and tsa are not taken from the request and must be
		// set separately before encoding.
		this.certReq_ = request.getCertReq();
		this.nonce_ = request.getNonce();
		this.extensions_ = request.getExtensions();
	}
    /**
     * This method sets new Generated Time of this
     * TSTInfo object.
     * NOTE. It must be not null.
     * 
     * @param date - Date with the new value to be used.
     */
	public void setGenTime(Date date) {
		this.genTime_ = date;
	}
    /**
     * This method sets new accuracy value of this
     * TSTInfo object.
     * 
     * @param accuracySecs_ - BigInteger with the new value in seconds unit 
     *                        that be used as accuracy value.MUST be between
     *                        0 and 59. This argument can be null.
     * @param accuracyMilliSecs_ - BigInteger with the new value in miliseconds unit
     *                             that be used as accuracy value.MUST be between
     *                             0 and 999. This argument can be null.
     * @param accuracyMicroSecs_ - BigInteger with the new value in microseconds unit
     *                             that be used as accuracy value.MUST be between
     *                             0 and 999. This argument can be null.
     */
	public void setAccuracy(BigInteger accuracySecs_, 
	                             BigInteger accuracyMilliSecs_, 
	                             BigInteger accuracyMicroSecs_) throws IOException
	{
		// Passing three nulls leaves the current accuracy unchanged. The checked ranges are
		// seconds 0..59 and millis and micros 0..999, all compared through intValue.
		if (accuracySecs_ == null &&
			accuracyMilliSecs_ == null &&
			accuracyMicroSecs_ == null ) 
		{
			return;
		}
		if (accuracySecs_ != null) {
			this.accuracySecs_ = accuracySecs_;
			if (this.accuracySecs_.intValue() < 0 ||
				this.accuracySecs_.intValue() > 59 ) 
			{
				throw new IOException("Incorrect value accuracySecs: " +
					this.accuracySecs_ + "; must be 0..60");
			}
		}
		if (accuracyMilliSecs_ != null) {
			this.accuracyMilliSecs_ = accuracyMilliSecs_;
			if (this.accuracyMilliSecs_.intValue() < 0 ||
				this.accuracyMilliSecs_.intValue() > 999 ) 
			{
				throw new IOException("Incorrect value accuracyMilliSecs: " + 
					this.accuracyMilliSecs_ + "; must be 0..999");
			}
		}
		if (accuracyMicroSecs_ != null) {
			this.accuracyMicroSecs_ = accuracyMicroSecs_;
			if (this.accuracyMicroSecs_.intValue() < 0 ||
				this.accuracyMicroSecs_.intValue() > 999 ) 
			{
				throw new IOException("Incorrect value accuracyMicroSecs: " + 
					this.accuracyMicroSecs_ + "; must be 0...999");
			}
		}
	}
    /**
     * This method sets new GeneralName
     * TSTInfo object.
     * 
     * @param gName - GeneralName with the new value to be used.
     */
	public void setGeneralName(GeneralName gName) {
		this.tsa_ = gName;
	}
    /**
     * This method sets new ordering value of this
     * TSTInfo object.
     * 
     * @param order - boolean with the new value to be used.
     */
	public void setOrdering(boolean order) {
		this.ordering_ = order;
	}
    /**
     * This method sets new TSA Policy id value of this
     * TSTInfo object.
     * 
     * @param policy - String that contains TSA Policy id value to be used.
     */
	public void setPolicy(String policy) throws IOException {
		// The policy must be a dotted OID string. A malformed one raises IOException.
		this.policyId_ = ObjectIdentifier.of(policy);
	}

}
