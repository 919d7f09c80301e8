/*
 * GFException subtype with one fixed message for bit strings of different lengths.
 */
package com.ixvolix.security.crypto.math.ec;

class PolynomialsHaveDifferentLengthException extends GFException
{
  private static final String diagnostic = "The two BitStrings have a different length and thus cannot be vector-multiplied.";

  public PolynomialsHaveDifferentLengthException()
  {
    super(diagnostic);
  }
}
