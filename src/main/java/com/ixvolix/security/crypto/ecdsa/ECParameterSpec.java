/*
 * Holds elliptic-curve domain parameters and converts them between the JDK's java.security.spec
 * types and the library's own field, curve and point classes. These parameters are the field,
 * coefficients a and b with a seed, the generator, order, cofactor, an optional hash algorithm and
 * a curve OID. Each constructor fills fieldID, curve, base and order from a registry name, a JDK
 * spec or explicit parts. setSeed must run after curve is assigned because it writes into that
 * object. getEllipticCurve and getBasePoint build internal objects on demand, from curveParams
 * when present and otherwise from fieldID and the coefficient bytes, and cache the result.
 * getJavaEllipticCurve and getJavaECParameterSpec convert the other way, and getECDomainParameters
 * resolves the OID through ECRegistry with a DSTU 4145 fallback.
 */
package com.ixvolix.security.crypto.ecdsa;

import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.dstu4145.DSTUNamedCurve;
import com.ixvolix.security.crypto.math.ec.CharacteristicTwoField;
import com.ixvolix.security.crypto.math.ec.Curve;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUPolyField;
import com.ixvolix.security.crypto.math.ec.ECDomainParameters;
import com.ixvolix.security.crypto.math.ec.ECRegistry;
import com.ixvolix.security.crypto.math.ec.EllipticCurve;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGF2n;
import com.ixvolix.security.crypto.math.ec.EllipticCurveGFP;
import com.ixvolix.security.crypto.math.ec.FieldID;
import com.ixvolix.security.crypto.math.ec.GF2Polynomial;
import com.ixvolix.security.crypto.math.ec.GF2nElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBElement;
import com.ixvolix.security.crypto.math.ec.GF2nONBField;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialElement;
import com.ixvolix.security.crypto.math.ec.GF2nPolynomialField;
import com.ixvolix.security.crypto.math.ec.GFPElement;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.math.ec.PointGF2n;
import com.ixvolix.security.crypto.math.ec.PointGFP;
import com.ixvolix.security.crypto.math.ec.PrimeField;
import com.ixvolix.util.BigIntegers;
import com.ixvolix.util.Hex;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

import sun.security.util.ObjectIdentifier;

/**
 * version, fieldID, curve, base, order, cofactor and hashAlgorithm define equality; namedCurve,
 * isOnlyOID and paramSpec are names and flags, and curveParams, FR, ellipticCurve and basepoint
 * are derived caches.
 */
@SuppressWarnings("restriction")
public class ECParameterSpec implements AlgorithmParameterSpec,
		Serializable {

	private static final long serialVersionUID = -7535726346332705215L;

	/**
	 * Ranges from 1 to 3, enforced by setVersion.
	 */
	private int version = 1;

	private FieldID fieldID;

	private Curve curve;

	/**
	 * Transient, so the generator is not written when the object is serialized.
	 */
	private transient ECPoint base;

	private BigInteger order;

	/**
	 * -1 marks a cofactor that was never supplied; toString omits it then, and the protected
	 * four-argument constructor leaves it at -1.
	 */
	private int cofactor = -1;

	private AlgorithmIdentifier hashAlgorithm = null;
	
	private ASN1ObjectIdentifier namedCurve = null;

	/**
	 * Set to this or to null depending on the constructor used and, in the two-argument name
	 * constructor, on onlyOID.
	 */
	private ECParameterSpec paramSpec = null;

	/**
	 * Library domain parameters when known; getEllipticCurve and getBasePoint prefer them over
	 * fieldID and curve, and getECDomainParameters fills them lazily from namedCurve.
	 */
	private ECDomainParameters curveParams = null;
	
	/**
	 * Defaults to true; only the two-argument name constructor can change it.
	 */
	private boolean isOnlyOID = true;

	/**
	 * Reduction polynomial as a bit set (bit m, each ks value and bit 0), cached by
	 * getReductionPolynomial or getFR; null for prime and normal-basis fields until getFR finds
	 * one.
	 */
	private BigInteger FR = null;

	/**
	 * Cache filled by getEllipticCurve when curveParams is absent.
	 */
	private EllipticCurve ellipticCurve = null;
	
	/**
	 * Cache filled by getBasePoint when curveParams is absent.
	 */
	private Point basepoint = null;

	/**
	 * @return namedCurve
	 */
	public ASN1ObjectIdentifier getNamedCurve() {
		return this.namedCurve;
	}

	/**
	 * Accepts a dotted OID under one of three arcs, or a name containing one of the listed
	 * fragments; anything else is rejected before the registry is asked. The OID set here is
	 * overwritten in setECDomainParameters from the registry result. A name the registry does not
	 * know leaves curveParams null, which setECDomainParameters turns into an exception.
	 */
	public ECParameterSpec(String namedCurveName)
			throws InvalidParameterSpecException {
		if ((namedCurveName.indexOf("1.2.840.") != -1)
				|| (namedCurveName.indexOf("1.3.132.") != -1)
				|| (namedCurveName.indexOf("1.3.36.3.3.2.8.1.1") != -1)) {
			this.namedCurve = new ASN1ObjectIdentifier(namedCurveName);
		} else if ((namedCurveName.indexOf("sec") != -1)
				|| (namedCurveName.indexOf("prime") != -1)
				|| (namedCurveName.indexOf("c2") != -1)
				|| (namedCurveName.indexOf("K-") != -1)
				|| (namedCurveName.indexOf("B-") != -1)
				|| (namedCurveName.indexOf("P-") != -1)
				|| (namedCurveName.indexOf("brainpool") != -1)) {
		} else {
			throw new InvalidParameterSpecException(
					"Incorrect curve name: " + namedCurveName);
		}

		this.curveParams = ((ECDomainParameters) ECRegistry
				.getAlgParamSpec(namedCurveName));
		setECDomainParameters(this.curveParams);
	}

	/**
	 * Copies a registry entry into this spec: the OID, a FieldID, coefficients a and b, the
	 * generator's affine coordinates, order, cofactor and seed. The FieldID is a prime field built
	 * from q, or a binary field of degree m that also uses ks unless the type is optimal normal
	 * basis. curveParams is fetched again by the entry's OID string, so the kept object is the one
	 * registered under the OID even when the lookup was by name.
	 */
	private void setECDomainParameters(ECDomainParameters curveParams)
			throws InvalidParameterSpecException {
		if (curveParams == null) {
			throw new InvalidParameterSpecException(
					"Curve params not found.");
		}
		this.namedCurve = curveParams.getOID();
		this.curveParams = ((ECDomainParameters) ECRegistry.getAlgParamSpec(this.namedCurve.toString()));
		this.paramSpec = null;
		int curveType = curveParams.getType();

		EllipticCurve curve = curveParams
				.getEllipticCurve();
		Point curveBasePoint = curveParams.getBasePoint();

		if (curveType == ECDomainParameters.TYPE_GFP) {
			PrimeField pf = new PrimeField(curve.getQ());

			this.fieldID = new FieldID(pf);
		} else {
			int degInt = ((ECDomainParameters.ECDomainParametersGF2n) curveParams)
					.getM();

			CharacteristicTwoField tc2f = null;
			// An ONB curve builds the binary field from its degree alone. Other binary types need ks
			// and fail without it.
			if (curveType == ECDomainParameters.TYPE_GF2n_ONB) {
				tc2f = new CharacteristicTwoField(degInt);
			} else {
				int[] ks = ((ECDomainParameters.ECDomainParametersGF2n) curveParams)
						.getKS();
				if (ks == null) {
					throw new InvalidParameterSpecException(
							"Incorrect degree: "
									+ Integer.toString(degInt));
				}

				tc2f = new CharacteristicTwoField(degInt, ks);
			}

			this.fieldID = new FieldID(tc2f);
		}

		this.curve = new Curve(curve.getA(), curve.getB());

		// The generator is kept as plain JDK integers; getBasePoint still returns curveParams' own
		// point while curveParams is set.
		this.base = new ECPoint(curveBasePoint.getXAffin()
				.toBigInteger(), curveBasePoint.getYAffin()
				.toBigInteger());

		this.order = curveParams.getOrder();

		this.cofactor = curveParams.getCofactor();

		// Must follow the curve assignment above, since setSeed writes into this.curve.
		setSeed(curveParams.getSeed());
	}

	/**
	 * Same validation and registry lookup as the one-argument constructor; onlyOID is recorded for
	 * isOIDOnly and decides whether paramSpec points at this spec.
	 */
	public ECParameterSpec(String namedCurveName, boolean onlyOID)
			throws InvalidParameterSpecException {
		this.isOnlyOID = onlyOID;
		if ((namedCurveName.indexOf("1.2.840.") != -1)
				|| (namedCurveName.indexOf("1.3.132.") != -1)
				|| (namedCurveName.indexOf("1.3.36.3.3.2.8.1.1") != -1)) {
			this.namedCurve = new ASN1ObjectIdentifier(namedCurveName);
		} else if ((namedCurveName.indexOf("sec") != -1)
				|| (namedCurveName.indexOf("prime") != -1)
				|| (namedCurveName.indexOf("c2") != -1)
				|| (namedCurveName.indexOf("K-") != -1)
				|| (namedCurveName.indexOf("B-") != -1)
				|| (namedCurveName.indexOf("P-") != -1)
				|| (namedCurveName.indexOf("brainpool") != -1)) {
		} else {
			throw new InvalidParameterSpecException(
					"Incorrect curve name: " + namedCurveName);
		}

		this.curveParams = ((ECDomainParameters) ECRegistry
				.getAlgParamSpec(namedCurveName));
		setECDomainParameters(curveParams);
		if (onlyOID)
			this.paramSpec = null;
		else
			this.paramSpec = this;
	}

	/**
	 * null or empty clears the hash algorithm. Any other value must parse as an OID and is wrapped
	 * with NULL parameters; any failure in that step is rethrown as IllegalArgumentException
	 * naming the input.
	 */
	public void setHashAlgorithm(String hashAlgorithm)
			throws IllegalArgumentException {
		if ((hashAlgorithm == null) || (hashAlgorithm.equals(""))) {
			this.hashAlgorithm = null;
		} else {
			try {
				this.hashAlgorithm = new AlgorithmIdentifier(
						new ASN1ObjectIdentifier(
								hashAlgorithm), new ASN1Null(),
						true);
			} catch (Exception e) {
				throw new IllegalArgumentException(
						"Incorrect hashAlgorithm: " + hashAlgorithm);
			}
		}
	}

	/**
	 * Converts a JDK spec. The curve OID comes from the JDK curve database when it knows the
	 * parameters, and lookup failures are swallowed, leaving namedCurve null. For binary fields
	 * the constructor then works out ks, builds FieldID and FR, and creates matching library
	 * domain parameters; prime fields get only a FieldID.
	 */
	@SuppressWarnings("deprecation")
	public ECParameterSpec(
			java.security.spec.ECParameterSpec javaECParameterSpec)
			throws InvalidParameterSpecException {
		java.security.spec.EllipticCurve curve = javaECParameterSpec
				.getCurve();

		// toByteArray gives signed two's-complement bytes, possibly with a leading zero byte.
		// getJavaEllipticCurve reads them back unsigned, so a = 255 is stored as {0x00, 0xFF} and
		// returns as 255.
		this.curve = new Curve(curve.getA().toByteArray(), curve
				.getB().toByteArray());

		this.base = javaECParameterSpec.getGenerator();

		this.order = javaECParameterSpec.getOrder();

		this.cofactor = javaECParameterSpec.getCofactor();

		setHashAlgorithm(null);

		setSeed(curve.getSeed());

		ECField ecfield = curve.getField();

		try {
			String namedCurve = sun.security.util.CurveDB.lookup(
					javaECParameterSpec).getObjectId();
			if (namedCurve != null)
				this.namedCurve = new ASN1ObjectIdentifier(
						namedCurve);
			this.paramSpec = null;
		} catch (Exception e) {
		}

		int fieldSize = ecfield.getFieldSize();

		int[] ks = null;
		// DSTU curves without a database name get their OID from the field size. Polynomial-basis
		// fields use polynomialOidMap and take ks from DSTUNamedCurve; others use optimalOidMap
		// and leave ks null.
		if ((this.namedCurve == null)
				&& ((curve instanceof DSTUCurve))) {
			if ((ecfield instanceof DSTUPolyField)) {
				this.namedCurve = new ASN1ObjectIdentifier(
						DSTUNamedCurve.polynomialOidMap
								.get(Integer.valueOf(fieldSize)));

				ks = DSTUNamedCurve.getKS(fieldSize);
			} else {
				this.namedCurve = new ASN1ObjectIdentifier(
						DSTUNamedCurve.optimalOidMap
								.get(Integer.valueOf(fieldSize)));
			}
		} else if ((ecfield instanceof ECFieldF2m)) {
			ECFieldF2m ecfieldf2m = (ECFieldF2m) ecfield;

			BigInteger reductionPolynomial = ecfieldf2m
					.getReductionPolynomial();
			if (reductionPolynomial != null) {
				// Clearing bits 0 and m leaves only the middle terms. For x^163 + x^7 + x^6 + x^3
				// + 1, bitCount is 5, so ks gets 3 slots. The loop fills them from the end with
				// the lowest remaining bit: 3, then 6, then 7, giving {7, 6, 3} in descending
				// order.
				BigInteger bi = reductionPolynomial.clearBit(0)
						.clearBit(fieldSize);
				ks = new int[reductionPolynomial.bitCount() - 2];
				for (int i = ks.length - 1; i >= 0; i--) {
					int j = bi.getLowestSetBit();
					ks[i] = j;
					bi = bi.clearBit(j);
				}
			}
		}

		// ks decides the basis: present means trinomial or pentanomial, absent means a
		// normal-basis field of degree fieldSize.
		if ((ecfield instanceof ECFieldF2m)) {
			if (ks != null) {
				CharacteristicTwoField bpBasis = new CharacteristicTwoField(
						fieldSize, ks);

				this.fieldID = new FieldID(bpBasis);

				// getReductionPolynomial throws IllegalArgumentException for ks of any length
				// other than 1 or 3, or not strictly descending within 1..m-1.
				this.FR = getReductionPolynomial(ks, fieldSize);

				// curveParams is still null here, so getBasePoint builds the point from fieldID
				// and base; fieldID must therefore be assigned first.
				this.basepoint = getBasePoint();

				PointGF2n point = new PointGF2n(
						(GF2nElement) this.basepoint.getXAffin(),
						(GF2nElement) this.basepoint.getYAffin(),
						new EllipticCurveGF2n(
								(ECFieldF2m) ecfield,
								new BigInteger(this.curve
										.getA()),
								new BigInteger(this.curve
										.getB())));

				// ks is descending, so passing ks[2], ks[1], ks[0] hands the middle exponents over
				// smallest first.
				if (bpBasis.getBasis().equals(
						FieldID.BASIS_TYPE_PENTANOMIAL)) {
					this.curveParams = new ECDomainParameters.ECDomainParametersGF2nPentanomial(
							point, this.order, fieldSize,
							this.cofactor, ks[2], ks[1], ks[0]);
				} else {
					this.curveParams = new ECDomainParameters.ECDomainParametersGF2nTrinomial(
							point, this.order, fieldSize,
							this.cofactor, ks[0]);
				}
			} else {
				this.fieldID = new FieldID(
						new CharacteristicTwoField(fieldSize));

				this.FR = null;

				this.basepoint = getBasePoint();

				PointGF2n point = new PointGF2n(
						(GF2nElement) this.basepoint.getXAffin(),
						(GF2nElement) this.basepoint.getYAffin(),
						new EllipticCurveGF2n(
								(ECFieldF2m) ecfield,
								new BigInteger(this.curve
										.getA()),
								new BigInteger(this.curve
										.getB())));

				this.curveParams = new ECDomainParameters.ECDomainParametersGF2nONB(
						point, this.order, fieldSize, this.cofactor);
			}
		} else if ((ecfield instanceof ECFieldFp)) {
			// Prime fields get no curveParams or basepoint here; both are built later on demand.
			this.fieldID = new FieldID(
					new PrimeField(
							((ECFieldFp) ecfield).getP()));
		} else {
			throw new InvalidParameterSpecException(
					"Unknown curve type.");
		}

		this.paramSpec = this;
	}

	/**
	 * Rebuilds a JDK spec from fieldID, the curve bytes, base, order and cofactor; a cofactor
	 * still at -1 is passed through unchanged.
	 */
	public java.security.spec.ECParameterSpec getJavaECParameterSpec()
			throws InvalidParameterSpecException {
		return new java.security.spec.ECParameterSpec(
				getJavaEllipticCurve(), getBase(), getOrder(),
				getCofactor());
	}

	/**
	 * Builds from a JDK curve plus an explicit generator, order, cofactor and hash. Missing
	 * arguments raise InvalidParameterSpecException, while a non-positive order or cofactor raises
	 * IllegalArgumentException. namedCurve and curveParams stay null, so the internal curve and
	 * point are created later from fieldID and the coefficient bytes.
	 */
	public ECParameterSpec(java.security.spec.EllipticCurve ellipticCurve,
			ECPoint g, BigInteger n, int h, AlgorithmIdentifier hashAlgorithm)
			throws InvalidParameterSpecException {
		if (ellipticCurve == null) {
			throw new InvalidParameterSpecException(
					"Curve is null");
		}

		if (g == null) {
			throw new InvalidParameterSpecException(
					"Base is null");
		}

		if (n == null) {
			throw new InvalidParameterSpecException(
					"Order is null");
		}

		if (n.signum() != 1) {
			throw new IllegalArgumentException(
					"Order is not positive");
		}

		if (h <= 0) {
			throw new IllegalArgumentException(
					"Cofactor is not positive");
		}

		this.curve = new Curve(ellipticCurve.getA().toByteArray(),
				ellipticCurve.getB().toByteArray());

		this.base = g;

		this.order = n;

		this.cofactor = h;

		this.hashAlgorithm = hashAlgorithm;

		this.namedCurve = null;

		setSeed(ellipticCurve.getSeed());

		ECField ecfield = ellipticCurve.getField();

		int[] ks = null;
		// Any field that is not ECFieldFp is treated as ECFieldF2m.
		if ((ecfield instanceof ECFieldFp)) {
			this.fieldID = new FieldID(new PrimeField(
					((ECFieldFp) ecfield).getP()));
		} else {
			ECFieldF2m ecfieldf2m = (ECFieldF2m) ellipticCurve
					.getField();
			int fieldSize = ecfieldf2m.getFieldSize();

			BigInteger reductionPolynomial = ecfieldf2m
					.getReductionPolynomial();
			// With a reduction polynomial, the field is analysed to recover its middle exponents.
			// Without one it is a normal-basis field and ks stays null, so FR below is null too.
			if (reductionPolynomial != null) {
				GF2Polynomial p = new GF2Polynomial(
						fieldSize + 1, reductionPolynomial);

				GF2nPolynomialField polynomialField = new GF2nPolynomialField(
						fieldSize, p);

				if (polynomialField.isTrinomial()) {
					ks = new int[1];
					ks[0] = polynomialField.getTc();

					this.fieldID = new FieldID(
							new CharacteristicTwoField(fieldSize,
									ks[0]));
				} else {
					ks = new int[3];
					ks[1] = polynomialField.getPc()[1];

					// The larger of the two outer pentanomial coefficients goes first and the
					// smaller last, giving the descending order getReductionPolynomial requires.
					if (polynomialField.getPc()[2] > polynomialField
							.getPc()[0]) {
						ks[0] = polynomialField.getPc()[2];
						ks[2] = polynomialField.getPc()[0];
					} else {
						ks[0] = polynomialField.getPc()[0];
						ks[2] = polynomialField.getPc()[2];
					}

					this.fieldID = new FieldID(
							new CharacteristicTwoField(fieldSize,
									ks));
				}
			} else {
				this.fieldID = new FieldID(
						new CharacteristicTwoField(fieldSize));
			}

			this.FR = getReductionPolynomial(ks, fieldSize);
		}
	}

	/**
	 * Leaves cofactor at -1 and hashAlgorithm null; fieldID is stored as given.
	 */
	protected ECParameterSpec(FieldID fieldID, Curve curve, ECPoint g, BigInteger n)
			throws InvalidParameterSpecException {
		if (curve == null) {
			throw new InvalidParameterSpecException(
					"Curve is null");
		}

		if (g == null) {
			throw new InvalidParameterSpecException(
					"Base is null");
		}

		if (n == null) {
			throw new InvalidParameterSpecException(
					"Order is null");
		}

		if (n.signum() != 1) {
			throw new IllegalArgumentException(
					"Order is not positive");
		}

		this.fieldID = fieldID;

		this.curve = curve;

		this.base = g;

		this.order = n;

		setSeed(curve.getSeed());
	}

	/**
	 * Takes a library Point; its coordinates are converted to integers for base, and the point
	 * object itself is not kept.
	 */
	public ECParameterSpec(FieldID fieldID, Curve curve, Point g, BigInteger n, int h,
			AlgorithmIdentifier hashAlgorithm)
			throws InvalidParameterSpecException {
		if (curve == null) {
			throw new InvalidParameterSpecException(
					"Curve is null");
		}

		if (g == null) {
			throw new InvalidParameterSpecException(
					"Base is null");
		}

		if (n == null) {
			throw new InvalidParameterSpecException(
					"Order is null");
		}

		if (n.signum() != 1) {
			throw new IllegalArgumentException(
					"Order is not positive");
		}

		if (h <= 0) {
			throw new IllegalArgumentException(
					"Cofactor is not positive");
		}

		this.fieldID = fieldID;

		this.curve = curve;

		this.base = new ECPoint(g.getX().toBigInteger(), g.getY()
				.toBigInteger());

		this.order = n;

		this.cofactor = h;

		this.hashAlgorithm = hashAlgorithm;

		setSeed(curve.getSeed());
	}

	/**
	 * Writes into this.curve, so it can only run after curve is assigned.
	 */
	public void setSeed(byte[] seed) {
		this.curve.setSeed(seed);
	}

	/**
	 * Adds the cofactor check after the four-argument constructor has run its own checks.
	 */
	public ECParameterSpec(FieldID fieldID, Curve curve, ECPoint g, BigInteger n, int h)
			throws InvalidParameterSpecException {
		this(fieldID, curve, g, n);

		if (h <= 0) {
			throw new IllegalArgumentException(
					"Cofactor is not positive");
		}
		this.cofactor = h;
	}

	public void setVersion(int version) {
		if ((version < 1) || (version > 3)) {
			throw new IllegalArgumentException(
					"Version must be 1, 2, or 3, but have: "
							+ version);
		}

		this.version = version;
	}

	public ECParameterSpec(FieldID fieldID, Curve curve, ECPoint g, BigInteger n, int h,
			AlgorithmIdentifier hashAlgorithm)
			throws InvalidParameterSpecException {
		this(fieldID, curve, g, n, h);

		this.hashAlgorithm = hashAlgorithm;
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return this.hashAlgorithm;
	}

	public Curve getCurve() {
		return this.curve;
	}

	/**
	 * Returns curveParams' curve when available, otherwise the cached or newly built one. a and b
	 * become field elements of the FieldID: modulo q for prime fields, over the polynomial from m
	 * and ks for trinomial or pentanomial fields, or over a normal-basis field of degree m. A
	 * failure building the polynomial field surfaces as ArithmeticException.
	 */
	public EllipticCurve getEllipticCurve() {
		if (this.curveParams != null) {
			return this.curveParams.getEllipticCurve();
		}
		if (this.ellipticCurve != null) {
			return this.ellipticCurve;
		}

		FieldID fieldID = getFieldID();

		byte[] a = this.curve.getA();
		byte[] b = this.curve.getB();

		if (fieldID.getFieldType().equals(FieldID.PRIME_FIELD)) {
			BigInteger q = ((PrimeField) fieldID
					.getParameters()).getBigInteger();

			GFPElement elementA = new GFPElement(a, q);
			GFPElement elementB = new GFPElement(b, q);

			this.ellipticCurve = new EllipticCurveGFP(
					elementA, elementB, q);

		} else {
			CharacteristicTwoField f2m = (CharacteristicTwoField) fieldID
					.getParameters();

			int m = f2m.getM();
			if (!f2m.isONB()) {
				int[] ks = ((CharacteristicTwoField) fieldID
						.getParameters()).getKS();

				GF2Polynomial polynomial = new GF2Polynomial(
						m + 1, getPolynomial(m, ks));
				GF2nPolynomialField polynomialField;
				try {
					polynomialField = new GF2nPolynomialField(
							m, polynomial);
				} catch (Exception e) {
					throw new ArithmeticException(e.getMessage());
				}

				GF2nPolynomialElement elementA = new GF2nPolynomialElement(
						polynomialField, a);
				GF2nPolynomialElement elementB = new GF2nPolynomialElement(
						polynomialField, b);

				this.ellipticCurve = new EllipticCurveGF2n(
						elementA, elementB, polynomialField);
			} else {
				GF2nONBField onbField = new GF2nONBField(f2m
						.getM());

				GF2nONBElement elementA = new GF2nONBElement(
						onbField, a);
				GF2nONBElement elementB = new GF2nONBElement(
						onbField, b);

				this.ellipticCurve = new EllipticCurveGF2n(
						elementA, elementB, onbField);
			}
		}
		return this.ellipticCurve;
	}

	public ECPoint getBase() {
		return this.base;
	}

	/**
	 * Follows the same pattern as getEllipticCurve for the generator: curveParams first, then the
	 * cache. Otherwise x and y from base become elements of the same field, and the point is tied
	 * to getEllipticCurve's result, whose class must match the field type for the casts to hold.
	 */
	public Point getBasePoint() {
		if (this.curveParams != null) {
			return this.curveParams.getBasePoint();
		}
		if (this.basepoint != null) {
			return this.basepoint;
		}

		FieldID fieldID = getFieldID();

		BigInteger x = this.base.getAffineX();
		BigInteger y = this.base.getAffineY();
		if (fieldID.getFieldType().equals(FieldID.PRIME_FIELD)) {
			BigInteger q = ((PrimeField) fieldID
					.getParameters()).getBigInteger();

			GFPElement elementX = new GFPElement(x, q);
			GFPElement elementY = new GFPElement(y, q);

			EllipticCurveGFP curveGFP = (EllipticCurveGFP) getEllipticCurve();
			this.basepoint = new PointGFP(elementX, elementY, curveGFP);
		} else {
			CharacteristicTwoField f2m = (CharacteristicTwoField) fieldID
					.getParameters();

			int m = f2m.getM();
			if (!f2m.isONB()) {
				int[] ks = ((CharacteristicTwoField) fieldID
						.getParameters()).getKS();

				GF2Polynomial polynomial = new GF2Polynomial(
						m + 1, getPolynomial(m, ks));
				GF2nPolynomialField polynomialField;
				try {
					polynomialField = new GF2nPolynomialField(
							m, polynomial);
				} catch (Exception e) {
					throw new ArithmeticException(e.getMessage());
				}

				GF2nPolynomialElement elementA = new GF2nPolynomialElement(
						polynomialField, x);
				GF2nPolynomialElement elementB = new GF2nPolynomialElement(
						polynomialField, y);

				EllipticCurveGF2n curveGF2n = (EllipticCurveGF2n) getEllipticCurve();
				this.basepoint = new PointGF2n(elementA, elementB,
						curveGF2n);
			} else {
				GF2nONBField onbField = new GF2nONBField(f2m
						.getM());

				GF2nONBElement elementX = new GF2nONBElement(
						onbField, x);
				GF2nONBElement elementY = new GF2nONBElement(
						onbField, y);

				EllipticCurveGF2n curveGF2n = (EllipticCurveGF2n) getEllipticCurve();
				this.basepoint = new PointGF2n(elementX, elementY,
						curveGF2n);
			}
		}
		return this.basepoint;
	}

	public ECPoint getGenerator() {
		return this.base;
	}

	public int getVersion() {
		return this.version;
	}

	public BigInteger getOrder() {
		return this.order;
	}

	public int getCofactor() {
		return this.cofactor;
	}

	public FieldID getFieldID() {
		return this.fieldID;
	}
	
	public boolean isOIDOnly() {
		return (this.isOnlyOID);
	}

	/**
	 * Compares version, field, curve, generator, order, cofactor and hash algorithm, with field,
	 * curve and hash compared through their toString forms; namedCurve, isOnlyOID and the cached
	 * objects do not take part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof ECParameterSpec)) {
			ECParameterSpec other = (ECParameterSpec) obj;
			return this.version == other.version
					&& this.fieldID.toString().equals(other.fieldID.toString())
					&& this.curve.toString().equals(other.curve.toString())
					&& this.base.equals(other.base)
					&& this.order.equals(other.order)
					&& this.cofactor == other.cofactor
					&& (this.hashAlgorithm == null ? other.hashAlgorithm == null
							: other.hashAlgorithm != null
									&& this.hashAlgorithm.toString().equals(
											other.hashAlgorithm.toString()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XORs the same values that equals compares, so equal specs hash alike.
		int hash = this.version ^ this.fieldID.toString().hashCode()
				^ this.curve.toString().hashCode()
				^ this.base.getAffineX().hashCode()
				^ this.base.getAffineY().hashCode() ^ this.order.hashCode()
				^ this.cofactor;
		if (this.hashAlgorithm != null)
			return hash ^ this.hashAlgorithm.toString().hashCode();
		else
			return hash;
	}

	/**
	 * Only prime and characteristic-two fields convert. A binary field that is neither ONB,
	 * trinomial nor pentanomial, or any other field type, leaves ecfield null and raises
	 * InvalidParameterSpecException. a and b are read as unsigned byte strings.
	 */
	public java.security.spec.EllipticCurve getJavaEllipticCurve()
			throws InvalidParameterSpecException {
		ECField ecfield = null;

		ASN1ObjectIdentifier fieldType = this.fieldID.getFieldType();
		ASN1Type parameters = this.fieldID.getParameters();
		if (fieldType.equals(FieldID.PRIME_FIELD)) {
			BigInteger prime = ((PrimeField) parameters)
					.getP();

			ecfield = new ECFieldFp(prime);
		} else if (fieldType.equals(FieldID.CHARACTERISTIC_TWO_FIELD)) {
			CharacteristicTwoField f2m = (CharacteristicTwoField) parameters;

			int m = f2m.getM();
			if (!f2m.isONB()) {
				if (f2m.isTrinomial()) {
					ecfield = new ECFieldF2m(m,
							f2m.getTpBasis().getKS());
				} else {
					if (f2m.isPentanomial()) {
						ecfield = new ECFieldF2m(m,
								f2m.getPpBasis().getKS());
					}
				}
			} else {
				ecfield = new ECFieldF2m(m);
			}
		}

		if (ecfield == null) {
			throw new InvalidParameterSpecException(
					"Invalid fieldType or parameters of FieldID.");
		}

		return new java.security.spec.EllipticCurve(
				ecfield,
				new BigInteger(1, this.curve.getA()),
				new BigInteger(1, this.curve.getB()),
				this.curve.getSeed());
	}

	@Override
	public String toString() {
		// The OID is shown in the header when known; coordinates and order are printed as unsigned
		// hex bytes, and the cofactor line is skipped while it holds -1.
		String spaces = "\nECParameterSpec";
		if (this.namedCurve != null) {
			spaces = spaces + " ("
					+ this.namedCurve.toString() + ")";
		}
		String s = spaces + " [\n  version: " + this.version
				+ "\n  fieldID: " + this.fieldID.toString()
				+ "\n    curve: " + this.curve.toString()
				+ "\n     base: " + "\nECPoint [\n  x: "
				+ Hex.encodeWithSpace(
						BigIntegers.asUnsignedByteArray(
								this.base.getAffineX()))
				+ "\n  y: "
				+ Hex.encodeWithSpace(
						BigIntegers.asUnsignedByteArray(
								this.base.getAffineY()))
				+ "\n]" + "\n    order: "
				+ Hex.encodeWithSpace(BigIntegers.asUnsignedByteArray(this.order));
		if (this.cofactor != -1) {
			s = s + "\n cofactor: " + this.cofactor;
		}
		if (this.hashAlgorithm != null) {
			s = s + "\n hashAlgorithm: "
					+ this.hashAlgorithm.toString();
		}
		s = s + "\n]";

		return s;
	}

	/**
	 * Looks curveParams up by OID when it is missing. If the registry throws, the OID is tried
	 * against the DSTU 4145 named curves, whose JDK spec is converted through the JDK-spec
	 * constructor. Errors there are ignored, and only if curveParams is still null is the
	 * registry's message rethrown. With no OID, or a registry result of null, null is returned.
	 */
	public ECDomainParameters getECDomainParameters()
			throws InvalidParameterSpecException {
		try {
			if ((this.curveParams == null) && (this.namedCurve != null))
				this.curveParams = (ECDomainParameters) ECRegistry.getAlgParamSpec(this.namedCurve.toString());
		} catch (Exception e) {
			// fall back to the DSTU 4145 named curves
			try {
				ObjectIdentifier oid = ObjectIdentifier.of(
						this.namedCurve.toString());
				java.security.spec.ECParameterSpec spec = DSTUNamedCurve.getParameters(oid);

				this.curveParams = new ECParameterSpec(spec).curveParams;
			} catch (Exception e1) {
			}
			if (this.curveParams == null) {
				throw new InvalidParameterSpecException(e
						.getMessage());
			}
		}

		return this.curveParams;
	}

	/**
	 * Fills FR lazily from the domain parameters; any failure is swallowed and null is returned.
	 */
	public BigInteger getFR() {
		if (this.FR == null) {
			try {
				this.FR = getECDomainParameters().getFR();
			} catch (Exception e) {
			}
		}
		return this.FR;
	}

	/**
	 * Builds the reduction polynomial x^m + sum of x^k over ks + 1 as a BigInteger and also stores
	 * it in FR. For m = 163 and ks = {7, 6, 3}, bits 163, 7, 6, 3 and 0 are set. Null ks yields
	 * null.
	 */
	private BigInteger getReductionPolynomial(int[] ks, int m) {
		if (ks == null)
			return null;

		if ((ks.length != 1) && (ks.length != 3)) {
			throw new IllegalArgumentException(
					"Length of ks[] is neither 1 nor 3.");
		}

		for (int i = 0; i < ks.length; i++) {
			if ((ks[i] < 1) || (ks[i] > m - 1)) {
				throw new IllegalArgumentException("ks[" + i
						+ "] is out of range");
			}

			if ((i != 0) && (ks[i] >= ks[(i - 1)])) {
				throw new IllegalArgumentException(
						"Values in ks[] are not in descending order.");
			}
		}

		this.FR = BigInteger.ONE;
		this.FR = this.FR.setBit(m);
		for (int i = 0; i < ks.length; i++) {
			this.FR = this.FR.setBit(ks[i]);
		}
		return this.FR;
	}

	/**
	 * Packs the same polynomial into 32-bit words, least significant word first: exponent e goes
	 * to word e >> 5, bit e & 31. For m = 163 there are (163 + 31) >> 5 = 6 words, and x^163 lands
	 * in word 5, bit 3. A ks length other than 1 or 3 returns null.
	 */
	private int[] getPolynomial(int m, int[] ks) {
		int[] p = null;
		if (ks.length == 3) {
			p = new int[m + 31 >> 5];
			p[0] = 1;
			p[ks[0] >> 5] |= 1 << (ks[0] & 0x1F);
			p[ks[1] >> 5] |= 1 << (ks[1] & 0x1F);
			p[ks[2] >> 5] |= 1 << (ks[2] & 0x1F);
			p[m >> 5] |= 1 << (m & 0x1F);
		} else if (ks.length == 1) {
			p = new int[m + 31 >> 5];
			p[0] = 1;
			p[ks[0] >> 5] |= 1 << (ks[0] & 0x1F);
			p[m >> 5] |= 1 << (m & 0x1F);
		}

		return p;
	}
}
