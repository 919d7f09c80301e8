/*
 * Generates Diffie-Hellman domain parameters p, q and g in the style of RFC 2631, using SHA-1 as
 * the hash. A random seed is hashed into an m-bit candidate q, where m is exponentSize. Once q
 * passes primality, counter-derived hashes of seed + offset build L-bit candidates p that are
 * congruent to 1 mod 2q. A generator g = h^((p-1)/q) mod p is then found. The result is returned
 * as "DH" AlgorithmParameters that also carry the seed and counter in ValidationParms. Sizes and
 * the random source are set by the constructors or engineInit before generation.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.params.ValidationParms;
import com.ixvolix.security.crypto.util.PrimeTools;
import com.ixvolix.security.provider.Registry;
import com.ixvolix.util.BigIntegers;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class DHParameterGeneratorRFC2631 extends AlgorithmParameterGeneratorSpi
{

    /**
     * The other constructors run first, so their Registry random is replaced by the given one. A
     * null value here is refilled lazily in nextRandomBytes.
     */
    public DHParameterGeneratorRFC2631(int keySize, int expSize, SecureRandom random)
    {
        this(keySize, expSize);
        this.random = random;

    }

    /**
     * exponentSize is m, the bit length of q. primeSize is L, the bit length of p.
     */
    private int              exponentSize = 160;

    private int              primeSize = 1024;
    private SecureRandom     random = null;
    /**
     * md is reused for every hash. Each digest() call resets it, so the update/digest pairs below
     * never mix inputs.
     */
    private MessageDigest md;

       /**
        * Named positions 0 through 5 for the seed, counter, q, p, j and g items.
        */
       public final static   int   DH_PARAMS_SEED = 0;
       public final static   int   DH_PARAMS_COUNTER = 1;
       public final static   int   DH_PARAMS_Q = 2;
       public final static   int   DH_PARAMS_P = 3;
       public final static   int   DH_PARAMS_J = 4;
       public final static   int   DH_PARAMS_G = 5;
    public DHParameterGeneratorRFC2631(int keySize, int expSize)
    {
        this();
        exponentSize = expSize;
        primeSize = keySize;
    }

    /**
     * A failure to obtain SHA-1 from the named provider is turned into InvalidParameterException,
     * so no generator exists without a digest.
     */
    public DHParameterGeneratorRFC2631()
    {
        random = Registry.getSecureRandom();
        try
        {
          md = MessageDigest.getInstance("SHA1", "AMB");
        }
        catch (Exception ex)
        {
          throw new InvalidParameterException("DHParameterGeneratorRFC2631: " + ex.getMessage());
        }
    }

    /**
     * This path requires L ≥ 1024 and a multiple of 256, and it resets m to 160. For example, 1280
     * is accepted and 1100 is rejected.
     */
    @Override
    protected void engineInit(
        int size,
        SecureRandom random)
    {
        if (  size < 1024 || size%256 != 0   )
        {
            throw new InvalidParameterException("Keysize L must be evenly divisible by 256 and must be at least 1024 (inclusive)");
        }

        this.primeSize = size;
        this.exponentSize = 160;
        this.random = random;
    }

    /**
     * The spec path has looser bounds on L than engineInit(int): at least 512 and a multiple of
     * 64. It also requires 160 ≤ m < L.
     */
    @Override
    protected void engineInit(
        AlgorithmParameterSpec genParamSpec,
        SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        DHGenParameterSpec spec;

        if (genParamSpec instanceof javax.crypto.spec.DHGenParameterSpec)
        {
            javax.crypto.spec.DHGenParameterSpec s = (javax.crypto.spec.DHGenParameterSpec)genParamSpec;
            spec = new DHGenParameterSpec(s.getPrimeSize(), s.getExponentSize());
        }
        else if (genParamSpec instanceof DHGenParameterSpec)
        {
            spec = (DHGenParameterSpec)genParamSpec;
        }
        else
        {
            throw new InvalidAlgorithmParameterException("Inappropriate parameter type");
        }

        primeSize = spec.getPrimeSize();
        if (   primeSize < 512 || primeSize%64 != 0)
        {
            throw new InvalidAlgorithmParameterException("Public modulus size L must be multiple of 64 bits that are at least 512 bits");
        }

        exponentSize = spec.getExponentSize();
        if (  exponentSize < 160)
             throw new InvalidAlgorithmParameterException("Private modulus size m MUST be >=160 bits in length.");
        if (  exponentSize >= primeSize)
             throw new InvalidAlgorithmParameterException("Private modulus size m must be less than public modulus size L.");
        this.random = random;
    }

    @Override
    protected AlgorithmParameters engineGenerateParameters()
    {
        return generateParameters();

    }

    private AlgorithmParameters generateParameters() {
      BigInteger TWO = BigInteger.valueOf(2);

      byte[] vSeed;

      // Block counts: k is the number of 160-bit SHA-1 blocks covering m, and t covers L. s scales
      // the counter limit per 1024 bits of L. For example, m=160 and L=1024 give k=1, t=7 and s=1,
      // allowing 4096 p candidates.
      int k = (exponentSize+159)/160;
      int t = (primeSize+159)/160;
      int s = (primeSize+1023)/1024;

      for (;;) {
        vSeed = new byte[exponentSize/8];
        nextRandomBytes(vSeed);
        BigInteger SEED;
        BigInteger V;

        // The seed is forced to m bits with its low bit set. The same SEED value later offsets the
        // p derivation and is recorded in the result.
        SEED = new BigInteger(1, vSeed).setBit(exponentSize - 1).setBit(0);
        V = BigInteger.ZERO;
        // Block i is SHA1(SEED+i) XOR SHA1(SEED+i+k), placed at bit offset 160*i. With k=1, V is a
        // single 160-bit block.
        for (int i = 0; i < k; i++) {
          byte[] data0 = BigIntegers.asUnsignedByteArray(SEED.add(BigInteger.valueOf(i)));
          byte[] data1 = BigIntegers.asUnsignedByteArray(SEED.add(BigInteger.valueOf(i+k)));
          md.update(data0, 0, data0.length);
          byte[] b0 = md.digest();
          md.update(data1, 0, data1.length);
          byte[] b1 = md.digest();
          for (int j = 0; j < b0.length; j++)
            b0[j] ^= b1[j];
          V = V.add(new BigInteger(1, b0).multiply(TWO.pow( 160*i)));
        }
        // Reduced mod 2^m, the top bit set gives the q candidate m bits, and setting bit 0 makes it odd.
        V = V.mod(TWO.pow(exponentSize)).setBit(exponentSize - 1).setBit(0);
        // A composite q discards this seed, and the outer loop starts again with new random bytes.
        boolean qprime = PrimeTools.isProbablePrime(V);
        if (qprime) {
          // Each counter value gives one p candidate. If none of the 4096*s candidates is prime,
          // control falls back to a new seed.
          for (int outer_ctr = 0; outer_ctr < 4096 * s; outer_ctr++) {
            BigInteger W = BigInteger.ZERO;

            // Offsets start at SEED+2k, past the inputs used for q, and advance by t per counter
            // value, so no hash input is reused.
            BigInteger Vi = SEED.add( BigInteger.valueOf(2 * k)).add(BigInteger.valueOf(outer_ctr * t));
            for (int i = 0; i < t; i++) {
              byte[] data = BigIntegers.asUnsignedByteArray(Vi.add(BigInteger.valueOf(i)));
              md.update(data, 0, data.length);
              byte[] b = md.digest();
              W = W.add(new BigInteger(1, b).multiply(TWO.pow(160 * i)));
            }
            W = W.mod(TWO.pow(primeSize));
            W = W.setBit(primeSize - 1);
            // Subtracting W mod 2q and adding 1 makes P ≡ 1 mod 2q, so q divides P-1. For example,
            // W=100 and q=7 give 100 mod 14 = 2 and P=99, and 98 = 14·7.
            BigInteger P = W.add(BigInteger.ONE).subtract(W.mod(TWO.multiply(V)));
            qprime = PrimeTools.isProbablePrime(P);
            if (qprime) {

              // DH.2: find generator g for subgroup order by setting j=(P-1)/V,
              // then find h in range 1 < h < (P-1) such that g=h^j mod P
              // satisfies g^V mod P=1
              BigInteger j = P.subtract(BigInteger.ONE).divide(V);

               BigInteger h = TWO;
               BigInteger H = P.subtract(BigInteger.ONE);
               BigInteger g = TWO;
               // h starts at 2, and the first h whose power h^j mod P is not 1 supplies g.
               for ( ;h.compareTo(H) <0; h = h.add(BigInteger.ONE)) {
                 g = h.modPow(j, P);
                 if ( !g.equals(BigInteger.ONE) )
                    break;
               }

        // DH parameters generated; wrap them into AlgorithmParameters

          try {
            AlgorithmParameters result = AlgorithmParameters.getInstance("DH", "AMB");
            // ValidationParms stores the seed bytes and the counter that produced P.
            result.init(new DHParameterSpec( P, g, V, new ValidationParms(BigIntegers.asUnsignedByteArray(SEED), outer_ctr) ));
            return result;
          }
          catch (Exception e) {
            throw new java.security.InvalidParameterException(e.toString());
          }
      } // isprime

      } //outerCount
      } //isPrime
      } //for

    }

    private void nextRandomBytes(
            byte[] bytes)
    {
        if (random == null)
        {
            random = Registry.getSecureRandom();
        }

        random.nextBytes(bytes);
    }

}
