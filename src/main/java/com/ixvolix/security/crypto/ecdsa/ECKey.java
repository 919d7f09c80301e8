package com.ixvolix.security.crypto.ecdsa;

/**
 * The interface to adhere for all keys for Elliptic Curve.
 *
 */
public interface ECKey
{
  /**
   * Returns EC Domain parameters.
   *
   * @return EC Domain parameters for the key.
   */
  ECParameterSpec getParams();
}
