/*
 * Buffers every byte passed to update, treats the byte-reversed buffer as the hash value, and
 * signs or verifies it with the DSTU 4145 arithmetic in DSTUSigner. Both init methods clear the
 * buffer, store the key value (private scalar d or public point Q), then pass the key's parameter
 * spec to engineSetParameter, which fills ecParams and possibly sboxParameter. engineSign and
 * engineVerify read ecParams, convert the reversed buffer into a field element, and clear the
 * buffer only when they finish without an exception. Signatures travel as a DER OCTET STRING
 * holding the byte-reversed packed (s, r) pair, and decode undoes both steps.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.Misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;

public class DSTU4145SignatureRaw extends SignatureSpi implements
	Serializable {

	private static final long serialVersionUID = 5551450192330554657L;

	/**
	 * Collects all message bytes until the next sign or verify, which reads the whole buffer at
	 * once.
	 */
	private transient ByteArrayOutputStream buf;
	/**
	 * Set only when a spec wrapping an S-box is given, and engineGetParameters returns this value.
	 */
	private ParametersWithSBox sboxParameter;
	private transient ECParameterSpec ecParams;
	/**
	 * Private scalar from the signing key; unlike Q and ecParams it is not transient.
	 */
	private BigInteger d;
	private transient ECPoint Q;
	/**
	 * Kept across init calls, so a source chosen once is reused for later signatures.
	 */
	private SecureRandom random;

	public DSTU4145SignatureRaw() {
		super();
		buf = new ByteArrayOutputStream();
	}

	@Override
	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		// Only the buffer is cleared, so key values and parameters from an earlier init stay until
		// overwritten.
		reset();
		if (key instanceof DSTU4145PublicKey) {
			DSTU4145PublicKey dstuKey = (DSTU4145PublicKey) key;
			Q = dstuKey.getValue();
			try {
				// Any parameter problem is rethrown as InvalidKeyException with the original
				// message.
				this.engineSetParameter(dstuKey.getParameterSpec());
			} catch (Exception e) {
				throw new InvalidKeyException(e.getMessage());
			}
		} else {
			throw new InvalidKeyException("Invalid public key type: "
					+ key.getClass());
		}
	}

	@Override
	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		reset();
		if (key instanceof DSTU4145PrivateKey) {
			DSTU4145PrivateKey dstuKey = (DSTU4145PrivateKey) key;
			d = dstuKey.getKey();
			try {
				this.engineSetParameter(dstuKey.getParameters());
			} catch (Exception e) {
				throw new InvalidKeyException(e.getMessage());
			}
		} else {
			throw new InvalidKeyException("Invalid private key type: "
					+ key.getClass());
		}
	}

	@Override
	public void engineInitSign(PrivateKey key, SecureRandom random)
			throws InvalidKeyException {
		// The source is stored before delegating because engineInitSign(PrivateKey) leaves random
		// untouched.
		this.random = random;
		this.engineInitSign(key);
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		buf.write(b);
	}

	/**
	 * Writes the whole array through the same buffer as the ranged overload.
	 */
	protected void engineUpdate(byte[] data) throws SignatureException {
		buf.write(data, 0, data.length);
	}

	@Override
	protected void engineUpdate(byte[] data, int off, int len)
			throws SignatureException {
		buf.write(data, off, len);
	}

	private void reset() {
		buf.reset();
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// The buffer is reversed before use, so the last byte fed in becomes the first byte
			// handed to elementFromByteArray.
			byte[] digest = Misc.arrayReverse(buf.toByteArray());
			if (null == random) {
				// Without a caller-supplied source, a "DSTU4145" SecureRandom is requested from
				// provider "AMB", and a lookup failure ends up as a SignatureException.
				random = SecureRandom.getInstance("DSTU4145", "AMB");
			}
			EllipticCurve curve = ecParams.getCurve();
			DSTUCurve dstuCurve = null;
			if (curve instanceof EllipticCurve) {
				dstuCurve = new DSTUCurve(curve);
			} else {
				dstuCurve = (DSTUCurve) curve;
			}
			DSTUField field = dstuCurve.getField();
			ECPoint G = ecParams.getGenerator();
			BigInteger n = ecParams.getOrder();

			// k has n.bitLength()-1 random bits, so it is below 2^(bitLength-1), which is never
			// more than n, and calcPreSign accepts it.
			BigInteger k = new BigInteger(n.bitLength() - 1, random);
			BigInteger R = DSTUSigner.calcPreSign(dstuCurve, G, n, k);

			BigInteger e = field.elementFromByteArray(digest);
			// A hash mapping to the zero element is replaced by one, matching the same
			// substitution in DSTUSigner.
			if (0 == e.compareTo(BigInteger.ZERO)) {
				e = BigInteger.ONE;
			}
			// doSign returns null when r or s is zero, and the indexing below then throws, so the
			// catch reports it as a SignatureException.
			BigInteger[] sign = DSTUSigner.doSign(field, n, R, e, k, d);
			// Shifting by 4 multiplies by 16, so each half gets exactly the element size. Example:
			// a 32-byte element gives l = 512, and fromIntegers packs two 32-byte halves into 64
			// bytes.
			int l = field.getMaxElementEncodedSize() << 4;
			byte[] signature = encode(DSTUSigner
					.fromIntegers(sign[0], sign[1], l));
			reset();
			return signature;
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
	}

	@Override
	protected boolean engineVerify(byte[] signature) throws SignatureException {
		try {
			byte[] digest = Misc.arrayReverse(buf.toByteArray());
			byte[] sign = decode(signature);
			// Passing the full length in bits makes toIntegers split the decoded bytes into two
			// equal halves: s first, then r.
			BigInteger[] ss = DSTUSigner.toIntegers(sign, sign.length * 8);
			EllipticCurve curve = ecParams.getCurve();
			DSTUCurve dstuCurve = null;
			if (curve instanceof EllipticCurve) {
				dstuCurve = new DSTUCurve(curve);
			} else {
				dstuCurve = (DSTUCurve) curve;
			}
			ECPoint G = ecParams.getGenerator();
			BigInteger n = ecParams.getOrder();
			BigInteger e = dstuCurve.getField().elementFromByteArray(digest);
			if (0 == e.compareTo(BigInteger.ZERO)) {
				e = BigInteger.ONE;
			}
			// Verification uses the point Q set by engineInitVerify.
			boolean verf = DSTUSigner.doVerify(dstuCurve, G, n, e, this.Q, ss);
			reset();
			return verf;
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
	}

	@Override
	@Deprecated
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec pSpec)
			throws InvalidAlgorithmParameterException {
		// A wrapper must carry an S-box and inner parameters. An inner spec of any type other than
		// the two EC specs below is accepted without changing ecParams.
		if (pSpec instanceof ParametersWithSBox) {
			sboxParameter = (ParametersWithSBox) pSpec;
			if (sboxParameter.getSBox() == null) {
				throw new InvalidAlgorithmParameterException(
						"Invalid parameters: " + pSpec.getClass());
			}
			AlgorithmParameterSpec internalParams = sboxParameter.getParams();
			if (internalParams == null) {
				throw new InvalidAlgorithmParameterException(
						"Invalid parameters: " + pSpec.getClass());
			} else if (internalParams instanceof ECParameterSpec) {
				ecParams = (ECParameterSpec) internalParams;
			} else if (internalParams instanceof com.ixvolix.security.crypto.ecdsa.ECParameterSpec) {
				// The library's own EC spec is converted to the Java type, and conversion errors
				// become InvalidAlgorithmParameterException.
				com.ixvolix.security.crypto.ecdsa.ECParameterSpec spec = (com.ixvolix.security.crypto.ecdsa.ECParameterSpec) internalParams;
				try {
					ecParams = spec.getJavaECParameterSpec();
				} catch (Exception e) {
					throw new InvalidAlgorithmParameterException(
							e.getMessage());
				}
			}
		} else if (pSpec instanceof ECParameterSpec) {
			// A bare EC spec replaces the curve parameters but keeps any earlier sboxParameter.
			ecParams = (ECParameterSpec) pSpec;
		} else {
			throw new InvalidAlgorithmParameterException("Invalid parameters: "
					+ pSpec.getClass());
		}
	}

	@Override
	protected AlgorithmParameters engineGetParameters()
			throws IllegalStateException {
		try {
			AlgorithmParameters p = AlgorithmParameters.getInstance("DSTU4145");
			// Any failure here, including one caused by missing S-box parameters, is rethrown as
			// IllegalStateException.
			p.init(sboxParameter);
			return p;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	@Override
	@Deprecated
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		throw new UnsupportedOperationException();
	}

	private static byte[] encode(byte[] signature) throws IOException {
		DerOutputStream dos = new DerOutputStream();
		// The packed bytes are reversed before wrapping, and decode reverses them again after
		// unwrapping.
		dos.putOctetString(Misc.arrayReverse(signature));
		dos.close();
		return dos.toByteArray();
	}

	private static byte[] decode(byte[] sign) throws IOException {
		DerInputStream dis = new DerInputStream(sign);
		return Misc.arrayReverse(dis.getOctetString());
	}
}
