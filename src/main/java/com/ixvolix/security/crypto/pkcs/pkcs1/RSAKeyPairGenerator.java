/*
 * Generates RSA key pairs from a size and public exponent held in an RSAKeyGenParameterSpec. The
 * initialize methods replace that spec and the random source. generateKeyPair draws two primes of
 * about half the size each until their product has exactly the requested number of bits. It then
 * derives the private exponent and the CRT values from those primes.
 */
package com.ixvolix.security.crypto.pkcs.pkcs1;

import com.ixvolix.security.provider.Registry;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA key pair generator. The public key is an RSAPublicKey, the private key an RSAPrivateCrtKey.
 * Sizes and the public exponent come from an RSAKeyGenParameterSpec; without one its defaults are
 * used.
 */
public final class RSAKeyPairGenerator
    extends KeyPairGeneratorSpi
{
    /**
     * Used when no initialize method is called before generateKeyPair.
     */
    private RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec();
    private SecureRandom random;

    public RSAKeyPairGenerator()
    {
    }

    public void initialize (int keySize, SecureRandom random)
    {
        // A spec built from the size alone, so an exponent set by an earlier spec is not kept.
        this.spec = new RSAKeyGenParameterSpec(keySize);
        this.random = random;
    }

    /**
     * Takes this package's RSAKeyGenParameterSpec or the JDK one.
     */
    public void initialize (AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if (params instanceof RSAKeyGenParameterSpec)
            this.spec = (RSAKeyGenParameterSpec) params;
        else if (params instanceof java.security.spec.RSAKeyGenParameterSpec)
        {
            java.security.spec.RSAKeyGenParameterSpec s = (java.security.spec.RSAKeyGenParameterSpec) params;
            this.spec = new RSAKeyGenParameterSpec(s.getKeysize(), s.getPublicExponent());
        }
        else
            throw new InvalidAlgorithmParameterException("RSAKeyGenParameterSpec expected");
        this.random = random;
    }

    public KeyPair generateKeyPair()
    {
        // A null random source from initialize is replaced here, and the replacement is kept for
        // later calls.
        if (random == null)
            random = Registry.getSecureRandom();
        int bits = spec.getKeySize();
        BigInteger e = spec.getE();
        BigInteger p, q, n;
        // Two 1024-bit primes can multiply to a 2047-bit number, so the draw repeats until n has
        // exactly bits bits and the primes differ.
        do
        {
            // p gets the larger half: for 2047 bits, p has 1024 bits and q has 1023.
            p = prime((bits + 1) / 2, e);
            q = prime(bits - (bits + 1) / 2, e);
            n = p.multiply(q);
        }
        while (p.equals(q) || n.bitLength() != bits);
        // p is made the larger prime, the order in which qInv is computed as q^-1 mod p.
        if (p.compareTo(q) < 0)
        {
            BigInteger t = p;
            p = q;
            q = t;
        }
        BigInteger p1 = p.subtract(BigInteger.ONE);
        BigInteger q1 = q.subtract(BigInteger.ONE);
        // lambda = lcm(p-1, q-1), computed as (p-1)/gcd times (q-1).
        BigInteger lambda = p1.divide(p1.gcd(q1)).multiply(q1);
        // The inverse exists because prime keeps each p-1 coprime to e. dP and dQ below reduce d
        // for the two prime halves.
        BigInteger d = e.modInverse(lambda);
        return new KeyPair(new RSAPublicKey(n, e),
            new RSAPrivateCrtKey(n, e, d, p, q, d.mod(p1), d.mod(q1), q.modInverse(p)));
    }

    /**
     * A prime of the given size whose predecessor is coprime to e.
     */
    private BigInteger prime (int bits, BigInteger e)
    {
        // Drawing again until gcd(p-1, e) = 1 makes e invertible modulo lambda.
        BigInteger p;
        do
            p = BigInteger.probablePrime(bits, random);
        while (!p.subtract(BigInteger.ONE).gcd(e).equals(BigInteger.ONE));
        return p;
    }
}
