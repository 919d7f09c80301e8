/*
 * Holds a password-based secret key in both char and byte form, reporting format RAW and the
 * algorithm name it was built with. The spec constructor admits only printable ASCII (32 to 126),
 * so both forms carry the same codes. getEncoded prefers the byte form and getKey the char form,
 * each falling back to the other; equals matches another SecretKey by case-insensitive algorithm
 * and encoded bytes.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.CharUtils;

import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class PBEKey implements SecretKey {

	private char [] keyChars;
	private byte [] key;
	private String type;
	
	public PBEKey(char [] key){
		
		this.type="PBE";
		// A null password leaves both forms null, so getEncoded and getKey then return null.
		if(key!=null){
	
			this.keyChars=CharUtils.clone(key);
			this.key=CharUtils.toByteArray(key);
		}
	}
	
	public PBEKey(PBEKeySpec keySpec, String type) throws InvalidKeySpecException{
		
		char[] temp;
		int count;
		
		
		temp=keySpec.getPassword();
		if(temp==null){
			
			temp=new char[0];
		}
	
		for(count=0;count<temp.length;count++){
		
			// Tab (9) or 'é' (233) fails this check; space (32) and '~' (126) pass.
			if(temp[count]<32 || temp[count]>126){
				
				throw new InvalidKeySpecException("Password is not ASCII.");
			}
		}
		
		this.key=new byte[temp.length];
		for(count=0;count<temp.length;count++){
			
			this.key[count]= (byte) (temp[count] & 0x7F);
		}
		
		this.keyChars=ByteUtils.toCharArray(this.key);
		
		// Overwrites the password copy taken from the spec once the bytes exist.
		Arrays.fill(temp, ' ');
		this.type=type;
	}

	@Override
	public String getAlgorithm() {
		
		return this.type;
	}

	@Override
	public byte[] getEncoded() {
	
		if(this.key!=null){
			
			// Callers wipe the returned array, so hand out a copy.
			return this.key.clone();
		}
		
		if(this.keyChars!=null){
			
			return CharUtils.toByteArray(this.keyChars);
		}
		
		return null;
	}

	@Override
	public String getFormat() {
	
		return "RAW";
	}

	/**
	 * Get password.
	 * @return Password.
	 */
	public char[] getKey(){
		
		if(this.keyChars!=null){
			
			return CharUtils.clone(this.keyChars);
		}
		
		if(this.key!=null){
			
			return ByteUtils.toCharArray(this.key);
		}
		
		return null;
	}

	@Override
	public int hashCode(){
		
		int hash=0, count;
		
		// Starts at index 1, so for bytes {65,66,67} the sum is 1*66 + 2*67 = 200, then XORed with
		// the lowercased algorithm's hash.
		for(count=1;this.key!=null && count<this.key.length;count++){
			
			hash+=count*this.key[count];
		}
		
		hash^= this.getAlgorithm().toLowerCase().hashCode();
		
		return hash;
	}
	
	@Override
	public boolean equals(Object obj){
		
		SecretKey toMatch;
		byte[] tempKey;
		boolean retVal;
		
		if(obj==this){
			
			return true;
		}
		
		if(!(obj instanceof SecretKey)){
			
			return false;
		}
		toMatch=(SecretKey) obj;
		
		if(!toMatch.getAlgorithm().equalsIgnoreCase(this.type)){
			
			return false;
		}
		
		tempKey=toMatch.getEncoded();
		retVal=Arrays.equals(this.key, tempKey);
		// Zeroes the other key's encoded bytes once compared, so no extra copy of the secret
		// lingers.
		if(tempKey!=null){
			
			Arrays.fill(tempKey, (byte) 0x00);
		}
		
		return retVal;
	}
}
