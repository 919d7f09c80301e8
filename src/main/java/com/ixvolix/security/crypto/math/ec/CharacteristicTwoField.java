package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;

/**
 * Characteristic two field parameters in {@link FieldID}.
 * 

 * <pre>
 *     Characteristic-two ::= SEQUENCE {
 *        m                    INTEGER, -- Field size 2^m
 *        basis                CHARACTERISTIC-TWO.&id({BasisTable}),
 *        parameters           CHARACTERISTIC-TWO.&Type({BasisTable}
 *                               {@literal @}basis)
 *     }
 * </pre>
 * 
 * @see FieldID
 */
public class CharacteristicTwoField extends ASN1Sequence {

	private ASN1Integer m;

	private ASN1ObjectIdentifier basis;

	/**
	 * For Trinomial: {@link ASN1Integer}<br>
	 * For Pentanomial: {@link PpBasis}<br>
	 * For ONB: {@link ASN1Null}
	 */
	private ASN1Type parameters;
	
	/**
	 * Set only by the int-taking constructors; it stays null after the no-argument and ONB
	 * constructors. For pentanomials it holds k3, k2, k1, the reverse of the PpBasis argument
	 * order.
	 */
	int[] ks = null;

	public ASN1ObjectIdentifier getBasis() {
		return basis;
	}

	/**
	 * No args contructor 이지만 , basis type 에 의해 세부 요소 의 type 을 결정 한다.
	 */
	public CharacteristicTwoField() {
		super(3);
		// M
		m = new ASN1Integer();
		add(m);

		// BASIS TYPE ID
		basis = new ASN1ObjectIdentifier();
		add(basis);

		// BASIS TYPE PARAMS
		parameters = new ASN1OpenType(new ECOIDRegistry(), basis);
		add(parameters);
	}

	/**
	 * ONB
	 * @param m field size 2^m
	 */
	public CharacteristicTwoField(int m) {
		// Starts from the three placeholders, then replaces them by index; indices 0, 1, 2 must
		// match the order of the adds in the no-argument constructor.
		this();

		// M
		this.m = new ASN1Integer(m);
		set(0, this.m);

		// BASIS TYPE ID
		this.basis = FieldID.BASIS_TYPE_ONB;
		set(1, this.basis);

		// BASIS TYPE PARAMS
		this.parameters = new ASN1Null();
		set(2, this.parameters);
	}
	
	/**
	 * Generic.
	 * @param m field size 2^m
	 * @param ks {@code int[]} length 1: TRI, length 3: PENTA
	 */
	public CharacteristicTwoField(int m, int[] ks) {
		super(3);
		// The caller's array is kept by reference, not copied, and getKS hands back that same
		// reference.
		this.ks = ks;
		if (ks == null) {
			throw new IllegalArgumentException("Invalid ks size.");
		}
		if (ks.length == 1) {					// TRI
			// M
			this.m = new ASN1Integer(m);
			add(this.m);

			// BASIS TYPE ID
			this.basis = FieldID.BASIS_TYPE_TRINOMIAL;
			add(this.basis);

			// BASIS TYPE PARAMS
			this.parameters = new TpBasis(ks[0]);
			add(this.parameters);
		} else if (ks.length == 3) {			// PENTA
			// M
			this.m = new ASN1Integer(m);
			add(this.m);

			// BASIS TYPE ID
			this.basis = FieldID.BASIS_TYPE_PENTANOMIAL;
			add(this.basis);

			// BASIS TYPE PARAMS
			this.parameters = new PpBasis(ks[2], ks[1], ks[0]);
			add(this.parameters);
		} else {
			throw new IllegalArgumentException("Invalid ks size.");
		}
	}
	
	/**
	 * TRI 
	 * @param m field size 2^m
	 */
	public CharacteristicTwoField(int m, int k) {
		this();
		this.ks = new int[1];
		this.ks[0] = k;
		this.m = new ASN1Integer(m);
		set(0, this.m);
		
		// BASIS TYPE ID
		this.basis = FieldID.BASIS_TYPE_TRINOMIAL;
		set(1, this.basis);
		// BASIS TYPE PARAMS
		this.parameters = new TpBasis(k);
		set(2, this.parameters);
	}
	
	/**
	 * PENTA
	 * @param m field size 2^m
	 * @param k1
	 * @param k2
	 * @param k3
	 */
	public CharacteristicTwoField(int m, int k1, int k2, int k3) {
		super(3);
		this.ks = new int[3];
		this.ks[0] = k3;
		this.ks[1] = k2;
		this.ks[2] = k1;
		
		// M
		this.m = new ASN1Integer(m);
		add(this.m);

		// BASIS TYPE ID
		this.basis = FieldID.BASIS_TYPE_PENTANOMIAL;
		add(this.basis);

		// BASIS TYPE PARAMS
		this.parameters = new PpBasis(k1, k2, k3);
		add(this.parameters);
	}

	public boolean isONB() {
		return ((ASN1ObjectIdentifier) this.get(1)).equals(FieldID.BASIS_TYPE_ONB) == true;
	}

	public boolean isTrinomial() {
		return ((ASN1ObjectIdentifier) this.get(1)).equals(FieldID.BASIS_TYPE_TRINOMIAL) == true;
	}

	public boolean isPentanomial() {
		return ((ASN1ObjectIdentifier) this.get(1)).equals(FieldID.BASIS_TYPE_PENTANOMIAL) == true;
	}

	public int getM() {
		// intValue keeps only the low 32 bits, so an m beyond int range comes back altered without
		// any error.
		return ((ASN1Integer) this.get(0)).getBigInteger().intValue();
	}
	
	public TpBasis getTpBasis() {
		ASN1Type type = (ASN1Type) this.get(2);
		if (type instanceof TpBasis) {
			// Returns a new TpBasis built from the stored integer, not element 2 itself; null when
			// the parameters are of another type.
			return new TpBasis(((ASN1Integer) type).getBigInteger().intValue());
		}
		return null;
	}

	public PpBasis getPpBasis() {
		ASN1Type type = (ASN1Type) this.get(2);
		if (type instanceof PpBasis) {
			ASN1Sequence sequence = (ASN1Sequence) type;
			return new PpBasis(
					((ASN1Integer) sequence.get(0)).getBigInteger().intValue(), 
					((ASN1Integer) sequence.get(1)).getBigInteger().intValue(), 
					((ASN1Integer) sequence.get(2)).getBigInteger().intValue()
					);
		}
		return null;
	}

	@Override
	public String toString() {
		String result = "\nCharacteristicTwoField [";
		result += "\n  m: " + getM();
		result += "\n  basis: " + getBasis().toString();
		if (this.basis.equals(FieldID.BASIS_TYPE_ONB)) {
			result += " (Gaussian optimal normal)";
		} else if (this.basis.equals(FieldID.BASIS_TYPE_PENTANOMIAL)) {
			result += " (Pentanomial polynomial)";
		} else if (this.basis.equals(FieldID.BASIS_TYPE_TRINOMIAL)) {
			result += " (Trinomial polynomial)";
		}
		result += "\n  parameters: " + this.parameters.toString();
		result += "\n]";
		return result;
	}

	public int[] getKS() {
		return this.ks;
	}
}
