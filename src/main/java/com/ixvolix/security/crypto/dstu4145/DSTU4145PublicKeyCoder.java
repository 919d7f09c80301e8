/*
 * Two X509PublicKeyCoder variants that wrap raw public-key bytes in a DER OCTET STRING and read
 * them back out. BigEndian keeps the byte order, while LittleEndian reverses the bytes in both
 * encode and decode, so a round trip returns the bytes in their first order.
 */
package com.ixvolix.security.crypto.dstu4145;

import com.ixvolix.util.Misc;

import java.io.IOException;
import java.io.Serializable;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;

public class DSTU4145PublicKeyCoder implements Serializable {

  private static final long serialVersionUID = 1L;

  public static class BigEndian extends X509PublicKeyCoder {

    @Override
    public byte[] encode(byte[] publicKey) throws IOException {
      DerOutputStream oStream = new DerOutputStream();

      oStream.putOctetString(publicKey);

      return oStream.toByteArray();
    }

    @Override
    public byte[] decode(byte[] encoded) throws IOException {
      // Reads the first DER value only; any bytes after it are not checked.
      return new DerInputStream(encoded).getOctetString();
    }

  }

  public static class LittleEndian extends X509PublicKeyCoder {

    @Override
    public byte[] encode(byte[] publicKey) throws IOException {
      DerOutputStream oStream = new DerOutputStream();

      oStream.putOctetString(Misc.arrayReverse(publicKey));

      return oStream.toByteArray();
    }

    @Override
    public byte[] decode(byte[] encoded) throws IOException {
      return Misc.arrayReverse(new DerInputStream(encoded).getOctetString());
    }
  }

}
