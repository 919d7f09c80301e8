/*
 * Derives a key-encryption key (KEK) from an elliptic-curve key agreement, using either a known
 * local private key or a fresh ephemeral key pair on the peer's curve. Both constructors first
 * settle the key-encryption identifier, taking it from the peer key's algorithm name when none is
 * given, then call getParams, which also stores the peer key in pubKeyB. For 1.2.643.2.2.96 the
 * shared value comes from VKO_ECGostR3410 and is copied into a 32-byte KEK. Every other identifier
 * runs an ECDH KeyAgreement under the scheme from getScheme, and ECDHKDF expands the result using
 * the wrap algorithm, UKM, key size and any S-box.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.VKO_ECGostR3410;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.Registry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * Генератор ключа ECDH (Elliptic Curve Diffie-Hellman). 
 */
public class ECDHKEKGenerator
	{
	/**
	 * Derived KEK bytes, wrapped by generateSecretKey; set to null by reset.
	 */
	private byte[]			rawKey				= null;
	/**
	 * Algorithm name given to the SecretKeySpec; null also marks the generator as reset, which
	 * generateSecretKey checks.
	 */
	private String			keyWrapAlgorithm	= null;
	/**
	 * Peer public key converted to ECDHPublicKey; getParams sets it as a side effect, and both
	 * constructors rely on that.
	 */
	private ECDHPublicKey	pubKeyB 			= null;
	/**
	 * Set only by the constructor that generates a key pair; getEphemeralPublicKey falls back to
	 * pubKeyB while it is null.
	 */
	private ECDHPublicKey	ephemeralPubKey		= null;
	private SecureRandom	random; 
	/**
	 * Shared value before key derivation, returned as is by getZZ; reset leaves it in place.
	 */
	byte[] 					zz = null;
	private String			keyEncryptionAlgorithm;

	/**
	 * Converts any accepted public key type into ECDHPublicKey, stores it in pubKeyB and returns
	 * its domain parameters. A null key, an unhandled type or a key without parameters ends in
	 * InvalidKeyException.
	 */
	private AlgorithmParameterSpec getParams(PublicKey pubKey) throws InvalidKeyException 
		{
		if(pubKey == null)	throw new InvalidKeyException("PublicKey not initialized.");
		
		if(pubKey instanceof ECDHPublicKey)						pubKeyB = (ECDHPublicKey)pubKey;
		else if(pubKey instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey)	pubKeyB = new ECDHPublicKey((com.ixvolix.security.crypto.ecdsa.ECPublicKey)pubKey);
		else if(pubKey instanceof java.security.interfaces.ECPublicKey)						pubKeyB = new ECDHPublicKey((java.security.interfaces.ECPublicKey)pubKey);
		else if(pubKey instanceof DSTU4145PublicKey)						pubKeyB = new ECDHPublicKey((DSTU4145PublicKey)pubKey);
		else
		if(pubKey instanceof ECGostR3410PublicKey)					pubKeyB = new ECDHPublicKey((ECGostR3410PublicKey)pubKey);
		else	throw new InvalidKeyException("ECDHPublicKey expected: " + pubKey.getClass().getCanonicalName());
		
		AlgorithmParameterSpec params = pubKeyB.getParams();		
		if(params == null) throw new InvalidKeyException("ECDHPublicKey not have parameters.");
				
		return params;
		}
				
	/**
	 * Создает генератор ключа Key Encryption Key, когда известен ключ агента A.
	 * 
	 * @param privKeyA         - известный секретный ключ агента А.
	 * @param pubKeyA          - открытый ключ другой стороны.
	 * @param keyWrapAlgorithm - связанный с ключом KEK алгоритм шифрования ключа.
	 * @param keySize          - размерность ключа KEK.
	 * @param ukm              - случайные данные для дополнительной защиты ключа KEK от компрометации.
	 * @throws InvalidKeyException При использовании неизвестного типа ключа
	 */
	public ECDHKEKGenerator(PrivateKey privKeyA, PublicKey pubKeyA, String keyWrapAlgorithm, int keySize, byte[] ukm, String keyEncryptionAlgorithm) throws IOException, InvalidKeyException
		{		
		this.keyWrapAlgorithm = keyWrapAlgorithm;
		// With no identifier given, one is chosen from the public key's algorithm name. An ECDH
		// key is told apart by its parameter class: ECParameterSpec maps like EC, and
		// ParametersWithSBox maps like DSTU4145.
		if(keyEncryptionAlgorithm == null || keyEncryptionAlgorithm.equals(""))
			{
			String keyAlg = pubKeyA.getAlgorithm();
			 
			this.keyEncryptionAlgorithm = null;
			
			if(keyAlg.equals("ECDSA") || keyAlg.equals("EC"))				this.keyEncryptionAlgorithm = "1.3.133.16.840.63.0.3";
			else
			if(keyAlg.startsWith("DSTU4145"))					this.keyEncryptionAlgorithm = "1.2.804.2.1.1.1.1.3.4";
			else
			if(keyAlg.equals("ECDH"))
				{
				ECDHPublicKey key = (ECDHPublicKey)pubKeyA;
				
				AlgorithmParameterSpec paramSpec = key.getParams();
				if(paramSpec instanceof ECParameterSpec)	this.keyEncryptionAlgorithm = "1.3.133.16.840.63.0.3";
				else 
				if(paramSpec instanceof ParametersWithSBox)	this.keyEncryptionAlgorithm = "1.2.804.2.1.1.1.1.3.4";
				}
			else
			if(keyAlg.equals("ECGostR3410") || keyAlg.equals("ECGost34310"))	this.keyEncryptionAlgorithm = "1.2.643.2.2.96";
			
			// Reached when no branch matched, including an ECDH key whose parameters are of
			// neither class.
			if(this.keyEncryptionAlgorithm == null) throw new InvalidKeyException("Unsuppotred key type: " + keyAlg);
			}
		else this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
			 
		// Must run before the agreement, because it fills pubKeyB, which both branches below pass
		// on.
		AlgorithmParameterSpec keyParamSpec = getParams(pubKeyA);
		
		ECDHPrivateKey ecdhPrivKeyA = new ECDHPrivateKey(privKeyA);
		try 	{			
			/*
			 * Для 1.2.643.2.2.96 ZZ вычисляется по ВКО ГОСТ Р 34.10,
			 * иначе - согласованием ECDH с последующей KDF.
			 */
			if(this.keyEncryptionAlgorithm.equals("1.2.643.2.2.96"))
				{							
				// The UKM on this path is at most eight bytes. A longer ukm keeps its first eight,
				// a shorter one is cloned at its own length, and null passes the new eight-byte
				// array as created.
				byte[] ukmv = new byte[8];				
				if(ukm != null && ukm.length > 8) System.arraycopy(ukm, 0, ukmv, 0, ukmv.length);
				else
				if(ukm != null) ukmv = ukm.clone();
								
				zz = new VKO_ECGostR3410(ecdhPrivKeyA, pubKeyB, ukmv).generateSecretKey();				
				// On this path the KEK is always 32 bytes and keySize is not consulted; zz fills
				// it from the start.
				this.rawKey = new byte[32];
				System.arraycopy(zz, 0, this.rawKey, 0, zz.length);
				}
			else	// ECIES, Elliptic Curve
				{								
				// The private key is initialized with the peer key's parameters, so the agreement
				// rejects a pair on different curves.
				KeyAgreement keyAgr = KeyAgreement.getInstance("ECDH", "AMB");							
					keyAgr.init(privKeyA, keyParamSpec);
					keyAgr.doPhase(pubKeyB, true);
					
					// getScheme maps the identifier to StdDH or CofactorDH; an unknown identifier
					// throws and is wrapped below.
					zz = keyAgr.generateSecret(getScheme(this.keyEncryptionAlgorithm)).getEncoded();
		
					if(zz == null) throw new Exception("ECDHKeyAgreement generate secret error.");
					
					byte[] sBox = null;
					// Only S-box parameters supply an S-box; all other parameter types pass null
					// to the KDF spec.
					if(keyParamSpec instanceof ParametersWithSBox)
						sBox = ((ParametersWithSBox)keyParamSpec).getSBox();
									
					DHKDFParameterSpec kdfSpec = new DHKDFParameterSpec(keyWrapAlgorithm, ukm, keySize, this.keyEncryptionAlgorithm, sBox);
					
					ECDHKDF kdf = new ECDHKDF();
		
					kdf.init(zz, kdfSpec);
		
					this.rawKey = kdf.deriveKey();
					}
			} 
			catch (Exception e)	{	throw new IOException(e.toString());	}
		}
	
	/**
	 * Создает генератор ключа Key Encryption Key, когда неизвестен ключ агента A. 
	 * 
	 * В этом случае закрытый ключ агента A генерируется автоматически.
	 * 
	 * @param pubKeyB		- известный открытый ключ агента Б.
	 * @param keyWrapAlgorithm	- связанный с ключом KEK алгоритм шифрования ключа.
	 * @param keySize		- размерность ключа KEK.
	 * @param ukm			- случайные данные для дополнительной защиты ключа KEK от компрометации.
	 * @throws IOException		if error. 
	 * @throws InvalidKeyException При использовании неизвестного типа ключа
	 */
	public ECDHKEKGenerator(PublicKey pubKeyB, String keyWrapAlgorithm, int keySize, byte[] ukm, SecureRandom random, String keyEncryptionAlgorithm) throws IOException, InvalidKeyException
		{
		this.keyWrapAlgorithm = keyWrapAlgorithm;
		if(keyEncryptionAlgorithm == null || keyEncryptionAlgorithm.equals(""))
			{
			// The "ECGost" names are tested before the generic "EC" prefix because they also start
			// with "EC". As a result ECDH, ECDSA and EC all map to the same identifier.
			String keyAlg = pubKeyB.getAlgorithm();
			
			if(keyAlg.equals("ECGostR3410") || keyAlg.equals("ECGost34310"))
				this.keyEncryptionAlgorithm = "1.2.643.2.2.96";
			else if(keyAlg.startsWith("DSTU4145"))
				this.keyEncryptionAlgorithm = "1.2.804.2.1.1.1.1.3.4";
				else	if(keyAlg.startsWith("EC"))
					this.keyEncryptionAlgorithm = "1.3.133.16.840.63.0.3";
				else throw new InvalidKeyException("Unsuppotred key type: " + keyAlg);
			}
		else this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		
		AlgorithmParameterSpec keyParamSpec = getParams(pubKeyB);
		
		// Any failure in this block becomes IOException carrying only the original message.
		try    	{
			// A new key pair is drawn on the peer's curve parameters, so each generator built this
			// way uses its own local key, whose public half getEphemeralPublicKey exposes.
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDH", "AMB");
				// A null random falls back to the registry's SecureRandom.
				if(random == null)	this.random = Registry.getSecureRandom();
				else			this.random = random;
				if(keyParamSpec != null)	keyGen.initialize(keyParamSpec, this.random);
				else				keyGen.initialize(keyParamSpec, this.random);
			
			KeyPair keyPair = keyGen.generateKeyPair();
				ECDHPrivateKey privKeyA = (ECDHPrivateKey)keyPair.getPrivate();
				ephemeralPubKey = (ECDHPublicKey)keyPair.getPublic();

			if(this.keyEncryptionAlgorithm.equals("1.2.643.2.2.96"))
				{ 
				// ukm goes to VKO_ECGostR3410 exactly as given.
				zz = new VKO_ECGostR3410(privKeyA, this.pubKeyB, ukm).generateSecretKey();	
				this.rawKey = new byte[32];
				System.arraycopy(zz, 0, this.rawKey, 0, zz.length);
				}
			else
				{			
				KeyAgreement keyAgr = KeyAgreement.getInstance("ECDH", "AMB");							
					keyAgr.init(privKeyA, keyParamSpec);
					keyAgr.doPhase(this.pubKeyB, true);
						
					zz = keyAgr.generateSecret(getScheme(this.keyEncryptionAlgorithm)).getEncoded();
							
					if(zz == null) throw new Exception("Generate secret error.");
						
					byte[] sBox = null;
					if(keyParamSpec instanceof ParametersWithSBox)
						sBox = ((ParametersWithSBox)keyParamSpec).getSBox();
							
					DHKDFParameterSpec kdfSpec = new DHKDFParameterSpec(keyWrapAlgorithm, ukm, keySize, this.keyEncryptionAlgorithm, sBox);
						
					ECDHKDF kdf = new ECDHKDF();
		
					kdf.init(zz, kdfSpec);
		
					this.rawKey = kdf.deriveKey();
					}				
		    } 
		    catch(Exception e){ throw new IOException(e.getMessage()); }
		}
	
	/**
	 * Returns the KEK as a SecretKeySpec for the wrap algorithm; after reset it throws
	 * IllegalStateException instead of building a key from null.
	 */
	public SecretKey generateSecretKey() throws InvalidKeyException, NoSuchAlgorithmException 
		{
		if(this.keyWrapAlgorithm == null) throw new IllegalStateException("keyWrapAlgorithm is NULL algorithm, KEK reseted.");
				
		return new SecretKeySpec(this.rawKey, this.keyWrapAlgorithm);
		}
	
	/**
	 * Clears the KEK, algorithm, peer key and ephemeral key only. zz and keyEncryptionAlgorithm
	 * keep their values.
	 */
	public void reset()
		{
		this.rawKey 		= null;
		this.keyWrapAlgorithm 	= null;
		this.pubKeyB		= null;
		this.ephemeralPubKey	= null;
		}
	
	/**
	 * Возвращает эфемерный открытый ключ, если он сгенерирован,
	 * иначе открытый ключ другой стороны, использованный при согласовании.
	 */
	public ECDHPublicKey getEphemeralPublicKey() { return this.ephemeralPubKey != null ? this.ephemeralPubKey : this.pubKeyB; }
	
	/**
	 * Returns the field's own array, so a caller that changes it also changes the stored value.
	 */
	public byte[] getZZ() { return this.zz; } 
	
	/**
	 * Maps a key-encryption identifier to a scheme name understood by ECDHKeyAgreement: the first
	 * group gives StdDH and the second gives CofactorDH. The DSTU identifier gives a constant with
	 * the same text as CofactorDH. Any other identifier, including the VKO one, throws
	 * InvalidParameterException.
	 */
	private String getScheme(String algorithm)
		{
		String res = null;
		
		if (algorithm.equals("1.3.133.16.840.63.0.2") 		||
		    algorithm.equals("1.3.132.1.11.0") 	||
		    algorithm.equals("1.3.132.1.11.1")	||
		    algorithm.equals("1.3.132.1.11.2")	||
		    algorithm.equals("1.3.132.1.11.3")) 	res = ECDHKeyAgreement.dhSinglePass_stdDH_Primitive;
		else
		if (algorithm.equals("1.3.133.16.840.63.0.3") 		||
		    algorithm.equals("1.3.132.1.14.0") 		||
		    algorithm.equals("1.3.132.1.14.1") 	||
		    algorithm.equals("1.3.132.1.14.2")	||
		    algorithm.equals("1.3.132.1.14.3")) 	res = ECDHKeyAgreement.dhSinglePass_cofactorDH_Primitive;
		else
		if (algorithm.equals("1.2.804.2.1.1.1.1.3.4")) res = ECDHKeyAgreement.dstu4145_cofactorDH_Primitive;		
		else	throw new InvalidParameterException("Unsupported keyEncryptionAlgorithm: " + algorithm);
		
		return res;
		}
	
	public String getKeyEncryptionAlgorithm()
		{
		return this.keyEncryptionAlgorithm;
		}
	}
