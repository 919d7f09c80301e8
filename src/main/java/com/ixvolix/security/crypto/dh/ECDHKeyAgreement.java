/*
 * Implements the key-agreement service for two-party elliptic-curve Diffie–Hellman. engineInit
 * converts the local private key to ECDHPrivateKey and settles one ECDHParameterSpec, taken from
 * the key or from matching explicit parameters. engineDoPhase then accepts one peer public key,
 * decodes it to a Point, requires its parameters to equal the private key's and sizes the secret
 * from the field. The generateSecret methods share deriveKey, which multiplies the peer point by
 * the private scalar (times the cofactor in CofactorDH mode) and returns the x coordinate at a
 * fixed length. Calls must go init, doPhase with lastPhase true, then generateSecret.
 */
package com.ixvolix.security.crypto.dh;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECTools;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.math.ec.Point;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.BigIntegers;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import sun.security.ec.ECKeyFactory;
import sun.security.ec.ECPublicKeyImpl;

/**
 * Согласование общего секрета ECDH между двумя сторонами по схемам StdDH и CofactorDH.
 */
public class ECDHKeyAgreement extends KeyAgreementSpi
	{
	/**
	 * Local key, null until a successful init; doPhase and generateSecret refuse to run without
	 * it.
	 */
	private ECDHPrivateKey privateKey = null;
	/**
	 * Agreed domain parameters, used by doPhase for the peer check and by deriveKey for the
	 * cofactor.
	 */
	private ECDHParameterSpec privKeyParamSpec = null;
	/**
	 * Peer point from the last successful doPhase; null before one and after a failed one.
	 */
	private Point publicKey = null;
	/**
	 * Byte length of the secret, the field size divided by eight and rounded up, set in doPhase.
	 */
	private int secretLen = 0;
	
	public final static String							dhSinglePass_stdDH_Primitive		= "StdDH";
	public final static String							dhSinglePass_cofactorDH_Primitive	= "CofactorDH";
	
	public final static String							mqvSinglePass_Primitive				= "MQV";
	/**
	 * Has the same text as the CofactorDH constant, so engineGenerateSecret(String) treats it as
	 * mode 1.
	 */
	public final static String							dstu4145_cofactorDH_Primitive		= "CofactorDH";
	
	@Override
	protected final void engineInit(Key key, SecureRandom random) throws InvalidKeyException
		{
		try	{
			// Delegates with no parameters, so the key's own parameters are used; any failure is
			// reported as InvalidKeyException.
			engineInit(key, (AlgorithmParameterSpec)null, random);
			} 
			catch(Exception e) 
				{ 
				throw new InvalidKeyException(e.getMessage());
				}
		}

	/**
	 * Инициализирует согласование закрытым ключом и, при наличии, параметрами, которые должны совпадать с параметрами ключа.
	 */
	@Override
	protected final void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
		{
		if(!(key instanceof PrivateKey)) throw new InvalidKeyException("Key must be instance of PrivateKey.");
		
		// State is cleared first, so a failed re-init leaves privateKey null and later phases
		// throw instead of using the old key.
		privateKey = null;
		this.privKeyParamSpec = null;
		// This local shadows the field. It holds the key's parameters while the field holds the
		// explicit ones, so the two can be compared at the end.
		ECDHParameterSpec privKeyParamSpec = null;
				
		try	{
			if(key instanceof ECPrivateKey)
				{			
				// A JDK EC key is rebuilt as the library's EC private key from its scalar S and
				// its converted parameters.
				java.security.interfaces.ECPrivateKey ecKey = (java.security.interfaces.ECPrivateKey)ECKeyFactory.toECKey(key);		
			
				privateKey = new ECDHPrivateKey(new com.ixvolix.security.crypto.ecdsa.ECPrivateKey(ecKey.getS(), new ECParameterSpec(ecKey.getParams())));			
							
				privKeyParamSpec = new ECDHParameterSpec(ecKey.getParams());
					
				if(params != null)
					{
					// Explicit parameters must belong to the same family as the key; each branch
					// checks the type before accepting them.
					if(!(params instanceof java.security.spec.ECParameterSpec)) throw new InvalidAlgorithmParameterException("ParameterSpec must be java.security.spec.ECParameterSpec.");
						this.privKeyParamSpec = new ECDHParameterSpec((java.security.spec.ECParameterSpec)params);
					}
				}
			else if(key instanceof com.ixvolix.security.crypto.ecdsa.ECPrivateKey)
				{
				com.ixvolix.security.crypto.ecdsa.ECPrivateKey pk = (com.ixvolix.security.crypto.ecdsa.ECPrivateKey)key;
			
					privateKey = new ECDHPrivateKey(pk);			
	
					privKeyParamSpec = new ECDHParameterSpec(pk.getParams());
				
				if(params != null)
					{			
					if(!(params instanceof ECParameterSpec)) throw new InvalidAlgorithmParameterException("ParameterSpec must be ECParameterSpec.");
					this.privKeyParamSpec = new ECDHParameterSpec((ECParameterSpec)params);
					}
				}
			else if(key instanceof DSTU4145PrivateKey)
				{
				DSTU4145PrivateKey pk = (DSTU4145PrivateKey)key;
				
				privateKey = new ECDHPrivateKey(pk);			
										
				privKeyParamSpec = new ECDHParameterSpec(pk.getParameters());
								
				if(params != null)
					{				
					if(!(params instanceof ParametersWithSBox)) throw new InvalidAlgorithmParameterException("ParameterSpec must be ParametersWithSBox.");
					this.privKeyParamSpec = new ECDHParameterSpec((ParametersWithSBox)params);
					}
				}
			else if(key instanceof ECDHPrivateKey)
				{
				privateKey = (ECDHPrivateKey)key;	
				
				// An ECDH key may carry any of four parameter classes, each wrapped into
				// ECDHParameterSpec. A null parameter object fails on getClass and is reported
				// through the NullPointerException handler.
				AlgorithmParameterSpec paramSpec1 = privateKey.getParams();
				if(paramSpec1 instanceof ECParameterSpec)
					{
					privKeyParamSpec = new ECDHParameterSpec((ECParameterSpec)paramSpec1);
					}
				else if(paramSpec1 instanceof ECDHParameterSpec)
					{
					privKeyParamSpec = (ECDHParameterSpec)paramSpec1;
					}
				else if(paramSpec1 instanceof ParametersWithSBox)
					{
					privKeyParamSpec = new ECDHParameterSpec((ParametersWithSBox)paramSpec1);
					}
				else if(paramSpec1 instanceof ECGostR3410ParameterSpec)
					{
					privKeyParamSpec = new ECDHParameterSpec((ECGostR3410ParameterSpec)paramSpec1);
					}
				else throw new InvalidParameterException("Incorrect private key parameters type: " + paramSpec1.getClass().getName());					
				
				
				if(params != null)
					{		
					if(params instanceof ECDHParameterSpec)
						{
						this.privKeyParamSpec = (ECDHParameterSpec)params;
						}
					else
					if(params instanceof ECParameterSpec)
						{
						this.privKeyParamSpec = new ECDHParameterSpec((ECParameterSpec)params);
						}
					else
					if(params instanceof ParametersWithSBox)
						{
						this.privKeyParamSpec = new ECDHParameterSpec((ParametersWithSBox)params);
						}
					else throw new InvalidParameterException("Incorrect parameters type: " + params.getClass().getName());
					}
				}
			}
		catch (java.lang.NullPointerException npe) { throw new InvalidKeyException("Key or its parameters must not be null."); }
		catch (Exception e) { throw new InvalidKeyException(e.getMessage()); }
		
		// Null keys or parameters get their own message from the handler above. Reaching this
		// check means the PrivateKey is none of the four handled types.
		if(privateKey == null)
			throw new InvalidKeyException("Key must be instance of ECPrivateKey or DSTU4145, ECDSA or ECDH: " + key.getClass().getName());
			
		// Key parameters and passed parameters are compared with equals; a mismatch rejects the
		// init.
		if(privKeyParamSpec != null && this.privKeyParamSpec != null)
			{	
			if(!privKeyParamSpec.equals(this.privKeyParamSpec))
				throw new InvalidAlgorithmParameterException("PrivateKey Parameters is not equals to AlgorithmParameterSpec.");
			}
		
		// Without explicit parameters, the key's own become the agreement parameters.
		if(privKeyParamSpec != null && this.privKeyParamSpec == null)
			this.privKeyParamSpec = privKeyParamSpec;
		}

	/**
	 * Выставляет единственный и последний открытый ключ получателя для того чтобы он (с ответным, моим закрытым) стал основой для генерации секрета.
	 */
	@Override
	protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException
		{
		// Only one peer is supported, so intermediate phases are rejected, and the method returns
		// null because no intermediate key exists.
		if(!lastPhase) throw new IllegalStateException("Only two party agreement supported, lastPhase must be true");
		if(privateKey == null) throw new IllegalStateException("Not initialized.");
			
		// The peer is cleared first, so a doPhase that throws leaves generateSecret refusing to
		// run.
		this.publicKey = null;
		ECDHParameterSpec paramSpecPubKey = null;
		Point publicKey = null;
		int fieldSize = 0;

		try	{
			if(key instanceof java.security.interfaces.ECPublicKey)
				{
				java.security.interfaces.ECPublicKey pk = (java.security.interfaces.ECPublicKey)key;
								
				byte[] encP = null;			

				java.security.spec.ECParameterSpec paramSpec = pk.getParams();				
				if(paramSpec != null)
					{	
					paramSpecPubKey = new ECDHParameterSpec(paramSpec);																				
								
					// The JDK's implementation class supplies the encoded point directly, while
					// other keys are encoded from W and the curve. Both are decoded into the
					// library's Point below.
					if(pk instanceof ECPublicKeyImpl)	encP = ((ECPublicKeyImpl)pk).getEncodedPublicValue();
					else						encP = ECTools.encodePoint(pk.getW(), paramSpec.getCurve());
					}				
				
				publicKey = Point.OS2ECP(encP, new ECParameterSpec(paramSpec).getEllipticCurve());								
				}
			else
			if(key instanceof com.ixvolix.security.crypto.ecdsa.ECPublicKey)
				{
				com.ixvolix.security.crypto.ecdsa.ECPublicKey pk = (com.ixvolix.security.crypto.ecdsa.ECPublicKey)key;								
	
				paramSpecPubKey = new ECDHParameterSpec(pk.getParams());						
								
				publicKey = pk.getQ();
				}
			else
			if(key instanceof DSTU4145PublicKey)
				{
				DSTU4145PublicKey pk = (DSTU4145PublicKey)key;								

				// A DSTU key's parameters are cast to ParametersWithSBox; any other class fails
				// the cast and ends in InvalidKeyException.
				paramSpecPubKey = new ECDHParameterSpec((ParametersWithSBox)pk.getParameterSpec());
								
				publicKey = pk.getPoint();
				}
			else
			if(key instanceof ECDHPublicKey)
				{
				ECDHPublicKey pk = (ECDHPublicKey)key;
				
				AlgorithmParameterSpec paramSpec = pk.getParams();
				byte[] keyData = pk.getKeyData();

				if(paramSpec instanceof ParametersWithSBox)
					{
					paramSpecPubKey = new ECDHParameterSpec((ParametersWithSBox)paramSpec);
															
					// For S-box parameters, the point is decoded by building a DSTU4145PublicKey
					// from the raw key data.
					publicKey = new DSTU4145PublicKey((ParametersWithSBox)paramSpec, keyData).getPoint();
					}
				else if(paramSpec instanceof ECParameterSpec) 
					{
					publicKey = Point.OS2ECP(keyData, ((ECParameterSpec)paramSpec).getEllipticCurve());
					
					paramSpecPubKey = new ECDHParameterSpec((ECParameterSpec)paramSpec);
					}
				else if(paramSpec instanceof ECDHParameterSpec)	
					{
					paramSpecPubKey = (ECDHParameterSpec)paramSpec;
					
					AlgorithmParameterSpec asimParamSpec = paramSpecPubKey.getInnerParamSpec();
						if(asimParamSpec instanceof ECParameterSpec)
							{
							publicKey = Point.OS2ECP(keyData, ((ECParameterSpec)asimParamSpec).getEllipticCurve());
							}
						else if(asimParamSpec instanceof ParametersWithSBox)
							{
							ParametersWithSBox aps = (ParametersWithSBox)asimParamSpec;
							// The parameters wrapped inside ParametersWithSBox are taken as a JDK
							// ECParameterSpec and converted before the point is decoded.
							java.security.spec.ECParameterSpec jap = (java.security.spec.ECParameterSpec)aps.getParams();
							publicKey = Point.OS2ECP(keyData, new ECParameterSpec(jap));
							}
					}
				}
			
			fieldSize = publicKey.getEllipticCurve().getM();
			} 
			catch(Exception e) { throw new InvalidKeyException(e.getMessage()); }

		// The secret length rounds the field size up to whole bytes: a 256-bit field gives
		// (256+7)>>3 = 32, and a 521-bit field gives 528>>3 = 66.
		if(publicKey == null) throw new InvalidKeyException("Key must be a PublicKey with algorithm ECDSA or DSTU4145: " + key.getClass().getName());
		else	secretLen = (fieldSize+7)>>3; 
		
		if(paramSpecPubKey == null) throw new InvalidKeyException("ECDHParameterSpec for PublicKey must be not null.");
		if(privKeyParamSpec == null) throw new IllegalStateException("PrivateKey Parameters not initialized.");
		
		// The public key must be on the same parameters as the private key, compared with equals.
		if(!paramSpecPubKey.equals(privKeyParamSpec))
			throw new InvalidKeyException("PrivateKey Parameters is not equals to AlgorithmParameterSpec.");
				
		// The peer is stored only after every check has passed.
		this.publicKey = publicKey;
		return null;
		}

	/**
	 * Возвращает общий секрет (схема CofactorDH).
	 */
	@Override
	protected byte[] engineGenerateSecret() throws IllegalStateException
		{			
		if(privateKey == null || publicKey == null) throw new IllegalStateException("Not initialized correctly.");
		else try	{			
			// The no-argument form always uses mode 1, the cofactor scheme.
			return deriveKey(privateKey.getD(), this.publicKey, 1);
			} 
		catch(Exception e) 
			{ 
			throw new IllegalStateException(e.getMessage());
			}
		}

	/**
	 * Записывает общий секрет в массив с заданным смещением, если поместится.
	 * Проверяет размер буфера.
	 */
	@Override
	protected int engineGenerateSecret(byte []sharedSecret, int offset) throws IllegalStateException, ShortBufferException
		{
		// deriveKey always returns secretLen bytes, so passing this check means the copy fits.
		// Example: secretLen 32 with a 40-byte buffer at offset 10 needs 42 bytes, so the call
		// throws and reports 30 available.
		if(offset + secretLen > sharedSecret.length)
			throw new ShortBufferException("Need " + secretLen + " bytes, only " + (sharedSecret.length-offset) + " available.");
		else
			{
			byte []secret = engineGenerateSecret();
			System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
			
			return secret.length;
			}
		}

	/**
	 * Возвращает общий секрет как ключ ECDH по схеме StdDH или CofactorDH.
	 */
	@Override
	protected SecretKey engineGenerateSecret(String scheme) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
		{
		if(scheme == null) throw new NoSuchAlgorithmException("Algorithm must not be null.");
		
		int mode;	
		
		// Scheme names map to deriveKey modes, StdDH to 0 and CofactorDH to 1. Any other name,
		// including the MQV constant, throws NoSuchAlgorithmException.
		if(scheme.equals(ECDHKeyAgreement.dhSinglePass_stdDH_Primitive))		mode = 0;
		else if(scheme.equals(dhSinglePass_cofactorDH_Primitive))	mode = 1;
		else throw new NoSuchAlgorithmException("Not supported scheme: " + scheme);
		
		if(privateKey == null || publicKey == null) throw new IllegalStateException("Not initialized correctly.");
		else {
			byte []secret;
			
			try     {
				secret = deriveKey(privateKey.getD(), publicKey, mode);
				}
			catch(Exception e)
				{ 
				throw new IllegalStateException(e.getMessage());
				}

			// The secret bytes are returned under the algorithm name "ECDH".
			SecretKeySpec keySpec = new SecretKeySpec(secret, 0, secret.length, "ECDH");
			
			if(keySpec != null)	return keySpec;		
			else	throw new InvalidKeyException("Key material is too short");
			}
		}
				
	/**
	 * Основная функция вычисления вторичного ключа.
	 * @throws GeneralSecurityException если результат умножения - нулевая точка.
	 */
	private byte[] deriveKey(BigInteger d, Point pubPoint, int mode/*0-std,1-cofactor*/) throws GeneralSecurityException
		{
		// k is d read as unsigned from its bytes; for non-negative d it equals d.
		BigInteger k = new BigInteger(1, d.toByteArray());
		
		// Example: with cofactor h = 4 the scalar becomes 4d, while h of 1 or less leaves k as
		// read above. Multiplying by h removes any component of the peer point that lies in a
		// subgroup of order dividing h.
		if(mode == 1)
			{
			int h = privKeyParamSpec.getH();
			if(h > 1) k = d.multiply(BigInteger.valueOf(h));
			}
		
		// The shared secret is the affine x coordinate of d·Q, as secretLen bytes; the point at
		// infinity is rejected.
		Point zz = pubPoint.multiplyBy(k);		
			if(zz.isZero())
				throw new GeneralSecurityException("ECDH DeriveKey is zerro point.");
		
		// setBit(8*secretLen) puts a 0x01 byte in front of secretLen bytes of x (x fits in them),
		// so dropping that first byte left-pads x with zeros. Example: secretLen 32 and x = 5 give
		// 2^256 + 5, the 33 bytes 01 00 … 00 05, and the copy keeps the last 32, ending in 05.
		return java.util.Arrays.copyOfRange(BigIntegers.asUnsignedByteArray(zz.getXAffin().toBigInteger().setBit(8 * secretLen)), 1, secretLen + 1);
		}	
	}
