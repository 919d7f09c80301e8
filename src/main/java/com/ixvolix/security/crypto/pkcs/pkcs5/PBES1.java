package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.security.crypto.blockciphers.Cipher;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Every block-size, output-size, IV, parameter, update and doFinal call forwards unchanged to the
 * wrapped cipher.
 */
public abstract class PBES1 extends com.ixvolix.security.crypto.pkcs.pkcs5.interfaces.PBES1 {

	protected javax.crypto.Cipher cipher;

	/**
	 * Gets the block size of the underlying cryptographic algorithm.
	 * @return Block size.
	 */
	@Override
	public int getBlockSize(){
		
		return this.cipher.getBlockSize();
	}

	/** This will always throw the NoSuchAlgorithmException.
	 * @throws NoSuchAlgorithmException Always thrown. 
	 */
	@Override
    public void setMode(String mode) throws NoSuchAlgorithmException{
    	
    	// The mode is fixed, so every value is rejected, a supported-looking name included.
    	throw new NoSuchAlgorithmException("Not supported mode: "+mode);
    }

    /**This will always throw the NoSuchPaddingException.
     * @throws NoSuchPaddingException Always thrown. 
     */
	@Override
    public void setPadding(String padding) throws NoSuchPaddingException{
    	
    	// The padding is fixed, so every value is rejected, a supported-looking name included.
    	throw new NoSuchPaddingException("Not supported padding: "+padding);
    }

    /**
     * Gets the output size for this cipher given an input of specified size.
     * @param inputLength Length of input.
     * @return Length of output.
     */
	@Override
	public int getOutputSize(int inputLength){
		
		// The size comes from the wrapped cipher, so it includes whatever padding that cipher
		// adds.
		return this.cipher.getOutputSize(inputLength);
	}

	@Override
	public byte[] getIV(){
	
		return this.cipher.getIV();
	}

	@Override
	public AlgorithmParameterSpec getParameters() {
	
		return this.cipher.getIV() == null ? null : new javax.crypto.spec.IvParameterSpec(this.cipher.getIV());
	}

	
	@Override
    public byte[] update(byte[] input, int inputOffset, int inputLength){
    	
    	return this.cipher.update(input, inputOffset, inputLength);
    }

	@Override
    public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) 
    	throws ShortBufferException {
    	
    	return this.cipher.update(input, inputOffset, inputLength, output, outputOffset);
    }

	@Override
    public byte[] doFinal(byte[] input, int inputOffset, int inputLength)
    	throws IllegalBlockSizeException, BadPaddingException {
    	
    	return this.cipher.doFinal(input, inputOffset, inputLength);
    }

	@Override
    public int doFinal(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) 
    	throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    	
    	return this.cipher.doFinal(input, inputOffset, inputLength, output, outputOffset);
    }
	

}
