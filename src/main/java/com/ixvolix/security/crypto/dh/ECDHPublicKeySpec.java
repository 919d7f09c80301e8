/*
 * Carries an EC public point, its parameter spec, its encoded form and an algorithm identifier
 * string, taken from either an ECDSA or a DSTU key spec, for ECDHPublicKey's spec constructor. The
 * ECDSA constructor copies the existing encoding, while the DSTU constructor encodes the point
 * immediately against the curve held inside ParametersWithSBox. getEncodedQ can still fill the
 * encoding lazily if it is missing.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKeySpec;
import com.ixvolix.security.crypto.ecdsa.ECPublicKeySpec;
import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class ECDHPublicKeySpec implements KeySpec {
	private ECPoint mQ;
	private AlgorithmParameterSpec mParams;
	private byte[] mEncodedQ;
	private String algorithm;

	public ECDHPublicKeySpec(ECPublicKeySpec key) throws InvalidKeySpecException {
		mEncodedQ = key.getEncodedQ();
		mParams = key.getParams();
		Point q = key.getQ();
		this.mQ = new ECPoint(q.getXAffin().toBigInteger(), q.getYAffin().toBigInteger());
		// This fixed OID string becomes ECDHPublicKey's keyAlgorithm when the key is built from
		// this spec.
		this.algorithm = "1.3.132.1.12";
	}

	public ECDHPublicKeySpec(DSTU4145PublicKeySpec key) throws InvalidKeySpecException {
		try {
			mParams = key.getParamsWithSBox();
			this.mQ = key.getW();
			java.security.spec.ECParameterSpec pp =
					(java.security.spec.ECParameterSpec) ((ParametersWithSBox) this.mParams).getParams();
			// Encoding here means a failure is reported at construction, as
			// InvalidKeySpecException, rather than later.
			this.mEncodedQ = ECTools.encodePoint(this.mQ, pp.getCurve());
			// For DSTU keys, ECDHPublicKey.getEncoded looks up the output OID from this string.
			this.algorithm = "1.2.804.2.1.1.1.1.3.4";
		} catch (Exception e) {
			throw new InvalidKeySpecException(e.getMessage());
		}
	}

	public ECPoint getQ() throws InvalidKeySpecException {
		if (this.mQ == null)
			throw new InvalidKeySpecException("No EC domain parameters defined for the public point");
		return this.mQ;
	}

	/**
	 * Encodes by spec type only when no encoding exists. For spec types other than these two the
	 * result stays null.
	 */
	public byte[] getEncodedQ() throws InvalidParameterSpecException {
		if (this.mEncodedQ == null) {
			if (this.mParams instanceof ParametersWithSBox) {
				java.security.spec.ECParameterSpec pp =
						(java.security.spec.ECParameterSpec) ((ParametersWithSBox) this.mParams).getParams();
				this.mEncodedQ = ECTools.encodePoint(this.mQ, pp.getCurve());
			} else if (this.mParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
				this.mEncodedQ = ECTools.encodePoint(
						this.mQ, ((com.ixvolix.security.crypto.ecdsa.ECParameterSpec) this.mParams).getJavaEllipticCurve());
			}

		}
		return this.mEncodedQ;
	}

	public AlgorithmParameterSpec getParams() {
		return this.mParams;
	}

	public String getAlgorithm() {
		return algorithm;
	}
}
