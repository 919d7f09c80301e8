/*
 * Wraps an elliptic-curve public point with its domain parameters so that keys from several
 * sources can be used interchangeably for key agreement. Each constructor fills the point (mQ),
 * its encoded form (mEncodedQ), the parameter spec and, for specs that carry one, an S-box, while
 * the byte[] constructor parses a DER structure instead. getEncodedQ derives the encoded point
 * lazily from mQ and the spec type. getEncoded wraps the parameters and that encoded point in DER
 * and caches the result. equals and hashCode both rest on getEncoded.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.asn1.util.JCA;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410DomainParameters;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.GostR3411ParamSetParameters;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;
import com.ixvolix.util.Misc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;

import sun.security.ec.ECPublicKeyImpl;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

public class ECDHPublicKey implements PublicKey, Serializable {
	/**
	 * Holds the last DER encoding built by getEncoded or passed to the byte[] constructor.
	 * getEncoded overwrites it on every successful call.
	 */
	private byte[] encodedKey = null;
	private ECPoint mQ;
	/**
	 * Stays "EC" after the java.security.interfaces.ECPublicKey constructor and after parsing an
	 * encoding with one of the two EC OIDs, because those paths never assign it.
	 */
	private String keyAlgorithm = "EC";
	private AlgorithmParameterSpec mParams;
	private byte[] mEncodedQ;
	/**
	 * Stays null unless the spec is ParametersWithSBox or, in the spec and GOST constructors,
	 * ECGostR3410ParameterSpec.
	 */
	private byte[] sBox = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Any failure is rethrown as InvalidKeySpecException carrying only the message. That includes
	 * the spec's own exceptions, for example getQ when the spec has no point.
	 */
	public ECDHPublicKey(ECDHPublicKeySpec spec) throws InvalidKeySpecException {
		try {
			mEncodedQ = spec.getEncodedQ();
			mParams = spec.getParams();
			if (mParams instanceof ParametersWithSBox)
				this.sBox = ((ParametersWithSBox) mParams).getSBox();
			else {
				if (mParams instanceof ECGostR3410ParameterSpec) {
					ECGostR3410ParameterSpec p = (ECGostR3410ParameterSpec) mParams;
					String oid = p.getDigestParamSet();
					// For GOST parameters the S-box is not in the spec itself; it comes from the
					// digest parameter set named by the spec's OID.
					GostR3411ParamSetParameters gost3411 = new GostR3411ParamSetParameters(oid);
					sBox = gost3411.getHUZ();
				}
			}
			mQ = spec.getQ();
			keyAlgorithm = spec.getAlgorithm();
		} catch (Exception e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
	}

	/**
	 * The library Point is converted to a JCA ECPoint through its affine coordinates. sBox stays
	 * null on this path.
	 */
	public ECDHPublicKey(ECPublicKey key) throws InvalidKeyException {
		mEncodedQ = key.getEncodedQ();
		mParams = key.getParams();
		Point q = key.getQ();
		mQ = new ECPoint(q.getXAffin().toBigInteger(), q.getYAffin().toBigInteger());
		keyAlgorithm = key.getAlgorithm();
	}

	public ECDHPublicKey(ECGostR3410PublicKey key) throws InvalidKeyException {
		mEncodedQ = key.getEncodedQ();
		mParams = key.getParams();
		// The cast is unconditional, so a key whose parameters are not ECGostR3410ParameterSpec
		// throws ClassCastException, which is not wrapped.
		ECGostR3410ParameterSpec p = (ECGostR3410ParameterSpec) mParams;
		String oid = p.getDigestParamSet();
		GostR3411ParamSetParameters gost3411 = new GostR3411ParamSetParameters(oid);
		sBox = gost3411.getHUZ();
		mQ = key.getQ();
		keyAlgorithm = key.getAlgorithm();
	}

	public ECDHPublicKey(ECPublicKeyImpl key) throws InvalidKeyException {
		try {
			// The JCA key is first turned into the library's ECPublicKey, which supplies both the
			// encoded point and a Point to convert.
			ECPublicKey k1 = new ECPublicKey(key.getW(), new ECParameterSpec(key.getParams()));
			mEncodedQ = k1.getEncodedQ();
			mParams = k1.getParams();
			Point q = k1.getQ();
			mQ = new ECPoint(q.getXAffin().toBigInteger(), q.getYAffin().toBigInteger());
			keyAlgorithm = k1.getAlgorithm();
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public ECDHPublicKey(java.security.interfaces.ECPublicKey key) throws InvalidKeyException {
		try {
			java.security.spec.ECParameterSpec pp = key.getParams();
			mParams = new ECParameterSpec(pp);
			mQ = key.getW();
			// When the key is the JDK implementation, its own encoded public value is reused;
			// otherwise the point is encoded against the curve from the key's parameters.
			if (key instanceof ECPublicKeyImpl) {
				mEncodedQ = ((ECPublicKeyImpl) key).getEncodedPublicValue();
			} else {
				mEncodedQ = ECTools.encodePoint(key.getW(), pp.getCurve());
			}
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public ECDHPublicKey(DSTU4145PublicKey key) throws InvalidKeyException {
		try {
			mParams = key.getParameterSpec();
			if (mParams instanceof ParametersWithSBox)
				this.sBox = ((ParametersWithSBox) mParams).getSBox();
			// The point comes from getValue and the encoding from getKeyData, so neither is
			// recomputed here.
			mQ = key.getValue();
			mEncodedQ = key.getKeyData();
			keyAlgorithm = key.getAlgorithm();
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public ECPoint getQ() throws InvalidKeyException {
		if (this.mQ == null)
			throw new InvalidKeyException("No defined the ECDH public point.");
		return this.mQ;
	}

	/**
	 * Returns the cached encoding when present. Otherwise it encodes mQ according to the spec type
	 * and caches the result. For any other spec type the field stays null and null is returned.
	 */
	public byte[] getEncodedQ() throws InvalidKeyException {
		if (this.mEncodedQ != null)
			return this.mEncodedQ;
		try {
			if (this.mParams instanceof ParametersWithSBox) {
				java.security.spec.ECParameterSpec pp =
						(java.security.spec.ECParameterSpec) ((ParametersWithSBox) this.mParams).getParams();
				this.mEncodedQ = ECTools.encodePoint(this.mQ, pp.getCurve());
			} else if (this.mParams instanceof ECParameterSpec) {
				this.mEncodedQ = ECTools.encodePoint(
						this.mQ, ((ECParameterSpec) this.mParams).getJavaEllipticCurve());
			} else if (this.mParams instanceof ECGostR3410ParameterSpec) {
				// little-endian X, then little-endian Y starting at offset 32, each zero-padded to the
				// 32 bytes of a GOST R 34.10-2001 coordinate
				byte[] xBytes = BigIntegers.asUnsignedByteArray(mQ.getAffineX());
				Misc.arrayReverse(xBytes);
				byte[] yBytes = BigIntegers.asUnsignedByteArray(mQ.getAffineY());
				Misc.arrayReverse(yBytes);
				// Example: an X coordinate that needs 31 bytes is reversed into offsets 0 to 30,
				// and offset 31 keeps its zero. A coordinate longer than 32 bytes makes arraycopy
				// throw, which surfaces as InvalidKeyException.
				mEncodedQ = new byte[64];
				System.arraycopy(xBytes, 0, mEncodedQ, 0, xBytes.length);
				System.arraycopy(yBytes, 0, mEncodedQ, 32, yBytes.length);
			}
		} catch (Exception e) {
			throw new InvalidKeyException(e.getMessage());
		}
		return this.mEncodedQ;
	}

	public AlgorithmParameterSpec getParams() {
		return this.mParams;
	}

	/**
	 * Chooses the AlgorithmParameters algorithm name by spec type; DSTU-style specs use
	 * keyAlgorithm as that name. An unknown spec type, or any provider or init failure, becomes
	 * InvalidParameterException.
	 */
	public AlgorithmParameters getParameters() {
		AlgorithmParameters parameters = null;
		try {
			if (this.mParams instanceof ECParameterSpec) {
				parameters = AlgorithmParameters.getInstance("EC", "AMB");
			} else {
				if (this.mParams instanceof ParametersWithSBox) {
					parameters = AlgorithmParameters.getInstance(this.keyAlgorithm, "AMB");
				} else {
					if (this.mParams instanceof ECGostR3410ParameterSpec) {
						parameters = AlgorithmParameters.getInstance("ECGostR3410", "AMB");
					} else throw new Exception("Invalid ECDHParameterSpec: " + mParams);
				}
			}
			parameters.init(this.mParams);
			return parameters;
		} catch (Exception e) {
			throw new InvalidParameterException(e.toString());
		}
	}

	public String getAlgorithm() {
		return this.keyAlgorithm;
	}

	/**
	 * A null format means the default. Otherwise only "ASN.1" is accepted, ignoring case and
	 * surrounding whitespace.
	 */
	public synchronized byte[] getEncoded(String format) throws java.io.IOException {
		if (format != null) {
			String fmt = format.trim();
			if (fmt.length() == 0) {
				throw new IOException("Format MUST NOT be an empty string");
			} else if (!fmt.equalsIgnoreCase("ASN.1")) {
				throw new IOException("Unknown or unsupported format: " + fmt);
			}
		}
		return getEncoded();
	}

	/**
	 * Builds SEQUENCE { SEQUENCE { OID, parameters }, BIT STRING encoded point }. Only
	 * ECParameterSpec and ParametersWithSBox are encodable. Every other spec type, a null spec,
	 * and any failure make this return null, because the catch swallows them.
	 */
	public synchronized byte[] getEncoded() {
		String oid;
		try {

			DerOutputStream pubKey = new DerOutputStream();
			AlgorithmParameters parameters;
			if (mParams instanceof ECParameterSpec) {
				parameters = AlgorithmParameters.getInstance("ECDSA", "AMB");
				pubKey.putOID(ObjectIdentifier.of("1.2.840.10045.2.1"));
			} else if (mParams instanceof ParametersWithSBox) {
				parameters = AlgorithmParameters.getInstance("DSTU4145", "AMB");
				// The DSTU OID is looked up from keyAlgorithm, so that name must be one JCA.getOID
				// knows.
				oid = JCA.getOID(keyAlgorithm);
				pubKey.putOID(ObjectIdentifier.of(oid));
				this.sBox = ((ParametersWithSBox)mParams).getSBox();
			} else throw new InvalidParameterException("AlgorithmParameters is not allowable: " + mParams.getClass().getName());
			parameters.init(this.mParams);
			pubKey.putDerValue(new DerValue(parameters.getEncoded()));
			DerOutputStream algParam = new DerOutputStream();
			algParam.write(DerValue.tag_Sequence, pubKey);

			// The encoded point may still be unset for keys built from a point alone, so it is
			// derived before being written.
			if (this.mEncodedQ == null) {
				getEncodedQ();
			}
			algParam.putBitString(this.mEncodedQ);
			DerOutputStream derOut = new DerOutputStream();
			derOut.write(DerValue.tag_Sequence, algParam);
			this.encodedKey = derOut.toByteArray();
		} catch (Exception e) {
			return null;
		}
		// A copy is returned so that callers cannot alter the cached encodedKey.
		return encodedKey.clone();
	}

	public byte[] getKeyData() throws InvalidKeyException {
		return getEncodedQ();
	}

	public String getFormat() {
		// The format is reported as "X.509" for every key, including those whose getEncoded
		// returns null.
		return "X.509";
	}

	/**
	 * Keys are compared by their DER encodings, so other supported key types are converted first.
	 * Keys without an encoding (GOST parameters) are compared by parameters and point instead.
	 * A conversion failure throws IllegalArgumentException rather than returning false.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		ECDHPublicKey other;
		try {
			// Only these library and JDK key types are converted. Any other
			// java.security.interfaces.ECPublicKey implementation compares unequal.
			if (obj instanceof ECDHPublicKey)
				other = (ECDHPublicKey) obj;
			else if (obj instanceof ECPublicKey)
				other = new ECDHPublicKey((ECPublicKey) obj);
			else if (obj instanceof DSTU4145PublicKey)
				other = new ECDHPublicKey((DSTU4145PublicKey) obj);
			else if (obj instanceof ECPublicKeyImpl)
				other = new ECDHPublicKey((ECPublicKeyImpl) obj);
			else
				return false;
			byte[] encoded = this.getEncoded();
			return encoded != null ? ByteUtils.equals(encoded, other.getEncoded()) : other.getEncoded() == null
					&& java.util.Objects.equals(this.mParams, other.mParams) && java.util.Objects.equals(this.mQ, other.mQ);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public int hashCode() {
		// Hashes the same DER bytes that equals compares. Keys whose getEncoded returns null all
		// hash to 0.
		return java.util.Arrays.hashCode(getEncoded());
	}

	/**
	 * Parses SEQUENCE { SEQUENCE { OID, parameters }, BIT STRING }. Every failure, including
	 * unsupported OIDs, is rethrown as InvalidKeyException with the cause's text.
	 */
	public ECDHPublicKey(byte[] encoded) throws InvalidKeyException {
		ByteArrayInputStream inStream = new ByteArrayInputStream(encoded);
		try {
			DerValue derKeyVal = new DerValue(inStream);
			if (derKeyVal.tag != DerValue.tag_Sequence) {
				throw new InvalidKeyException("Invalid key format");
			}
			DerValue algid = derKeyVal.data.getDerValue();
			if (algid.tag != DerValue.tag_Sequence) {
				throw new InvalidKeyException("AlgId is not a SEQUENCE");
			}
			DerInputStream derInStream = algid.toDerInputStream();
			ObjectIdentifier algOid = derInStream.getOID();
			if (algOid == null) {
				throw new InvalidKeyException("Null OID");
			}
			if (derInStream.available() == 0) {
				throw new InvalidKeyException("Parameters missing");
			}
			// The parameters are decoded once under a generic name and converted to the concrete
			// spec class only after the OID selects the branch below.
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("ECDH", "AMB");
			parameters.init(derInStream.getDerValue().toByteArray());
			// The bit string is read after the algorithm identifier, which matches the order in
			// which getEncoded writes them.
			this.mEncodedQ = derKeyVal.data.getBitString();
			String oid = algOid.toString();
			if (oid.equals("1.3.132.1.12") || oid.equals("1.2.840.10045.2.1")) {
				this.mParams = parameters.getParameterSpec(ECParameterSpec.class);
				ECPublicKey key = new ECPublicKey(this.mEncodedQ, (ECParameterSpec) this.mParams);
				this.mQ = new ECPoint(key.getQ().getXAffin().toBigInteger(), key.getQ().getYAffin().toBigInteger());
			} else {
				// This is a prefix match, so any OID extending this arc is treated as a DSTU key.
				if (oid.startsWith("1.2.804.2.1.1.1.1.3.1")) {
					this.mParams = parameters.getParameterSpec(ParametersWithSBox.class);
					DSTU4145PublicKey key = new DSTU4145PublicKey((ParametersWithSBox) mParams, mEncodedQ);
					this.mQ = key.getValue();
					this.keyAlgorithm = key.getAlgorithm();
					this.sBox = ((ParametersWithSBox) this.mParams).getSBox();
				} else {
					throw new Exception("Unsupported algorithm parameters: " + oid);
				}
			}
			// Rejects trailing bytes after the bit string, so only a structure with exactly two
			// elements is accepted.
			if (derKeyVal.data.available() != 0) {
				throw new InvalidKeyException("Excess key data");
			}
			// A copy is stored so that later changes to the caller's array do not change this
			// key's cached encoding.
			this.encodedKey = encoded.clone();
		} catch (Exception e) {
			throw new InvalidKeyException("Error parsing key encoding: " + e.toString());
		}
	}

	/**
	 * Reports the key size as the field degree for ECParameterSpec, the bit length of p for GOST,
	 * and the field size otherwise. Any failure becomes IllegalStateException.
	 */
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		int qsize = 0;
		strbuf.append("\nECDHPublicKey ");
		try {
			AlgorithmParameters parameters;
			// Any spec that is not ECParameterSpec or ECGostR3410ParameterSpec is cast to
			// ParametersWithSBox. A cast failure surfaces as IllegalStateException.
			if (this.mParams instanceof ECParameterSpec) {
				qsize = ((ECParameterSpec) this.mParams).getEllipticCurve().getM();
				parameters = AlgorithmParameters.getInstance("ECDSA", "AMB");
			} else if (this.mParams instanceof ECGostR3410ParameterSpec) {
				qsize = new ECGostR3410DomainParameters(((ECGostR3410ParameterSpec) this.mParams).getPublicKeyParamSet()).getP().bitLength();
				parameters = AlgorithmParameters.getInstance("ECGostR3410", "AMB");
			} else {
				java.security.spec.ECParameterSpec pp = (java.security.spec.ECParameterSpec)((ParametersWithSBox)this.mParams).getParams();
				EllipticCurve curve = pp.getCurve();
				ECField field = curve.getField();
				qsize = field.getFieldSize();
				parameters = AlgorithmParameters.getInstance("DSTU4145", "AMB");
				this.sBox = ((ParametersWithSBox) this.mParams).getSBox();
			}
			strbuf.append("(").append(qsize).append(" bits) [\n   ");
			// Without a point, only the encoded bytes can be shown.
			if (this.mQ == null) {
				strbuf.append("Q (encoded): \n");
				strbuf.append(ByteUtils.toHexString(this.mEncodedQ, "0x", ""));
			} else {
				strbuf.append("Q: \n  ECPoint {\n  Qx: ").append(Hex.encodeWithSpace(mQ.getAffineX().toByteArray()));
				strbuf.append("\n  Qy: ").append(Hex.encodeWithSpace(mQ.getAffineY().toByteArray())).append("\n}");
			}
			if (parameters != null) {
				parameters.init(this.mParams);
				strbuf.append("\n   parameters: ").append(parameters.toString());
			}
			if (this.sBox != null)
				strbuf.append("\n   sBox: ").append(Hex.encodeWithSpace(this.sBox));
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
		strbuf.append("\n]");
		return strbuf.toString();
	}

	public byte[] getSBox() {
		// Returns the field's own array rather than a copy, so changes made by a caller show up in
		// this key.
		return sBox;
	}
}
