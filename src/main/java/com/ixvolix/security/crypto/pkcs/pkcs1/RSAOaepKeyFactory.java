/*
 * Builds RSA-OAEP public and private keys from key specs, on top of the RSA key factory. Public
 * keys come either straight from an OAEP public key spec or from DER-decoding an X.509
 * SubjectPublicKeyInfo. In the second case the modulus and exponent are read from its two-element
 * key sequence and the OAEP parameters from its algorithm identifier. Private key specs other than
 * the OAEP one are converted to this package's RSA specs and handed to the superclass, and
 * engineGeneratePublic delegates to generatePublic.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.X509.X509EncodedKeySpec;
import com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.PublicKey;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class RSAOaepKeyFactory extends RSAKeyFactory {
	public final static String OID = "1.2.840.113549.1.1.7";

	/**
	 * Only RSAOaepPublicKeySpec and the two X.509 spec classes are accepted. Every other input,
	 * including null, ends in InvalidKeySpecException.
	 */
	public PublicKey generatePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		if (keySpec instanceof RSAOaepPublicKeySpec) {
			try {
				// Any exception from the key constructor is rewrapped, keeping only its message.
				return new RSAOaepPublicKey((RSAOaepPublicKeySpec) keySpec);
			} catch (Exception e) {
				throw new InvalidKeySpecException(e.getMessage());
			}
		}
		byte[] encoded;
		if ((keySpec instanceof X509EncodedKeySpec)
				|| (keySpec instanceof java.security.spec.X509EncodedKeySpec)) {
			if (keySpec instanceof X509EncodedKeySpec)
				encoded = ((X509EncodedKeySpec) keySpec).getEncoded();
			else {
				encoded = ((java.security.spec.X509EncodedKeySpec) keySpec)
						.getEncoded();
			}
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
			try {
				ASN1Tools.derDecode(encoded, spki);
			} catch (Exception e) {
				throw new InvalidKeySpecException(
						"Unable to decode X509EncodedKeySpec.");
			}
			try {
				AlgorithmParameters params = spki.getAlgorithmIdentifier()
						.getParameters();

				// When the algorithm identifier carries no parameters, a default OAEPParameterSpec
				// is used instead.
				OAEPParameterSpec paramSpec = null;
				if (params != null)
					paramSpec = params.getParameterSpec(OAEPParameterSpec.class);
				else {
					paramSpec = new OAEPParameterSpec();
				}
				ASN1Sequence keySeq = (ASN1Sequence) spki.getDecodedRawKey();
				// The key sequence must hold exactly the modulus and the public exponent, in that
				// order.
				if (keySeq.size() != 2) {
					throw new InvalidKeySpecException(
							"Unable to decode X509EncodedKeySpec.");
				}
				// toByteArray gives two's-complement bytes, so a decoded value of -1 (byte 0xFF)
				// becomes 255 after the conversion below.
				BigInteger bi = ((ASN1Integer) keySeq.get(0)).getBigInteger();
				// reinterpret the modulus bytes as an unsigned value
				bi = new BigInteger(1, bi.toByteArray());
				BigInteger n = bi;
				BigInteger e = ((ASN1Integer) keySeq.get(1)).getBigInteger();
				return new RSAOaepPublicKey(n, e, paramSpec);
			} catch (Exception e) {
			}
			// Failures in parameter extraction, the casts or key construction all fall through to
			// this fixed-message exception.
			throw new InvalidKeySpecException(
					"Unable to decode X509EncodedKeySpec.");
		}

		throw new InvalidKeySpecException(
				"RSAOaepKeyFactory: Unknown KeySpec type.");
	}

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		if (keySpec == null)
			throw new InvalidKeySpecException();
		// This check must come first because RSAOaepPrivateKeySpec extends the JDK
		// RSAPrivateKeySpec and would otherwise be matched by the plain branch below; only this
		// spec keeps its OAEP parameters.
		if ((keySpec instanceof RSAOaepPrivateKeySpec)) {
			RSAOaepPrivateKeySpec oaepSpec = (RSAOaepPrivateKeySpec) keySpec;
			return new RSAOaepPrivateKey(oaepSpec.getModulus(),
					oaepSpec.getPrivateExponent(), oaepSpec.getParameters());
		}
		// The CRT check must precede the plain RSAPrivateKeySpec check because the JDK CRT spec
		// extends it and would otherwise take the plain branch.
		if ((keySpec instanceof java.security.spec.RSAPrivateCrtKeySpec))
			return super.engineGeneratePrivate(new RSAPrivateCrtKeySpec(
					(java.security.spec.RSAPrivateCrtKeySpec) keySpec));
		if ((keySpec instanceof java.security.spec.RSAPrivateKeySpec)) {
			return super.engineGeneratePrivate(new RSAPrivateKeySpec(
					(java.security.spec.RSAPrivateKeySpec) keySpec));
		}

		// Specs of any other type are passed unchanged to the superclass.
		return super.engineGeneratePrivate(keySpec);
	}

	protected java.security.PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		return generatePublic(keySpec);
	}
}
