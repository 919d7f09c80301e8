/*
 * Models the X9.62 FieldID as a two-element sequence, and every constructor adds fieldType before
 * parameters. The PrimeField and CharacteristicTwoField constructors set the type OID themselves.
 * The empty constructor makes parameters an open type tied to ECOIDRegistry and fieldType. The
 * byte[] constructor parses the encoding by position and builds typed parameters from the field
 * type and, for binary fields, the basis OID.
 */
package com.ixvolix.security.crypto.math.ec;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.io.IOException;

/**
 * X9.62 field identifier.
 *
 * <pre>
 *     FieldID ::= SEQUENCE {
 *        fieldType   OBJECT IDENTIFIER,
 *        parameters  ANY DEFINED BY fieldType  -- Prime-p or Characteristic-two
 *     }
 * </pre>
 */
public class FieldID extends ASN1Sequence
{
	public static final ASN1ObjectIdentifier PRIME_FIELD = new ASN1ObjectIdentifier("1.2.840.10045.1.1");

	public static final ASN1ObjectIdentifier CHARACTERISTIC_TWO_FIELD = new ASN1ObjectIdentifier("1.2.840.10045.1.2");

	public static final ASN1ObjectIdentifier BASIS_TYPE_ONB = new ASN1ObjectIdentifier(GnBasis.OID);

	public static final ASN1ObjectIdentifier BASIS_TYPE_TRINOMIAL = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.2");

	public static final ASN1ObjectIdentifier BASIS_TYPE_PENTANOMIAL = new ASN1ObjectIdentifier("1.2.840.10045.1.2.3.3");

	private ASN1ObjectIdentifier fieldType;

	private ASN1Type parameters;

	/**
	 * An empty field identifier.
	 */
	public FieldID()
	{
		super(2);
		fieldType = new ASN1ObjectIdentifier();
		add(fieldType);
		// ECOIDRegistry maps the field and basis OIDs to their parameter types, so this open
		// type's concrete type follows whatever OID fieldType holds.
		parameters = new ASN1OpenType(new ECOIDRegistry(), fieldType);
		add(parameters);
	}

	public FieldID(PrimeField field)
	{
		super(2);
		fieldType = PRIME_FIELD;
		add(fieldType);
		parameters = field;
		add(parameters);
	}

	public FieldID(CharacteristicTwoField field)
	{
		super(2);
		fieldType = CHARACTERISTIC_TWO_FIELD;
		add(fieldType);
		parameters = field;
		add(parameters);
	}

	/**
	 * Decodes a DER encoded FieldID.
	 * @throws IOException if the encoding is not a prime or characteristic-two FieldID
	 */
	public FieldID(byte[] encoded) throws IOException
	{
		super(2);
		try
		{
			ASN1OpenType open = new ASN1OpenType();
			ASN1Tools.derDecode(encoded, open);
			// Elements are read by position and cast. A type mismatch or a short sequence throws,
			// and the catch below wraps that.
			ASN1Sequence seq = (ASN1Sequence) open.getInnerType();
			fieldType = (ASN1ObjectIdentifier) seq.get(0);
			if (fieldType.equals(PRIME_FIELD))
			{
				parameters = new PrimeField(((ASN1Integer) seq.get(1)).getBigInteger());
			}
			else if (fieldType.equals(CHARACTERISTIC_TWO_FIELD))
			{
				ASN1Sequence c2 = (ASN1Sequence) seq.get(1);
				// The degree and basis values are read with intValue, which keeps only the low 32
				// bits of each integer.
				int m = ((ASN1Integer) c2.get(0)).getBigInteger().intValue();
				ASN1ObjectIdentifier basis = (ASN1ObjectIdentifier) c2.get(1);
				if (basis.equals(BASIS_TYPE_ONB))
				{
					parameters = new CharacteristicTwoField(m);
				}
				else if (basis.equals(BASIS_TYPE_TRINOMIAL))
				{
					// A trinomial basis has one integer after the basis OID. A pentanomial basis
					// has a nested sequence of three integers, read below.
					parameters = new CharacteristicTwoField(m, ((ASN1Integer) c2.get(2)).getBigInteger().intValue());
				}
				else if (basis.equals(BASIS_TYPE_PENTANOMIAL))
				{
					ASN1Sequence pp = (ASN1Sequence) c2.get(2);
					parameters = new CharacteristicTwoField(m,
						((ASN1Integer) pp.get(0)).getBigInteger().intValue(),
						((ASN1Integer) pp.get(1)).getBigInteger().intValue(),
						((ASN1Integer) pp.get(2)).getBigInteger().intValue());
				}
				else
				{
					throw new IOException("Unknown basis type: " + basis);
				}
			}
			else
			{
				throw new IOException("Unknown field type: " + fieldType);
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Invalid FieldID: " + e.getMessage());
		}
		// Elements are added only after parsing succeeds, in the same type-then-parameters order
		// as the other constructors.
		add(fieldType);
		add(parameters);
	}

	public ASN1ObjectIdentifier getFieldType()
	{
		return fieldType;
	}

	/**
	 * @return a {@link PrimeField} or a {@link CharacteristicTwoField}
	 */
	public ASN1Type getParameters()
	{
		return parameters;
	}

	public String toString()
	{
		return "\nFieldID [\n  fieldType: " + fieldType + "\n  parameters: " + parameters + "\n]";
	}
}
