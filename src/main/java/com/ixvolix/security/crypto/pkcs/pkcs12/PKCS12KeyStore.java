/*
 * Entries live in memory in an insertion-ordered map keyed by lower-cased alias. Key entries hold
 * the encrypted EncryptedPrivateKeyInfo bytes, made when the key is set and decrypted only in
 * engineGetKey. engineStore writes every certificate bag into one password-encrypted safe and the
 * already-shrouded key bags into a plain data safe, then computes the MAC over the DER of both.
 * engineLoad checks that MAC, collects all bags, then pairs each key with its leaf certificate by
 * localKeyId and rebuilds the chain by matching issuer to subject. Every salt comes from the one
 * SecureRandom field.
 */
package com.ixvolix.security.crypto.pkcs.pkcs12;

import com.ixvolix.security.crypto.digests.SHA1Digest;
import com.ixvolix.security.crypto.digests.SHA256Digest;
import com.ixvolix.security.crypto.kdf.KeyDerivation;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12;
import com.ixvolix.security.crypto.kdf.PBKDF1_PKCS12ParameterSpec;
import com.ixvolix.security.crypto.macs.HMac;
import com.ixvolix.security.crypto.pkcs.pkcs5.PBEKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * The PKCS #12 key store (PKCS #12 v1.1, RFC 7292): a PFX holding private keys in shrouded key
 * bags (pbeWithSHAAnd3-KeyTripleDES-CBC) and certificates in cert bags inside an encrypted data
 * content (pbeWithSHAAnd40BitRC2-CBC), each bag with friendlyName and localKeyId attributes, and
 * an HMAC-SHA1 integrity check in password mode. Trusted certificates carry the trusted key usage
 * attribute the JDK's PKCS12 key store writes and reads (2.16.840.1.113894.746875.1.1); on
 * loading, a certificate without it is only a member of key chains.
 * <p>
 * On loading, keys and content encrypted with any PBE cipher of this provider (the PKCS #12
 * schemes and PBES2) are read, and the integrity check may also be HMAC-SHA256 (as the JDK
 * writes by default). Aliases are kept in lower case.
 */
public class PKCS12KeyStore extends KeyStoreSpi {

	/**
	 * Parsed OIDs are compared against these dotted strings after toString.
	 */
	private static final String DATA = "1.2.840.113549.1.7.1";
	private static final String ENCRYPTED_DATA = "1.2.840.113549.1.7.6";
	private static final String SHROUDED_KEY_BAG = "1.2.840.113549.1.12.10.1.2";
	private static final String CERT_BAG = "1.2.840.113549.1.12.10.1.3";
	private static final String X509_CERTIFICATE = "1.2.840.113549.1.9.22.1";
	private static final String FRIENDLY_NAME = "1.2.840.113549.1.9.20";
	private static final String LOCAL_KEY_ID = "1.2.840.113549.1.9.21";
	/**
	 * On loading, only the presence of this attribute counts; its value is not read.
	 */
	private static final String TRUSTED_KEY_USAGE = "2.16.840.1.113894.746875.1.1";
	private static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";
	private static final String SHA1 = "1.3.14.3.2.26";
	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";
	/** pbeWithSHAAnd3-KeyTripleDES-CBC, for keys. */
	private static final String KEY_PBE = "1.2.840.113549.1.12.1.3";
	/** pbeWithSHAAnd40BitRC2-CBC, for certificates. */
	private static final String CERT_PBE = "1.2.840.113549.1.12.1.6";

	/**
	 * Used on storing for the key cipher, the certificate cipher and the MAC.
	 */
	private static final int ITERATIONS = 2048;
	/**
	 * The length of each of the three salts made on storing.
	 */
	private static final int SALT_LENGTH = 20;

	/**
	 * On loading, a bare Entry also holds the attributes of a certificate bag that is not a
	 * trusted certificate.
	 */
	private static class Entry {
		/**
		 * The time the object was made; the date is not written, so loaded entries carry the load
		 * time.
		 */
		Date date = new Date();
		String alias;
		/**
		 * For key entries, the SHA-1 of chain[0]'s encoding; written on both the key bag and the
		 * leaf certificate bag.
		 */
		byte[] localKeyId;
	}

	private static class KeyEntry extends Entry {
		/** The EncryptedPrivateKeyInfo. */
		byte[] protectedKey;
		/**
		 * chain[0] is the leaf that belongs to the key.
		 */
		Certificate[] chain;
	}

	private static class CertEntry extends Entry {
		Certificate cert;
	}

	/**
	 * Re-putting an existing alias keeps its place, and engineStore writes bags in this order.
	 */
	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private final SecureRandom random = new SecureRandom();

	public PKCS12KeyStore() {
		super();
	}

	@Override
	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		Entry e = entries.get(key(alias));
		if (!(e instanceof KeyEntry)) {
			return null;
		}
		try {
			DerValue epki = new DerValue(((KeyEntry) e).protectedKey);
			DerValue alg = epki.data.getDerValue();
			// EncryptedPrivateKeyInfo is a SEQUENCE of algorithm and OCTET STRING. After
			// decryption, the PrivateKeyInfo version is skipped to reach the key's algorithm OID,
			// which picks the factory.
			byte[] pkcs8 = decrypt(alg, epki.data.getOctetString(), password);
			DerValue pki = new DerValue(pkcs8);
			pki.data.getInteger();
			String keyAlg = pki.data.getDerValue().data.getOID().toString();
			try {
				// When the factory rejects the JDK spec class, the same bytes are retried in the
				// library's own spec class.
				return KeyFactory.getInstance(keyAlg).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
			} catch (InvalidKeySpecException x) {
				// ecdsa.ECKeyFactory takes only the library's own PKCS8EncodedKeySpec
				return KeyFactory.getInstance(keyAlg).generatePrivate(new com.ixvolix.security.crypto.pkcs.pkcs8.PKCS8EncodedKeySpec(pkcs8));
			}
		} catch (NoSuchAlgorithmException x) {
			// A missing algorithm passes through as is. Any other failure, such as a decryption
			// error, becomes UnrecoverableKeyException with the cause attached.
			throw x;
		} catch (Exception x) {
			UnrecoverableKeyException u = new UnrecoverableKeyException("Cannot recover key: " + x.getMessage());
			u.initCause(x);
			throw u;
		}
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		Entry e = entries.get(key(alias));
		// A copy of the array, so callers can't reorder the stored chain.
		return e instanceof KeyEntry ? ((KeyEntry) e).chain.clone() : null;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		Entry e = entries.get(key(alias));
		if (e instanceof KeyEntry) {
			// Key entries answer with their leaf.
			return ((KeyEntry) e).chain[0];
		}
		return e instanceof CertEntry ? ((CertEntry) e).cert : null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		Entry e = entries.get(key(alias));
		// A copy, so the stored date can't be changed through the result.
		return e == null ? null : new Date(e.date.getTime());
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		// The PKCS#8 encoding is what gets encrypted, so keys without it can't be stored.
		if (!(key instanceof PrivateKey) || !"PKCS#8".equalsIgnoreCase(key.getFormat())) {
			throw new KeyStoreException("Only private keys in PKCS#8 encoding are supported");
		}
		if (password == null) {
			throw new KeyStoreException("A password is required");
		}
		try {
			// Each key gets its own salt; the parameters written next to the ciphertext are the
			// ones used to encrypt it.
			byte[] salt = salt();
			Cipher c = Cipher.getInstance(KEY_PBE, "AMB");
			c.init(Cipher.ENCRYPT_MODE, new PBEKey(password), new PBEParameterSpec(salt, ITERATIONS));
			byte[] enc = c.doFinal(key.getEncoded());
			DerOutputStream out = new DerOutputStream();
			out.write(DerValue.tag_Sequence, algorithm(KEY_PBE, salt, ITERATIONS));
			out.putOctetString(enc);
			// seq wraps the algorithm and ciphertext into the outer EncryptedPrivateKeyInfo
			// SEQUENCE.
			setKeyEntry(alias, seq(out), chain);
		} catch (KeyStoreException x) {
			// Keeps the message of setKeyEntry's own errors, such as a missing chain.
			throw x;
		} catch (Exception x) {
			throw new KeyStoreException("Cannot protect key: " + x.getMessage(), x);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		try {
			// Only checks that the bytes parse as a SEQUENCE with a first element; nothing is
			// decrypted.
			new DerValue(key).data.getDerValue();
		} catch (Exception x) {
			throw new KeyStoreException("Not an EncryptedPrivateKeyInfo", x);
		}
		setKeyEntry(alias, key.clone(), chain);
	}

	private void setKeyEntry(String alias, byte[] protectedKey, Certificate[] chain) throws KeyStoreException {
		// The chain is required because localKeyId is taken from chain[0] and engineStore writes
		// chain[0] as the key's certificate.
		if (chain == null || chain.length == 0) {
			throw new KeyStoreException("A certificate chain is required");
		}
		KeyEntry e = new KeyEntry();
		e.alias = alias;
		e.protectedKey = protectedKey;
		e.chain = chain.clone();
		try {
			// The 20-byte SHA-1 of the leaf encoding links the key bag to its certificate bag when
			// loading.
			SHA1Digest sha1 = new SHA1Digest();
			byte[] cert = chain[0].getEncoded();
			sha1.update(cert, 0, cert.length);
			e.localKeyId = new byte[sha1.getDigestLength()];
			sha1.doFinal(e.localKeyId, 0);
		} catch (CertificateException x) {
			throw new KeyStoreException(x.getMessage(), x);
		}
		// Replaces any entry under the same alias, a certificate entry included.
		entries.put(key(alias), e);
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		// A certificate can't replace a key entry, though a key may replace a certificate entry.
		if (entries.get(key(alias)) instanceof KeyEntry) {
			throw new KeyStoreException("Alias names a key entry: " + alias);
		}
		CertEntry e = new CertEntry();
		e.alias = alias;
		e.cert = cert;
		entries.put(key(alias), e);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		entries.remove(key(alias));
	}

	@Override
	public Enumeration<String> engineAliases() {
		// The snapshot keeps the enumeration unaffected by later changes; the names are the
		// lower-cased keys.
		return Collections.enumeration(new ArrayList<String>(entries.keySet()));
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return entries.containsKey(key(alias));
	}

	@Override
	public int engineSize() {
		return entries.size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return entries.get(key(alias)) instanceof KeyEntry;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return entries.get(key(alias)) instanceof CertEntry;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		for (Map.Entry<String, Entry> me : entries.entrySet()) {
			// Returns the first match in insertion order; a key entry matches only on its leaf.
			if (cert.equals(engineGetCertificate(me.getKey()))) {
				return me.getKey();
			}
		}
		return null;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
		// Both the certificate safe and the MAC are keyed by the password.
		if (password == null) {
			throw new IOException("A password is required");
		}
		DerOutputStream keyBags = new DerOutputStream();
		DerOutputStream certBags = new DerOutputStream();
		List<Certificate> written = new ArrayList<Certificate>();
		// First pass: each key bag and its leaf certificate bag get the same friendlyName and
		// localKeyId.
		for (Entry e : entries.values()) {
			if (e instanceof KeyEntry) {
				KeyEntry k = (KeyEntry) e;
				keyBags.write(DerValue.tag_Sequence, bag(SHROUDED_KEY_BAG, k.protectedKey, attributes(k.alias, k.localKeyId, false)));
				certBags.write(DerValue.tag_Sequence, bag(CERT_BAG, certBag(k.chain[0]), attributes(k.alias, k.localKeyId, false)));
				written.add(k.chain[0]);
			}
		}
		// Second pass: other chain certificates go in once each, without attributes. Trusted
		// certificates are always written with friendlyName and the trust attribute, even when
		// equal to one already written.
		for (Entry e : entries.values()) {
			if (e instanceof KeyEntry) {
				for (Certificate c : ((KeyEntry) e).chain) {
					if (!written.contains(c)) {
						certBags.write(DerValue.tag_Sequence, bag(CERT_BAG, certBag(c), null));
						written.add(c);
					}
				}
			} else {
				CertEntry t = (CertEntry) e;
				certBags.write(DerValue.tag_Sequence, bag(CERT_BAG, certBag(t.cert), attributes(t.alias, null, true)));
			}
		}
		try {
			DerOutputStream safes = new DerOutputStream();
			// certificates: EncryptedData { version 0, EncryptedContentInfo { data, alg, [0] IMPLICIT content } }
			byte[] salt = salt();
			Cipher c = Cipher.getInstance(CERT_PBE, "AMB");
			c.init(Cipher.ENCRYPT_MODE, new PBEKey(password), new PBEParameterSpec(salt, ITERATIONS));
			DerOutputStream eci = new DerOutputStream();
			eci.putOID(ObjectIdentifier.of(DATA));
			eci.write(DerValue.tag_Sequence, algorithm(CERT_PBE, salt, ITERATIONS));
			// The ciphertext of the SEQUENCE of certificate bags goes under a primitive [0]
			// IMPLICIT tag in place of an OCTET STRING.
			eci.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) 0), c.doFinal(seq(certBags)));
			DerOutputStream ed = new DerOutputStream();
			ed.putInteger(0);
			ed.write(DerValue.tag_Sequence, eci);
			// The encrypted certificate safe comes first in the authenticated safe, then the key
			// safe.
			safes.write(DerValue.tag_Sequence, contentInfo(ENCRYPTED_DATA, seq(ed)));
			// keys: data, already shrouded
			DerOutputStream keyContent = new DerOutputStream();
			// Written as plain data, because each key in it is already encrypted.
			keyContent.putOctetString(seq(keyBags));
			safes.write(DerValue.tag_Sequence, contentInfo(DATA, keyContent.toByteArray()));
			// The MAC covers these SEQUENCE bytes, not the OCTET STRING that wraps them in the
			// PFX.
			byte[] authSafe = seq(safes);

			DerOutputStream authContent = new DerOutputStream();
			authContent.putOctetString(authSafe);
			DerOutputStream pfx = new DerOutputStream();
			pfx.putInteger(3);
			pfx.write(DerValue.tag_Sequence, contentInfo(DATA, authContent.toByteArray()));
			// MacData is a SEQUENCE of DigestInfo (SHA-1 with NULL parameters, then the MAC), salt
			// and iteration count. Storing always uses SHA-1.
			byte[] macSalt = salt();
			DerOutputStream digestInfo = new DerOutputStream();
			DerOutputStream sha1 = new DerOutputStream();
			sha1.putOID(ObjectIdentifier.of(SHA1));
			sha1.putNull();
			digestInfo.write(DerValue.tag_Sequence, sha1);
			digestInfo.putOctetString(mac(SHA1, password, macSalt, ITERATIONS, authSafe));
			DerOutputStream macData = new DerOutputStream();
			macData.write(DerValue.tag_Sequence, digestInfo);
			macData.putOctetString(macSalt);
			macData.putInteger(ITERATIONS);
			pfx.write(DerValue.tag_Sequence, macData);
			// The stream is flushed but left open.
			stream.write(seq(pfx));
			stream.flush();
		} catch (IOException x) {
			throw x;
		} catch (Exception x) {
			throw new IOException("Cannot store the key store: " + x.getMessage(), x);
		}
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
		// Cleared first, so nothing from earlier content survives a load, failed or not.
		entries.clear();
		// A null stream gives an empty store.
		if (stream == null) {
			return;
		}
		DerValue pfx = new DerValue(stream);
		if (pfx.tag != DerValue.tag_Sequence || pfx.data.getInteger() != 3) {
			throw new IOException("Not a PKCS #12 v3 PFX");
		}
		// The authenticated safe must be a data ContentInfo.
		byte[] authSafe = content(pfx.data.getDerValue(), DATA);
		// With a null password, or no MacData, the integrity check is skipped.
		if (pfx.data.available() > 0 && password != null) {
			DerValue macData = pfx.data.getDerValue();
			DerValue digestInfo = macData.data.getDerValue();
			String alg = digestInfo.data.getDerValue().data.getOID().toString();
			byte[] mac = digestInfo.data.getOctetString();
			byte[] macSalt = macData.data.getOctetString();
			// The iteration count defaults to 1 when MacData leaves it out.
			int count = macData.data.available() > 0 ? macData.data.getInteger() : 1;
			if (!alg.equals(SHA1) && !alg.equals(SHA256)) {
				throw new IOException("Unsupported integrity algorithm: " + alg);
			}
			byte[] expected;
			try {
				expected = mac(alg, password, macSalt, count, authSafe);
			} catch (Exception x) {
				throw new IOException("Cannot check integrity: " + x.getMessage(), x);
			}
			// A mismatch is reported as IOException with an UnrecoverableKeyException cause.
			if (!MessageDigest.isEqual(mac, expected)) {
				throw new IOException("Integrity check failed: wrong password or corrupted key store",
					new UnrecoverableKeyException("Wrong password"));
			}
		}

		// All certificates, kept in read order for chain building. certAttrs maps each certificate
		// to its attributes, or to a CertEntry when trusted. Keys wait until every certificate is
		// read.
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		Map<X509Certificate, Entry> certAttrs = new LinkedHashMap<X509Certificate, Entry>();
		List<KeyEntry> keys = new ArrayList<KeyEntry>();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		DerInputStream safes = new DerValue(authSafe).data;
		while (safes.available() > 0) {
			DerValue ci = safes.getDerValue();
			String type = ci.data.getOID().toString();
			byte[] safeContents;
			if (type.equals(DATA)) {
				safeContents = explicit(ci).getOctetString();
			} else if (type.equals(ENCRYPTED_DATA)) {
				// Without a password, encrypted safes are skipped. A key whose leaf is in one then
				// finds no leaf and is dropped later.
				if (password == null) {
					continue;
				}
				DerValue ed = explicit(ci);
				ed.data.getInteger();
				DerValue eci = ed.data.getDerValue();
				eci.data.getOID();
				DerValue alg = eci.data.getDerValue();
				DerValue enc = eci.data.getDerValue();
				// The [0] IMPLICIT content is retagged as an OCTET STRING so getOctetString reads
				// it. The constructed form takes the constructed OCTET STRING tag 0x24, for
				// content split into segments.
				enc.resetTag((enc.tag & 0x20) != 0 ? (byte) 0x24 : DerValue.tag_OctetString);
				try {
					safeContents = decrypt(alg, enc.getOctetString(), password);
				} catch (Exception x) {
					throw new IOException("Cannot decrypt: " + x.getMessage(), x);
				}
			} else {
				// Other content types are ignored.
				continue;
			}
			DerInputStream bags = new DerValue(safeContents).data;
			while (bags.available() > 0) {
				DerValue bag = bags.getDerValue();
				String bagId = bag.data.getOID().toString();
				// The [0] value is read before the attributes, because the bag SEQUENCE is read in
				// order.
				DerValue value = explicit(bag);
				Entry attrs = new Entry();
				boolean trusted = false;
				if (bag.data.available() > 0) {
					// Unknown attributes are ignored, and only the first value of each attribute
					// is used.
					DerValue[] set = bag.data.getSet(2);
					for (DerValue a : set) {
						String attrId = a.data.getOID().toString();
						DerValue v = a.data.getSet(1)[0];
						if (attrId.equals(FRIENDLY_NAME)) {
							attrs.alias = v.getBMPString();
						} else if (attrId.equals(LOCAL_KEY_ID)) {
							attrs.localKeyId = v.getOctetString();
						} else if (attrId.equals(TRUSTED_KEY_USAGE)) {
							trusted = true;
						}
					}
				}
				if (bagId.equals(SHROUDED_KEY_BAG)) {
					KeyEntry k = new KeyEntry();
					k.alias = attrs.alias;
					k.localKeyId = attrs.localKeyId;
					// Kept still encrypted; only engineGetKey decrypts it.
					k.protectedKey = value.toByteArray();
					keys.add(k);
				} else if (bagId.equals(CERT_BAG) && value.data.getOID().toString().equals(X509_CERTIFICATE)) {
					X509Certificate cert = (X509Certificate) cf.generateCertificate(
						new ByteArrayInputStream(explicit(value).getOctetString()));
					certs.add(cert);
					if (trusted) {
						CertEntry t = new CertEntry();
						// A trusted certificate without a name is named by the running count of
						// certificates read: the third one is "trusted3".
						t.alias = attrs.alias == null ? "trusted" + certs.size() : attrs.alias;
						t.cert = cert;
						attrs = t;
					}
					// An equal certificate read again replaces the earlier attributes.
					certAttrs.put(cert, attrs);
				}
			}
		}
		// Trusted certificates go in first, so a key with the same alias replaces them below.
		for (Entry e : certAttrs.values()) {
			if (e instanceof CertEntry) {
				entries.put(key(e.alias), e);
			}
		}
		for (KeyEntry k : keys) {
			X509Certificate leaf = null;
			for (Map.Entry<X509Certificate, Entry> ce : certAttrs.entrySet()) {
				// If several certificates share the key's localKeyId, the last in map order wins.
				// A key without localKeyId or without a match is dropped.
				if (k.localKeyId != null && java.util.Arrays.equals(k.localKeyId, ce.getValue().localKeyId)) {
					leaf = ce.getKey();
				}
			}
			if (leaf == null) {
				continue;
			}
			List<X509Certificate> chain = new ArrayList<X509Certificate>();
			chain.add(leaf);
			// Climbs by issuer until a self-signed certificate, taking the last matching candidate
			// in read order. Skipping certificates already in the chain stops loops; the walk also
			// stops when no issuer is found.
			for (X509Certificate cur = leaf; !cur.getIssuerX500Principal().equals(cur.getSubjectX500Principal()); ) {
				X509Certificate next = null;
				for (X509Certificate c : certs) {
					if (c.getSubjectX500Principal().equals(cur.getIssuerX500Principal()) && !chain.contains(c)) {
						next = c;
					}
				}
				if (next == null) {
					break;
				}
				chain.add(next);
				cur = next;
			}
			k.chain = chain.toArray(new Certificate[0]);
			if (k.alias == null) {
				// With two entries already loaded, an unnamed key becomes "key3".
				k.alias = "key" + (entries.size() + 1);
			}
			entries.put(key(k.alias), k);
		}
	}

	private static String key(String alias) {
		// A fixed locale keeps lower-casing independent of the default locale, such as Turkish
		// dotted and dotless i.
		return alias == null ? null : alias.toLowerCase(Locale.ENGLISH);
	}

	private byte[] salt() {
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		return salt;
	}

	/**
	 * @return HMAC over data with the digest (SHA-1 or SHA-256) keyed from the password by the
	 *         PKCS #12 key derivation (ID 3) over the same digest.
	 */
	private static byte[] mac(String digestOid, char[] password, byte[] salt, int count, byte[] data) throws Exception {
		// Any OID other than SHA-1 selects SHA-256; engineLoad refuses other OIDs before calling.
		boolean sha1 = digestOid.equals(SHA1);
		KeyDerivation kdf = sha1 ? new PBKDF1_PKCS12.SHA1() : new PBKDF1_PKCS12.SHA256();
		HMac hmac = new HMac(sha1 ? new SHA1Digest() : new SHA256Digest());
		kdf.init(new PBEKey(password).getEncoded(),
			new PBKDF1_PKCS12ParameterSpec(salt, count, PBKDF1_PKCS12ParameterSpec.ID_INTEGRITY));
		// The key is as long as the MAC: 20 bytes for SHA-1, 32 for SHA-256.
		hmac.init(new SecretKeySpec(kdf.deriveKey(hmac.getMacLength()), "HMAC"), null);
		hmac.update(data, 0, data.length);
		byte[] mac = new byte[hmac.getMacLength()];
		hmac.doFinal(mac, 0);
		return mac;
	}

	/** Decrypts with the provider's cipher for the algorithm identifier (a PBE scheme). */
	private static byte[] decrypt(DerValue alg, byte[] data, char[] password) throws Exception {
		String oid = alg.data.getOID().toString();
		// The algorithm OID picks both the parameters and the cipher from the AMB provider. The
		// parameters are the DER of the element after the OID.
		AlgorithmParameters params = AlgorithmParameters.getInstance(oid, "AMB");
		params.init(alg.data.getDerValue().toByteArray());
		Cipher c = Cipher.getInstance(oid, "AMB");
		c.init(Cipher.DECRYPT_MODE, new PBEKey(password), params);
		return c.doFinal(data);
	}

	/** @return the content of an AlgorithmIdentifier with PBE parameters (salt, count). */
	private static DerOutputStream algorithm(String oid, byte[] salt, int count) throws IOException {
		DerOutputStream params = new DerOutputStream();
		params.putOctetString(salt);
		params.putInteger(count);
		DerOutputStream alg = new DerOutputStream();
		alg.putOID(ObjectIdentifier.of(oid));
		alg.write(DerValue.tag_Sequence, params);
		return alg;
	}

	/** @return the content of a SafeBag { bagId, [0] EXPLICIT value, attributes }. */
	private static DerOutputStream bag(String bagId, byte[] value, DerOutputStream attributes) throws IOException {
		DerOutputStream bag = new DerOutputStream();
		bag.putOID(ObjectIdentifier.of(bagId));
		// [0] EXPLICIT, constructed, around the bag value.
		bag.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), value);
		if (attributes != null) {
			// The extra chain certificates pass null and get no attribute SET.
			bag.write(DerValue.tag_Set, attributes);
		}
		return bag;
	}

	/** @return the DER of a CertBag with an X.509 certificate. */
	private static byte[] certBag(Certificate cert) throws IOException, CertificateException {
		DerOutputStream value = new DerOutputStream();
		value.putOctetString(cert.getEncoded());
		DerOutputStream bag = new DerOutputStream();
		bag.putOID(ObjectIdentifier.of(X509_CERTIFICATE));
		// certValue is an OCTET STRING of the encoding inside [0] EXPLICIT.
		bag.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), value);
		return seq(bag);
	}

	/** @return the attributes (content of the SET): friendlyName, localKeyId, trusted key usage. */
	private static DerOutputStream attributes(String alias, byte[] localKeyId, boolean trusted) throws IOException {
		DerOutputStream attrs = new DerOutputStream();
		if (alias != null) {
			DerOutputStream v = new DerOutputStream();
			// BMPString, matching getBMPString on loading.
			v.putBMPString(alias);
			attrs.write(DerValue.tag_Sequence, attribute(FRIENDLY_NAME, v));
		}
		if (localKeyId != null) {
			DerOutputStream v = new DerOutputStream();
			v.putOctetString(localKeyId);
			attrs.write(DerValue.tag_Sequence, attribute(LOCAL_KEY_ID, v));
		}
		if (trusted) {
			DerOutputStream v = new DerOutputStream();
			v.putOID(ObjectIdentifier.of(ANY_EXTENDED_KEY_USAGE));
			// The trust attribute's value is anyExtendedKeyUsage.
			attrs.write(DerValue.tag_Sequence, attribute(TRUSTED_KEY_USAGE, v));
		}
		return attrs;
	}

	private static DerOutputStream attribute(String oid, DerOutputStream value) throws IOException {
		DerOutputStream a = new DerOutputStream();
		a.putOID(ObjectIdentifier.of(oid));
		a.write(DerValue.tag_Set, value);
		return a;
	}

	/** @return the content of a ContentInfo { type, [0] EXPLICIT content }. */
	private static DerOutputStream contentInfo(String type, byte[] content) throws IOException {
		DerOutputStream ci = new DerOutputStream();
		ci.putOID(ObjectIdentifier.of(type));
		ci.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), content);
		return ci;
	}

	/** @return the octets of a ContentInfo of the given type. */
	private static byte[] content(DerValue ci, String type) throws IOException {
		// A ContentInfo of another type is refused.
		if (!ci.data.getOID().toString().equals(type)) {
			throw new IOException("Unsupported content type");
		}
		return explicit(ci).getOctetString();
	}

	/** @return the element inside the [0] EXPLICIT that follows in a sequence. */
	private static DerValue explicit(DerValue seq) throws IOException {
		DerValue tagged = seq.data.getDerValue();
		// The element must be context tag [0]; its content is the single inner element.
		if (!tagged.isContextSpecific((byte) 0)) {
			throw new IOException("[0] expected");
		}
		return tagged.data.getDerValue();
	}

	private static byte[] seq(DerOutputStream content) throws IOException {
		// Wraps the content in a SEQUENCE tag and length.
		DerOutputStream out = new DerOutputStream();
		out.write(DerValue.tag_Sequence, content);
		return out.toByteArray();
	}
}
