package com.ixvolix.security.crypto.dh;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Sizes for generating DH domain parameters: the prime size L and the size m of the subprime q
 * (the private value size).
 */
public class DHGenParameterSpec implements AlgorithmParameterSpec
{
    private final int primeSize;
    private final int exponentSize;

    /**
     * @param primeSize the bit length L of the prime p
     * @param exponentSize the bit length m of the subprime q
     */
    public DHGenParameterSpec(int primeSize, int exponentSize)
    {
        this.primeSize = primeSize;
        this.exponentSize = exponentSize;
    }

    public int getPrimeSize()
    {
        return primeSize;
    }

    public int getExponentSize()
    {
        return exponentSize;
    }
}
