/*
 * Connects to a smart-card token and exposes its certificates and keys through one object.
 * getInstance picks a card terminal by name, reads the card's ATR, configures a SunPKCS11 provider
 * and opens the PKCS#11 wrapper; all of these live in static fields that every instance shares.
 * load must run next. It fills parallel vectors, one slot per entry, from the provider's KeyStore
 * and from PKCS#11 data objects grouped by label. The lookups, initSign, the writeToCard methods
 * and delete then work through those vectors and the shared session handle. A library path with
 * the file-store marker skips the card setup entirely, and closeSession ends the session and
 * clears the shared state.
 */
package com.ixvolix.security.pcsc;

import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.gost34310.GOST34310ParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310Parameters;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.security.provider.AMBProvider;
import com.ixvolix.security.provider.Registry;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;
import com.ixvolix.util.RegistryKey;
import com.ixvolix.util.WindowsRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/*******************************************************************************
 * Класс для работы с криптографическими токенами.
 *
 ******************************************************************************/
public class PCSC {

	static {
		// Sets the Windows look and feel, which the card-missing dialog in getInstance uses. Any
		// failure, such as the look-and-feel class being absent on another platform, is ignored.
		try {
			UIManager
			.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}
		// Registers the AMB provider at the top of the provider list only if it is not already
		// there, so initSign can request provider "AMB" for token entries. Any error is ignored.
		try {
			if (Security.getProvider("AMB") == null)
				Security.insertProviderAt(new AMBProvider(), 1);
		} catch (Exception e) {
		}
	}

	// Windows check
	private static final boolean isWindows = System.getProperty("os.name")
			.startsWith("Windows");

	// Token Library name
	private String libPkcs11 = null;
	// Token card terminal name
	private String cardTerminal = null;
	// Selected slot
	private static int slotNumber = -1;
	// Инициализация полезна для получения реального имени ридера, провайдера
	private static String cardName = "";
	/**
	 * Filled from the registry's "Crypto Provider" value when a card's stored ATR matches the
	 * inserted card. getInstance does not clear it, so a value from an earlier card stays until
	 * another match replaces it.
	 */
	private static String cardProvider = "";
	/**
	 * Text of C_GetInfo from the last getInstance that reached the PKCS#11 stage. It stays empty
	 * in file-store mode.
	 */
	private static String pkcs11Info = "";
	/**
	 * ATR bytes of the connected card. It is set to an empty array in file-store mode and stays
	 * null until getInstance runs.
	 */
	private static byte cardATR[] = null;

	// Token SlotId
	private long slotID = -1;

	/**
	 * Shared by all instances. getInstance creates it for the PKCS11 provider, load initialises
	 * it, and closeSession and each getInstance call set it back to null.
	 */
	private static KeyStore keyStore = null;
	/**
	 * Kept after load so that delete can reload the token and writeToCardNative can pass the same
	 * password to setKeyEntry.
	 */
	private static char[] password = null;

	/**
	 * When true, load skips the KeyStore listing and instead builds native entries from
	 * certificate objects read straight through PKCS#11. The same flag also goes to
	 * PKCS11.getInstance.
	 */
	private static boolean omitInitialize = false;

	// Первый параметр - это алиасы на контейнеры
	private Vector<String> aliases = null;
	/**
	 * These vectors, together with aliases, aliasesTypes and hObjects, are read by position: a
	 * lookup finds an index in aliases or certs and reads the same index here. load appends to
	 * them in step, using null placeholders for parts that are absent.
	 */
	private Vector<PrivateKey> privKeys = null;
	private Vector<PublicKey> pubKeys = null;
	private Vector<X509Certificate> certs = null;
	private Vector<X509Certificate[]> certChain = null;
	private Vector<String> friendlyName = null;

	/**
	 * Handles returned by C_FindObjects, keyed by slot ID. Key -1L stands for the KeyStore listing
	 * and holds null, because KeyStore entries have no handles.
	 */
	private HashMap<Long, long[]> slotObjects = new HashMap<Long, long[]>(); // обьекты
	/**
	 * Labels at the same positions as the handles in slotObjects. Under -1L it holds the raw
	 * KeyStore aliases before charset conversion, which delete needs because keyStore.deleteEntry
	 * expects the name as the store reports it.
	 */
	private HashMap<Long, String[]> slotLabels = new HashMap<Long, String[]>(); // метки обьектов
	/**
	 * For each entry, the handles of the token data objects that make it up. Native entries hold
	 * null here. delete(X509Certificate) destroys these handles.
	 */
	private Vector<Vector<Long>> hObjects = null;

	// Provider Name
	private static String providerName = null;
	// Signature
	private Signature signature = null;

	// Container Object Type
	public static final int OBJ_TYPE_NATIVE = 0;
	/**
	 * Entries assembled from labelled data objects on the card. initSign signs with them through
	 * the AMB provider.
	 */
	public static final int OBJ_TYPE_AMB_CARD_TOKEN = 1;
	/**
	 * initSign treats this type like a card-token entry. load, as written here, assigns only the
	 * other two types.
	 */
	public static final int OBJ_TYPE_AMB_FILE_TOKEN = 2;

	/**
	 * Holds one of the OBJ_TYPE_* constants for each entry. The getAliasesType methods return -1
	 * when an alias or certificate is unknown, and the writers rely on that to detect unused
	 * aliases.
	 */
	private Vector<Integer> aliasesTypes = null;

	// filestore
	private static boolean isFileStore = false;
	/**
	 * Per instance, so every new instance must call load before any getter that calls checkInit.
	 * It is set early in load, so it can be true even when load later throws.
	 */
	private boolean isKeyStoreInit = false;

	/**
	 * PKCS11 wrapper.
	 */
	private static PKCS11 pkcs11 = null;

	// Session handle
	private static long session = -1;

	// Get Provider Name
	public String getProviderName(X509Certificate cert) throws IOException {
		checkInit();
		// Matching uses Certificate.equals. A certificate that is not found gives an empty string,
		// non-native entries map to "AMB", and native ones map to the SunPKCS11 name built in
		// getTokenConfigStream.
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size())) {
			if (this.getAliasesType(cert) != OBJ_TYPE_NATIVE)
				return "AMB";
			else
				return providerName;
		}
		return "";
	}

	// Constructor
	private PCSC(String libPkcs11_, String cardTerminal_) throws IOException {
		// Private: instances come only from getInstance, which prepares the static provider, key
		// store and PKCS#11 wrapper first.
		this.cardTerminal = cardTerminal_;
		this.libPkcs11 = libPkcs11_;
		aliases = new Vector<String>();
		privKeys = new Vector<PrivateKey>();
		pubKeys = new Vector<PublicKey>();
		certs = new Vector<X509Certificate>();
		certChain = new Vector<X509Certificate[]>();
		friendlyName = new Vector<String>();
		aliasesTypes = new Vector<Integer>();
		// The static session handle is reset below, and that affects every instance at once.
		// delete saves and restores the handle around a construction for this reason.
		hObjects = new Vector<Vector<Long>>();
		// Сброс сессии
		session = -1;
		slotObjects = new HashMap<Long, long[]>();
		slotLabels = new HashMap<Long, String[]>();
	}

	/**
	 *
	 * @return aliases hObject
	 * @throws IOException
	 */
	public Vector<Long> getHObject(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		// The bound is checked against certs rather than hObjects. The result is null both for an
		// unknown alias and for a native entry, whose slot holds null.
		if ((index >= 0) && (index < certs.size()))
			return hObjects.get(index);
		return null;
	}

	/**
	 *
	 * @return aliases hObject
	 * @throws IOException
	 */
	public Vector<Long> getHObject(X509Certificate cert) throws IOException {
		checkInit();
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size()))
			return hObjects.get(index);
		return null;
	}

	/**
	 * Rebuilds every vector in up to three passes: first the KeyStore entries (unless
	 * omitInitialize), then all PKCS#11 objects in the selected slot, then data objects whose
	 * labels contain "-sign-" or "-keyx-", grouped into card-token entries by label prefix. Any
	 * failure is rethrown as an IOException that carries only the original message.
	 */
	public void load(char password[]) throws IOException {

		PCSC.password = password;

		try {
			// A new load lists the token afresh.
			for (Vector<?> v : new Vector<?>[] { aliases, privKeys, pubKeys, certs, certChain, friendlyName, aliasesTypes, hObjects })
				v.clear();

			// filestore
			if (isFileStore == true) {
				// In file-store mode, nothing is read. The vectors stay empty, but the instance
				// counts as initialised.
				isKeyStoreInit = true;
				return;
			}

			if (omitInitialize == false) {

				// Init KeyStore
				keyStore.load(null, PCSC.password);
				isKeyStoreInit = true;

				// ----------------------------------------------------------------
				// Get all   CERTIFICATES
				// ----------------------------------------------------------------
				Enumeration e = keyStore.aliases();

				// Key -1L marks the KeyStore listing. It has labels but no object handles.
				slotObjects.put(-1L, null);

				Vector<String> lstObject = new Vector<String>();

				while (e.hasMoreElements()) {
					String alias = (String) e.nextElement();

					// The raw alias goes into lstObject unchanged, for later keyStore.deleteEntry
					// calls. aliases gets a re-decoded, trimmed form: the characters are turned
					// back into their ISO-8859-1 bytes and decoded as windows-1251, which restores
					// Cyrillic labels the provider delivered byte by byte.
					lstObject.add(alias);

					// Windows-1251
					aliases.add(new String(alias.getBytes("ISO-8859-1"),
							"windows-1251").trim());
					X509Certificate cert = null;
					// A failure reading this part is logged and null is stored, so every vector
					// still gains exactly one element for this alias.
					try {
						cert = (X509Certificate) keyStore.getCertificate(alias);
					} catch (Exception ex) {
						System.out.println(alias + ": " + ex.getMessage());
					}
					certs.add(cert);
					if (cert != null)
						pubKeys.add(cert.getPublicKey());
					else
						pubKeys.add(null);

					X509Certificate[] certC = null;
					try {
						certC = (X509Certificate[]) keyStore
								.getCertificateChain(alias);
					} catch (Exception ex) {
						System.out.println(alias + ": " + ex.getMessage());
					}
					certChain.add(certC);

					PrivateKey pkey = null;
					try {
						pkey = (PrivateKey) keyStore.getKey(alias,
								PCSC.password);
					} catch (Exception ex) {
						System.out.println(alias + ": " + ex.getMessage());
					}
					privKeys.add(pkey);

					// Native entries have no friendly name and no token handles, so they get ""
					// and null.
					friendlyName.add("");
					aliasesTypes.add(OBJ_TYPE_NATIVE);
					hObjects.add(null);
				}

				// labels[k] is the raw name of the k-th native entry. delete and
				// delete(X509Certificate) use the entry's vector index to pick its raw name from
				// here.
				String[] labels = new String[lstObject.size()];
				for (int k = 0; k < lstObject.size(); k++)
					labels[k] = lstObject.get(k);
				slotLabels.put(-1L, labels);

			}

			// ----------------------------------------------------------------
			// Get all   CERTIFICATES and KEYS
			// ----------------------------------------------------------------
			slotID = pkcs11.C_GetSlotList(false)[slotNumber];
			// slotNumber is the terminal index found by getInstance, used as a position in the
			// full slot list (false also counts slots without a token). The session is opened
			// read-write because C_CreateObject and C_DestroyObject use it. It is reused across
			// loads for as long as the static handle is not -1.
			if (session == -1)
				session = pkcs11.C_OpenSession(slotID,
						PKCS11Constants.CKF_SERIAL_SESSION
								| PKCS11Constants.CKF_RW_SESSION, null, null);
			// ----------------------------------------------------------------
			// Получить обьекты
			pkcs11.C_FindObjectsInit(session, null);
			// A null template matches every object the session can see. Only the first 64 handles
			// are read, so any further objects are not listed.
			long[] hObjectTemp = pkcs11.C_FindObjects(session, 64);
			pkcs11.C_FindObjectsFinal(session);

			slotObjects.put(slotID, hObjectTemp);

			Vector<String> labelsCKATemp = new Vector<String>();
			Vector<Long> hObjectTempKey = new Vector<Long>();

			// A single template is reused for every object. Each C_GetAttributeValue call refills
			// its label and class values.
			CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[2];
			pTemplate[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, true);
			pTemplate[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, true);

			String[] labels = new String[hObjectTemp.length];

			for (int i = 0; i < hObjectTemp.length; i++) {

				pkcs11.C_GetAttributeValue(session, hObjectTemp[i], pTemplate);

				Object obj = pTemplate[0].pValue;

				String name = "";

				// An object with no label keeps the name "", so it can neither be a token-entry
				// part nor be matched by label later.
				if (obj != null) {
					name = new String(pTemplate[0].getCharArray());

					// Objects whose labels contain these markers are set aside for the grouping
					// pass below. Their label is recorded and nothing else is added for them here.
					if (name.indexOf("-sign-") != -1
							|| name.indexOf("-keyx-") != -1) {
						labelsCKATemp.add(name);
						hObjectTempKey.add(hObjectTemp[i]);
						labels[i] = name;
						continue;
					}

					// пропустить только сертификаты без приватных ключей
					if (omitInitialize == true)
						if (PKCS11Constants.CKO_CERTIFICATE == (Long) pTemplate[1].pValue) { // CKO_CERTIFICATE
							// Certificate
							aliases.add(new String(name.getBytes("ISO-8859-1"),
									"windows-1251"));
							// In omitInitialize mode, each certificate object that is not a
							// token-entry part becomes its own native entry. These four vectors
							// are appended here and the certificate-related ones further down.
							friendlyName.add("");
							aliasesTypes.add(OBJ_TYPE_NATIVE);
							hObjects.add(null);

							// C_GetAttributeValue
							CK_ATTRIBUTE[] pTemplateP11 = new CK_ATTRIBUTE[4];
							// The first two attributes carry fixed values; the CKA_VALUE and
							// CKA_ID attributes are read back into this template.
							pTemplateP11[0] = new CK_ATTRIBUTE(
									PKCS11Constants.CKA_TOKEN, true);
							pTemplateP11[1] = new CK_ATTRIBUTE(
									PKCS11Constants.CKA_CLASS,
									PKCS11Constants.CKO_CERTIFICATE);

							pTemplateP11[2] = new CK_ATTRIBUTE(
									PKCS11Constants.CKA_VALUE);
							pTemplateP11[3] = new CK_ATTRIBUTE(
									PKCS11Constants.CKA_ID);

							Object value = null;
							// A read failure leaves value null. The entry then gets null
							// placeholders in the else branch below.
							try {
								pkcs11.C_GetAttributeValue(session,
										hObjectTemp[i], pTemplateP11);
								value = pTemplateP11[2].pValue;
							} catch (Exception ex) {
							}

							if (value != null) {
								X509Certificate[] chainCert = new X509Certificate[1];
								X509Certificate rootCert = X509Utils
										.loadCertFromBytes((byte[]) value);
								chainCert[0] = rootCert;
								certs.add(chainCert[0]);
								pubKeys.add(chainCert[0].getPublicKey());
								privKeys.add(null);

								// Получить цепочку
								String nameIn = rootCert.getIssuerDN()
										.toString();
								String nameOut = rootCert.getSubjectDN()
										.toString();
								// A self-issued certificate, whose issuer equals its subject, ends
								// the chain at one element. Otherwise the loop below looks for
								// issuers among all objects in the slot.
								if (!nameIn.equals(nameOut)) {
									CK_ATTRIBUTE[] pTemplateCertificate = new CK_ATTRIBUTE[3];
									pTemplateCertificate[0] = new CK_ATTRIBUTE(
											PKCS11Constants.CKA_TOKEN, true);
									pTemplateCertificate[1] = new CK_ATTRIBUTE(
											PKCS11Constants.CKA_CLASS,
											PKCS11Constants.CKO_CERTIFICATE);

									nameIn = chainCert[0].getIssuerDN()
											.getName();
									// The issuer name of the last chain element becomes the
									// subject searched for in the next pass.
									pTemplateCertificate[2] = new CK_ATTRIBUTE(
											PKCS11Constants.CKA_SUBJECT, nameIn);
									for (int j = 0; j < hObjectTemp.length; j++) {

										try {
											// For each object, the attribute at position 2 is read
											// back and parsed as a certificate. A failure in
											// either step is swallowed, and that object is
											// skipped.
											pkcs11.C_GetAttributeValue(session,
													hObjectTemp[j],
													pTemplateCertificate);

											Object objectC = pTemplateCertificate[2].pValue;

											if (objectC != null) {
												X509Certificate chainCertInt = X509Utils
														.loadCertFromBytes((byte[]) objectC);
												if (!rootCert
														.equals(chainCertInt)) {
													// добавить
													X509Certificate chainCertTemp[] = new X509Certificate[chainCert.length + 1];
													// The chain grows by one element per match. It is
													// copied into a new array because arrays in Java
													// have a fixed length.
													System.arraycopy(chainCert,
															0,
															chainCertTemp,
															0,
															chainCert.length);
													chainCertTemp[chainCert.length] = chainCertInt;

													chainCert = new X509Certificate[chainCertTemp.length];
													System.arraycopy(
															chainCertTemp, 0,
															chainCert, 0,
															chainCert.length);

													nameIn = chainCert[chainCert.length - 1]
															.getIssuerDN()
															.getName();
													pTemplateCertificate[2] = new CK_ATTRIBUTE(
															PKCS11Constants.CKA_SUBJECT,
															nameIn);

													// j = -1 restarts the scan at object 0 after the
													// loop's j++, so issuers may appear in the slot in
													// any order. The loop ends only after a full pass
													// that appends nothing.
													j = -1;
												}
											}
										} catch (Exception ex) {
										}
									}
								}

								certChain.add(chainCert);
							} else {
								certs.add(null);
								pubKeys.add(null);
								privKeys.add(null);
								certChain.add(null);
							}

						} // CKO_CERTIFICATE

				}
				labels[i] = name;
			}

			// Every position is filled, with "" for unlabelled objects, so delete and the
			// container lookups can compare labels at matching handle positions.
			slotLabels.put(slotID, labels);

			Vector<String> aliasesCKA = new Vector<String>();

			for (int i = 0; i < hObjectTempKey.size(); i++) {

				String alias = labelsCKATemp.get(i);
				// The part before "-sign-" or "-keyx-" is the entry alias. For example, labels
				// "X-sign-805-pub" and "X-sign-805-pri" both give "X". The contains check keeps
				// one entry per prefix and also skips a prefix that is already present, for
				// example as a KeyStore alias.
				int index = alias.indexOf("-sign-");
				if (index == -1)
					index = alias.indexOf("-keyx-");
				alias = alias.substring(0, index);
				if (!aliases.contains(alias)) {
					aliases.add(alias);
					aliasesTypes.add(OBJ_TYPE_AMB_CARD_TOKEN);
					aliasesCKA.add(alias);
				}

			}

			// A second reusable template reads each object's value and its CKA_APPLICATION tag.
			CK_ATTRIBUTE[] pTemplateTemp = new CK_ATTRIBUTE[2];
			pTemplateTemp[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE);
			pTemplateTemp[1] = new CK_ATTRIBUTE(
					PKCS11Constants.CKA_APPLICATION);

			// Card-token entries are filled in the same order their aliases were appended, so this
			// block lines up with the tail of aliases and aliasesTypes.
			for (int k = 0; k < aliasesCKA.size(); k++) {

				String alias = aliasesCKA.get(k);

				Vector<Long> hObjectTemp1 = new Vector<Long>();

				boolean isName = false, isChain = false;
				boolean isPrivateKey = false, isPublicKey = false;

				for (int i = 0; i < hObjectTempKey.size(); i++) {

					String name = labelsCKATemp.get(i);

					// Matching is by substring: an object belongs to this alias if its label
					// contains the alias anywhere.
					if (name.indexOf(alias) == -1)
						continue;

					pkcs11.C_GetAttributeValue(session,
							hObjectTempKey.get(i), pTemplateTemp);

					byte[] value = (byte[]) pTemplateTemp[0].pValue;

					// Friendly names are stored as UTF-16LE bytes, the same encoding the
					// writeToCard methods use.
					if (name.indexOf("-fname") != -1) { // Friendly Name
						friendlyName.add(new String(value, "UTF-16LE").trim());
						hObjectTemp1.add(hObjectTempKey.get(i));
						isName = true;
					} else

					if (name.indexOf("-cert") != -1) { // Certificate
						X509Certificate[] chainCert = new X509Certificate[1];
						try {
							chainCert[0] = X509Utils.loadCertFromBytes(value);

						} catch (Exception ex) {
							// A certificate that fails to parse is logged. A null certificate and
							// a null chain are still appended, so the entry keeps its position.
							chainCert[0] = null;
							chainCert = null;
							System.out.println(name + ": " + ex.getMessage());
						}

						hObjectTemp1.add(hObjectTempKey.get(i));
						certs.add(chainCert != null ? chainCert[0] : null);
						certChain.add(chainCert);
						isChain = true;
					} else {

						Object obj = pTemplateTemp[1].pValue; // CKA_APPLICATION

						if (obj != null) {

							char[] cka = (char[]) (obj);
							// The first four characters of the tag select the key format. A tag
							// shorter than four characters throws here, outside the inner try, and
							// that aborts the whole load.
							String cka_info = String.valueOf(cka, 0, 4);

							try {
								if (cka_info.equals("LAG1")) { // Public Key
																// DSTU4145
									P11DSTU4145PublicKey publicKey = new P11DSTU4145PublicKey(
											cka, value);
									pubKeys.add(publicKey.getPublicKey());
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPublicKey = true;
								} else if (cka_info.equals("LAG2")) { // Private
																		// Key
																		// DSTU4145
									P11DSTU4145PrivateKey privateKey = new P11DSTU4145PrivateKey(
											cka, value);
									privKeys.add(privateKey.getPrivateKey());
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPrivateKey = true;
								} else if (cka_info.equals("RSA1")) { // Public
																		// Key
																		// RSA
									P11TokenRSAPublicKey publicKey = new P11TokenRSAPublicKey(
											cka, value);
									pubKeys.add(publicKey.publicKey);
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPublicKey = true;
								} else if (cka_info.equals("RSA2")) { // Private
																		// Key
																		// RSA
									P11TokenRSAPrivateKey privateKey = new P11TokenRSAPrivateKey(
											cka, value);
									privKeys.add(privateKey.getPrivateKey());
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPrivateKey = true;
								} else if (cka_info.equals("MAG1")) { // Public
																		// Key
																		// GOST
									P11GOST34310PublicKey publicKey = new P11GOST34310PublicKey(
											cka, value);
									pubKeys.add(publicKey.getPublicKey());
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPublicKey = true;
								} else if (cka_info.equals("MAG2")) { // Private
																		// Key
																		// GOST
									P11GOST34310PrivateKey privateKey = new P11GOST34310PrivateKey(
											cka, value);
									privKeys.add(privateKey.getPrivateKey());
									hObjectTemp1.add(hObjectTempKey.get(i));
									isPrivateKey = true;
								}
							} catch (Exception ex) {
								// Any key parse failure appends null to privKeys and counts as the
								// private key, whichever tag the object had.
								privKeys.add(null);
								isPrivateKey = true;
								System.out.println(name + ": " + ex.getMessage());
							}
						}
					}
				}

				// Each part not found gets a "" or null placeholder, so every vector gains an
				// entry for this alias.
				if (!isName) {
					friendlyName.add("");
				}

				if (!isChain) {
					certs.add(null);
					certChain.add(null);
				}

				if (!isPrivateKey) {
					privKeys.add(null);
				}

				if (!isPublicKey) {
					pubKeys.add(null);
				}

				// The handles collected for this alias are what delete(X509Certificate) destroys.
				hObjects.add(hObjectTemp1);

			}

			// ----------------------------------------------------------------
			// Set Key
			for (int i = aliases.size() - aliasesCKA.size(); i < aliases.size(); i++) {

				// Only the card-token entries at the tail are revisited. A DSTU4145 or GOST 34.310
				// private key is rebuilt with the S-box taken from its public key and packed by
				// GOST28147Cipher.packSBox. A missing or mismatched public key throws, and that
				// aborts load.
				PrivateKey privKey = privKeys.get(i);
				PublicKey pubKey = pubKeys.get(i);

				if (privKey instanceof DSTU4145PrivateKey) {
					BigInteger bDSTUKey = ((DSTU4145PrivateKey) privKey)
							.getKey();
					AlgorithmParameterSpec params = ((DSTU4145PrivateKey) privKey)
							.getParameters()
							.getParams();

					// SBox
					if (pubKey == null)
						throw new Exception("DSTU4145PublicKey is null.");
					if (!(pubKey instanceof DSTU4145PublicKey))
						throw new Exception("PublicKey ("
								+ pubKey.getClass().getName()
								+ ") not comply with PrivateKey ("
								+ privKey.getClass().getName() + ").");
					// The S-box comes from the public key's parameter spec, which must be a
					// ParametersWithSBox. Any other spec type fails the cast and aborts load.
					byte[] sbox = ((ParametersWithSBox) ((DSTU4145PublicKey) pubKey)
							.getParameterSpec()).getSBox();
					sbox = GOST28147Cipher.packSBox(sbox);
					ParametersWithSBox jca_spec = new ParametersWithSBox(
							params, sbox);

					DSTU4145PrivateKey key = new DSTU4145PrivateKey(bDSTUKey,
							jca_spec);
					privKeys.set(i, key);

				}

				else if (privKey instanceof GOST34310PrivateKey) {

					BigInteger x = ((GOST34310PrivateKey) privKey).getX();
					GOST34310Parameters params_d = ((GOST34310PrivateKey) privKey)
							.getParameters();

					// SBox
					if (pubKey == null)
						throw new Exception("GOST34310PublicKey is null.");
					if (!(pubKey instanceof GOST34310PublicKey))
						throw new Exception("PublicKey ("
								+ pubKey.getClass().getName()
								+ ") not comply with PrivateKey ("
								+ privKey.getClass().getName() + ").");
					byte[] sbox = ((GOST34310PublicKey) pubKey).getParameters()
							.getSBox();
					sbox = GOST28147Cipher.packSBox(sbox);

					// The domain parameters p, q and a are kept from the private key, and only the
					// S-box is replaced by the packed one from the public key.
					GOST34310ParameterSpec params = new GOST34310ParameterSpec(
							params_d.getP(), params_d.getQ(), params_d.getA(),
							sbox);

					GOST34310PrivateKey key = new GOST34310PrivateKey(x, params);
					privKeys.set(i, key);

				}

			}

			// Set again at the end so that native-only and omitInitialize loads also end up
			// initialised.
			isKeyStoreInit = true;

		} catch (Exception e) {
			// Only the message is carried over; the original exception type and its cause are not
			// kept.
			throw new IOException(e.getMessage());
		}

	}

	public String getPkcs11Info() {
		return pkcs11Info;
	}

	private void checkInit() throws IOException {
		// Guards the getters and signing calls until load has run on this instance.
		if (isKeyStoreInit == false)
			throw new IOException(
					"Store is not initialized - use load(password)");
	}

	public Vector<String> getAliases() throws IOException {
		// Returns the live vector, so later loads and any changes the caller makes show through on
		// both sides.
		checkInit();
		return this.aliases;
	}

	public X509Certificate getCert(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		// Returns null for an unknown alias. An entry without a certificate also gives null.
		if ((index >= 0) && (index < certs.size()))
			return this.certs.get(index);
		return null;
	}

	/**
	 * Returns the live vector without calling checkInit, so it is empty before load. The same
	 * holds for the three getters below.
	 */
	public Vector<X509Certificate> getCertificates() {
		return this.certs;
	}

	public Vector<PublicKey> getPublicKeys() {
		return this.pubKeys;
	}

	public Vector<PrivateKey> getPrivateKeys() {
		return this.privKeys;
	}

	public Vector<X509Certificate[]> getCertChains() {
		return this.certChain;
	}

	public Vector<String> getFriendlyName() {
		return this.friendlyName;
	}

	public String getFriendlyName(X509Certificate cert) throws IOException {
		checkInit();
		// The first entry whose certificate equals cert is used. Passing null matches the first
		// entry whose certificate is null.
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size()))
			return this.friendlyName.get(index);
		return null;
	}

	/**
	 *
	 * @return aliases to certificates
	 * @throws IOException
	 */
	public String getAlias(X509Certificate cert) throws IOException {
		checkInit();
		// Certificates are matched with equals, so a certificate decoded again from the same bytes
		// still finds its entry.
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size()))
			return this.aliases.get(index);
		return null;
	}

	/**
	 *
	 * @return privateKey
	 * @throws IOException
	 */
	public PrivateKey getPrivateKey(X509Certificate cert) throws IOException {
		checkInit();
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size()))
			return this.privKeys.get(index);
		return null;
	}

	/**
	 *
	 * @return publicKey
	 * @throws IOException
	 */
	public PublicKey getPublicKey(X509Certificate cert) throws IOException {
		checkInit();
		int index = this.certs.indexOf(cert);
		// Bounded by certs, but the value is read from pubKeys at the same position.
		if ((index >= 0) && (index < certs.size()))
			return this.pubKeys.get(index);
		return null;
	}

	public X509Certificate[] getCertChain(X509Certificate cert)
			throws IOException {
		checkInit();
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < certs.size()))
			return this.certChain.get(index);
		return null;
	}

	public X509Certificate[] getCertChain(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		// Returns null for an unknown alias, and for an entry that has no chain.
		if ((index >= 0) && (index < aliases.size()))
			return this.certChain.get(index);
		return null;
	}

	/**
	 *
	 * @return publicKey to certificates
	 * @throws IOException
	 */
	public PublicKey getPublicKey(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		if ((index >= 0) && (index < pubKeys.size()))
			return this.pubKeys.get(index);
		return null;
	}

	/**
	 *
	 * @return privateKey to certificates
	 * @throws IOException
	 */
	public PrivateKey getPrivateKey(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		if ((index >= 0) && (index < privKeys.size()))
			return this.privKeys.get(index);
		return null;
	}

	/**
	 *
	 * @return friendlyName
	 * @throws IOException
	 */
	public String getFriendlyName(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		// Returns "" for an unknown alias, while the certificate overload returns null in that
		// case.
		if ((index >= 0) && (index < friendlyName.size()))
			return this.friendlyName.get(index);
		return "";
	}

	/**
	 *
	 * @return aliases Object Type
	 * @throws IOException
	 */
	public int getAliasesType(String alias) throws IOException {
		checkInit();
		int index = this.aliases.indexOf(alias);
		// A return of -1 means the alias is unknown. The writers loop on this value until a random
		// alias comes back as free.
		if ((index >= 0) && (index < aliasesTypes.size()))
			return this.aliasesTypes.get(index);
		return -1;
	}

	/**
	 *
	 * @return aliases Object Type
	 * @throws IOException
	 */
	public int getAliasesType(X509Certificate cert) throws IOException {
		checkInit();
		int index = this.certs.indexOf(cert);
		if ((index >= 0) && (index < aliasesTypes.size()))
			return this.aliasesTypes.get(index);
		return -1;
	}

	/**
	 *
	 * @return Returns name of the library loaded.
	 */
	public String getCardLibraryPkcs11() {
		return libPkcs11;
	}

	/**
	 *
	 * @return Returns name of the Card Terminal.
	 */
	public String getCardTerminal() {
		return cardTerminal;
	}

	/**
	 *
	 * @return Returns the Card Terminal selected number.
	 */
	public int getSlotNumber() {
		// Stays -1 until getInstance finds a terminal. It goes back to -1 after closeSession or a
		// failed getInstance, and it is not set in file-store mode.
		return slotNumber;
	}

	/**
	 *
	 * @return Returns the token slot ID.
	 */
	public long getSlotID() {
		// Stays -1 until load reads the slot list.
		return slotID;
	}

	/**
	 *
	 * @return Returns the card name found in the Windows registry.
	 */
	public String getCardName() {
		return cardName;
	}

	/**
	 *
	 * @return Returns the card crypto provider found in the Windows registry.
	 */
	public String getCardProvider() {
		return cardProvider;
	}

	public byte[] getCardATR() {
		// Returns the stored array itself, so changes the caller makes alter the shared value.
		return cardATR;
	}

	/**
	 * Return new instance of PCSC.
	 *
	 * @param libPkcs11_
	 *            PKCS#11 library; a name containing cesaris_file.dll selects
	 *            the file store.
	 * @param cardTerminal_
	 *            Part of the card terminal name to select.
	 * @param isMessageBox_
	 *            Show a message box when the card is not present.
	 * @param omitInitialize
	 *            Skip the KeyStore initialization.
	 * @return PCSC
	 */
	public synchronized static PCSC getInstance(String libPkcs11_,
			String cardTerminal_, boolean isMessageBox_, boolean omitInitialize) throws IOException {

		// These static values are reset so an earlier call's session, store and provider name do
		// not carry over. cardName, cardProvider and pkcs11 are not reset here.
		PCSC.omitInitialize = omitInitialize;

		session = -1;
		slotNumber = -1;

		keyStore = null;
		providerName = "";

		// filestore
		if (libPkcs11_.indexOf("cesaris_file.dll") != -1) {
			// A library path containing the file-store marker name skips all terminal and PKCS#11
			// setup, but only on Windows. load then returns without reading anything.
			if (PCSC.isWindows == true) {
				isFileStore = true;
				cardATR = new byte[0];
				return new PCSC(libPkcs11_, cardTerminal_);
			} else {
				throw new IOException("OS Windows only supported.");
			}
		}

		isFileStore = false;

		try {

			/**
			 * Card Terminals
			 */
			slotNumber = 0;
			CardTerminal cardTerminal = null;

			TerminalFactory sct = TerminalFactory.getDefault();

			CardTerminals cardTerminals = sct.terminals();
			if (cardTerminals == null)
				throw new IOException("Card Terminals is not present.");

			List<CardTerminal> list = cardTerminals.list();
			if ((list == null) || (list.size() == 0))
				throw new IOException("Card Terminals is not present.");

			// slotNumber counts the terminals before the first one whose name contains the filter.
			// For example, terminals [A, B Reader, C] with filter "B" give 1, and an empty filter
			// matches the first terminal, giving 0. With no match, the last terminal is used and
			// slotNumber equals the list size.
			for (int i = 0; i < list.size(); i++) {
				cardTerminal = list.get(i);

				if (cardTerminal.getName().indexOf(cardTerminal_) != -1) {
					break;
				}

				slotNumber++;
			}

			/**
			 * Card
			 */
			Card card = null;
			try {
				// The "*" argument accepts any protocol the terminal and card agree on.
				card = cardTerminal.connect("*");
			} catch (CardNotPresentException e) {

				if (isMessageBox_) {
					JOptionPane
							.showMessageDialog(
									null,
									"\n" + "Card not present. Insert card ...." + "\n",
									"Card not present",
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					System.err
							.println("Card not present. Insert card ....");
				}

				// Waits up to 5000 ms, then tries once more. A second failure goes to the outer
				// catch and becomes an IOException.
				cardTerminal.waitForCardPresent(5000);
				card = cardTerminal.connect("*");

			}

			// If card is null, the method skips all setup and returns null at the end.
			if (card != null) {

				cardATR = card.getATR().getBytes();

				// Check windows-registry
				if (isWindows) {
					// Looks through the registered smart cards for one whose stored ATR matches
					// the inserted card, to find its name and crypto provider.
					WindowsRegistry windowsRegistry = new WindowsRegistry();
					RegistryKey regKey = windowsRegistry.openKey(
							WindowsRegistry.HKEY_LOCAL_MACHINE,
							"SOFTWARE\\Microsoft\\Cryptography\\Calais\\SmartCards");

					List<String> cards_available = windowsRegistry.listKeys(regKey);

					for (int j = 0; j < cards_available.size(); j++) {

						String cards = cards_available.get(j);
						RegistryKey cardKey = windowsRegistry.openKey(regKey,
								cards);
						try {
							String atr_string = windowsRegistry.readBinary(
									cardKey, "ATR");
							// The registry's ATR text is hex-decoded and compared byte by byte. A
							// card whose values cannot be read is skipped.
							if (ByteUtils.equals(cardATR, Hex.decode(atr_string))) {
								cardName = cards;
								cardProvider = windowsRegistry.readMulti(cardKey,
										"Crypto Provider");
								break;
							}
						} catch (Exception ex) {
						}

					}
				}

				// The configuration is built from the library path, the terminal index and the
				// name filter. Building it also sets providerName.
				InputStream config = PCSC
						.getTokenConfigStream(libPkcs11_, slotNumber, cardTerminal_);

				Provider provider = null;
				try {
					// SunPKCS11's configure treats an argument that starts with "--" as inline
					// configuration text rather than a file name. The configured provider is added
					// to the global list, and any failure aborts getInstance.
					provider = Security.getProvider("SunPKCS11").configure("--" + new String(config.readAllBytes()));
					Security.addProvider(provider);
				} catch (Exception e) {
					throw new IOException("Error loading provider SunPKCS11: "
							+ e.toString());
				}

				// providerName is overwritten with the configured provider's actual name. initSign
				// uses it for native entries.
				providerName = provider.getName();

				// The KeyStore is bound to this provider instance but not loaded. load calls
				// keyStore.load.
				keyStore = KeyStore.getInstance("PKCS11", provider);

				// CKF_OS_LOCKING_OK with null mutex callbacks asks the library to use
				// operating-system locking for concurrent access.
				CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
				initArgs.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
				initArgs.CreateMutex = null;
				initArgs.DestroyMutex = null;
				initArgs.LockMutex = null;
				initArgs.UnlockMutex = null;
				initArgs.pReserved = null;

				// The wrapper skips C_Initialize when omitInitialize is true. The same flag also
				// switches load to reading certificate objects directly.
				pkcs11 = PKCS11.getInstance(libPkcs11_, "C_GetFunctionList",
						initArgs, PCSC.omitInitialize);

				PKCS11.loadNative();

				// Проверка исключения
				pkcs11Info = pkcs11.C_GetInfo().toString();

				return new PCSC(libPkcs11_, cardTerminal_);

			}

		} catch (Exception e) {
			// On any failure, slotNumber goes back to -1 so later calls do not use a half-chosen
			// slot.
			slotNumber = -1;
			throw new IOException(e.getMessage());
		}

		return null;

	}

	private static InputStream getTokenConfigStream(String libPkcs11,
			Integer slotListIndex, String cardTerminalFilter) throws Exception {
		// Builds the SunPKCS11 configuration text: a comment line, then the library, name and
		// slotListIndex lines. It also sets the static providerName as a side effect.
		String endLine = "\r\n";
		String cfg = null;
		String slotListIndexStr = slotListIndex.toString();
		String slotkey = "slot=";
		// For library names containing this substring, the last character of the library path must
		// be a digit, or Integer.valueOf throws and getInstance fails.
		if (libPkcs11.indexOf("Rainbow") != -1) {
			slotkey = "slotListIndex=";

			int deviceCount = Integer.valueOf(libPkcs11.charAt(libPkcs11
					.length() - 1) + "");
			slotListIndexStr = slotkey + "1" + deviceCount;
		} else {
			slotListIndexStr = slotkey + slotListIndexStr;
		}

		// The filter is trimmed, cut at its first space, and replaced by "SmartCard" when empty.
		// For example, "Alpha Reader 1" with index 0 gives the name "SunPKCS11-Alpha_0".
		cardTerminalFilter = cardTerminalFilter.trim();

		int intStr = cardTerminalFilter.indexOf(" ");
		if (intStr != -1)
			cardTerminalFilter = cardTerminalFilter.substring(0, intStr);

		if (cardTerminalFilter.equals(""))
			cardTerminalFilter = "SmartCard";

		providerName = "SunPKCS11-" + cardTerminalFilter + "_" + slotListIndex;

		cfg = "#LRA To CA Transmission Token"
				+ endLine
				+ "library="
				+ libPkcs11.replace('\\', '/')
				+ endLine
				+ "name="
				+ providerName
				+ endLine
				+ "slotListIndex=" + slotListIndex;

		// getBytes uses the platform's default charset, so library paths with non-ASCII characters
		// are encoded in that charset.
		return new ByteArrayInputStream(cfg.getBytes());
	}

	// ----------------------------------------------------------------
	// Digital Signature API
	// ----------------------------------------------------------------

	/**
	 * Initializes signing with the provider matching the key's object type.
	 */
	public void initSign(String algorithm, PrivateKey privKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException {

		// The key is matched with indexOf, so it must equal an entry in this instance's privKeys.
		// Before load that vector is empty and this always throws.
		int index = this.privKeys.indexOf(privKey);
		if (index == -1)
			throw new InvalidKeyException("Key not found.");

		int objType = this.aliasesTypes.get(index);

		if (objType == OBJ_TYPE_NATIVE) {
			// Native entries sign through the SunPKCS11 provider that getInstance configured.
			signature = Signature.getInstance(algorithm, providerName);
		}

		if ((objType == OBJ_TYPE_AMB_CARD_TOKEN)
				|| (objType == OBJ_TYPE_AMB_FILE_TOKEN)) {
			signature = Signature.getInstance(algorithm, "AMB");
		}

		// The Signature object is kept in the instance, and updateSign and sign continue on it.
		signature.initSign(privKey);

	}

	public void updateSign(byte[] bytes) throws SignatureException {
		try {
			// checkInit only confirms that load ran. initSign must already have set the signature,
			// or the next call fails on null.
			checkInit();
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
		signature.update(bytes);
	}

	public byte[] sign() throws SignatureException {
		try {
			checkInit();
		} catch (Exception e) {
			throw new SignatureException(e.getMessage());
		}
		return signature.sign();
	}

	// ----------------------------------------------------------------

	// ----------------------------------------------------------------
	// write
	// ----------------------------------------------------------------
	public String writeToCard(X509Certificate certificate, String alias)
			throws IOException {

		checkInit();

		if (certificate == null)
			throw new IOException("Certificate must be not null.");

		// The alias must have at least 20 characters. The stored label is the alias plus "-keyx"
		// or "-sign", an algorithm number and "-cert". For example, alias X with a DSTU4145PB key
		// that allows key agreement gives "X-keyx-807-cert".
		if ((alias == null) || (alias.equals("")) || (alias.length() < 20))
			throw new IOException("Alias is incorrect.");

		// The session comes from load, so writes need a session that load opened and closeSession
		// has not ended.
		if (session == -1)
			throw new IOException("Session is not initialized.");

		String labelAlias = alias;
		PublicKey inPublicKey = certificate.getPublicKey();

		// Falls back to the key's own algorithm name when JCA.getName returns null.
		String jcaAlgName = JCA.getName(inPublicKey.getAlgorithm());
		if (jcaAlgName == null)
			jcaAlgName = inPublicKey.getAlgorithm();

		// check key Usage
		boolean[] keyUsage = certificate.getKeyUsage();

		// Per X.509, bits 2, 3 and 4 are keyEncipherment, dataEncipherment and keyAgreement. A
		// certificate that has none of them, and does have a key usage extension, is labelled
		// "-sign".
		if (keyUsage == null) {
			labelAlias = labelAlias + "-keyx";
		} else if ((keyUsage[2] == true) || (keyUsage[4] == true)
				|| (keyUsage[3] == true)) {
			labelAlias = labelAlias + "-keyx";
		} else {
			labelAlias = labelAlias + "-sign";
		}

		// RSA certificates need this extended key usage OID. They are then numbered by the
		// algorithm of the certificate's signature rather than by their own key.
		if (jcaAlgName.indexOf("RSA") != -1) {

			java.util.List extendedKeyUsage = null;
			try {
				extendedKeyUsage = certificate.getExtendedKeyUsage();
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}

			if (extendedKeyUsage == null || !extendedKeyUsage
					.contains("1.2.804.2.1.1.1.1.1"))
				throw new IOException("Key Not Supported");

			jcaAlgName = certificate.getSigAlgName();

			jcaAlgName = JCA.getName(jcaAlgName);
			if (jcaAlgName == null)
				jcaAlgName = certificate.getSigAlgName();

			if (jcaAlgName.indexOf("GOST34310") != -1) {
				labelAlias = labelAlias + "-804";
			} else if (jcaAlgName.indexOf("DSTU4145PB") != -1) {
				labelAlias = labelAlias + "-805";
			} else if (jcaAlgName.indexOf("DSTU4145ONB") != -1) {
				labelAlias = labelAlias + "-806";
			} else {
				throw new IOException("Unsupported algorithm: " + jcaAlgName);
			}

		} else if (jcaAlgName.indexOf("DSTU4145") != -1) {

			// A DSTU4145 name with neither the PB nor the ONB suffix adds no number, giving a
			// label such as "X-sign-cert".
			if (jcaAlgName.indexOf("DSTU4145PB") != -1) {

				if ((keyUsage != null) && (keyUsage[4] == true)) {
					labelAlias = labelAlias + "-807";
				} else {
					labelAlias = labelAlias + "-805";
				}

			} else if (jcaAlgName.indexOf("DSTU4145ONB") != -1) {

				if ((keyUsage != null) && (keyUsage[4] == true)) {
					labelAlias = labelAlias + "-808";
				} else {
					labelAlias = labelAlias + "-806";
				}

			}

		} else if (jcaAlgName.indexOf("GOST34310") != -1) {
			labelAlias = labelAlias + "-804";
		} else {
			throw new IOException("Unsupported algorithm: " + jcaAlgName);
		}

		labelAlias = labelAlias + "-cert";

		// Cert
		CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[5];
		// Stored as a public token data object holding the DER-encoded certificate. load later
		// reads it back through the "-cert" part of its label.
		pTemplate[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
				PKCS11Constants.CKO_DATA);
		pTemplate[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
		pTemplate[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, labelAlias);
		pTemplate[3] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false);
		try {
			pTemplate[4] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE,
					certificate.getEncoded());
			pkcs11.C_CreateObject(session, pTemplate);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

		// Returned so callers can derive the other labels of the same entry.
		return labelAlias;

	}

	public void writeToCard(String friendlyName, String fnameAlias)
			throws IOException {

		checkInit();

		CK_ATTRIBUTE[] pTemplate1 = new CK_ATTRIBUTE[5];
		pTemplate1[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
				PKCS11Constants.CKO_DATA);
		pTemplate1[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
		// A null or empty name writes nothing. This check runs before checking the session, so it
		// also returns quietly when no session is open.
		if ((friendlyName == null) || (friendlyName.equals(""))) // NULL
			return;
		else {

			pTemplate1[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL,
					fnameAlias);
			pTemplate1[3] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false);
			// UTF-16LE matches the decoding load applies to "-fname" objects.
			pTemplate1[4] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE,
					friendlyName.getBytes("UTF-16LE"));
			try {
				pkcs11.C_CreateObject(session, pTemplate1);

			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}

		}

	}

	public void writeToCardNative(PrivateKey privateKey,
			java.security.cert.Certificate[] certChain, String alias)
			throws IOException {

		checkInit();

		if (privateKey == null)
			throw new IOException("Private Key must be not null.");

		if ((certChain == null) || (certChain.length == 0))
			throw new IOException("Certificate chain must be not null.");

		// Container
		if ((alias == null) || (alias.equals(""))) {
			// Draws 16 random bytes, hex-encodes them to 32 characters and splits them 8-4-4-4-12
			// with dashes. It draws again until getAliasesType reports the alias as unused.
			SecureRandom random = Registry.getSecureRandom();
			random.setSeed(new java.util.Date().toString().getBytes());
			byte token[] = new byte[16];
			while (true) {
				random.nextBytes(token);
				alias = Hex.encode(token);
				alias = alias.substring(0, 8) + "-" + alias.substring(8, 12)
						+ "-" + alias.substring(12, 16) + "-"
						+ alias.substring(16, 20) + "-"
						+ alias.substring(20);
				if (this.getAliasesType(alias) == -1)
					break;
			}
		}

		try {
			// Writes through the KeyStore with the password from load. The vectors do not show the
			// new entry until load runs again.
			keyStore.setKeyEntry(alias, privateKey, PCSC.password,
					certChain);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

	}

	public void writeToCardNative(X509Certificate certificate, String alias)
			throws IOException {

		checkInit();

		if (certificate == null)
			throw new IOException("Certificate must be not null.");

		// Container
		if ((alias == null) || (alias.equals(""))) {
			SecureRandom random = Registry.getSecureRandom();
			random.setSeed(new java.util.Date().toString().getBytes());
			byte token[] = new byte[16];
			while (true) {
				random.nextBytes(token);
				alias = Hex.encode(token);
				alias = alias.substring(0, 8) + "-" + alias.substring(8, 12)
						+ "-" + alias.substring(12, 16) + "-"
						+ alias.substring(16, 20) + "-"
						+ alias.substring(20);
				if (this.getAliasesType(alias) == -1)
					break;
			}
		}

		try {
			java.security.cert.Certificate certChain[] = new java.security.cert.Certificate[1];
			certChain[0] = certificate;
			// The certificate is stored as a one-element chain with a null key. What the store
			// does with a null key is up to the PKCS11 KeyStore.
			keyStore.setKeyEntry(alias, null, PCSC.password,
					certChain);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}

	}

	public void writeToCard(PublicKey publicKey, PrivateKey privateKey,
			X509Certificate certificate, String friendlyName, int providerNumber)
			throws IOException {

		// Writes up to four data objects that share one random prefix: "-pub", "-pri", then
		// "-fname" and "-cert" when those are given. For example, a DSTU4145PB pair with
		// providerNumber 805 gives labels such as "X-sign-805-pub" and "X-sign-805-pri", which
		// load groups back under "X".
		checkInit();

		if (privateKey == null)
			throw new IOException("Private Key must be not null.");

		if ((publicKey == null) && (certificate == null))
			throw new IOException("PublicKey or Certificate must be not null.");

		// When no public key is passed, it is taken from the certificate.
		if (publicKey == null)
			publicKey = certificate.getPublicKey();

		if (session == -1)
			throw new IOException("Session is not initialized.");

		try {

			String fNameAlias = null;
			String labelAlias = null;

			// Container
			SecureRandom random = Registry.getSecureRandom();
			random.setSeed(new java.util.Date().toString().getBytes());
			byte token[] = new byte[16];

			while (true) {
				random.nextBytes(token);
				fNameAlias = Hex.encode(token);
				fNameAlias = fNameAlias.substring(0, 8) + "-"
						+ fNameAlias.substring(8, 12) + "-"
						+ fNameAlias.substring(12, 16) + "-"
						+ fNameAlias.substring(16, 20) + "-"
						+ fNameAlias.substring(20);
				if (this.getAliasesType(fNameAlias) == -1)
					break;
			}

			labelAlias = fNameAlias;

			// RSA keys are labelled "-keyx" and every other algorithm "-sign".
			String keyUsage = "-sign";
			if (!publicKey.getAlgorithm().equals("RSA"))
				keyUsage = "-sign";
			else
				keyUsage = "-keyx";

			labelAlias = labelAlias + keyUsage;

			String current_sign = "";

			String sign_alg_id = publicKey.getAlgorithm();

			// PublicKey DSTU4145
			if (sign_alg_id.equals("DSTU4145PB")
					|| sign_alg_id.equals("1.2.804.2.1.1.1.1.3.1.1")) {
				// providerNumber must match the key's algorithm, or the write stops before
				// anything is created on the card.
				if (providerNumber == 805) {
					current_sign = "-805";
				} else
					throw new IOException("Unsupported providerNumber: "
							+ providerNumber);

			} else if (sign_alg_id.equals("DSTU4145ONB")
					|| sign_alg_id.equals("1.2.804.2.1.1.1.1.3.1.2")) {
				if (providerNumber == 806) {
					current_sign = "-806";
				} else
					throw new IOException("Unsupported providerNumber: "
							+ providerNumber);

			} else if (sign_alg_id.equals("GOST34310")
					|| sign_alg_id.equals("1.2.804.2.1.1.1.1.3.2")) {
				if (providerNumber == 804) {
					current_sign = "-804";
				} else
					throw new IOException("Unsupported providerNumber: "
							+ providerNumber);

			} else if (sign_alg_id.equals("RSA")) {
				// An RSA key goes under the number of the signature algorithm it serves, as an
				// RSA certificate does in writeToCard(X509Certificate, String).
				if (providerNumber == 804 || providerNumber == 805 || providerNumber == 806) {
					current_sign = "-" + providerNumber;
				} else
					throw new IOException("Unsupported providerNumber: "
							+ providerNumber);

			} else {
				throw new IOException("Unsupported providerNumber: "
						+ providerNumber);
			}

			labelAlias = labelAlias + current_sign;
			// The public and private objects share labelAlias and differ only in their "-pub" and
			// "-pri" suffixes.
			String label_pub = labelAlias + "-pub";

			// Public Key
			CK_ATTRIBUTE[] pTemplate = new CK_ATTRIBUTE[6];
			// The public key is stored as a public data object. CKA_APPLICATION carries the format
			// tag that load reads from its first four characters.
			pTemplate[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
					PKCS11Constants.CKO_DATA);
			pTemplate[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
			pTemplate[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL,
					label_pub);
			pTemplate[3] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false);

			// DSTU4145
			char[] cka;
			byte[] cka_bytes;
			if (publicKey instanceof DSTU4145PublicKey) {

				P11DSTU4145PublicKey p_key = new P11DSTU4145PublicKey(
						(DSTU4145PublicKey) publicKey);
				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else
			// GOST34310
			if (publicKey instanceof GOST34310PublicKey) {

				P11GOST34310PublicKey p_key = new P11GOST34310PublicKey(
						(GOST34310PublicKey) publicKey);
				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else
			// RSA
			if ((publicKey instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey)
					|| (publicKey instanceof java.security.interfaces.RSAPublicKey)) {

				P11TokenRSAPublicKey p_key = null;

				if (publicKey instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey)
					p_key = new P11TokenRSAPublicKey(
							(com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey) publicKey);
				else if (publicKey instanceof java.security.interfaces.RSAPublicKey)
					p_key = new P11TokenRSAPublicKey(
							(java.security.interfaces.RSAPublicKey) publicKey);
				else
					throw new IOException("Unsupported publicKey type: "
							+ publicKey.getClass().getName());

				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else {
				throw new IOException("Unsupported publicKey type: "
						+ publicKey.getClass().getName());
			}

			pTemplate[4] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE,
					cka_bytes);
			pTemplate[5] = new CK_ATTRIBUTE(PKCS11Constants.CKA_APPLICATION,
					cka);
			// Objects are created one at a time, so if a later step fails, the objects already
			// written stay on the card.
			pkcs11.C_CreateObject(session, pTemplate);

			// Private Key
			String label_pri = labelAlias + "-pri";

			// Unlike the public part, the private part is marked CKA_PRIVATE and modifiable.
			CK_ATTRIBUTE[] pTemplatePri = new CK_ATTRIBUTE[7];
			pTemplatePri[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
					PKCS11Constants.CKO_DATA);
			pTemplatePri[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
			pTemplatePri[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL,
					label_pri);
			pTemplatePri[3] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE,
					true);
			pTemplatePri[4] = new CK_ATTRIBUTE(
					PKCS11Constants.CKA_MODIFIABLE, true);

			// The S-box is copied from the public key, which must be a DSTU4145PublicKey here. A
			// different type fails the cast, and that is rethrown as an IOException.
			if (privateKey instanceof DSTU4145PrivateKey) {

				// set SBox
				P11DSTU4145PrivateKey p_key = new P11DSTU4145PrivateKey(
						(DSTU4145PrivateKey) privateKey);
				// Get publicKey SBox
				p_key.setSBox(((ParametersWithSBox) ((DSTU4145PublicKey) publicKey)
						.getParameterSpec()).getSBox());

				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else
			// GOST34310
			if (privateKey instanceof GOST34310PrivateKey) {

				// set SBox
				P11GOST34310PrivateKey p_key = new P11GOST34310PrivateKey(
						(GOST34310PrivateKey) privateKey);
				// Get publicKey SBox
				p_key.setSBox(((GOST34310PublicKey) publicKey).getParameters()
						.getSBox());
				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else
			// RSA
			if ((privateKey instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey)
					|| (privateKey instanceof java.security.interfaces.RSAPrivateKey)) {

				// Both the wrapper's RSA interface and the JDK one are accepted. The private-key
				// encoding also needs the public exponent from the public key.
				BigInteger PublicExponent;
				if (publicKey instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey)
					PublicExponent = ((com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPublicKey) publicKey)
							.getPublicExponent();
				else if (publicKey instanceof java.security.interfaces.RSAPublicKey)
					PublicExponent = ((java.security.interfaces.RSAPublicKey) publicKey)
							.getPublicExponent();
				else
					throw new IOException("Unsupported publicKey type: "
							+ publicKey.getClass().getName());

				P11TokenRSAPrivateKey p_key = null;

				if (privateKey instanceof com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey)
					p_key = new P11TokenRSAPrivateKey(
							(com.ixvolix.security.crypto.pkcs.pkcs1.interfaces.RSAPrivateKey) privateKey,
							PublicExponent);
				else if (privateKey instanceof java.security.interfaces.RSAPrivateKey)
					p_key = new P11TokenRSAPrivateKey(
							(java.security.interfaces.RSAPrivateKey) privateKey,
							PublicExponent);
				else
					throw new IOException("Unsupported privateKey type: "
							+ privateKey.getClass().getName());

				cka = p_key.getCKA_APPLICATION();
				cka_bytes = p_key.getCKA_VALUE();

			} else {
				throw new IOException("Unsupported privateKey type: "
						+ privateKey.getClass().getName());
			}

			pTemplatePri[5] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE,
					cka_bytes);
			pTemplatePri[6] = new CK_ATTRIBUTE(
					PKCS11Constants.CKA_APPLICATION, cka);

			pkcs11.C_CreateObject(session, pTemplatePri);

			// ----------------------------------------------------------------
			// Fname
			CK_ATTRIBUTE[] pTemplateFName = new CK_ATTRIBUTE[5];
			pTemplateFName[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS,
					PKCS11Constants.CKO_DATA);
			pTemplateFName[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN,
					true);

			// An empty or null friendly name writes no "-fname" object. load then gives this entry
			// "".
			if ((friendlyName == null) || (friendlyName.equals(""))) // NULL
				;
			else {

				String label_fname = labelAlias + "-fname";

				pTemplateFName[2] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_LABEL, label_fname);
				pTemplateFName[3] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_PRIVATE, false);
				pTemplateFName[4] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_VALUE,
						friendlyName.getBytes("UTF-16LE"));

				pkcs11.C_CreateObject(session, pTemplateFName);

			}

			// ----------------------------------------------------------------
			// Cert
			if (certificate != null) {

				String label_cert = labelAlias + "-cert";

				// The friendly-name template is reused: positions 0 and 1 keep the class and token
				// flag, and positions 2 to 4 are replaced for the certificate.
				pTemplateFName[2] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_LABEL, label_cert);
				pTemplateFName[3] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_PRIVATE, false);
				pTemplateFName[4] = new CK_ATTRIBUTE(
						PKCS11Constants.CKA_VALUE, certificate.getEncoded());

				pkcs11.C_CreateObject(session, pTemplateFName);

			}

		} catch (Exception e) {
			// Only the message is kept, so a PKCS#11 error code appears only if it is part of that
			// message.
			throw new IOException(e.getMessage());
		}

	}

	public void closeSession() throws IOException {
		// A failed logout is ignored. State is reset only if close succeeds. Otherwise the error
		// is swallowed and the old session value stays.
		try {
			try {
				pkcs11.C_Logout(session);
			} catch (Exception e) {
			}
			pkcs11.C_CloseSession(session);
			session = -1;
			// These fields are static, so every instance loses its session and key store. An
			// instance's isKeyStoreInit stays as it was.
			slotNumber = -1;
			keyStore = null;

		} catch (Exception e) {
		}

	}

	public long getSession() {
		return session;
	}

	public PKCS11 getPKCS11() {
		return pkcs11;
	}

	public KeyStore getKeyStore() {
		// Null before getInstance, in file-store mode, and after closeSession.
		return keyStore;
	}

	public boolean delete(String in_alias) throws IOException {

		// Tries the KeyStore first and then raw PKCS#11 objects. Returns true if either path
		// removes something. checkInit is not called.
		boolean isGo = false;

		if ((keyStore != null) && (aliases.indexOf(in_alias) != -1))
			try {
				// The alias's vector index picks its raw KeyStore name. Indexes past the native
				// block use the alias itself. If no KeyStore listing was made, this lookup throws,
				// the error is logged, and the token path runs instead.
				String[] nativeLabels = slotLabels.get(-1L);
				int index = aliases.indexOf(in_alias);
				keyStore.deleteEntry(index < nativeLabels.length ? nativeLabels[index] : in_alias);
				long oldSession = session;
				// Constructing an instance resets the shared static session. The old handle is
				// saved and put back so that the reload below reuses the open session.
				new PCSC(libPkcs11, cardTerminal);
				session = oldSession;
				load(PCSC.password);

				// Success means the alias no longer appears after the reload.
				if (aliases.indexOf(in_alias) == -1)
					isGo = true;

			} catch (Exception e) {
				System.out.println(in_alias + ": " + e.toString());
			}

		if (isGo == false) {

			// Uses the labels and handles from the last load, which are at matching positions. If
			// load never read a slot, labels is null and this throws to the caller.
			String[] labels = slotLabels.get(slotID);
			long[] hObject = slotObjects.get(slotID);

			// Удаляем только контейнер
			for (int i = 0; i < labels.length; i++) {

				// An exact label match destroys one object and stops. Only when none succeeds does
				// the next loop destroy every object whose label contains the alias.
				String label = labels[i];
				if (label.equals(in_alias)) {
					try {
						pkcs11.C_DestroyObject(session, hObject[i]);
						isGo = true;
						break;
					} catch (Exception ex) {
						System.out.println("DestroyObject " + in_alias + ": "
								+ ex.toString());
					}
				}
			}

			// Удаляем имя контейнера
			if (isGo == false)
				for (int i = 0; i < labels.length; i++) {

					String label = labels[i];
					int index = label.indexOf(in_alias);
					if (index != -1) {
						try {
							pkcs11.C_DestroyObject(session, hObject[i]);
							isGo = true;
						} catch (Exception ex) {
						}
					}
				}

			return isGo;

		}

		return isGo;

	}

	public boolean delete(X509Certificate cert) throws IOException {
		checkInit();

		// Starts as true, so an entry that has no token handles, or an unexpected type, counts as
		// deleted.
		boolean isGo = true;

		String alias = getAlias(cert);
		if (alias == null)
			return false;

		int aType = this.getAliasesType(cert);

		if (aType == OBJ_TYPE_NATIVE) {
			// native
			try {
				// Native entries come first in the vectors, so the certificate's index also picks
				// its raw KeyStore name from the -1L labels.
				keyStore.deleteEntry(slotLabels.get(-1L)[this.certs.indexOf(cert)]);
			} catch (Exception ex) {
				System.out.println("keyStore.deleteEntry " + alias + ": " + ex.toString());
				isGo = false;
			}
		} else if (aType == OBJ_TYPE_AMB_CARD_TOKEN) {
			// token
			Vector<Long> hObjectDelete = this.getHObject(cert);
			if ((hObjectDelete != null) && (hObjectDelete.size() > 0))
				for (int i = 0; i < hObjectDelete.size(); i++) {
					try {
						Long hObjectTemp = hObjectDelete.get(i);
						// Handles equal to -1 are skipped. Each other handle is destroyed
						// separately, and one failure does not stop the rest.
						if (hObjectTemp != -1)
							pkcs11.C_DestroyObject(session, hObjectDelete.get(i));
					} catch (PKCS11Exception ex) {
						System.out.println(alias + ": " + ex.toString());
						isGo = false;
					}
				}
		}

		return isGo;

	}

	/**
	 *
	 * @return Return certificate alias container (label)
	 * @throws IOException
	 */
	public String getCertContainer(X509Certificate cert) throws IOException {

		String alias = this.getAlias(cert);
		if (alias == null)
			return null;
		// Token labels are matched by substring and must end in "cert". If none matches, an exact
		// match among the KeyStore aliases is returned.
		String[] labels = slotLabels.get(slotID);
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				int index = label.indexOf(alias);
				if (index != -1) {
					if (label.endsWith("cert")) {
						return label;
					}
				}
			}

		labels = slotLabels.get(-1L); // KeyStore aliases
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				if (label.equals(alias)) {
					return label;
				}
			}

		return null;
	}

	/**
	 *
	 * @return Return certificate alias container (label)
	 * @throws IOException
	 */
	public String getCertContainer(String alias) throws IOException {

		// Same search as the certificate overload, but it takes the alias directly and does not
		// need load to have run. Before any load, both label lists are absent and the result is
		// null.
		String[] labels = slotLabels.get(slotID);
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				int index = label.indexOf(alias);
				if (index != -1) {
					if (label.endsWith("cert")) {
						return label;
					}
				}
			}

		labels = slotLabels.get(-1L); // KeyStore aliases
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				if (label.equals(alias)) {
					return label;
				}
			}

		return null;
	}

	/**
	 *
	 * @return Return public key alias container (label)
	 * @throws IOException
	 */
	public String getPublicKeyContainer(String alias) throws IOException {

		// Same search as getCertContainer, with the suffix "pub" for the public-key object.
		String[] labels = slotLabels.get(slotID);
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				int index = label.indexOf(alias);
				if (index != -1) {
					if (label.endsWith("pub")) {
						return label;
					}
				}
			}

		labels = slotLabels.get(-1L); // KeyStore aliases
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				if (label.equals(alias)) {
					return label;
				}
			}

		return null;
	}

	/**
	 *
	 * @return Return private key alias container (label)
	 * @throws IOException
	 */
	public String getPrivateKeyContainer(String alias) throws IOException {

		// Same search as getCertContainer, with the suffix "pri" for the private-key object.
		String[] labels = slotLabels.get(slotID);
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				int index = label.indexOf(alias);
				if (index != -1) {
					if (label.endsWith("pri")) {
						return label;
					}
				}
			}

		labels = slotLabels.get(-1L); // KeyStore aliases
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				if (label.equals(alias)) {
					return label;
				}
			}

		return null;
	}

	/**
	 *
	 * @return Return friendly name alias container (label)
	 * @throws IOException
	 */
	public String getFNameContainer(String alias) throws IOException {

		// Same search as getCertContainer, with the suffix "fname" for the friendly-name object.
		String[] labels = slotLabels.get(slotID);
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				int index = label.indexOf(alias);
				if (index != -1) {
					if (label.endsWith("fname")) {
						return label;
					}
				}
			}

		labels = slotLabels.get(-1L); // KeyStore aliases
		if (labels != null)
			for (int i = 0; i < labels.length; i++) {

				String label = labels[i];
				if (label.equals(alias)) {
					return label;
				}
			}

		return null;
	}

}
