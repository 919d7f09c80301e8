/*
 * GFException subtype thrown with one fixed message about a non-irreducible polynomial.
 */
package com.ixvolix.security.crypto.math.ec;

class PolynomialIsNotIrreducibleException extends GFException
{
  private static final String diagnostic = "The given polynomial field is not irreducible.";
  
  public PolynomialIsNotIrreducibleException()
  {
    super(diagnostic);
  }
}
