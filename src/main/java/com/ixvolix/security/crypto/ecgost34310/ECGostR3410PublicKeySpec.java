package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;
import com.ixvolix.util.Misc;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.ECPoint;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

/**
 * Открытый эллиптический ключ согласно ГОСТ Р 34.10-2001.
 */
public class ECGostR3410PublicKeySpec implements KeySpec {

	/**
	 * Holds either the point mQ or the byte form mEncodedQ; the point exists only once parameters
	 * are known.
	 */
	private Point mQ; /// открытый ключ

	private byte[] mEncodedQ; /// закодированная точка в виде ByteArray

	private ECGostR3410ParameterSpec mParams; /// параметры

	/**
	 * Инициализация открытого свойства значением <b>Q</b> с определением параметров.
	 *
	 * @param Q значение открытого ключа
	 * @param params параметры
	 */
	public ECGostR3410PublicKeySpec(ECPoint Q, ECGostR3410ParameterSpec params) throws InvalidParameterSpecException {
		if (params == null) throw new InvalidParameterException("ECGostR3410ParameterSpec must not be null");
		String publicKeyParamSet = params.getPublicKeyParamSet();
		ECGostR3410DomainParameters domainParams = new ECGostR3410DomainParameters(publicKeyParamSet);
		BigInteger p = domainParams.getP();
		GFPElement x = new GFPElement(Q.getAffineX(), p);
		GFPElement y = new GFPElement(Q.getAffineY(), p);
		EllipticCurveGFP ellCurve = new EllipticCurveGFP(new GFPElement(domainParams.getA(), p), new GFPElement(domainParams.getB(), p), p);
		mQ = new PointGFP(x, y, ellCurve);
		mParams = params;
	}

	/**
	 * Открытый ключ, заданный как массив байтов.
	 *
	 * @param encodedQ закодированная точка открытого ключа
	 * @param params параметры
	 * @throws InvalidParameterSpecException Если не удалось вычислить точку
	 */
	public ECGostR3410PublicKeySpec(byte[] encodedQ, ECGostR3410ParameterSpec params) throws InvalidParameterSpecException {
		// With null params only the bytes are kept, and getQ throws until setParams supplies a
		// curve.
		mEncodedQ = ByteUtils.clone(encodedQ);
		if (params != null) setParams(params);
	}

	public ECGostR3410PublicKeySpec(ECGostR3410PublicKeySpec other) {
		// The point and bytes are copied; the parameter spec object is shared.
		if (other.mQ != null) mQ = (Point) other.mQ.clone();
		if (other.mEncodedQ != null) mEncodedQ = ByteUtils.clone(other.mEncodedQ);
		mParams = other.mParams;
	}

	/**
	 * Опубликованный ключ в виде точки.
	 *
	 * @return точка
	 * @throws InvalidKeySpecException Если параметры не установлены
	 */
	public ECPoint getQ() throws InvalidKeySpecException {
		if (mQ == null)	throw new InvalidKeySpecException("No EC domain parameters defined for the public point");
		return new ECPoint(mQ.getXAffin().toBigInteger(), mQ.getYAffin().toBigInteger());
	}

	/**
	 * @return Код точки
	 */
	public byte[] getEncodedQ() {
		// Returns the internal array, not a copy. It uses the same 64-byte little-endian layout as
		// the public key, but without the OCTET STRING wrapper.
		if (mEncodedQ != null) return mEncodedQ;
		
		byte[] x = BigIntegers.asUnsignedByteArray(mQ.getXAffin().toBigInteger());
		Misc.arrayReverse(x);
		byte[] y = BigIntegers.asUnsignedByteArray(mQ.getYAffin().toBigInteger());
		Misc.arrayReverse(y);
		mEncodedQ = new byte[64];
		System.arraycopy(x, 0, mEncodedQ, 0, x.length);
		System.arraycopy(y, 0, mEncodedQ, 32, y.length);
		return mEncodedQ;
	}

	/**
	 * Геттер для <b>params</b>
	 *
	 * @return открытый параметр <b>params</b>
	 */
	public ECGostR3410ParameterSpec getParams() {
		return mParams;
	}

	/**
	 * Установка параметров эллиптической кривой.
	 *
	 * @param params параметры
	 * @throws InvalidParameterSpecException Если заданы иные параметры или не удалось вычислить точку
	 */
	public void setParams(ECGostR3410ParameterSpec params) throws InvalidParameterSpecException {
		// Passing null only fills mEncodedQ from the existing point and leaves the parameters as
		// they are.
		if (params == null) {
			if (mEncodedQ != null) return;
			
			byte[] x = mQ.getXAffin().toByteArray();
			Misc.arrayReverse(x);
			byte[] y = mQ.getYAffin().toByteArray();
			Misc.arrayReverse(y);
			mEncodedQ = new byte[64];
			System.arraycopy(x, 0, mEncodedQ, 0, x.length);
			System.arraycopy(y, 0, mEncodedQ, 32, y.length);
		}
		else if (mParams != null) {
			// Parameters can be set once. Setting an equal value again does nothing; a different
			// value throws.
			if (mParams.equals(params)) return;
			throw new InvalidParameterSpecException("Illegally tried to change existing curve parameters.");
		}
		else {
			try {
				// Decodes the bytes into a point on the given curve, then drops mEncodedQ so
				// getEncodedQ re-encodes from the point.
				mQ = Point.OS2ECP(mEncodedQ, params);
				mParams = params;
				mEncodedQ = null;
			}
			catch (Exception e) {
				throw new InvalidParameterSpecException("Unable to compute point: " + e.getMessage() + ").");
			}
		}
	}

	public String toString() {
		if (mQ == null) return "\nECGostR3410PublicKeySpec [\n encodedQ: " + Hex.encodeWithSpace(mEncodedQ) + "\n parameters: " + mParams + "\n]";
		return "\nECGostR3410PublicKeySpec [\n Qx: " + Hex.encodeWithSpace(mQ.getXAffin().toBigInteger().toByteArray()) + 
				"\n Qy: " + Hex.encodeWithSpace(mQ.getYAffin().toBigInteger().toByteArray()) + "\n parameters: " + mParams.toString() + "\n]";
	}
}
