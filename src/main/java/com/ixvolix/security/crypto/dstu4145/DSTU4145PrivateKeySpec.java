package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

/**
 * Specification for DSTU4145 private keys.
 */
public class DSTU4145PrivateKeySpec extends ECPrivateKeySpec {
    
    private ParametersWithSBox parametersWithSBox;

    /**
     * Constructor.
     *
     * @param D             private value.
     * @param parametersWithSBox parameters to use.
     */
    public DSTU4145PrivateKeySpec(BigInteger D, ParametersWithSBox parametersWithSBox) {
        // getParams must return an ECParameterSpec, or the cast fails before anything is stored.
        // The wrapper is kept so the S-box, which the base class has no place for, is not lost.
        super(D, (ECParameterSpec) parametersWithSBox.getParams());
        this.parametersWithSBox = parametersWithSBox;
    }

    /**
     * Get key parameters
     * @return params.
     */
    public ParametersWithSBox getParamsWithSBox() {
        return this.parametersWithSBox;
    }

}
