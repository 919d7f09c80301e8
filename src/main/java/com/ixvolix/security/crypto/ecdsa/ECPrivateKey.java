package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;

/**
 * EC private key. This class supports following key data encoding formats:
 * <ul>
 * <li>Raw key bits (octets)
 * <li>OCTET STRING as defined in RFC 5915
 * </ul>
 */
public class ECPrivateKey implements PrivateKey, ECKey, Serializable {
	/**
	 * Holds d and the curve parameters, and can produce the key bits (RFC 5915 ECPrivateKey
	 * SEQUENCE) and the full PKCS#8 encoding; both encodings are kept once produced.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ECPrivateKey value.
	 */
	private BigInteger d;
	/**
	 * Key parameters.
	 */
	private ECParameterSpec paramSpec;
	/**
	 * Version of the key structure.
	 */
	private int version = 1;
	/**
	 * Algorithm identifier with the chosen curve.
	 */
	private AlgorithmId algid;
	/**
	 * Key bits, DER encoded ECPrivateKey structure.
	 */
	private byte[] encodedKey;
	/**
	 * Entire key encoded using PKCS#8 format.
	 */
	private byte[] encoded;
	/**
	 * Internal message of validation result set by {@link #isValid(ECPublicKey)}.
	 */
	private String isValidMessage = "";

	/**
	 * Get raw d value.
	 *
	 * @return big number
	 */

	public BigInteger getD() {

		return d;
	}

	/**
	 * Create private key from PKCS#8 encoded data.
	 * 
	 * @param encoded encoded number
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(byte[] encoded) throws InvalidKeyException {

		// The input is kept as the PKCS#8 encoding, so getEncoded returns these exact bytes rather
		// than rebuilding them.
		this.encoded = encoded;

		PrivateKeyInfo asn1Key = new PrivateKeyInfo();
		try {
			ASN1Tools.derDecode(encoded, asn1Key);
			this.version = asn1Key.getVersion();
			this.encodedKey = asn1Key.getRawKey();
			// paramSpec is set here, so parseKeyBits never takes curve parameters from the [0] or
			// [1] fields in this path.
			this.paramSpec = asn1Key.getAlgorithmIdentifier().getParameters().getParameterSpec(ECParameterSpec.class);
		} catch (Exception ex) {
			// Any decoding failure, including a missing algorithm identifier, surfaces as
			// InvalidKeyException carrying only the message.
			throw new InvalidKeyException(ex.getMessage());
		}

		// Must run after encodedKey is set; it reads d and may overwrite version.
		parseKeyBits();
	}

	/**
	 * Create private key from DER encoded key bits and curve parameters.
	 * 
	 * @param encodedKey DER encoded key bits
	 * @param params curve parameters
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(final byte[] encodedKey, final ECParameters params)
			throws InvalidKeyException, InvalidParameterSpecException {
		// paramSpec is set before parseKeyBits, so key bits without [0] or [1] are still accepted.
		this.paramSpec = (ECParameterSpec) params.getParameterSpec(ECParameterSpec.class);
		try {
			AlgorithmParameters algp = AlgorithmParameters.getInstance("EC", "AMB");
			algp.init(paramSpec);
			this.algid = new AlgorithmId(AlgorithmId.EC_oid, algp);
		} catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}

		this.encodedKey = encodedKey;

		parseKeyBits();
	}

	/**
	 * Create private key from DER encoded key bits and curve parameter spec.
	 * 
	 * @param encodedKey DER encoded key bits
	 * @param params curve parameter spec
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(final byte[] encodedKey, ECParameterSpec params)
			throws InvalidKeyException, InvalidParameterSpecException {
		this.paramSpec = params;
		try {
			AlgorithmParameters algp = AlgorithmParameters.getInstance("EC", "AMB");
			algp.init(paramSpec);
			this.algid = new AlgorithmId(AlgorithmId.EC_oid, algp);
		} catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}

		this.encodedKey = encodedKey;

		parseKeyBits();
	}

	/**
	 * Create from encoded key data combined with a ECPublicKey.
	 * 
	 * @param encodedKey
	 * @param pub
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(final byte[] encodedKey, final ECPublicKey pub)
			throws InvalidKeyException, InvalidParameterSpecException {
		this.paramSpec = pub.getParams();
		try {
			AlgorithmParameters algp = AlgorithmParameters.getInstance("EC", "AMB");
			algp.init(pub.getParams());
			this.algid = new AlgorithmId(AlgorithmId.EC_oid, algp);
		} catch (Exception ex) {
			throw new InvalidParameterSpecException(ex.toString());
		}

		this.encodedKey = encodedKey;

		parseKeyBits();
	}

	/**
	 * Create from {@link ECPrivateKeySpec}.
	 * 
	 * @param keySpec input specification
	 * @throws InvalidParameterSpecException
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(ECPrivateKeySpec keySpec)
			throws InvalidParameterSpecException, InvalidKeyException {

		this(keySpec.getD(), keySpec.getParams());
	}

	/**
	 * Create private key from raw d value.
	 *
	 * @param d
	 * @param params
	 * @throws InvalidParameterSpecException
	 */
	public ECPrivateKey(BigInteger d, final ECParameters params) throws InvalidParameterSpecException {
		this.d = d;
		this.paramSpec = (ECParameterSpec) params.getParameterSpec(ECParameterSpec.class);

		try {
			AlgorithmParameters algp = AlgorithmParameters.getInstance("EC", "AMB");
			algp.init(params.getParameterSpec(ECParameterSpec.class));
			this.algid = new AlgorithmId(AlgorithmId.EC_oid, algp);

			DerOutputStream dos = new DerOutputStream();
			// version is still the field default of 1 here.
			dos.putInteger(this.version);
			// toByteArray is two's complement and adds a sign byte when the top bit is set (0x80
			// gives 00 80); parseKeyBits reads the octets back as unsigned, so dropping that byte
			// keeps d.
			dos.putOctetString(ECTools.trimZeroes(d.toByteArray()));
			// The key bits hold only version and d; no [0] parameters or [1] public key are
			// written.
			this.encodedKey = new DerValue(DerValue.tag_Sequence, dos.toByteArray()).toByteArray();
		} catch (Exception ex) {
			// Encoding errors are reported as InvalidParameterSpecException here, but as
			// InvalidKeyException in the ECParameterSpec constructor.
			throw new InvalidParameterSpecException(ex.toString());
		}
	}

	/**
	 * Create private key from raw d value and curve parameter spec.
	 * 
	 * @param d
	 * @param params
	 * @throws InvalidKeyException
	 */
	public ECPrivateKey(BigInteger d, ECParameterSpec params) throws InvalidKeyException {
		this.d = d;
		this.paramSpec = params;

		try {
			AlgorithmParameters algp = AlgorithmParameters.getInstance("EC", "AMB");
			algp.init(params);
			this.algid = new AlgorithmId(AlgorithmId.EC_oid, algp);
		} catch (Exception ex) {
			throw new InvalidKeyException(ex.toString());
		}

		try {
			DerOutputStream dos = new DerOutputStream();
			dos.putInteger(this.version);
			dos.putOctetString(ECTools.trimZeroes(d.toByteArray()));
			this.encodedKey = new DerValue(DerValue.tag_Sequence, dos.toByteArray()).toByteArray();
		} catch (IOException ex) {
			throw new InvalidKeyException(ex.toString());
		}
	}

	/**
	 * Get algorithm name.
	 *
	 * @return algorithm name
	 */
	@Override
	public String getAlgorithm() {
		return "ECDSA";
	}

	/**
	 * Get EC param spec.
	 *
	 * @return ECParameterSpec object
	 */
	@Override
	public ECParameterSpec getParams() {
		return paramSpec;
	}
	
	/**
	 * Builds a fresh ECParameters on each call; init failures become the unchecked
	 * InvalidParameterException.
	 */
	public ECParameters getParameters(){
		ECParameters params = new ECParameters();
		try {
			params.init(paramSpec);
		} catch (Exception ex) {
			throw new InvalidParameterException(ex.toString());
		}
		return params;
	}
	
	/**
	 * Parses key bits and instantiate {@link #d} value.
	 * 
	 * @throws InvalidKeyException
	 */
	public void parseKeyBits() throws InvalidKeyException {
		
		try {
			DerInputStream tmpDer = new DerInputStream(this.encodedKey);
			DerValue derValue = tmpDer.getDerValue();
			// The key bits must be a SEQUENCE of version, OCTET STRING d, then optional [0] and
			// [1].
			if (derValue.tag != DerValue.tag_Sequence) {
				throw new IOException("ASN.1 tag is not a SEQUENCE");
			}

			// data - inner content of SEQ
			DerInputStream data = derValue.data;
			this.version = data.getInteger();
			byte[] keyBytes = data.getOctetString();
			// Signum 1 reads the octets as unsigned, so 0xFF gives 255, not -1.
			this.d = new BigInteger(1, keyBytes);

			// If both [0] and [1] appear, the one read last sets algid. Any other tag rejects the
			// key.
			while (data.available() != 0) {
				DerValue value = data.getDerValue();

				if (value.isContextSpecific((byte) 0)) {
					ObjectIdentifier oid = value.data.getOID();
					ECParameterSpec ecparams = new ECParameterSpec(oid.toString());
					AlgorithmParameters algParams;
					try {
						algParams = AlgorithmParameters.getInstance("EC", "AMB");
						algParams.init(ecparams);
					} catch (Exception ex) {
						throw new InvalidKeyException(ex.toString());
					}
					this.algid = new AlgorithmId(AlgorithmId.EC_oid, algParams);
				} else if (value.isContextSpecific((byte) 1)) {
					byte[] bits = value.data.getBitString();
					ECPublicKey ecpub = new ECPublicKey(bits, paramSpec);
					ECParameterSpec ecparams = ecpub.getParams();
					AlgorithmParameters algParams;
					try {
						algParams = AlgorithmParameters.getInstance("EC", "AMB");
						algParams.init(ecparams);
					} catch (Exception ex) {
						throw new InvalidKeyException(ex.toString());
					}
					this.algid = new AlgorithmId(AlgorithmId.EC_oid, algParams);
				} else {
					throw new InvalidKeyException("Unexpected value: " + value);
				}
			}
			// Parameters given to a constructor take precedence; algid is consulted only when none
			// were given.
			if (paramSpec == null) {
				AlgorithmParameters params = null;
				if (algid != null) {
					params = algid.getParameters();
				}
				if (params == null) {
					// Key bits with neither [0] nor [1], and no parameters from elsewhere, are
					// rejected here.
					throw new InvalidKeyException("EC domain parameters must be " + "encoded in the algorithm identifier");
				}
				this.paramSpec = params.getParameterSpec(ECParameterSpec.class);
			}

		} catch (IOException ex) {
			// The cause is kept so the underlying ASN.1 error stays visible.
			throw new InvalidKeyException("Invalid EC private key", ex);
		} catch (InvalidParameterSpecException ex) {
			throw new InvalidKeyException("Invalid EC private key", ex);
		}
	}

	/**
	 * Get private key according PKCS#8 spec.
	 *
	 * @param format key encoding format
	 * @return encoded key
	 * @throws IOException
	 */
	public byte[] getEncoded(String format) throws IOException {
		// A null format selects the default; otherwise only "ASN.1" is accepted, trimmed and in
		// any case.
		if (format != null) {
			String s = format.trim();
			if (s.length() == 0) {
				throw new IOException("Format MUST NOT be an empty string");
			}
			if (!s.equalsIgnoreCase("ASN.1")) {
				throw new IOException("Unknown or unsupported format: " + s);
			}
		}
		return getEncoded();
	}

	/**
	 * Return debug text dump of the object.
	 *
	 * @return String text dump
	 */

	@Override
	public String toString() {

		// The dump leaves d itself out.
		return "\nECPrivateKey (" + paramSpec.getEllipticCurve().getM() + " bits) [" + "\n"
				+ "  version: " + version + "\n" + "  value:  "
				+ "<hidden>" + "\n" + "  parameters: "
				+ paramSpec.toString() + "\n" + "]";
	}

	/**
	 * Key format name.
	 *
	 * @return format name
	 */
	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	/**
	 * Return the key encoded in the PKCS#8 format.
	 *
	 * @return DER encoded PKCS#8 structure
	 */

	@Override
	public byte[] getEncoded() {

		if (encodedKey == null) {
			throw new InvalidParameterException("ECPrivateKey is not initialized.");
		}
		// A copy of the cached array is returned, so callers cannot alter the cached encoding.
		if (encoded != null) {
			return encoded.clone();
		}
		try {
			DerOutputStream tmpOut = new DerOutputStream();
			// PKCS#8 version 0, independent of the version inside the key bits.
			tmpOut.putInteger(0);
			DerOutputStream tmp = new DerOutputStream();
			// id-ecPublicKey, followed by the curve parameters as the algorithm parameters.
			tmp.putOID(ObjectIdentifier.of(ECPublicKey.OID));
			DerValue algorithm = new DerValue(getParameters().getEncoded());

			tmp.putDerValue(algorithm);
			tmpOut.write(DerValue.tag_Sequence, tmp);
			// The key bits are wrapped unchanged in an OCTET STRING.
			tmpOut.write(DerValue.tag_OctetString, encodedKey);
			tmp = new DerOutputStream();
			tmp.write(DerValue.tag_Sequence, tmpOut);
			encoded = tmp.toByteArray();
			return encoded.clone();
		} catch (Exception ex) {
			// Encoding failures are unchecked because getEncoded cannot declare checked
			// exceptions.
			throw new IllegalStateException(ex.toString());
		}
	}

	/**
	 * Validate key data and check that Q == d*G. It requires public key value Q to
	 * do the check. If validation fails then error message may be received via
	 * {@link #getValidError()}.
	 *
	 * @param pubKey public key value
	 * @return true if key is valid
	 */
	public boolean isValid(ECPublicKey pubKey) {

		// Cleared so a message from an earlier call does not survive a successful check.
		isValidMessage = "";

		// 1. Check d belongs to [1, n-1]
		if (this.d.compareTo(BigInteger.ZERO) <= 0 || this.d.compareTo(this.paramSpec.getOrder()) >= 0) {
			isValidMessage = "Private key d is not interval [1, n-1]";
			return false;
		}

		// 2. Check Q == d*G

		boolean keysMatched = false;
		try {
			// An exception leaves keysMatched false, so the key is reported invalid.
			keysMatched = this.paramSpec.getECDomainParameters().getBasePoint().multiplyBy(this.d).equals(pubKey.getQ());
		} catch (Exception ex) {
			isValidMessage = ex.toString();
			return false;
		}

		if (!keysMatched) {
			isValidMessage = "Q != d*G.";
			return false;
		}

		return true;
	}

	/**
	 * Return detailed message of the validation result.
	 *
	 * @return error message
	 */

	public String getValidError() {
		return isValidMessage;
	}

	/**
	 * Return DER encoded key bits.
	 *
	 * @return encoded key bits
	 */

	public byte[] getKeyData() {
		return encodedKey;
	}

	/**
	 * Return encoded ECParameter value.
	 *
	 * @return instance of ASN1Type
	 */
	public ASN1Type getAlgParams() {
		ECParameters params = new ECParameters();
		try {
			params.init(this.paramSpec);
			return params.getASN1Parameters();
		} catch (Exception ex) {
			throw new RuntimeException("Internal error: " + ex.getMessage());
		}
	}

	/**
	 * Compares with other private key.
	 * 
	 * @param other key to compare
	 * @return true if both keys are encoded the same way
	 */

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ECPrivateKey)) {
			return false;
		}

		// Compares PKCS#8 encodings, so the same d encoded with and without optional fields
		// compares unequal. getEncoded may throw here.
		return Arrays.equals(getEncoded(), ((ECPrivateKey) other).getEncoded());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncoded());
	}

	public int getVersion() {
		return version;
	}

}
