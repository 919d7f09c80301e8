/*
 * Models a CMS RecipientInfo as an ASN.1 choice among key transport, key agreement, KEK, password
 * and other recipients, and recovers the content-encryption key from it. A value is either built
 * around one given alternative or decoded from DER, where an untagged SEQUENCE means key transport
 * and context tags [1] to [4] select the others. For key transport the work goes to
 * KeyTransRecipientInfo. For key agreement, getSecretKey rebuilds the originator's public key
 * through getOriginatorPublicKey, or takes it from the originator certificate in static-static
 * mode, derives a KEK with a DH or ECDH generator, and unwraps the encrypted key with an "AMB"
 * provider Cipher. The fields inner and type are shared state: several methods replace inner with
 * its untagged content, so later calls see the changed value.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.dh.DHKEKGenerator;
import com.ixvolix.security.crypto.dh.DHParameterSpec;
import com.ixvolix.security.crypto.dh.DHPrivateKey;
import com.ixvolix.security.crypto.dh.DHPublicKey;
import com.ixvolix.security.crypto.dh.ECDHKEKGenerator;
import com.ixvolix.security.crypto.dh.ECDHParameterSpec;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sun.security.ec.ECPublicKeyImpl;
import sun.security.util.DerValue;

/**
 * The no-argument constructor registers every alternative so that decoding can match any of them,
 * while each typed constructor sets only the alternative it is given.
 */
public class RecipientInfo extends ASN1Choice
{
	/**
	 * Holds -1 until known; constructors set it, and getTypeInfo fills it in later from the class
	 * of inner when it is still -1.
	 */
	private int type = -1;
	/**
	 * The chosen alternative; typed constructors and the decoding constructor store it without its
	 * context tag, but toString and the getSecretKey and getOriginatorPublicKey methods may
	 * overwrite it.
	 */
	private ASN1Type inner = null;
	/**
	 * Codes 1 to 4 equal the context tag numbers used for the tagged alternatives, so a decoded
	 * tag [2] maps directly to type 2, t_KEKRecipientInfo.
	 */
	public static final int t_KeyTransRecipientInfo = 0;
	public static final int t_KeyAgreeRecipientInfo = 1;
	public static final int t_KEKRecipientInfo = 2;
	public static final int t_PasswordRecipientInfo = 3;
	public static final int t_OtherRecipientInfo = 4;

	/**
	 * Registers the five alternatives in the same order as the t_ codes: key transport untagged,
	 * the rest wrapped in ASN1TaggedType with tags 1 to 4.
	 */
	public RecipientInfo()
	{
		super(5);
		addType(new KeyTransRecipientInfo());
		addType(new ASN1TaggedType(1, new KeyAgreeRecipientInfo(), false));
		addType(new ASN1TaggedType(2, new KEKRecipientInfo(), false));
		addType(new ASN1TaggedType(3, new PasswordRecipientinfo(), false));
		addType(new ASN1TaggedType(4, new OtherRecipientInfo(), false));
	}

	/**
	 * Key transport is the only alternative set without a tag wrapper, matching its untagged
	 * encoding in the decoding constructor.
	 */
	public RecipientInfo(KeyTransRecipientInfo ktri)
	{
		inner = ktri;
		setInnerType(inner);
		type = t_KeyTransRecipientInfo;
	}

	/**
	 * The tagged wrapper goes to setInnerType for encoding, while inner keeps the bare
	 * KeyAgreeRecipientInfo that getValue returns.
	 */
	public RecipientInfo(KeyAgreeRecipientInfo kari)
	{
		inner = kari;
		setInnerType(new ASN1TaggedType(1, inner, false));
		type = t_KeyAgreeRecipientInfo;
	}

	public RecipientInfo(KEKRecipientInfo kekri)
	{
		inner = kekri;
		setInnerType(new ASN1TaggedType(2, inner, false));
		type = t_KEKRecipientInfo;
	}

	public RecipientInfo(PasswordRecipientinfo pri)
	{
		inner = pri;
		setInnerType(new ASN1TaggedType(3, inner, false));
		type = t_PasswordRecipientInfo;
	}

	public RecipientInfo(OtherRecipientInfo ori)
	{
		inner = ori;
		setInnerType(new ASN1TaggedType(4, inner, false));
		type = t_OtherRecipientInfo;
	}

	/**
	 * Runs this() first so that all alternatives are registered, then decodes the outer element as
	 * an open type to find out which alternative it is. If the element is neither a SEQUENCE nor
	 * tagged, inner keeps the decoded value and type stays -1.
	 */
	public RecipientInfo(byte[] ri)
		throws IllegalArgumentException
	{
		this();
		byte[] buf;

		try {

			ASN1OpenType recipientInfoOpenType = new ASN1OpenType();
			ASN1Tools.derDecode(ri, recipientInfoOpenType);
			inner = recipientInfoOpenType.getInnerType();

			// The untagged SEQUENCE is re-parsed from its own encoding into a
			// KeyTransRecipientInfo.
			if (inner instanceof ASN1Sequence) {	// KeyTransRecipientInfo
				inner = new KeyTransRecipientInfo(((ASN1Sequence)inner).getEncoded());
				type = t_KeyTransRecipientInfo;
				setInnerType(inner);
			} else if (inner instanceof ASN1TaggedType) {	// [1]..[4]
				ASN1TaggedType tt = (ASN1TaggedType)inner;
				inner = tt.getInnerType();
				// The tagged element's contents are read as raw bytes through an ASN1OctetString
				// cast; a different inner type makes the cast fail, which ends up as
				// IllegalArgumentException.
				buf = ((ASN1OctetString)inner).getByteArray();
				type = tt.getTag();
				// re-encode the tagged content as a SEQUENCE
				buf = new DerValue(DerValue.tag_Sequence, buf).toByteArray();
				// Tag number picks the parser; for example, tag [3] yields a PasswordRecipientinfo
				// with type 3. Tags 0 and 5 or higher reach the default branch.
				switch (type) {
					case 1:	// KeyAgreeRecipientInfo
						inner = new KeyAgreeRecipientInfo(buf);
						type = t_KeyAgreeRecipientInfo;
						break;
					case 2:	// KEKRecipientInfo
						inner = new KEKRecipientInfo(buf);
						type = t_KEKRecipientInfo;
						break;
					case 3:	// PasswordRecipientInfo
						inner = new PasswordRecipientinfo(buf);
						type = t_PasswordRecipientInfo;
						break;
					case 4:	// OtherRecipientInfo
						inner = new OtherRecipientInfo(buf);
						type = t_OtherRecipientInfo;
						break;
					default:
						// This exception is caught by the handler below and wrapped again, so the
						// caller sees it inside a new IllegalArgumentException.
						throw new IllegalArgumentException("Illegal constructed tag number: " + type);
				};
				// Wrapping the parsed value in its tag again makes getEncoded reproduce the tagged
				// form that was decoded.
				setInnerType(new ASN1TaggedType(type, inner, false));
			}

		} catch (Exception e) {
			// Every decoding failure, checked or unchecked, becomes IllegalArgumentException whose
			// message is the original exception's toString, including its class name.
			throw new IllegalArgumentException(e.toString());
		}

	}

	/**
	 * Returns inner as it is now, which may already have been replaced by another method.
	 */
	public ASN1Type getValue()
	{
		return inner;
	}

	/**
	 * Derives the code from the class of inner only while type is -1, and caches it. When inner is
	 * null or a tagged wrapper, it matches no branch and -1 is returned.
	 */
	public int getTypeInfo()
	{
		if (type == -1) {
			if (inner instanceof KeyTransRecipientInfo) {
				type = t_KeyTransRecipientInfo;
			} else if (inner instanceof KeyAgreeRecipientInfo) {
				type = t_KeyAgreeRecipientInfo;
			} else if (inner instanceof KEKRecipientInfo) {
				type = t_KEKRecipientInfo;
			} else if (inner instanceof PasswordRecipientinfo) {
				type = t_PasswordRecipientInfo;
			} else if (inner instanceof OtherRecipientInfo) {
				type = t_OtherRecipientInfo;
			}
		}
		return type;
	}

	/**
	 * DER-encodes the choice through ASN1Tools, so the output follows whatever was last passed to
	 * setInnerType, not the inner field.
	 */
	public byte[] getEncoded()
	{
		return ASN1Tools.derEncode(this);
	}

	/**
	 * When inner is null or a tagged wrapper, it is replaced by getInnerType() before printing, so
	 * this method changes object state; "Not initialized." appears only if that is null too.
	 */
	public String toString()
	{
		String ret = "\nRecipientInfo [\n  ";
		if (inner == null || inner instanceof ASN1TaggedType) {
			inner = getInnerType();
		}
		if (inner == null) {
			ret += "Not initialized.";
		} else {
			ret += inner.toString();
		}
		ret += "\n]";
		return ret;
	}

	/**
	 * Only key transport yields a key here; all other alternatives return null without an
	 * exception. A null or tagged inner is first reset to getInnerType().
	 */
	public SecretKey getSecretKey(PrivateKey privateKey, String contentEncryptionAlgorithm)
		throws GeneralSecurityException
	{
		SecretKey secret;

		if (inner == null || inner instanceof ASN1TaggedType) {
			inner = getInnerType();
		}

		if (inner instanceof KeyTransRecipientInfo) {
			KeyTransRecipientInfo ri = (KeyTransRecipientInfo)inner;
			secret = ri.getSecretKey(privateKey, contentEncryptionAlgorithm);
		} else {
			secret = null;
		}

		return secret;
	}

	/**
	 * Rebuilds the originator's key-agreement public key from the OriginatorPublicKey field,
	 * taking the domain parameters from the recipient certificate's key because the message
	 * carries only the public value. Returns null when inner is not key agreement or the
	 * originator carries no public key; the four-argument getSecretKey reads that null as
	 * static-static mode. A tagged inner is unwrapped and stored back into the field.
	 */
	public PublicKey getOriginatorPublicKey(X509Certificate recipientCertificate)
		throws GeneralSecurityException
	{
		if (inner == null) {
			inner = getInnerType();
		}

		if (inner instanceof ASN1TaggedType) {
			inner = ((ASN1TaggedType)inner).getInnerType();
		}

		PublicKey originatorPublicKey = null;

		if (inner instanceof KeyAgreeRecipientInfo) {

			// The recipient key's algorithm name decides which parameters are extracted: DSA,
			// GOST34310, DH and DiffieHellman give DH group parameters; ECDH, EC, ECDSA, names
			// starting with DSTU4145, and ECGost34310 give curve parameters. Any other name
			// throws. For ECDH parameters of neither listed class, ecParams stays null.
			PublicKey recipientPublicKey = recipientCertificate.getPublicKey();

			final String recipientPublicKeyAlgorithmName = recipientPublicKey.getAlgorithm();
			DHParameterSpec dhParams = null;
			ECDHParameterSpec ecParams = null;

			if (recipientPublicKeyAlgorithmName.equals("DSA")) {
				// The DSA key is parsed again from its encoding into the library's DSAPublicKey to
				// read its group parameters.
				dhParams = new DHParameterSpec(new DSAParameterSpec(new DSAPublicKey(recipientPublicKey.getEncoded()).getParameters()));
			} else if (recipientPublicKeyAlgorithmName.equals("GOST34310")) {
				dhParams = new DHParameterSpec(((GOST34310PublicKey)recipientPublicKey).getParameters());
			} else if (recipientPublicKeyAlgorithmName.equals("DH") || recipientPublicKeyAlgorithmName.equals("DiffieHellman")) {
				dhParams = ((DHPublicKey)recipientPublicKey).getParameters();
			} else if (recipientPublicKeyAlgorithmName.equals("ECDH")) {
				java.security.spec.AlgorithmParameterSpec recipientAlgParams = ((ECDHPublicKey)recipientPublicKey).getParams();
				if (recipientAlgParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
					ecParams = new ECDHParameterSpec((com.ixvolix.security.crypto.ecdsa.ECParameterSpec)recipientAlgParams);
				} else if (recipientAlgParams instanceof ParametersWithSBox) {
					ecParams = new ECDHParameterSpec((ParametersWithSBox)recipientAlgParams);
				}
			} else if (recipientPublicKeyAlgorithmName.equals("EC") || recipientPublicKeyAlgorithmName.equals("ECDSA")) {
				ecParams = new ECDHParameterSpec(new com.ixvolix.security.crypto.ecdsa.ECPublicKey(recipientPublicKey.getEncoded()).getParams());
			} else if (recipientPublicKeyAlgorithmName.startsWith("DSTU4145")) {
				ecParams = new ECDHParameterSpec((ParametersWithSBox)((com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey)recipientPublicKey).getParameterSpec());
			} else if (recipientPublicKeyAlgorithmName.equals("ECGost34310")) {
				ecParams = new ECDHParameterSpec(((ECGostR3410PublicKey)recipientPublicKey).getParams());
			} else {
				throw new GeneralSecurityException("Recepient's public key is not compliance with DiffieHellman's key.");
			}

			KeyAgreeRecipientInfo kari = (KeyAgreeRecipientInfo)inner;

			OriginatorPublicKey originatorPubKey = kari.getOriginator().getOriginatorPublicKey();
			if (originatorPubKey == null) {
				return null;
			}

			// The originator key's algorithm name chooses how its public value is read, and each
			// family accepts only its own listed keyEncryptionAlgorithm OIDs; a mismatch throws.
			AlgorithmIdentifier oaid = originatorPubKey.getAlgorithm();
			String kekaOID = kari.getKeyEncryptionAlgorithm().getAlgorithmOID().toString();
			String sOAName = oaid.getAlgorithmName();
			if (sOAName == null) {
				throw new GeneralSecurityException("Originator's key type is invalid: "
					+ oaid.getAlgorithmOID().toString());
			}

			// DH-family originator keys carry an integer public value Y, which is combined with
			// the recipient's dhParams.
			if (sOAName.equals("DH") || sOAName.equals("DSA") || sOAName.equals("GOST34310")) {
				if (!kekaOID.equals("1.2.840.113549.1.9.16.3.5")
					&& !kekaOID.equals("1.2.804.2.1.1.1.1.3.3")
					)
				{
					throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
				} else {
					BigInteger Y = originatorPubKey.getBigIntegerPublicKey();
					originatorPublicKey = new DHPublicKey(Y, dhParams);
				}
			} else if (sOAName.equals("ECGostR3410")) {
				if (!kekaOID.equals("1.2.643.2.2.96")) {
					throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
				} else {
					byte[] Y = originatorPubKey.getPublicKey();
					ECGostR3410ParameterSpec gostParams = (ECGostR3410ParameterSpec)ecParams.getInnerParamSpec();
					ECGostR3410PublicKey keyPart = new ECGostR3410PublicKey(Y, gostParams);
					originatorPublicKey = new ECDHPublicKey(keyPart);
				}
			} else if (sOAName.startsWith("EC") || sOAName.startsWith("DSTU4145")) {
				if (!kekaOID.equals("1.3.133.16.840.63.0.3")
					&& !kekaOID.equals("1.3.133.16.840.63.0.2")
					&& !kekaOID.equals("1.2.804.2.1.1.1.1.3.4")
					)
				{
					throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
				} else {
					byte[] Y = originatorPubKey.getPublicKey();
					if (recipientPublicKey.getAlgorithm().equals("ECDH")) {
						ECPublicKey keyPart = new ECPublicKey(Y, (com.ixvolix.security.crypto.ecdsa.ECParameterSpec)((ECDHPublicKey)recipientPublicKey).getParams());
						originatorPublicKey = new ECDHPublicKey(keyPart);
					} else if (recipientPublicKey.getAlgorithm().equals("EC") || recipientPublicKey.getAlgorithm().equals("ECDSA")) {
						com.ixvolix.security.crypto.ecdsa.ECPublicKey keyPart = new com.ixvolix.security.crypto.ecdsa.ECPublicKey(Y, new com.ixvolix.security.crypto.ecdsa.ECPublicKey(recipientPublicKey.getEncoded()).getParams());
						originatorPublicKey = new ECDHPublicKey(keyPart);
					} else if (recipientPublicKey.getAlgorithm().startsWith("DSTU4145")) {
						com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey keyPart = new com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey((ParametersWithSBox)((com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey)recipientPublicKey).getParameterSpec(), Y);
						originatorPublicKey = new ECDHPublicKey(keyPart);
					} else {
						throw new GeneralSecurityException("Originator's key type" + oaid.getAlgorithmName()
							+ " is not compliance with Reciever's key type " + recipientPublicKey.getAlgorithm());
					}

				}
			}
		}

		return originatorPublicKey;
	}

	/**
	 * Recovers the content-encryption key for this recipient. Key transport is delegated to
	 * KeyTransRecipientInfo. Key agreement reads the wrap algorithm and KEK length, then goes
	 * through the RecipientEncryptedKeys, deriving a KEK and unwrapping the key for each entry
	 * that names the recipient certificate. KEK, password and other recipients return null.
	 */
	public SecretKey getSecretKey(PrivateKey recipientPrivateKey, final String contentEncryptionAlgorithm,
				X509Certificate recipientCertificate, X509Certificate originatorCertificate)
		throws GeneralSecurityException
	{
		SecretKey secret = null;

		if (inner == null) {
			inner = getInnerType();
		}

		if (inner instanceof ASN1TaggedType) {
			inner = ((ASN1TaggedType)inner).getInnerType();
		}

		if (inner instanceof KeyTransRecipientInfo) {
			KeyTransRecipientInfo ri = (KeyTransRecipientInfo)inner;
			secret = ri.getSecretKey(recipientPrivateKey, contentEncryptionAlgorithm);
		} else if (inner instanceof KeyAgreeRecipientInfo) {
			KeyAgreeRecipientInfo kari = (KeyAgreeRecipientInfo)inner;
			byte[] ukm = kari.getUkm();
			AlgorithmIdentifier kea = kari.getKeyEncryptionAlgorithm();
			String encryptionAlgorithm;
			int kekLength;
			AlgorithmParameters ukmAlgParams;

			try {
				// Element 1 of keyEncryptionAlgorithm, its parameters, holds a nested
				// AlgorithmIdentifier that names the key-wrap algorithm; it is re-parsed from its
				// encoding to read the OID and parameters. Any failure in this block, including
				// the KEK length lookup, is reported as GeneralSecurityException.
				ASN1Opaque aSN1Opaque = (ASN1Opaque)kea.get(1);
				AlgorithmIdentifier aid = new AlgorithmIdentifier(aSN1Opaque.getEncoded());
				encryptionAlgorithm = aid.getAlgorithmOID().toString();
				ukmAlgParams = aid.getParameters();
				// When a GOST key wrap carries parameters, the UKM is put into them and they
				// are rebuilt through the "AMB" provider, so the unwrap below uses the UKM-bound
				// parameters.
				if (ukmAlgParams != null && encryptionAlgorithm.startsWith("1.2.643.2.2.13.")) {
					Gost28147KeyWrapParameterSpec ukmParamSpec
						= ukmAlgParams.getParameterSpec(Gost28147KeyWrapParameterSpec.class);
					ukmParamSpec.setUkm(ukm);
					ukmAlgParams = AlgorithmParameters.getInstance(encryptionAlgorithm, "AMB");
					ukmAlgParams.init(ukmParamSpec);
				}
				// The KEK length comes from CMSEnvelopedGenerator.kekLengthMap, keyed by the wrap
				// algorithm OID string.
				kekLength = CMSEnvelopedGenerator.kekLengthMap.get(aid.getAlgorithmOID().toString());
			} catch (Exception e) {
				throw new GeneralSecurityException("KeyEncryptionAlgorithm parameters error: " + e.getMessage());
			}

			Vector res = kari.getRecipientEncryptedKeys();
			byte[] encryptedKey;
			KeyAgreeRecipientIdentifier kari_ID;
			PublicKey originatorPublicKey;
			// The outer key-agreement OID, unlike the wrap OID, decides below between the DH and
			// the EC derivation.
			String keyAgreeAlgorithmOID = kea.getAlgorithmOID().toString();

			// RecipientEncryptedKeys that name other recipients are skipped; the call fails when
			// none names this recipient's certificate. The secret is overwritten on each matching
			// pass, so the last match wins, and an empty list returns null.
			for (int i = 0; i < res.size(); i++) {
				RecipientEncryptedKey rek = (RecipientEncryptedKey)res.get(i);
				encryptedKey = rek.getEncryptedKey();
				kari_ID = rek.getRid();
				boolean useOriginatorCertificate = false;
				if (!kari_ID.isEqualsRecipientIdentifier(recipientCertificate)) {
					continue;
				}

				// Called again on each matching pass; a null result means the message has no
				// originator public key, so the static key from the originator certificate is
				// used.
				originatorPublicKey = getOriginatorPublicKey(recipientCertificate);
				if (originatorPublicKey == null) {
					useOriginatorCertificate = true;	// it is Static-static mode
				}
				if (useOriginatorCertificate) {
					if (originatorCertificate == null) {
						throw new GeneralSecurityException("It is Static-static mode, the originator's certificate must be entered.");
					}
					originatorPublicKey = originatorCertificate.getPublicKey();
				}

				// DH branch: the recipient's group parameters come from its certificate key, which
				// may be the library's DH, GOST34310 or DSA key, or a standard
				// java.security.interfaces.DSAPublicKey.
				SecretKey KEK = null;
				if (keyAgreeAlgorithmOID.equals("1.2.840.113549.1.9.16.3.5")
					|| keyAgreeAlgorithmOID.equals("1.2.840.113549.1.9.16.3.10")
					|| keyAgreeAlgorithmOID.equals("1.2.804.2.1.1.1.1.3.3")
					)
				{
					DHParameterSpec dhParams = null;
					PublicKey recipientPublicKey = recipientCertificate.getPublicKey();
					if (recipientPublicKey instanceof DHPublicKey) {
						dhParams = ((DHPublicKey)recipientPublicKey).getParameters();
					} else if (recipientPublicKey instanceof GOST34310PublicKey) {
						dhParams = new DHParameterSpec(((GOST34310PublicKey)recipientPublicKey).getParameters());
					} else if (recipientPublicKey instanceof DSAPublicKey) {
						dhParams = new DHParameterSpec(new DSAParameterSpec(((DSAPublicKey)recipientPublicKey).getParameters()));
					} else if (recipientPublicKey instanceof java.security.interfaces.DSAPublicKey) {
						dhParams = new DHParameterSpec(new DSAParameterSpec(((java.security.interfaces.DSAPublicKey)recipientPublicKey).getParams()));
					} else {
						throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: "
							+ recipientPublicKey.getAlgorithm());
					}

					DHPublicKey Pub = null;
					// In static-static mode, the originator certificate key is converted to a
					// DHPublicKey, and its group must equal the recipient's, because the agreement
					// needs both keys in the same group.
					if (useOriginatorCertificate) {
						DHParameterSpec c_dhParams;
						if (originatorPublicKey instanceof DHPublicKey) {
							Pub = (DHPublicKey)originatorPublicKey;
							c_dhParams = Pub.getParameters();
						} else if (originatorPublicKey instanceof GOST34310PublicKey) {
							GOST34310PublicKey key = (GOST34310PublicKey)originatorPublicKey;
							c_dhParams = new DHParameterSpec(key.getParameters());
							Pub = new DHPublicKey(key.getY(), c_dhParams);
						} else if (originatorPublicKey instanceof DSAPublicKey) {
							DSAPublicKey key = (DSAPublicKey)originatorPublicKey;
							c_dhParams = new DHParameterSpec(new DSAParameterSpec(key.getParameters()));
							Pub = new DHPublicKey(key.getY(), c_dhParams);
						} else if (originatorPublicKey instanceof java.security.interfaces.DSAPublicKey) {
							java.security.interfaces.DSAPublicKey key = (java.security.interfaces.DSAPublicKey)originatorPublicKey;
							c_dhParams = new DHParameterSpec(new DSAParameterSpec(key.getParams()));
							Pub = new DHPublicKey(key.getY(), c_dhParams);
						} else {
							throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: "
								+ recipientPublicKey.getAlgorithm());
						}
						if (!c_dhParams.equals(dhParams)) {
							throw new GeneralSecurityException("Recepient's parameters is not equals to Originator's parameters.");
						}
					} else if (keyAgreeAlgorithmOID.equals("1.2.840.113549.1.9.16.3.5")
						|| keyAgreeAlgorithmOID.equals("1.2.840.113549.1.9.16.3.10")
						)
					{
						if (originatorPublicKey.getAlgorithm().equals("DSA")) {
							Pub = new DHPublicKey(((DSAPublicKey)originatorPublicKey).getY(), dhParams);
						} else if (originatorPublicKey.getAlgorithm().equals("DH")) {
							Pub = (DHPublicKey)originatorPublicKey;
						}
					} else if (keyAgreeAlgorithmOID.equals("1.2.804.2.1.1.1.1.3.3")) {
						if (originatorPublicKey.getAlgorithm().equals("GOST34310")) {
							Pub = new DHPublicKey(((GOST34310PublicKey)originatorPublicKey).getY(), dhParams);
						} else {
							Pub = (DHPublicKey)originatorPublicKey;
						}
					}

					// The recipient private key becomes a DHPrivateKey: a DH key is re-parsed from
					// its encoding, while DSA and GOST34310 keys give their private X on the
					// recipient's group. Other algorithm names leave Key null.
					DHPrivateKey Key = null;
					String alg = recipientPrivateKey.getAlgorithm();
					if (alg.equals("DH") || alg.equals("DiffieHellman")) {
						Key = new DHPrivateKey(recipientPrivateKey.getEncoded());
					} else if (alg.equals("DSA")) {
						DSAPrivateKey dsaKey = new DSAPrivateKey(recipientPrivateKey.getEncoded());
						Key = new DHPrivateKey(dsaKey.getX(), dhParams);
					} else if (alg.equals("GOST34310")) {
						GOST34310PrivateKey gostKey = new GOST34310PrivateKey(recipientPrivateKey.getEncoded());
						Key = new DHPrivateKey(gostKey.getX(), dhParams);
					}

					// The KEK is derived from the private key, the originator public key, the wrap
					// algorithm, the KEK length and the UKM; any failure becomes
					// GeneralSecurityException.
					try {
						DHKEKGenerator kekGen = new DHKEKGenerator(Key, Pub,
							encryptionAlgorithm, kekLength, ukm);
						KEK = kekGen.generateSecretKey();
					} catch (Exception e) {
						throw new GeneralSecurityException("getSecretKey: " + e.getMessage());
					}
				} else if (keyAgreeAlgorithmOID.equals("1.3.133.16.840.63.0.3")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.14.0")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.14.1")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.14.2")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.14.3")
					|| keyAgreeAlgorithmOID.equals("1.3.133.16.840.63.0.2")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.11.0")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.11.1")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.11.2")
					|| keyAgreeAlgorithmOID.equals("1.3.132.1.11.3")
					|| keyAgreeAlgorithmOID.equals("1.2.804.2.1.1.1.1.3.4")
					|| keyAgreeAlgorithmOID.equals("1.2.643.2.2.96")
					)
				{
					// EC branch: the recipient's curve parameters are taken according to the class
					// of the certificate key, and a JDK ECPublicKeyImpl's parameters are converted
					// into the library's ECParameterSpec.
					ECDHParameterSpec ecParams = null;
					PublicKey recipientPublicKey = recipientCertificate.getPublicKey();
					if (recipientPublicKey instanceof ECDHPublicKey) {
						java.security.spec.AlgorithmParameterSpec recipientAlgParams = ((ECDHPublicKey)recipientPublicKey).getParams();
						if (recipientAlgParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
							ecParams = new ECDHParameterSpec((com.ixvolix.security.crypto.ecdsa.ECParameterSpec)recipientAlgParams);
						} else if (recipientAlgParams instanceof ParametersWithSBox) {
							ecParams = new ECDHParameterSpec((ParametersWithSBox)recipientAlgParams);
						}
					} else if (recipientPublicKey instanceof com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey) {
						ecParams = new ECDHParameterSpec((ParametersWithSBox)((com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey)recipientPublicKey).getParameterSpec());
					} else if (recipientPublicKey instanceof sun.security.ec.ECPublicKeyImpl) {
						sun.security.ec.ECPublicKeyImpl ecKey = ((sun.security.ec.ECPublicKeyImpl)recipientPublicKey);
						ecParams = new ECDHParameterSpec(new com.ixvolix.security.crypto.ecdsa.ECParameterSpec(ecKey.getParams()));
					} else if (recipientPublicKey instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey) {
						ecParams = new ECDHParameterSpec(((com.ixvolix.security.crypto.ecdsa.ECPublicKey)recipientPublicKey).getParams());
					} else if (recipientPublicKey instanceof ECGostR3410PublicKey) {
						ecParams = new ECDHParameterSpec(((ECGostR3410PublicKey)recipientPublicKey).getParams());
					} else {
						throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: "
							+ recipientPublicKey.getAlgorithm());
					}

					ECDHPublicKey Pub = null;
					// In static-static mode, the originator certificate key is wrapped as an
					// ECDHPublicKey, and its curve parameters must equal the recipient's, or the
					// call fails.
					if (useOriginatorCertificate) {
						ECDHParameterSpec c_ecParams = null;
						if (originatorPublicKey instanceof ECDHPublicKey) {
							Pub = (ECDHPublicKey)originatorPublicKey;
							java.security.spec.AlgorithmParameterSpec recipientAlgParams = Pub.getParams();
							if (recipientAlgParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
								c_ecParams = new ECDHParameterSpec((com.ixvolix.security.crypto.ecdsa.ECParameterSpec)recipientAlgParams);
							} else if (recipientAlgParams instanceof ParametersWithSBox) {
								c_ecParams = new ECDHParameterSpec((ParametersWithSBox)recipientAlgParams);
							}
						} else if (originatorPublicKey instanceof com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey) {
							com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey key = (com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey)originatorPublicKey;
							c_ecParams = new ECDHParameterSpec((ParametersWithSBox)key.getParameterSpec());
							Pub = new ECDHPublicKey(key);
						} else if (originatorPublicKey instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey) {
							com.ixvolix.security.crypto.ecdsa.ECPublicKey key = (com.ixvolix.security.crypto.ecdsa.ECPublicKey)originatorPublicKey;
							c_ecParams = new ECDHParameterSpec(key.getParams());
							Pub = new ECDHPublicKey(key);
						} else if (originatorPublicKey instanceof sun.security.ec.ECPublicKeyImpl) {
							sun.security.ec.ECPublicKeyImpl key = (ECPublicKeyImpl)originatorPublicKey;
							c_ecParams = new ECDHParameterSpec(key.getParams());
							Pub = new ECDHPublicKey(key);
						} else {
							throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: "
								+ recipientPublicKey.getAlgorithm());
						}
						if (!c_ecParams.equals(ecParams)) {
							throw new GeneralSecurityException("Recepient's parameters is not equals to Originator's parameters.");
						}
					} else {
						com.ixvolix.security.crypto.ecdsa.ECPublicKey keyPart;
						String algorithm = originatorPublicKey.getAlgorithm();
						if (originatorPublicKey instanceof ECDHPublicKey) {
							Pub = (ECDHPublicKey)originatorPublicKey;
							if (algorithm.startsWith("DSTU")) {
								com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey dstuKey = new com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey(Pub.getQ(), (ParametersWithSBox)ecParams.getInnerParamSpec());
								Pub = new ECDHPublicKey(dstuKey);
							} else if (algorithm.startsWith("ECGost")) {
								ECGostR3410PublicKey gostKey = new ECGostR3410PublicKey(Pub.getQ(), (ECGostR3410ParameterSpec)ecParams.getInnerParamSpec());
								Pub = new ECDHPublicKey(gostKey);
							} else if (algorithm.startsWith("EC")) {
								keyPart = new com.ixvolix.security.crypto.ecdsa.ECPublicKey(Pub.getQ(), (com.ixvolix.security.crypto.ecdsa.ECParameterSpec)ecParams.getInnerParamSpec());
								Pub = new ECDHPublicKey(keyPart);
							}
						} else if (originatorPublicKey instanceof ECGostR3410PublicKey) {
							ECGostR3410PublicKey gostKey = new ECGostR3410PublicKey(((ECGostR3410PublicKey)originatorPublicKey).getQ(), (ECGostR3410ParameterSpec)ecParams.getInnerParamSpec());
							Pub = new ECDHPublicKey(gostKey);
						} else if (originatorPublicKey instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey) {
							keyPart = new com.ixvolix.security.crypto.ecdsa.ECPublicKey(((ECGostR3410PublicKey)originatorPublicKey).getQ(),
								(com.ixvolix.security.crypto.ecdsa.ECParameterSpec)ecParams.getInnerParamSpec());
							Pub = new ECDHPublicKey(keyPart);
						} else if (originatorPublicKey instanceof DSTU4145PublicKey) {
							com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey dstuKey
								= new com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey(((com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey)originatorPublicKey).getValue(),
															(ParametersWithSBox)ecParams.getInnerParamSpec());
							Pub = new ECDHPublicKey(dstuKey);
						}
					}

					// The recipient private key is wrapped as an ECDHPrivateKey by algorithm name;
					// a name matching no branch leaves Key null.
					ECDHPrivateKey Key = null;
					String alg = recipientPrivateKey.getAlgorithm();
					if (alg.equals("ECDH")) {
						Key = new ECDHPrivateKey(recipientPrivateKey.getEncoded());
					} else if (alg.startsWith("DSTU4145")) {
						// For DSTU4145 keys, the unwrap parameters are replaced by GOST 28147
						// parameters holding the private key's S-box. Where they cannot be built
						// (another wrap algorithm, a key without parameters), the parameters read
						// from keyEncryptionAlgorithm stay.
						Key = new ECDHPrivateKey((com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey)recipientPrivateKey);
						try {
							AlgorithmParameters sBoxParams = AlgorithmParameters.getInstance(encryptionAlgorithm, "AMB");
							byte[] SBox = ((com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey)recipientPrivateKey).getParameters().getSBox();
							GOST28147ParameterSpec dstuParams = new GOST28147ParameterSpec(SBox, null);
							sBoxParams.init(dstuParams);
							ukmAlgParams = sBoxParams;
						} catch (Exception e) {
							// the parameters from keyEncryptionAlgorithm are kept
						}
					} else if (alg.equals("EC") || alg.equals("ECDSA")) {
						Key = new ECDHPrivateKey(new com.ixvolix.security.crypto.ecdsa.ECPrivateKey(recipientPrivateKey.getEncoded()));
					} else if (alg.startsWith("ECGost")) {
						Key = new ECDHPrivateKey((ECGostR3410PrivateKey)recipientPrivateKey);
						ukmAlgParams = AlgorithmParameters.getInstance(encryptionAlgorithm, "AMB");
						Gost28147KeyWrapParameterSpec p = new Gost28147KeyWrapParameterSpec(((ECGostR3410PrivateKey)recipientPrivateKey).getParams().getEncryptionParamSet());
						p.setUkm(ukm);
						ukmAlgParams.init(p);
					}
					ECDHKEKGenerator ecdhKekGen;

					// The EC generator also receives the key-agreement OID, which the DH generator
					// does not.
					try {
						ecdhKekGen = new ECDHKEKGenerator(Key, Pub,
							encryptionAlgorithm, kekLength, ukm, keyAgreeAlgorithmOID);
						KEK = ecdhKekGen.generateSecretKey();
					} catch (Exception e) {
						throw new GeneralSecurityException("ECDHKEKGenerator: " + e.getMessage());
					}

				} else {
					// Raised inside the loop, so an unsupported OID is reported only when some
					// entry matches the recipient certificate.
					throw new GeneralSecurityException("Unsupported keyEncryptionAlgorithm: " + keyAgreeAlgorithmOID);
				}

				if (KEK == null) {
					throw new GeneralSecurityException("KEK key error.");
				}

				// The unwrap cipher comes from the "AMB" provider by wrap OID and is initialised
				// with ukmAlgParams as set by the steps above. Both the KEK and the unwrapped key
				// are turned into SecretKeySpec if they are not one already, and any failure is
				// wrapped with the cause's toString.
				try {
					Cipher cp = javax.crypto.Cipher.getInstance(encryptionAlgorithm, "AMB");
					SecretKeySpec kek;
					if (KEK instanceof SecretKeySpec) {
						kek = (SecretKeySpec)KEK;
					} else {
						kek = new SecretKeySpec(KEK.getEncoded(), encryptionAlgorithm);
					}
					cp.init(Cipher.UNWRAP_MODE, kek, ukmAlgParams);
					Key uk = cp.unwrap(encryptedKey, contentEncryptionAlgorithm, Cipher.SECRET_KEY);
					secret = (uk instanceof SecretKeySpec) ? (SecretKeySpec)uk : new SecretKeySpec(uk.getEncoded(), contentEncryptionAlgorithm);
				} catch (Exception E) {
					throw new GeneralSecurityException("Decrypt encryptedKey: " + E.toString());
				}
			}
			// Each matching pass either sets secret to a non-null key or throws, so a null secret
			// here means that no entry matched.
			if (secret == null && res.size() > 0) {
				throw new GeneralSecurityException("RecipientIdentifier is inconsistent with certificate.");
			}
		}

		// Null is returned for KEK, password and other recipients, and for key agreement with no
		// RecipientEncryptedKeys.
		return secret;
	}

	/**
	 * Equality compares hash codes and then the DER encodings of both values.
	 */
	public boolean equals(Object ri)
	{
		// Any object that is not a RecipientInfo, null included, is unequal.
		if (!(ri instanceof RecipientInfo)) {
			return false;
		}
		return ((RecipientInfo)ri).hashCode() == hashCode()
			&& java.util.Arrays.equals(((RecipientInfo)ri).getEncoded(), getEncoded());
	}

	public int hashCode()
	{
		// The hash comes from whatever inner holds at the time, which may be the bare alternative
		// or a tagged wrapper after other calls; a null inner throws NullPointerException.
		return inner.getValue().hashCode();
	}

}
