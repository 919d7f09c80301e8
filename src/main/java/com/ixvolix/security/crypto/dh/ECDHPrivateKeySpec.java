/*
 * Collects the scalar, the parameter spec and an OID string from an EC, JDK EC or DSTU4145 private
 * key spec. ECDHPrivateKey's spec constructor later uses that string both as a provider name and
 * to pick its identifier.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKeySpec;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKeySpec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;

public class ECDHPrivateKeySpec implements KeySpec {
  private BigInteger d;
  private AlgorithmParameterSpec params;
  /**
   * Holds an OID string rather than an algorithm name.
   */
  private String algorithm;
  
  public ECDHPrivateKeySpec(ECPrivateKeySpec keySpec) 
      throws InvalidKeySpecException {
    try {
      this.d = keySpec.getD();
      this.params = keySpec.getParams();
      this.algorithm = "1.2.840.10045.2.1";
      
    } catch (Exception e) {
      throw new InvalidKeySpecException(e.getMessage());
    }
  }
 
  public ECDHPrivateKeySpec(java.security.spec.ECPrivateKeySpec keySpec) 
      throws InvalidParameterSpecException {
    this.d = keySpec.getS();
    // The JDK curve parameters are converted into this library's ECParameterSpec, and a failed
    // conversion propagates as InvalidParameterSpecException.
    this.params = new ECParameterSpec(keySpec.getParams());
    this.algorithm = "1.2.840.10045.2.1";
  }
  
  public ECDHPrivateKeySpec(DSTU4145PrivateKeySpec keySpec) 
      throws InvalidKeySpecException {

    this.d = keySpec.getS();
    // These parameters carry the S-box that ECDHPrivateKey reads through ParametersWithSBox.
    this.params = keySpec.getParamsWithSBox();
    this.algorithm = "1.2.804.2.1.1.1.1.3.4";
  }

  public BigInteger getD() {
    return d;
  }

  public AlgorithmParameterSpec getParams() {
    return params;
  }

  public String getAlgorithm() {
    return algorithm;
  }
}
