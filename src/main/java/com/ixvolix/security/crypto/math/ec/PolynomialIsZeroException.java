/*
 * GFException subtype with one fixed message for a zero element.
 */
package com.ixvolix.security.crypto.math.ec;

class PolynomialIsZeroException extends GFException
{
  private static final String diagnostic = "This element is ZERO."; 
  
  public PolynomialIsZeroException()
  {
    super(diagnostic);
  }
}
