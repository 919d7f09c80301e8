/*
 * Builds DSTU 4145 public and private key objects from DSTU4145 key specs or from standard
 * encodings. Public keys come from a DSTU4145PublicKeySpec whose curve is a DSTUCurve, or from an
 * X.509 SubjectPublicKeyInfo whose algorithm parameters and key bits are decoded separately.
 * Private keys come from a DSTU4145PrivateKeySpec or from a PKCS#8 PrivateKeyInfo, and encoded
 * parameters are read with the "DSTU4145" parameters coder. Translation accepts only keys that
 * already are DSTU4145 key objects.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.X509.X509SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;

public class DSTU4145KeyFactory extends KeyFactorySpi implements Serializable {

	private static final long serialVersionUID = -8512552490985823940L;

	/**
	 * Generate public key 
	 * 	
	 * @param keySpec a <code>DSTU4145PublicKeySpec</code>, or an
	 *                  <code>X509EncodedKeySpec</code> whose key and parameters are decoded in accordance with X.509 standard
	 * @return      ECPublicKey
	 */
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {

		if (keySpec instanceof DSTU4145PublicKeySpec) {
			DSTU4145PublicKeySpec dstu4145Spec = (DSTU4145PublicKeySpec)keySpec;
			ECParameterSpec ecParams = dstu4145Spec.getParams();
			EllipticCurve curve = ecParams.getCurve();

			// The curve class is the only condition checked before the point and the parameters
			// with s-box go into the key.
			if (curve instanceof DSTUCurve) {
				return new DSTU4145PublicKey(
						dstu4145Spec.getParamsWithSBox(), dstu4145Spec.getW());

			} else {
				throw new InvalidKeySpecException(
						"Class of EllipticCurve must be " + DSTUCurve.class);
			}

		} else if (keySpec instanceof X509EncodedKeySpec) {

			// The cast makes the call resolve to the private overload that parses the X.509
			// encoding, so it does not recurse into this method.
			return engineGeneratePublic((X509EncodedKeySpec)keySpec);

		} else {
			throw new InvalidKeySpecException(
					"Class of KeySpec must be " + ECPublicKeySpec.class + 
                    " or "+X509EncodedKeySpec.class);
		}
	}

	/**
	 * Generate private key 
	 * 	
	 * @param keySpec a <code>DSTU4145PrivateKeySpec</code>, or a
	 *                  <code>PKCS8EncodedKeySpec</code> whose key and parameters are decoded in accordance with PKCS8 standard
	 * @return      ECPrivateKey
	 */
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {

		if (keySpec instanceof DSTU4145PrivateKeySpec) {
			DSTU4145PrivateKeySpec dstu4145Spec = (DSTU4145PrivateKeySpec)keySpec;
			return new DSTU4145PrivateKey(dstu4145Spec.getS(),
					dstu4145Spec.getParamsWithSBox());

		} else if (keySpec instanceof PKCS8EncodedKeySpec) {

			try {
				byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
				DerInputStream derIn = new DerInputStream(encoded);
				// A PKCS#8 PrivateKeyInfo is read as a sequence of version, algorithm identifier
				// and private key octet string. Index 1 therefore holds the algorithm and index 2
				// the key bytes.
				DerValue[] derValue = derIn.getSequence(3);
				AlgorithmId algorithmId = AlgorithmId.parse(derValue[1]);
				byte[] encodedPrivateKey = derValue[2].getOctetString();
				// A signum of 1 reads the bytes as an unsigned big-endian number, so {0x01, 0x00}
				// gives 256 and a leading 0xFF byte stays positive.
				BigInteger s = new BigInteger(1, encodedPrivateKey);
				byte[] params = algorithmId.getEncodedParams();

				// Unlike the X.509 public path, this path has no fallback to a parsed parameters
				// object, so an identifier without encoded parameters is rejected.
				if (params == null)
					throw new InvalidKeySpecException(
							"DSTU4145KeyFactory engineGeneratePrivate: encoded parameters are absent");
					
				// This is the same "DSTU4145" coder the little-endian parameters class uses, and
				// its result is cast to ParametersWithSBox.
				ParametersWithSBox parametersWithSBox = (ParametersWithSBox)
					X509AlgorithmParametersCoder.
						getInstance("DSTU4145").decode(params);
				
				return new DSTU4145PrivateKey(s,parametersWithSBox);

			} catch (Exception e) {
				// Any failure is rethrown as InvalidKeySpecException carrying only the original
				// message. This covers the missing-parameters case above, a malformed encoding and
				// a failed cast.
				throw new InvalidKeySpecException(e.getMessage());
			}
		} else {
			throw new InvalidKeySpecException(
					"Class of KeySpec must be " + DSTU4145PrivateKeySpec.class
                    + " or "+PKCS8EncodedKeySpec.class);
		}
	}

	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key,
			Class<T> keySpec) throws InvalidKeySpecException {

		throw new InvalidKeySpecException("Not implemented");
	}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {

		try {
			// Keys of any other class are refused, and a matching key is returned as the same
			// object.
			if (key instanceof DSTU4145PublicKey) {

				if (key instanceof DSTU4145PublicKey)
					return key;
				else
					return engineGeneratePublic((DSTU4145PublicKeySpec)
						engineGetKeySpec(key,ECPublicKeySpec.class));

			} else if (key instanceof DSTU4145PrivateKey) {

				if (key instanceof DSTU4145PrivateKey)
					return key;
				else
					return engineGeneratePrivate((DSTU4145PrivateKeySpec)
						engineGetKeySpec(key,ECPrivateKeySpec.class));

			} else
				throw new InvalidKeyException("Wrong key algorithm type: "
									+ key.getAlgorithm());

		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
	}
	
	//////////////////////////////////////
	// Auxiliary methods
	//////////////////////////////////////
	
	private PublicKey engineGeneratePublic(X509EncodedKeySpec keySpec)
			throws InvalidKeySpecException {

		try {
			X509SubjectPublicKeyInfo subjectPublicKeyInfo =
					new X509SubjectPublicKeyInfo(keySpec.getEncoded());

			AlgorithmId algorithmId = subjectPublicKeyInfo.getAlgorithmId();
			
			X509AlgorithmParametersCoder coder = X509AlgorithmParametersCoder.
											getInstance("DSTU4145");
			
			ParametersWithSBox parametersWithSBox = null;
			byte[] algorithmParams = algorithmId.getEncodedParams();
			
			// Encoded parameter bytes take precedence; otherwise a parsed AlgorithmParameters is
			// asked for its ParametersWithSBox. If both are absent, the key is built with null
			// parameters.
			if (algorithmParams != null) {
				parametersWithSBox = (ParametersWithSBox)coder.decode(algorithmParams);
			} else {
				AlgorithmParameters params = algorithmId.getParameters();
				if (params != null)
					parametersWithSBox = params.getParameterSpec(ParametersWithSBox.class);
			}
			
			byte[] subjectPublicKey = subjectPublicKeyInfo.getEncodedPublicKey();
			// The key coder is looked up by the algorithm name in the identifier and turns the
			// subjectPublicKey bits into the point bytes handed to the key.
			X509PublicKeyCoder x509PublicKeyCoder = X509PublicKeyCoder.
										getInstance(algorithmId.getName());
			
			byte[] point = x509PublicKeyCoder.decode(subjectPublicKey);
			return new DSTU4145PublicKey(parametersWithSBox, point);

		} catch (Exception e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
	}
}
