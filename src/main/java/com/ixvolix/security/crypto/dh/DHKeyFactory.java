/*
 * Converts Diffie-Hellman keys between key objects and key specifications. Public keys come from a
 * DHPublicKeySpec (y, p, g) or an X.509 encoding, and private keys come from a DHPrivateKeySpec
 * (x, p, g) or a PKCS#8 encoding. Any other spec type is rejected with InvalidKeySpecException.
 * engineTranslateKey builds on the other two methods: it turns a foreign key into a spec and then
 * into this package's own key class.
 */
package com.ixvolix.security.crypto.dh;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public final class DHKeyFactory
    extends KeyFactorySpi
{
    /**
     * Unqualified DHPublicKey and DHPrivateKey in this class are this package's key classes, while
     * the javax.crypto.interfaces types are always written out in full. An InvalidKeyException
     * from the key constructor is rethrown as InvalidKeySpecException, with the cause's message
     * after a fixed prefix.
     */
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        try
        {
            if (keySpec instanceof DHPublicKeySpec)
            {
                DHPublicKeySpec spec = (DHPublicKeySpec)keySpec;
                return new DHPublicKey(spec.getY(), spec.getP(), spec.getG());
            }
            else if (keySpec instanceof X509EncodedKeySpec)
            {
                return new DHPublicKey(((X509EncodedKeySpec)keySpec).getEncoded());
            }
            else 
            {
                throw new InvalidKeySpecException("Inappropriate key specification");
            }
        }
        catch (InvalidKeyException e)
        {
            throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
        }
    }

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
        throws InvalidKeySpecException
    {
        try
        {
            if (keySpec instanceof DHPrivateKeySpec)
            {
                DHPrivateKeySpec spec = (DHPrivateKeySpec)keySpec;
                return new DHPrivateKey(spec.getX(), spec.getP(), spec.getG());
            }
            else if (keySpec instanceof PKCS8EncodedKeySpec)
            {
                // The encoded bytes go to the key constructor unchanged. Any parsing failure
                // surfaces through the catch below, which keeps only the cause's message.
                return new DHPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            }
            else 
            {
                throw new InvalidKeySpecException("Inappropriate key specification: " + keySpec);
            }
        }
        catch (InvalidKeyException e)
        {
            throw new InvalidKeySpecException(e.getMessage());
        }
    }

    /**
     * Accepts any key that implements the standard DH interfaces, not only this package's classes.
     * The requested class is matched with isAssignableFrom, so a subclass of a supported spec type
     * is answered with the base spec type.
     */
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
        throws InvalidKeySpecException
    {
        if (key instanceof javax.crypto.interfaces.DHPublicKey)
        {
            if (DHPublicKeySpec.class.isAssignableFrom(keySpec))
            {
                javax.crypto.interfaces.DHPublicKey k = (javax.crypto.interfaces.DHPublicKey)key;
                javax.crypto.spec.DHParameterSpec s = k.getParams();

                // Only y, p and g are copied. The private value length l held in the key's
                // parameters is not part of the returned spec.
                return new DHPublicKeySpec(k.getY(), s.getP(), s.getG());
            }
            else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                // The encoded form is whatever the key's getEncoded returns. It is not re-encoded
                // here.
                return new X509EncodedKeySpec(key.getEncoded());
            }
            else
                throw new InvalidKeySpecException("Inappropriate key specification");
        }
        else if (key instanceof javax.crypto.interfaces.DHPrivateKey)
        {
            if (DHPrivateKeySpec.class.isAssignableFrom(keySpec))
            {
                javax.crypto.interfaces.DHPrivateKey k = (javax.crypto.interfaces.DHPrivateKey)key;
                javax.crypto.spec.DHParameterSpec s = k.getParams();

                return new DHPrivateKeySpec(k.getX(), s.getP(), s.getG());
            }
            else if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
            else 
            {
                throw new InvalidKeySpecException("Inappropriate key specification");
            }
        }
        else
        {
            throw new InvalidKeySpecException("Inappropriate key type");
        }
    }

    /**
     * Keys that are already this package's classes come back as the same object.
     */
    @Override
    protected Key engineTranslateKey(Key key)
        throws InvalidKeyException
    {
        try
        {
            if (key instanceof javax.crypto.interfaces.DHPublicKey)
            {
                if (key instanceof DHPublicKey)
                {
                    return key;
                }

                // A foreign public key is round-tripped through engineGetKeySpec and
                // engineGeneratePublic. Only y, p and g survive the trip.
                return engineGeneratePublic(
                    (DHPublicKeySpec)engineGetKeySpec(key, DHPublicKeySpec.class));
            }
            else if (key instanceof javax.crypto.interfaces.DHPrivateKey)
            {
                if (key instanceof DHPrivateKey)
                {
                    return key;
                }

                return engineGeneratePrivate(
                    (DHPrivateKeySpec)engineGetKeySpec(key, DHPrivateKeySpec.class));
            }

            throw new InvalidKeyException("Wrong algorithm type");
        }
        catch (InvalidKeySpecException e)
        {
            // Any spec failure during the round trip loses its detail and reports only a fixed
            // message.
            throw new InvalidKeyException("Cannot translate key");
        }
    }
}
