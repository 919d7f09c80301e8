/*
 * Public key spec that keeps the full ParametersWithSBox and passes only its inner curve
 * parameters to ECPublicKeySpec; those must already be a JDK ECParameterSpec, or the cast fails.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class DSTU4145PublicKeySpec extends ECPublicKeySpec {

  private ParametersWithSBox parametersWithSBox;

  public DSTU4145PublicKeySpec(ECPoint w, ParametersWithSBox params) {
    super(w, (ECParameterSpec) params.getParams());
    this.parametersWithSBox = params;
  }

  public ParametersWithSBox getParamsWithSBox() {
    return parametersWithSBox;
  }
}
