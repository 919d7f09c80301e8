/*
 * Serves JCE secret-key factory requests for password-based keys, one nested subclass per
 * algorithm name. A static set of upper-cased names gates both which factory names may be
 * constructed and which keys are accepted. generateSecret turns this package's PBEKeySpec into a
 * PBEKey tagged with the factory's name. getKeySpec rebuilds a spec from any RAW key of a listed
 * algorithm. translateKey passes PBEKey instances through and routes other keys through getKeySpec
 * and then generateSecret, so they come back under this factory's name.
 */
package com.ixvolix.security.crypto.pkcs.pkcs5;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public abstract class PBEKeyFactory extends SecretKeyFactorySpi {

	/**
	 * Entries are stored upper-cased, so every lookup must upper-case its input first.
	 */
	private static HashSet supportedAlgorithms;
	static{
	
		supportedAlgorithms=new HashSet(10);
		supportedAlgorithms.add("PBEWithHmacSHA1".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndDESede".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndRC2_40".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndAES128".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndAES192".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndAES256".toUpperCase());

		supportedAlgorithms.add("PBEWithSHA256AndAES128".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA256AndAES192".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA256AndAES256".toUpperCase());
		supportedAlgorithms.add("PBEWithSHA1AndRC2_128".toUpperCase());
	}

	private String algName;
	
	public static class PBEWithSHA1AndDESede extends PBEKeyFactory {
		
		public PBEWithSHA1AndDESede() {
			super("PBEWithSHA1AndDESede");
		}
	}

	public static class PBEWithHmacSHA1 extends PBEKeyFactory {
		
		public PBEWithHmacSHA1() {
			// The differing case still passes the upper-cased check, but keys from this factory
			// report this exact spelling.
			super("PBEwithHmacSHA1");
		}
	}

	public static final class PBEWithSHA1AndRC2_40 extends PBEKeyFactory {
		
		public PBEWithSHA1AndRC2_40() {
			super("PBEWithSHA1AndRC2_40");
		}
	}

	public static final class PBEWithSHA1AndRC2_128 extends PBEKeyFactory {
		
		public PBEWithSHA1AndRC2_128() {
			super("PBEWithSHA1AndRC2_128");
		}
	}

	public static class PBEWithSHA1AndAES128 extends PBEKeyFactory {
		
		public PBEWithSHA1AndAES128() {
			super("PBEWithSHA1AndAES128");
		}
	}

	public static class PBEWithSHA1AndAES192 extends PBEKeyFactory {
		
		public PBEWithSHA1AndAES192() {
			super("PBEWithSHA1AndAES192");
		}
	}

	public static class PBEWithSHA1AndAES256 extends PBEKeyFactory {
		
		public PBEWithSHA1AndAES256() {
			super("PBEWithSHA1AndAES256");
		}
	}

	public static class PBEWithSHA256AndAES128 extends PBEKeyFactory {
		
		public PBEWithSHA256AndAES128() {
			super("PBEWithSHA256AndAES128");
		}
	}

	public static class PBEWithSHA256AndAES192 extends PBEKeyFactory {
		
		public PBEWithSHA256AndAES192() {
			super("PBEWithSHA256AndAES192");
		}
	}

	public static class PBEWithSHA256AndAES256 extends PBEKeyFactory {
		
		public PBEWithSHA256AndAES256() {
			super("PBEWithSHA256AndAES256");
		}
	}

	public PBEKeyFactory(String algName) {
		
		// A name outside the set fails construction with an unchecked SecurityException.
		if(!supportedAlgorithms.contains(algName.toUpperCase())){
			
			throw new SecurityException("Unsupported algorithm PBE key.");
		}
		
		this.algName=algName;
	}
	
	@Override //Won't honor algorithm.
	protected SecretKey engineTranslateKey(SecretKey key)throws InvalidKeyException{
		
		try{
			
			if(key==null || !supportedAlgorithms.contains(key.getAlgorithm().toUpperCase()) ||
					!key.getFormat().equalsIgnoreCase("RAW")){
				
				throw new InvalidKeyException("Invalid key format/algorithm");
			}
			
			if(key instanceof PBEKey){
				
				return key;
			}
			
			// The cast holds because engineGetKeySpec returns only PBEKeySpec; the new key gets
			// this factory's name, not the input key's.
			return this.engineGenerateSecret((PBEKeySpec) this.engineGetKeySpec(key, PBEKeySpec.class));
		}
		catch(InvalidKeySpecException ikse){
			
			// Errors such as a non-ASCII password rejected by PBEKey surface here as
			// InvalidKeyException with the same message.
			throw new InvalidKeyException("Cannot translate key: "+ikse.getMessage());
		}
	}

	
	@Override //Won't honor algorithm.
	protected KeySpec engineGetKeySpec(SecretKey key,Class keySpec)throws InvalidKeySpecException{

		byte[] encoded;
		PBEKeySpec retVal;
		char[] temp;
		int count;
		
		// For a non-null key the instanceof test always holds, so this line in effect rejects
		// null, unlisted algorithms and non-RAW formats.
		if((key instanceof SecretKey) && supportedAlgorithms.contains(key.getAlgorithm().toUpperCase()) && key.getFormat().equalsIgnoreCase("RAW")==true){

			// Any non-null class is accepted, and the result is always a PBEKeySpec.
			if(keySpec == null) {
				
				throw new InvalidKeySpecException("Invalid key spec");
			}
			
			encoded=key.getEncoded();
			
			temp=new char[encoded.length];
			for(count=0;count<temp.length;count++){
				
				// Masks each byte to seven bits, so 0xC1 (-63) becomes 'A' (65).
				temp[count]=(char) (encoded[count] & 0x7f);
			}
			retVal=new PBEKeySpec(temp);

			// The JCE base spec clones the password, so wiping this array leaves the spec intact.
			Arrays.fill(temp, ' ');
			Arrays.fill(encoded,(byte) 0x00);
			return retVal;
		}
		
		throw new InvalidKeySpecException("Invalid key format/algorithm");
	}

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec)throws InvalidKeySpecException{

		// A plain javax.crypto.spec.PBEKeySpec is rejected; callers must wrap it in this package's
		// subclass.
		if(!(keySpec instanceof PBEKeySpec)){
			
			throw new InvalidKeySpecException("Invalid key spec");
		}
		
		return new PBEKey((PBEKeySpec)keySpec, this.algName);
	}
}
