package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;
import com.ixvolix.util.Misc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * Класс реализует открытый ключ эллиптической криптографии в соответствии со стандартом ГОСТ Р 34.10-2001.
 */
public class ECGostR3410PublicKey implements PublicKey, Serializable {

	private static final long serialVersionUID = 1L;

	public final static String OID = "1.2.643.2.2.19";
	
	/**
	 * Transient, so it is not serialized. After deserialization Q is null and getQ throws
	 * InvalidKeyException; encodedQ is serialized.
	 */
	private transient ECPoint Q; // открытая точка

	private byte[] encodedQ; // код точки Q

	private ECGostR3410ParameterSpec paramSpec;

	private ECGostR3410Parameters params;
	
	private ECGostR3410DomainParameters domainParams = null; // параметры ЭЦП
	
	private byte[] encodedKey = null;
	
	private String isValidMessage = "";

	/**
	 * Реализация интерфейса ключа.
	 *
	 * @param paramSpec спецификация открытого ключа
	 * @throws InvalidKeySpecException Если не удалось инициализировать параметры кривой эллиптиеской криптографии
	 */
	public ECGostR3410PublicKey(ECGostR3410PublicKeySpec paramSpec) throws InvalidKeySpecException {
		this.Q = paramSpec.getQ();
		this.paramSpec = paramSpec.getParams();
		try {
			domainParams = new ECGostR3410DomainParameters(this.paramSpec.getPublicKeyParamSet());
			this.params = new ECGostR3410Parameters();
			this.params.init(this.paramSpec);
		}
		catch (Exception ex) {
			throw new InvalidKeySpecException(ex.toString());
		}
	}

	/**
	 * Инициализация открытого свойства значением <b>Q</b> и заданными параметрами.
	 *
	 * @param Q значение открытого ключа
	 * @throws InvalidParameterSpecException Если не удалось инициализировать параметры кривой эллиптиеской криптографии
	 */
	public ECGostR3410PublicKey(ECPoint Q, ECGostR3410ParameterSpec paramSpec) throws InvalidParameterSpecException {
		this.Q = Q;
		this.paramSpec = paramSpec;
		try {
			domainParams = new ECGostR3410DomainParameters(this.paramSpec.getPublicKeyParamSet());
			this.params = new ECGostR3410Parameters();
			this.params.init(this.paramSpec);
		}
		catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}
	}

	/**
	 * Реализация интерфейса публичного ключа с проверкой формата ключа.  Эта реализация подразумевает, что ключ имел 
	 * закодирован в порядке обратном RFC.
	 *
	 * @param encodedKey закодированный публичный ключ
	 */
	public ECGostR3410PublicKey(byte[] encodedKey, ECGostR3410ParameterSpec paramSpec) throws InvalidParameterSpecException, InvalidKeyException {
		// Here encodedQ keeps the whole DER input as given, still wrapped as an OCTET STRING.
		this.encodedQ = encodedKey.clone();
		ASN1OctetString oct = new ASN1OctetString();
		try {
			ASN1Tools.derDecode(encodedKey, oct);
		}
		catch (Exception ex) {
			throw new InvalidKeyException(ex.toString());
		}
		byte[] derKey = oct.getByteArray();
		int sz = derKey.length/2;
		// x and y must have the same width, so an odd length cannot be split.
		if (derKey.length % 2 != 0) throw new InvalidKeyException("Invalid encoded key length: " + derKey.length);
		byte[] x = new byte[sz];
		byte[] y = new byte[sz];
		// The octets hold x then y, each least significant byte first. Reversing the whole array
		// turns x_le||y_le into y_be||x_be, so the first half is y and the second half is x.
		Misc.arrayReverse(derKey);
		System.arraycopy(derKey, 0, y, 0, sz);
		System.arraycopy(derKey, sz, x, 0, sz);
		this.Q = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
		this.paramSpec = paramSpec;
		try {
			domainParams = new ECGostR3410DomainParameters(this.paramSpec.getPublicKeyParamSet());
			this.params = new ECGostR3410Parameters();
			this.params.init(this.paramSpec);
		}
		catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}
	}

	/**
	 * Реалізация интерфейса публичного ключа с заданими параметрами.
	 *
	 * @param Q значение открытого ключа
	 * @param algParams параметри эллиптической чирфрации
	 * @throws InvalidParameterSpecException Если не удалось инициализировать параметры кривой эллиптиеской криптографии
	 */
	public ECGostR3410PublicKey(ECPoint Q, AlgorithmParameters algParams) throws InvalidParameterSpecException {
		this.Q = Q;
		this.paramSpec = algParams.getParameterSpec(ECGostR3410ParameterSpec.class);
		try {
			domainParams = new ECGostR3410DomainParameters(paramSpec.getPublicKeyParamSet());
			params = new ECGostR3410Parameters();
			params.init(paramSpec);
		}
		catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}
	}
	
	public String getAlgorithm() {
		return "ECGost34310";
	}

	/**
	 * Expects SEQUENCE { SEQUENCE { OID, parameters }, BIT STRING wrapping an OCTET STRING }. The
	 * OID is required but its value is not compared.
	 */
	public ECGostR3410PublicKey(byte[] encoded) throws InvalidKeyException {
		ByteArrayInputStream derstr = new ByteArrayInputStream(encoded);
		try {
	    	DerValue val = new DerValue(derstr);
	    	if (val.tag != DerValue.tag_Sequence) {
	    		throw new InvalidKeyException("Invalid key format");
	    	}
	    	DerValue algid = val.data.getDerValue();
	    	if (algid.tag != DerValue.tag_Sequence) {
	    		throw new InvalidKeyException("AlgId is not a SEQUENCE");
	    	}
	    	DerInputStream paramDer = algid.toDerInputStream();
	    	ObjectIdentifier oid = paramDer.getOID();
	    	if (oid == null) throw new InvalidKeyException("Null OID");
	    	// Parameters are mandatory because the curve is only known from them.
	    	if (paramDer.available() == 0) {
	    		throw new InvalidKeyException("Parameters missing");
	    	}
	    	params = new ECGostR3410Parameters();
	    	params.init(paramDer.getDerValue().toByteArray());
	    	paramSpec = (ECGostR3410ParameterSpec) params.getParameterSpec(ECGostR3410ParameterSpec.class);

	    	// extract the encoded key from the bit string
	    	encodedQ = val.data.getBitString();
	    	// extract the x and y coordinates of the point
	    	DerInputStream stream = new DerInputStream(encodedQ);
	    	// Until Q is set, encodedQ holds the unwrapped coordinate octets; getEncodedQ rebuilds the DER form.
	    	encodedQ = stream.getOctetString();
			int sz = encodedQ.length/2;
	    	if (encodedQ.length % 2 != 0) {
				throw new InvalidKeyException("Invalid encoded key length: " + encodedQ.length);
	    	}
			byte[] x = new byte[sz];
			byte[] y = new byte[sz];
			// Each half is reversed on its own. This gives the same x and y as the whole-array
			// reversal in the constructor taking bytes and a spec.
			System.arraycopy(encodedQ, 0, x, 0, sz);
			System.arraycopy(encodedQ, sz, y, 0, sz);
			Misc.arrayReverse(x);
			Misc.arrayReverse(y);
			Q = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
			encodedQ = null;
	    	// Bytes after the BIT STRING make the key invalid.
	    	if (val.data.available() != 0) {
	    		throw new InvalidKeyException("Excess key data");
		    }
	    	encodedKey = encoded.clone();
		}
		catch(Exception e) {
			// Every failure, including the InvalidKeyExceptions thrown above, is wrapped into one
			// InvalidKeyException.
			throw new InvalidKeyException("Error parsing key encoding: " + e.toString());
		}
	}

	/**
	 * Інформаційное сообщение с заданниями те определения формата ключа.
	 *
	 * @return "X.509".
	 */
	public String getFormat() {
		return "X.509";
	}
	
	/**
	 * @return открытый ключ <b>Q</b>.
	 * @throws InvalidKeyException Атрибут Q не определен
	 */
	public ECPoint getQ() throws InvalidKeyException {
		if (Q == null) throw new InvalidKeyException("No defined the public point.");
		return Q;
	}

	public byte[] getKeyData() throws InvalidKeyException {
		return getEncodedQ();
	}

	public byte[] getEncodedQ() {
		if (encodedQ == null) {
			// Lays out 64 bytes: x least significant byte first in 0..31, then y in 32..63.
			// Example: x = 0x0102 gives 02 01 00 … 00. Short values are zero-padded at the high
			// end, and an array longer than 32 bytes makes System.arraycopy throw.
			byte[] x = BigIntegers.asUnsignedByteArray(Q.getAffineX());
			Misc.arrayReverse(x);
			byte[] y = BigIntegers.asUnsignedByteArray(Q.getAffineY());
			Misc.arrayReverse(y);
			encodedQ = new byte[64];
			System.arraycopy(x, 0, encodedQ, 0, x.length);
			System.arraycopy(y, 0, encodedQ, 32, y.length);
			// кодируем значение OCTET STRING
			encodedQ = ASN1Tools.derEncode(new ASN1OctetString(encodedQ));
		}
		return encodedQ;
	}

	/**
	 * Output is SEQUENCE { SEQUENCE { OID, parameters }, BIT STRING encodedQ }. Returns null on
	 * IOException, otherwise a copy of the cached encoding.
	 */
	public byte[] getEncoded() {
	   try {
			DerOutputStream derKey = new DerOutputStream();
	
			DerOutputStream tmp = new DerOutputStream();
			tmp.putOID(ObjectIdentifier.of(OID));
			DerValue algParams = new DerValue(params.getEncoded());
	        tmp.putDerValue(algParams);
	        derKey.write(DerValue.tag_Sequence, tmp);
			// кодируем открытый ключ

			if (encodedQ == null) encodedQ = getEncodedQ();
			derKey.putBitString(encodedQ);
	
			// кодирование всей структуры
	        DerOutputStream dos = new DerOutputStream();
	        dos.write(DerValue.tag_Sequence, derKey);
			encodedKey = dos.toByteArray();
	    }
	    catch(IOException ex) {
	    	return null;
	    }
	    return encodedKey.clone();
	}
	
	/**
	 * Compares complete encodings, so the same point under different parameters is not equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ECGostR3410PublicKey)) return false;
		return ByteUtils.equals(getEncoded(), ((ECGostR3410PublicKey) obj).getEncoded());
	}

	public int hashCode() {
		// Uses Q and params. A key whose Q is null throws NullPointerException here.
		return Q.hashCode() + params.hashCode();
	}

	public ECGostR3410ParameterSpec getParams() {
		return this.paramSpec;
	}
	
	public ECGostR3410Parameters getParameters() {
		return this.params;
	}
	
	public ECGostR3410DomainParameters getDomainParameters() throws InvalidParameterSpecException {
		// Built lazily from the public key parameter set and then kept.
		if (domainParams == null) {
			domainParams = new ECGostR3410DomainParameters(paramSpec.getPublicKeyParamSet());
		}
		return domainParams;
	}

	public String toString() {
		return "\nECGostR3410PublicKey [\n Qx: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(Q.getAffineX())) + 
				"\n Qy: " + Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(Q.getAffineY())) + "\n parameters: " + params.toString() + "\n]";
	}
	
	/**
	* Проверка валидности открытого ключа.
	* Результат проверки может быть получен из метода getValidError().
	*
	* @return true if key is valid and false wherein.
	*/
	public boolean isValid() {
		// Cleared on every call, so getValidError reports only the latest check.
		isValidMessage = "";
		if (params == null) {
			isValidMessage = "Parameters are not initialized.";
			return false;
		}
		// The point at infinity is rejected before any curve arithmetic.
		if (Q.equals(ECPoint.POINT_INFINITY)) {
			isValidMessage = "Q point is Zero (POINT_INFINITY).";
			return false;
		}
		ECGostR3410DomainParameters domainParams = this.domainParams;
		try {
			if (domainParams == null) {
				domainParams = getDomainParameters();
			}
		}
		catch (Exception ex) {
			isValidMessage = "Invalid Domain parameters: " + ex.toString();
			return false;
		}
		if (domainParams != null) {
			// Each coordinate must lie in [0, p), p the field prime.
			BigInteger p = domainParams.getP();
			if (Q.getAffineX().compareTo(p) >= 0) {
				isValidMessage = "Qx is not bit strings of length m bits";
				return false;
			}
			if (Q.getAffineY().compareTo(p) >= 0) {
				isValidMessage = "Qy is not bit strings of length m bits";
				return false;
			}
			// An extra cap: x must fit in 256 bits even if p were wider.
			if (Q.getAffineX().bitLength() > 256) {
				isValidMessage = "Qy is not length 256 bits.";
				return false;
			}
			GFPElement a = new GFPElement(domainParams.getA(), p);
			GFPElement b = new GFPElement(domainParams.getB(), p);
			EllipticCurveGFP ellCurve = new EllipticCurveGFP(a, b, p);
			GFPElement x = new GFPElement(Q.getAffineX(), p);
			GFPElement y = new GFPElement(Q.getAffineY(), p);
			Point point = new PointGFP(x, y, ellCurve);
			if (!point.onCurve()) {
				isValidMessage = "Q Point is not on curve.";
				return false;
			}
			// Multiplying by the subgroup order q must give the point at infinity. This confirms Q
			// lies in the subgroup and not only on the curve.
			point = point.multiplyBy(domainParams.getQ());
			if (!point.isZero()) {
				isValidMessage = "q*Q != Zero (POINT_INFINITY).";
				return false;
			}
			return true;
		}
		else {
			isValidMessage = "Domain parameters not initialized";
			return false;
		}
	}

	/**
	 * Результат проверки в методе isValid().
	 *
	 * @return Результат проверки в методе isValid().
	*/
	public String getValidError() {
		return isValidMessage;
	}
	
}
