package com.ixvolix.security.crypto.pkcs.pkcs5;

import java.security.spec.AlgorithmParameterSpec;

public class PBEKeyGenParameterSpec implements AlgorithmParameterSpec {

	/**
	 * Used by the no-argument constructor and for any requested size below 1, so 0 or -5 both give
	 * 16.
	 */
	public final static int DEFAULT_KEY_SIZE=16;
	
	private int keySize;
	
	public PBEKeyGenParameterSpec(){
		
		this.keySize=DEFAULT_KEY_SIZE;
	}
	
	/**
	 * Any value that is below 1 will result in the key size being set to  
	 * the default size of 16; 
	 * @param keySize
	 */
	public PBEKeyGenParameterSpec(int keySize){

		if(keySize<1){
			
			this.keySize=DEFAULT_KEY_SIZE;
		}
		else{
			
			this.keySize =keySize;
		}
	}

	public int getKeySize(){
	
		return this.keySize;
	}
}
