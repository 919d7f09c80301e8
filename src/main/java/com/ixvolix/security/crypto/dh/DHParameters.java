package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dsa.DSAParameterGenerator;
import com.ixvolix.security.crypto.params.AlgorithmParameters;
import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * 
 * <pre>
 * DHParammeter ::= SEQUENCE {
 * 	p INTEGER,
 * 	g INTEGER,
 * 	l INTEGER (optional)
 * } 
 * 			or
 * 
 * DHParameter ::= SEQUENCE {
 * 	Integer p,
 *  Integer g, 
 * 	Integer q,
 *  Integer j (optional),
 * 	ValidationParams validation(optional)
 * }
 * 
 * ValidationParams ::= SEQUENCE {
 * 	OCTETSTRING seed,
 *  Integer counter
 * }
 *  
 * </pre>
 */

public class DHParameters extends AlgorithmParameters {
	/**
	 * The X9.42 form carries the subprime q, while the PKCS#3 form carries only p, g and an
	 * optional private-value length.
	 */
	public static final String X9_42_OID = "1.2.840.10046.2.1";
	public static final String OID_PKCS3 = "1.2.840.113549.1.3.1"; 
	
	private BigInteger p;
	private BigInteger g;
	private BigInteger q = null;
	
	private BigInteger j = null; // Optional
	private ValidationParms validation = null; // Optional
	
	private byte[] sBox = null; // Optional
	/**
	 * Zero means absent. getEncoded writes it only when q is null, so the two encodings never mix.
	 */
	private int l = 0; // Optional, private-value length
	
	private static final BigInteger TWO = BigInteger.valueOf(2);
	
	public DHParameters() {
		super();
	}
	
	/**
	 * Return the prime.
	 * @return Prime P.
	 */
	public BigInteger getP() {
		return p;
	}
	/**
	 * Return the base.
	 * @return Generator G.
	 */
	public BigInteger getG() {
		return g;
	}
	/**
	 * Return the subprime.
	 * @return Order of subgroup.
	 */
	public BigInteger getQ() {
		return q;
	}
	/**
	 * Return the private-value length.
	 * @return Bit length of the random private value of the key. 
	 */
	public int getExponentSize() {
		return l;
	}
	/**
	 * Return the bitlength of the prime array.
	 * @return Bit length of the prime.
	 */
	public int getPrimeSize() {
		return p.bitLength();
	}
	/**
	 * Return the subgroup factor.
	 * @return Subgroup factor.
	 */
	public BigInteger getJ() {
		return j;
	}
	
	/**
	 * Return validation parameters. 
	 */
	public ValidationParms getValidationParms() {
		return validation;
	}
	
	/**
	 * Return octet string from sBox.
	 * @return sBox or null if not exists.
	 */
	public byte[] getSBox()
	{
		return sBox;
	}
	
	/**
	 * Is equal to another object?
	 * @param o An object.
	 */
	@Override
	public boolean equals(Object o) {
		
		if ((o == null) || !(o instanceof DHParameters))
			return false;
		
		DHParameters dhParam = (DHParameters)o;
		
		return p.equals(dhParam.p) && g.equals(dhParam.g)
				&& (q == null ? dhParam.q == null : q.equals(dhParam.q))
				&& (j == null ? dhParam.j == null : j.equals(dhParam.j))
				&& Arrays.equals(sBox, dhParam.sBox);
	}
	
	/**
	 * @return Hashcode
	 */
	@Override
	public int hashCode() {
		
		// p and g must be set before hashing. Null optional fields add nothing, and l and
		// validation never enter the hash.
		int result = p.hashCode() ^ g.hashCode(); 
		
		if(j != null)
			result ^= j.hashCode();
		
		if(q != null)
			result ^= q.hashCode();
		
		// Hashing the hex text makes equal sBox contents give equal hashes, whatever the array
		// identity.
		if(sBox != null)
			result ^= Hex.encode(sBox).hashCode();
		
		return result;
	}
	
	/**
	 * Retrun the algorithm parameter specification.
	 * If need, general compatible parameter specifications by java crypto interface.
	 * 
	 * @param parameterSpec Algorithm parameter class
	 * @return AlgorithmParameterSpec An algorithm parameter specification
	 * @exception InvalidParameterSpecException Unsupported specification class.
	 */
	@Override
	public AlgorithmParameterSpec getParameterSpec(Class parameterSpec)
			throws InvalidParameterSpecException {
		
		// isAssignableFrom also matches supertypes, so a request for AlgorithmParameterSpec.class
		// itself takes this first branch.
		if (parameterSpec.isAssignableFrom(DHParameterSpec.class)) {
			
			// With an sBox present, the returned spec holds only p, g, q and the sBox. j and
			// validation are not copied.
			if (sBox == null)
			{
				if (j == null)
					return q == null ? new DHParameterSpec(p, g, l) : new DHParameterSpec(p, g, q, validation);
				else
					return new DHParameterSpec(p, g, q, j, validation);
			}
			DHParameterSpec dhPspec = new DHParameterSpec(p, g, q);
			dhPspec.setSBox(sBox);
			return dhPspec;
			
		} else if (parameterSpec.isAssignableFrom(DHGenParameterSpec.class)) {
			if (q == null)
				throw new InvalidParameterSpecException("Subprime q is not set");
			return new DHGenParameterSpec(p.bitLength(), q.bitLength());
		}
		else if (parameterSpec.isAssignableFrom(javax.crypto.spec.DHParameterSpec.class)) {
			// The bit length of q is passed as the JCE private-value length, so a 256-bit q gives
			// l = 256.
			if(q != null)
				return new javax.crypto.spec.DHParameterSpec(p, g, q.bitLength());
			else
				return new javax.crypto.spec.DHParameterSpec(p, g, l);
		}		
		else
			throw new InvalidParameterSpecException("Wrong AlgorithmParameterSpec type: " 
					+ parameterSpec.getName());
	}
	
	@Override
	public void init(AlgorithmParameterSpec algParamSpec)
			throws InvalidParameterSpecException {
		
		// The JCE branch sets only p, g and l. q, j, validation and sBox keep whatever an earlier
		// init left.
		if (algParamSpec instanceof DHParameterSpec) {
			
			DHParameterSpec dhParamSpec = (DHParameterSpec)algParamSpec;
			
			p = dhParamSpec.getP();
			g = dhParamSpec.getG();
			q = dhParamSpec.getQ();
			j = dhParamSpec.getJ();
			validation = dhParamSpec.getValidationParameters();
			sBox = dhParamSpec.getSBox();
			l = dhParamSpec.getExponentSize();
			
		} else if (algParamSpec instanceof javax.crypto.spec.DHParameterSpec) {
			
			javax.crypto.spec.DHParameterSpec dhParam 
							= (javax.crypto.spec.DHParameterSpec) algParamSpec;
			
			p = dhParam.getP();
			g = dhParam.getG();
			l = dhParam.getL();
			
		} else
			throw new InvalidParameterSpecException("Wrong AlgorithmParameterSpec type: " 
					+ algParamSpec.getClass().getName());
	}

	@Override
	public void init(byte[] params) throws IOException {
	
		DerInputStream in = new DerInputStream(params);
		
		// p and g are required. Fewer than two elements fails with an index exception, and the
		// element count decides which optional fields are read.
		DerValue[] paramValues = in.getSequence(0);
		p = paramValues[0].getBigInteger();
		g = paramValues[1].getBigInteger();
		
		if( paramValues.length > 2 ) 
			q = paramValues[2].getBigInteger();
		
		if( paramValues.length > 3 )
		{
			// An INTEGER in fourth place is j. Anything else there is parsed as the validation
			// sequence, which lets getEncoded omit j.
			if(paramValues[3].tag == DerValue.tag_Integer)
				j = paramValues[3].getBigInteger();
			else
				validation = new ValidationParms(paramValues[3].toByteArray());
			
			if(paramValues.length == 5)
				validation = new ValidationParms(paramValues[4].toByteArray());
		}
		
		if( (validation == null) && (j == null) && (q != null) ) {
			
			// A third integer that is not the subgroup order is taken
			// as the PKCS#3 private-value length
			
			BigInteger test = g.modPow(q, p);
			
			if(test.compareTo(BigInteger.ONE) != 0) {
				
				// The bound admits lengths up to 1024 inclusive. For example, a third integer of
				// 512 with g^512 mod p != 1 becomes l = 512 and q is cleared. A larger value
				// failing the test stays as q.
				if(q.compareTo(BigInteger.valueOf(1024 + 1)) < 0) {
					
					l = q.intValue();
					q = null;
				}
			}			
		}
	}

	@Override
	public void init(byte[] params, String format) throws IOException {
		
		if(format != null) {
			
			format = format.trim();
			
			if(format.length() == 0)
				throw new IOException("Format MUST NOT be an empty string");
			// Only "ASN.1" is accepted, ignoring case and surrounding whitespace. A null format
			// means the default ASN.1 encoding.
			if(!format.equalsIgnoreCase("ASN.1"))
				throw new IOException("Unknown or unsupported format: " + format);
		}
		
		init(params);
	}

	@Override
	public byte[] getEncoded() throws IOException  {

		DerOutputStream tmp = new DerOutputStream();
		DerOutputStream out = new DerOutputStream();
		
		try
		{
			tmp.putInteger(p);
			tmp.putInteger(g);
			
			// Without j, validation lands fourth, and init tells it apart from j by its
			// non-INTEGER tag.
			if(q != null) {
				
				tmp.putInteger(q);
				
				if(j != null)
					tmp.putInteger(j);
				
				if (validation != null)
					tmp.write(validation.getEncoded());
				
			} else if(l != 0)
				tmp.putInteger(l);
			
			tmp.close();
			out.write(DerValue.tag_Sequence, tmp);
			out.close();
		}
		catch(Exception e){
			// Any encoding failure surfaces as an unchecked RuntimeException carrying only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
		
		return out.toByteArray();
	}

	@Override
	public byte[] getEncoded(String format) throws IOException  {
		
		if(format != null) {
			
			format = format.trim();
			
			if(format.length() == 0)
				throw new IOException("Format MUST NOT be an empty string");
			if(!format.equalsIgnoreCase("ASN.1"))
				throw new IOException("Unknown or unsupported format: " + format);
		}

		return getEncoded();
	}

	/**
	 * To string
	 */
	@Override
	public String toString() {
		
		String result = "\nDHParameters [\n  p: " + Hex.encodeWithSpace(p.toByteArray()) +
			"\n  g: " + Hex.encodeWithSpace(g.toByteArray());
			
		if (l != 0)
			result += "\n  l: " + l;
		if (q != null)
			result += "\n  q: " + Hex.encodeWithSpace(q.toByteArray());
		if (j != null)
			result += "\n  j: " + Hex.encodeWithSpace(j.toByteArray());		
		if (validation != null)
			result += "\n validation: " + validation.toString();		
		
		result += "\n]";
		return result;
	}
	
	/**
	 * Validate domain parameters if valid.
	 * The public domain parameters supplied as argument are meant to be verified.
	 * 
	 * @param dhParams A domain parameters as DSAParameter.
	 * @param pSize Expected bitlength of the prime P.
	 * @param qSize Expected bitlength of the subprime Q.
	 * @return true, if valid of false.
	 * @exception IllegalArgumentException
	 */
	public static boolean isValidParams(DHParameters dhParams, int pSize, int qSize) {
		
		BigInteger j = null;
		
		ValidationParms validationParams = dhParams.getValidationParms();
		
		if(validationParams != null) {
			
			byte []seed = validationParams.getSeed();
			int counter = validationParams.getCounter();
			
			if(seed == null)
				throw new IllegalArgumentException("Missing validation parameters");
			
			// The limit is 4096 per started 1024 bits of p: pSize 2048 gives 8192, and so does
			// pSize 1025. counter must lie in 0 to maxCounter - 1.
			int maxCounter = 4096 * ((pSize + 1023) / 1024);
			
			if((counter >= maxCounter) || (counter < 0))
				return false;
		}		
				
		BigInteger p = dhParams.getP();
		BigInteger q = dhParams.getQ();
		
		if(p.bitLength() != pSize) {
			
			DSAParameterGenerator.isValidMessage = "Length of prime p is not valid.";
			return false;
		}
		
		// p must match pSize exactly, but q only needs at least qSize bits.
		if(q.bitLength() < qSize) {
			
			DSAParameterGenerator.isValidMessage = "Length of subprime q is not valid.";
			return false;
		}
		
		j = dhParams.getJ();
		
		BigInteger g = dhParams.getG();
				
		if(j != null) {
			
			if(j.compareTo(TWO) < 0)
				return false;
			
			BigInteger result = j.multiply(q).add(BigInteger.ONE);
			
			if (p.compareTo(result) != 0)
				return false;
		}
		
		MessageDigest md = null;
		
		try
		{
			md = MessageDigest.getInstance("SHA1", "AMB");
		}
		catch(Exception e) {
			
			// Failing to obtain the digest is reported as an IllegalArgumentException, not a
			// checked exception.
			throw new IllegalArgumentException("Internal error: " + e.toString()); 
		}	
		
		boolean success = true;
		
		ValidationParms validation = dhParams.getValidationParms();
		
		// Without validation parameters, a null seed and counter 0 are passed.
		if(validation == null)
			success = DSAParameterGenerator.isValidFFCDomainParameters(
					p.bitLength(), p, q, g, null, 0);
		else
			success = DSAParameterGenerator.isValidFFCDomainParameters(
					p.bitLength(), p, q, g, validation.getSeed(),
					validation.getCounter());
		
		if(!success)
			return false;
		
		// g must not exceed p - 2. For p = 23, the largest accepted g is 21.
		BigInteger pm2 = p.subtract(TWO);
		
		if(g.compareTo(pm2) > 0) {
			
			DSAParameterGenerator.isValidMessage = "G generator is invalid.";
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Validate domain parameters if valid.
	 * The public domain parameters supplied as argument are meant to be verified.
	 * 
	 * @return true, if valid of false.
	 */
	public boolean isValidParameters() {
		
		// If provided, j must equal (p - 1) / q.

		if(j != null) {
			
			BigInteger p = this.getP();
			BigInteger qx = this.getQ();
			// This uses integer division. For p = 23 and q = 11, j must be 2.
			BigInteger BJ = p.subtract(BigInteger.ONE).divide(qx);
			
			if(j.compareTo(BJ) != 0) {
				
				DSAParameterGenerator.isValidMessage = "Subgroup factor j is not valid.";
				return false;
			}
		}
		
		// Needs q to be set. Failure texts go to the static field read by getValidParametersError.
		return isValidParams(this, this.getP().bitLength(), this.getQ().bitLength());
	}
	
	/**
	 * Return error message if validation fail.
	 * @return An Error message if not valid, otherwise empty string.
	 */
	public String getValidParametersError() {
		
		// This static field is shared with DSAParameterGenerator, so it holds the last message any
		// check there wrote.
		return DSAParameterGenerator.isValidMessage;
	}
	
	/**
	 * Guess the parameter certification schema.
	 */
	public String getParamSchema() {
		
		// PKCS3 needs a positive l and no X9.42 fields. RFC2631 needs q with l still zero.
		if( (this.q == null) && (validation == null) && (j == null) && (this.l > 0))
			return "PKCS3";
		
		if( (this.q != null) && (this.l == 0))
			return "RFC2631";
		
		return "Unknown";
	}
}
