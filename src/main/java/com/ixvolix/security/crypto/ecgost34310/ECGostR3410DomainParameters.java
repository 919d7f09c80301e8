package com.ixvolix.security.crypto.ecgost34310;

import java.security.spec.InvalidParameterSpecException;

/**
 * Domain parameters p, a, b, q (and base point) of a named GOST R 34.10-2001 curve, loaded
 * from the registry by the OID of its public key parameter set.
 */
public class ECGostR3410DomainParameters extends ECGostR3410CurveParameterSpec {

    /**
     * @param publicKeyParamSet OID of the public key parameter set (the curve)
     * @throws InvalidParameterSpecException if the curve is not registered or not over GF(p)
     */
    public ECGostR3410DomainParameters(String publicKeyParamSet) throws InvalidParameterSpecException {
        super(publicKeyParamSet);
    }
}
