/*
 * Builds the two AlgorithmIdentifier values that a PBES2 parameter set carries. One holds the
 * encoded PBKDF2 parameters under a fixed OID. The other names the encryption scheme and carries
 * its cipher parameters. The public constructors encode both at once from a PBKDF2ParameterSpec
 * and an IV, the protected one takes both identifiers ready-made, and the getters return what was
 * stored. Any failure while encoding, including an unrecognised scheme name, reaches the caller as
 * a RuntimeException whose message starts with "Internal error: ".
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.RC2Parameters;
import com.ixvolix.security.crypto.kdf.PBKDF2ParameterSpec;
import com.ixvolix.security.crypto.kdf.PBKDF2Parameters;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * AlgorithmParameterSpec declares no methods, so the interface only marks this as a parameter
 * spec; both fields are set once, by a constructor.
 */
public class PBES2ParameterSpec implements AlgorithmParameterSpec
{
	/**
	 * Key-derivation identifier whose parameters are the bytes produced by
	 * PBKDF2Parameters.getEncoded().
	 */
	private AlgorithmIdentifier keyDerivationFunction;
	/**
	 * Encryption-scheme identifier whose parameters are either an OCTET STRING IV or, for RC2,
	 * encoded RC2 parameters, in both cases wrapped in ASN1Opaque.
	 */
	private AlgorithmIdentifier encryptionScheme;

	
	// PBES2
	public PBES2ParameterSpec(PBKDF2ParameterSpec keyDerivationFunctionParameters, byte[] iv)
	{
		// Always selects the DESede-CBC OID, the same one the three-argument constructor falls
		// back to, and encodes the caller's IV as an OCTET STRING.
		try {
			// KDF parameters
			PBKDF2Parameters kdfParms = new PBKDF2Parameters();
			// The spec is loaded into PBKDF2Parameters so that its encoded form can become the
			// key-derivation identifier's parameters.
			kdfParms.init(keyDerivationFunctionParameters);

			// Set keyDerivationFunction
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.840.113549.1.5.12");
			keyDerivationFunction = new AlgorithmIdentifier(oid, kdfParms.getEncoded());

			// Set encryptionScheme
			oid = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
			encryptionScheme = new AlgorithmIdentifier(
				oid,
				new ASN1Opaque(new ASN1OctetString(iv).getEncoded()));

		} catch (Exception e) {
			// Checked ASN.1 or parameter errors are rethrown unchecked, keeping only the message
			// and not the original exception as cause.
			throw new RuntimeException("Internal error: "+e.getMessage());
		}
	}


	/**
	 * Maps encryptionScheme_ to a cipher OID, matching names case-insensitively and dotted OIDs
	 * exactly, then builds the matching parameters. A null or empty name selects DESede-CBC.
	 * Padded and unpadded names share one OID, so padding is not recorded. For example,
	 * "AES128-cbc-pad" yields 2.16.840.1.101.3.4.1.2 with the IV as an OCTET STRING.
	 */
	public PBES2ParameterSpec(PBKDF2ParameterSpec keyDerivationFunctionParameters, byte[] iv, String encryptionScheme_)
	{
		try {
			// KDF parameters
			PBKDF2Parameters kdfParms = new PBKDF2Parameters();
			kdfParms.init(keyDerivationFunctionParameters);

			// Set keyDerivationFunction
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.840.113549.1.5.12");
			keyDerivationFunction = new AlgorithmIdentifier(oid, kdfParms.getEncoded());

			// Set encryptionScheme
			if (encryptionScheme_ == null ||
				encryptionScheme_.equals("") ||
				encryptionScheme_.equalsIgnoreCase("DES-EDE3-CBC") ||
				encryptionScheme_.equalsIgnoreCase("DES-EDE3-CBC-Pad") ||
				encryptionScheme_.equals("1.2.840.113549.3.7") ||
				encryptionScheme_.equalsIgnoreCase("pbeWithSHAAnd3-KeyTripleDES-CBC") ||
				encryptionScheme_.equalsIgnoreCase("pbeWithSHAAnd3-KeyTripleDES-CBC-Pad")) {
				oid = new ASN1ObjectIdentifier("1.2.840.113549.3.7");
			} else if (encryptionScheme_.equalsIgnoreCase("pbeWithSHAAnd2-KeyTripleDES-CBC") ||
					   encryptionScheme_.equalsIgnoreCase("pbeWithSHAAnd2-KeyTripleDES-CBC-Pad") ||
					   encryptionScheme_.equals("1.2.840.113549.1.12.1.4")) {
				oid = new ASN1ObjectIdentifier("1.2.840.113549.1.12.1.4");
			} else if (encryptionScheme_.equalsIgnoreCase("aes128-CBC") ||
				       encryptionScheme_.equalsIgnoreCase("aes128-CBC-Pad") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.2")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.2");
			} else if (encryptionScheme_.equalsIgnoreCase("aes128-ECB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.1")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.1");
			} else if (encryptionScheme_.equalsIgnoreCase("aes128-CFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.4")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.4");
			} else if (encryptionScheme_.equalsIgnoreCase("aes128-OFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.3")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.3");
			} else if (encryptionScheme_.equalsIgnoreCase("aes192-CBC") ||
				       encryptionScheme_.equalsIgnoreCase("aes192-CBC-Pad") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.22")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.22");
			} else if (encryptionScheme_.equalsIgnoreCase("aes192-CFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.24")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.24");
			} else if (encryptionScheme_.equalsIgnoreCase("aes192-OFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.23")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.23");
			} else if (encryptionScheme_.equalsIgnoreCase("aes192-ECB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.21")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.21");
			} else if (encryptionScheme_.equalsIgnoreCase("aes256-CBC") ||
				       encryptionScheme_.equalsIgnoreCase("aes256-CBC-Pad") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.42")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.42");
			} else if (encryptionScheme_.equalsIgnoreCase("aes256-CFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.44")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.44");
			} else if (encryptionScheme_.equalsIgnoreCase("aes256-OFB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.43")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.43");
			} else if (encryptionScheme_.equalsIgnoreCase("aes256-ECB") ||
				       encryptionScheme_.equals("2.16.840.1.101.3.4.1.41")) {
				oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.41");
			} else if (encryptionScheme_.equalsIgnoreCase("rc2-cbc") ||
				       encryptionScheme_.equalsIgnoreCase("rc2-cbc-pad") ||
				       encryptionScheme_.equals("1.2.840.113549.3.2")) {
				oid = new ASN1ObjectIdentifier("1.2.840.113549.3.2");
			} else if (encryptionScheme_.equalsIgnoreCase("gost28147-ECB") ||
				       encryptionScheme_.equalsIgnoreCase("gost28147") ||
				       encryptionScheme_.equals("1.2.804.2.1.1.1.1.1.1.1")) {
				oid = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.1.1.1");
			} else if (encryptionScheme_.equalsIgnoreCase("gost28147-CFB") ||
				       encryptionScheme_.equalsIgnoreCase("gost28147cfb") ||
				       encryptionScheme_.equals("1.2.804.2.1.1.1.1.1.1.3")) {
				oid = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.1.1.3");
			} else if (encryptionScheme_.equalsIgnoreCase("gost28147-OFB") ||
				       encryptionScheme_.equalsIgnoreCase("gost28147ofb") ||
				       encryptionScheme_.equals("1.2.804.2.1.1.1.1.1.1.2")) {
				oid = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.1.1.2");
			} else if (encryptionScheme_.equalsIgnoreCase("des-ecb") ||
				       encryptionScheme_.equalsIgnoreCase("des-ecb-pad") ||
				       encryptionScheme_.equals("1.3.14.3.2.6")) {
				oid = new ASN1ObjectIdentifier("1.3.14.3.2.6");
			} else if (encryptionScheme_.equalsIgnoreCase("des-cbc") ||
				       encryptionScheme_.equalsIgnoreCase("des-cbc-pad") ||
				       encryptionScheme_.equals("1.3.14.3.2.7")) {
				oid = new ASN1ObjectIdentifier("1.3.14.3.2.7");
			} else if (encryptionScheme_.equalsIgnoreCase("des-cfb") ||
				       encryptionScheme_.equalsIgnoreCase("des-cfb-pad") ||
				       encryptionScheme_.equals("1.3.14.3.2.9")) {
				oid = new ASN1ObjectIdentifier("1.3.14.3.2.9");
			} else if (encryptionScheme_.equalsIgnoreCase("des-ofb") ||
				       encryptionScheme_.equalsIgnoreCase("des-ofb-pad") ||
				       encryptionScheme_.equals("1.3.14.3.2.8")) {
				oid = new ASN1ObjectIdentifier("1.3.14.3.2.8");
			} else {
				// The catch block below catches this too, so callers receive it rewrapped as
				// "Internal error: Unsupported ...: " followed by the name.
				throw new RuntimeException("Unsupported PBKDF2 algorithm: "+encryptionScheme_);
			}

			// Para cada algortimo se usa el iv tal cual, salvo des-ecb (iv a cero)
			byte[] my_iv = iv;
			// Only the des-ecb OID gets its IV replaced by 8 zero bytes, so the caller's iv is
			// ignored there and may even be null; every other scheme encodes iv unchanged.
			if (oid.toString().equals("1.3.14.3.2.6")) {
				my_iv = new byte[8];
				for (int k=0; k<8; k++) {
					my_iv[k] = 0;
				}
			}

			if (oid.toString().equals("1.2.840.113549.3.2")) {
				// RC2 needs an effective-key-bits value, taken here from the PBKDF2 key size in
				// bytes. A key size of 0 falls back to 16, giving 16 * 8 = 128 bits; a key size of
				// 5 would give 40 bits.
				int ef = kdfParms.getKeySize(); // parametro effective key bits
				if (ef == 0) {
					ef = 16; // por defecto
				}
				RC2ParameterSpec rc2Spec = new RC2ParameterSpec((ef) * 8, my_iv);
				RC2Parameters rc2Parms = new RC2Parameters();
				rc2Parms.init(rc2Spec);
				// Encoded RC2 parameters take the place of the bare OCTET STRING IV that every
				// other scheme uses.
				this.encryptionScheme = new AlgorithmIdentifier(oid, new ASN1Opaque(rc2Parms.getEncoded()));
			} else {
				// Set encryptionScheme
				this.encryptionScheme = new AlgorithmIdentifier(
					oid,
					new ASN1Opaque(new ASN1OctetString(my_iv).getEncoded()));
			}

		} catch (Exception e) {
			throw new RuntimeException("Internal error: "+e.getMessage());
		}
	}


	/**
	 * Constructor for internal use.
	 * @param keyDerivationFunction Custom parameters
	 * @param encryptionScheme Key encryption schema
	 */
	protected PBES2ParameterSpec(AlgorithmIdentifier keyDerivationFunction, AlgorithmIdentifier encryptionScheme)
	{
		// Stores both identifiers exactly as given, without checks, so null values pass straight
		// through to the getters.
		this.keyDerivationFunction = keyDerivationFunction;
		this.encryptionScheme = encryptionScheme;
	}


	public AlgorithmIdentifier getEncryptionScheme()
	{
		return encryptionScheme;
	}


	public AlgorithmIdentifier getKeyDerivationFunction()
	{
		return keyDerivationFunction;
	}
}
