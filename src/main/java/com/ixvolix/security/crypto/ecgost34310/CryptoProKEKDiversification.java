/*
 * Derives a new 32-byte GOST 28147 key from a 32-byte key-encryption key and the 8-byte IV (ukm)
 * carried in the given parameter spec. The constructor checks both inputs, copies the key, keeps
 * the S-box and obtains a CFB cipher from the "AMB" provider. getDiversificatedKey then runs eight
 * chained rounds. Each round builds an IV from two sums of the current key's words, chosen by the
 * bits of one ukm byte, and CFB-encrypts the whole key under itself with that IV.
 */
package com.ixvolix.security.crypto.ecgost34310;

import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.util.Convert;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoProKEKDiversification {

  private byte[] ukm = null;
  private byte[] inputK = null;
  private Cipher cipher;
  private byte[] sBox;
  private GOST28147ParameterSpec cipherParam;

  
  public CryptoProKEKDiversification(byte[] K,GOST28147ParameterSpec cipherParameters) throws InvalidKeyException {
	  
	cipherParam = cipherParameters;
	ukm = cipherParameters.getIV();
	// Exactly 8 ukm bytes are needed because each of the eight rounds consumes one byte; the key
	// must be 32 bytes, read as eight little-endian 32-bit words.
	if (ukm == null || ukm.length != 8)
		throw new InvalidKeyException("CryptoProKEKDiversification: ukm must be array of byte[8].");
	if (K == null || K.length != 32)
		throw new InvalidKeyException("CryptoProKEKDiversification: KEK is invalid key.");
	
    // clone gives an independent array, so later changes to the caller's K cannot alter the
    // derivation.
    inputK = K.clone();
    
	sBox = cipherParameters.getSbox();

    try {
		cipher = javax.crypto.Cipher.getInstance("GOST28147/CFB/NoPadding","AMB");
	} catch (Exception e) {
		throw new RuntimeException("Internal error: " + e.toString());
	}
  }

  public Key getDiversificatedKey() throws InvalidParameterSpecException, InvalidKeyException {
	byte[] ei = new byte[8];
	
	byte[] newK = new byte[32];
    
	// K(k-1) 
    System.arraycopy(inputK, 0, newK, 0, 32);
    
    // Round k reads ukm[k]; bit i of that byte sends key word i to s1 when set, to s0 when clear.
    // For example, ukm[k] = 0x05 puts words 0 and 2 into s1 and the other six into s0. Both sums
    // wrap modulo 2^32 through int overflow.
    for(int k=0;k<8;k++) {
      // s1 - сумма 32-битных слов ключа, для которых бит ukm[k] установлен, s0 - для остальных
      int s1 = 0, s0 = 0;
      for(int i=0, j=1;i<8;i++, j=j<<1) {
        int val = Convert.LEndiansToInt(newK, i*4);
        // The mask j only reaches 0x80, so only the low 8 bits of the sign-extended byte are
        // tested; a byte of 0x80 still matches j = 128.
        if ((j & (int)(ukm[k])) != 0)
        	s1 += val;
        else
          s0 += val;
      }
      // The round IV is s1 followed by s0, each written little-endian.
      ei[0] = (byte)(s1 & 0xff);
      ei[1] = (byte)((s1>>8) & 0xff);
      ei[2] = (byte)((s1>>16) & 0xff);
      ei[3] = (byte)((s1>>24) & 0xff);
      ei[4] = (byte)(s0 & 0xff);
      ei[5] = (byte)((s0>>8) & 0xff);
      ei[6] = (byte)((s0>>16) & 0xff);
      ei[7] = (byte)((s0>>24) & 0xff);
      
      GOST28147ParameterSpec cipherSpec = new GOST28147ParameterSpec(sBox,ei);
      
    try {
      // Each round keys the cipher with the previous round's output, and doFinal's 32-byte result
      // replaces newK, so the rounds form a chain and their order matters.
      cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(newK,"GOST28147"),cipherSpec);
      newK = cipher.doFinal(newK);
    } catch (Exception e) {throw new InvalidKeyException(e.toString());}
   }
  return new SecretKeySpec(newK,"GOST28147");
 }

}
