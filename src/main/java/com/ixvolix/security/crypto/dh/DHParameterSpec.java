/*
 * Holds Diffie-Hellman group parameters: the prime p and generator g, plus an optional subgroup
 * order q, cofactor j, seed/counter validation data, a GOST S-box and a private value length l.
 * Constructors copy these from raw values, javax DH specs, DSA specs or GOST specs. isValidParams
 * checks the group and leaves its error text in a static field on DSAParameterGenerator, which
 * getValidParamsError reads back. The same field is shared by every instance, so the text belongs
 * to the most recent check.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dsa.DSAParameterGenerator;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAParameters;
import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.security.crypto.util.PrimeTools;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

public class DHParameterSpec implements AlgorithmParameterSpec
{
    /**
     * p and g are always set by the constructors. The remaining fields stay null or 0 unless a
     * constructor or setter fills them.
     */
    private BigInteger p;

    private BigInteger g;
  private  BigInteger q = null;
  private  BigInteger j = null;
  private  ValidationParms validation = null;
  private  byte[]   sBox = null;
  /**
   * privateValueSize is l, the bit length of the private value. A value of 0 means unspecified.
   */
  private int      privateValueSize = 0;
    /**
     * Creates a new DHParameterSpec with the specified parameter values.
     *
     * @param p the prime
     * @param g the base generator
     */
    public DHParameterSpec(BigInteger p, BigInteger g)
    {
      this.p = p;
      this.g = g;
    }

    /**
     * Keeps the javax spec's l. A javax spec carries no q.
     */
    public DHParameterSpec(javax.crypto.spec.DHParameterSpec spec)
    {
        this.p = spec.getP();
        this.g = spec.getG();
        this.privateValueSize = spec.getL();
    }


    public DHParameterSpec(DSAParameterSpec spec)
    {
        this.p = spec.getP();
        this.g = spec.getG();
        this.q = spec.getQ();
        this.validation = spec.getValidationParms();
    }

    public DHParameterSpec(DSAParameters spec)
    {
      try
      {
        DSAParameterSpec s = (DSAParameterSpec)spec.getParameterSpec(DSAParameterSpec.class);
        this.p = s.getP();
        this.g = s.getG();
        this.q = s.getQ();
        this.validation = s.getValidationParms();
      }
      catch ( Exception e )
      {
        throw new InvalidParameterException( e.getMessage() );
      }
    }

    /**
     * GOST parameters name the generator A, which is stored as g. The S-box is kept by reference.
     */
    public DHParameterSpec(GOST34310ParameterSpec spec)
    {
        this.p = spec.getP();
        this.g = spec.getA();
        this.q = spec.getQ();
        this.sBox = spec.getSBox();
    }

    public DHParameterSpec(GOST34310Parameters spec)
    {

       this.p = spec.getP();
        this.g = spec.getA();
        this.q = spec.getQ();
        this.sBox = spec.getSBox();

    }

    public DHParameterSpec(BigInteger p, BigInteger g, int l)
    {
        this.p = p;
        this.g = g;
        this.privateValueSize = l;
    }

    public DHParameterSpec(BigInteger p, BigInteger g, BigInteger q)
    {
        this.g = g;
        this.p = p;
        this.q = q;
    }

    public DHParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j)
    {
        this.g = g;
        this.p = p;
        this.q = q;
        this.j = j;
    }
    public DHParameterSpec(BigInteger p, BigInteger g, BigInteger q,  ValidationParms validation)
    {
        this.g = g;
        this.p = p;
        this.q = q;
        this.validation = validation;
    }

    public DHParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j, ValidationParms validation)
    {
	this.g = g;
	this.p = p;
	this.q = q;
	this.j = j;
	this.validation = validation;
    }

    /**
     * Returns the prime modulus <code>p</code>.
     *
     * @return the prime modulus <code>p</code>.
     */
    public BigInteger getP()
    {
        return this.p;
    }

    /**
     * Returns the base generator <code>g</code>.
     *
     * @return the base generator <code>g</code>.
     */
    public BigInteger getG()
    {
        return this.g;
    }

    public BigInteger getJ()
    {
	return this.j;
    }
 public BigInteger getQ()
    {
        return this.q;
    }

    public ValidationParms getValidationParameters()
    {
	 return this.validation;
    }
    public int getExponentSize()
    {
        return this.privateValueSize;
    }

    /**
     * Derived from p's bit length, so a 1024-bit p returns 1024.
     */
    public int getPrimeSize()
    {
        return this.p.bitLength();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof DHParameterSpec))
        {
            return false;
        }

        DHParameterSpec s = (DHParameterSpec)o;

        // Equality compares p, g and, where set, j, q and the S-box.
        // validation and privateValueSize play no part.
        return this.p.equals(s.p) && this.g.equals(s.g) && eq(this.j, s.j) && eq(this.q, s.q)
            && Arrays.equals(this.sBox, s.sBox);
    }

    private static boolean eq(BigInteger a, BigInteger b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * j, q and the S-box contribute only when set. Hashing the S-box's hex text makes arrays with
     * equal contents hash alike, matching Arrays.equals in equals.
     */
    @Override
    public int hashCode()
    {
        int code = p.hashCode() ^ g.hashCode();
        if (j != null)
            code ^= j.hashCode();
        if ( q != null )
            code ^= q.hashCode();
        if( sBox != null )
        {
          return code ^ Hex.encode(sBox).hashCode();
        }
        return code ;
    }
     /**
      * Returns the text left by the most recent isValidParams call on any instance.
      */
     public String  getValidParamsError()
    {
      return com.ixvolix.security.crypto.dsa.DSAParameterGenerator.isValidMessage;
    }
/**
 * With q present, the check is delegated to DHParameters using the bit lengths of p and q. Without
 * q, it checks l, the primality of p and 0 < g < p, in that order.
 */
public boolean   isValidParams()
{
  if (  q != null )
   {
    DHParameters params = new DHParameters();
    try{
        params.init(this);
       }
     catch ( Exception e )
      {
        // An init failure stores the exception text and reports the parameters as invalid.
        DSAParameterGenerator.isValidMessage = e.toString();
        return false;
      }
      return DHParameters.isValidParams( params, this.getP().bitLength(), this.getQ().bitLength() );
  }
  else
   {
     DSAParameterGenerator.isValidMessage = "";
     // This mutates the spec: an unspecified l becomes 160, and that value is then reported by
     // getExponentSize and getParamSchema.
     if ( privateValueSize == 0 )
        privateValueSize = 160;
     else
     if ( privateValueSize < 160 )
      {
       DSAParameterGenerator.isValidMessage = "Length l of private value must be >= 160.";
       return false;
      }
      if ( !PrimeTools.isProbablePrime( p ) )
       {
         DSAParameterGenerator.isValidMessage = "A prime p is not prime.";
         return false;
       }
     if ( !( this.g.compareTo( BigInteger.ZERO ) > 0   &&   this.g.compareTo( p) < 0 )    )
       {
        DSAParameterGenerator.isValidMessage = "Base (generator) g is invalid.";
        return false;
       }
     return true;
   }
}
 /**
  * Schema rules: p and g with l > 0 and nothing else give "PKCS3". q present with l = 0 gives
  * "RFC2631". For example, a q-less spec built with l = 0 is "Unknown" until isValidParams sets l
  * to 160 and makes it "PKCS3".
  */
 public   String getParamSchema()
   {
     if ( q == null  && validation == null && j == null  &&  privateValueSize>0 )
       return "PKCS3";
      if ( q != null  && privateValueSize==0)
       return "RFC2631";
       return "Unknown";
   }
  /**
   * Both accessors share the stored array itself, so changes made through either one are visible
   * to the other.
   */
  public byte[]   getSBox(){   return sBox; }
  public void     setSBox( byte[] box ){ sBox = box; }


}
