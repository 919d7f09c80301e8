/*
 * Produces Diffie-Hellman key pairs, either from caller-supplied group parameters or from a group
 * it generates itself. initialize(int) records only a modulus size and clears params, so the first
 * generateKeyPair creates parameters through a "DH" AlgorithmParameterGenerator.
 * initialize(AlgorithmParameterSpec) validates the given group before storing it. generateKeyPair
 * then draws x until y = g^x mod p passes the range and subgroup checks. The parameters are kept
 * in the params field, so later pairs reuse the same group.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public final class DHKeyPairGenerator extends   KeyPairGeneratorSpi
{
    /**
     * pSize is the modulus bit length and lSize is the requested private value bit length, where 0
     * means not given.
     */
    private int               pSize;
    private int               lSize;
    private SecureRandom      random;
    /**
     * params holds this package's DHParameterSpec, which can carry a subgroup order q.
     */
    private DHParameterSpec params;

    private static final BigInteger   TWO = BigInteger.valueOf(2);

    /**
     * Clearing params forces generateKeyPair to generate a fresh group of this size.
     */
    @Override
    public void initialize(int strength, SecureRandom random)
    {
        this.pSize = strength;
        this.lSize = 0;
        this.random = random;
        this.params = null;
    }

    @Override
    public void initialize(AlgorithmParameterSpec param, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if (param instanceof javax.crypto.spec.DHParameterSpec)
        {
            javax.crypto.spec.DHParameterSpec spec = (javax.crypto.spec.DHParameterSpec)param;
            
            // The javax spec has no q, so only p, g and l are carried into the package spec.
            lSize = spec.getL();
            params = new DHParameterSpec(spec.getP(), spec.getG(), lSize);
        }
        else if ( param instanceof com.ixvolix.security.crypto.dh.DHParameterSpec )
        {
            // lSize is not read from this spec; any value set earlier is cleared.
            lSize = 0;
            params = (DHParameterSpec)param;
        }
        else
        {
            throw new InvalidAlgorithmParameterException("Inappropriate parameter type");
        }
        // isValidParams may set the spec's private value size to 160 when it was 0 and q is
        // absent. When a package spec is passed in, this changes the caller's object.
        if ( !params.isValidParams())
            throw new InvalidAlgorithmParameterException( params.getValidParamsError() );
         
         pSize = params.getP().bitLength();
        // An lSize of 0 skips the bound check. For example, l = 2048 against a 1024-bit p is
        // rejected.
        if ( lSize != 0 )
         if ( lSize > pSize )
            throw new InvalidAlgorithmParameterException("Exponent size must not be larger than modulus size");
        this.random = random;
    }

    @Override
    public final KeyPair generateKeyPair()
    {
        // A null random, including one passed to initialize, is replaced lazily from Registry.
        if ( random == null ) random = Registry.getSecureRandom();
        if (params == null)
        {
            try
            {
                AlgorithmParameterGenerator pg = AlgorithmParameterGenerator.getInstance("DH", "AMB");
                // The exponent size is fixed at 160 here, and the lSize set earlier is kept only
                // in the resulting spec.
                pg.init(new DHGenParameterSpec(pSize, 160), random);
                javax.crypto.spec.DHParameterSpec spec = pg.generateParameters().getParameterSpec(javax.crypto.spec.DHParameterSpec.class);
                params = new DHParameterSpec(spec.getP(), spec.getG(), lSize);
            }
            catch (GeneralSecurityException e)
            {
                throw new ProviderException(e);
            }
        }

        BigInteger   p = params.getP();
        BigInteger   g = params.getG();
        BigInteger   x = null;
        BigInteger   y = null;

        pSize = p.bitLength();
         BigInteger q = params.getQ();
         int lsize = lSize;
        // Exponent size rule: with q present, its bit length is used, so a 160-bit q draws 160-bit
        // x. Without q, a positive lSize is used, or 160 when lSize is 0.
        if ( q != null) lsize = q.bitLength();
        else
         if ( lSize <= 0 ) lsize = 160;
        // generate the private value
        // The private value x lies in 1 <= x <= q-1 when q is known, otherwise in 1 <= x <= p-2
         BigInteger pMin2 = p.subtract(TWO);
        // yCount limits whole attempts to 1000. xCount is reset for each attempt and limits draws
        // for one x to 1,000,000.
        int xCount = 0, yCount = 0;
        while (y == null)
        {
            //
            // x = random with lsize bit length
            //
         if ( q != null )
         {
            BigInteger qMin1 = q.subtract(BigInteger.ONE);
            for ( xCount =0;;)
              {
                   ++xCount;
                  x = new BigInteger(lsize, random);
                  // The count is checked before the range test, so the millionth draw throws even
                  // if it is in range.
                  if ( xCount == 1000000 )
                      throw new InvalidParameterException("Random generator x is invalid.");
                  if (x.compareTo(BigInteger.ONE) >=0)
                    if (x.compareTo(qMin1) <= 0) break;
              }
          }
          else
          {
            for ( xCount =0;;)
              {
                   ++xCount;
                  x = new BigInteger(lsize, random);
                  if ( xCount == 1000000 )
                      throw new InvalidParameterException("Random generator x is invalid.");
                  if (x.compareTo(BigInteger.ONE) >=0)
                    if (x.compareTo(pMin2) <= 0) break;
              }

          }
            y = g.modPow(x, p);
            // y must lie in 2..p-2, which excludes the trivial values 0, 1 and p-1.
            if (y.compareTo(TWO) < 0   ||  y.compareTo(pMin2) > 0 )
             y = null;
            // y^q mod p = 1 confirms that y lies in the order-q subgroup. A y that fails is
            // discarded and another x is drawn.
            if ( q != null  && y != null && (y.modPow(q, p).compareTo(BigInteger.ONE)) != 0 )
                y = null;
            ++yCount;
            if ( yCount == 1000 )
                throw new InvalidParameterException("Random generator y is invalid.");
        }
        // Both keys share the same params object.
        DHPublicKey            pub = new DHPublicKey(y, params);
        DHPrivateKey           priv = new DHPrivateKey(x, params);
        return new KeyPair(pub, priv);
    }
}
