/*
 * Static helpers read data out of X.509 certificates: turning PEM or Base64 text and raw bytes
 * into certificates through the JDK CertificateFactory, extracting subject alternative names, key
 * identifiers and subject directory attributes from extension bytes, and looking up one attribute
 * type in the issuer or subject distinguished name. getExtensionValue hands back each extension
 * wrapped in a DER OCTET STRING, so every extension reader first decodes or skips that wrapper
 * before parsing the inner structure. loadCertFromBase64 trims the PEM markers and delegates to
 * loadCertFromBytes, getSubjectDirectoryAttributesUA builds on getSubjectDirectoryAttributes, and
 * both DN getters share getPrincipalField. No state is kept between calls.
 */
package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1PrintableString;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.util.Base64;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.GeneralNames;

public class X509Utils
{
    /**
     * Returns null for a null certificate and an empty string when the extension is missing or
     * holds no names. Otherwise it returns one line per GeneralName, each ending in "\n". Only
     * directoryName and registeredID entries get a prefix; a tag outside 0 to 8 aborts the whole
     * call with an exception.
     */
    public static String getSubjectAlternativeName(X509Certificate certificate) throws Exception
    {
        if (certificate == null)
        {
            return null;
        }

        byte[] extensionValues = certificate.getExtensionValue(X509Extension.id_ce_SubjectAlternativeName.toString());

        if (extensionValues == null)
        {
            return "";
        }

        // Extraer el valor de la extension de certificado.
        ASN1OctetString octetString = new ASN1OctetString();
        ByteArrayInputStream bis = new ByteArrayInputStream(extensionValues);
        DERDecoder derDecoder = new DERDecoder(bis);

        // Decoding the OCTET STRING wrapper leaves the DER bytes of the GeneralNames SEQUENCE,
        // which DerValue then parses.
        octetString.decode(derDecoder);

        DerValue derValue = new DerValue(octetString.getByteArray());

        if (derValue == null)
        {
            return "";
        }

        // Parsear el AlternativeName
        GeneralNames genNames = new GeneralNames(derValue);

        if (genNames.size() == 0)
        {
            return "";
        }

        String subjAltName = "";

        // Names are appended in the order they appear in the extension.
        for (int index = 0 ; index<genNames.size() ; index++)
        {
            sun.security.x509.GeneralName genName = genNames.get(index);

            genName.encode(new DerOutputStream());

            int tag = genName.getName().getType();
            String nameText = genName.getName().toString();

            // tag values follow the GeneralName CHOICE tags of RFC 5280
            switch(tag)
            {
                case 0: // otherName
                    subjAltName += nameText + "\n";
                    break;
                case 1: // rfc822Name
                    subjAltName += nameText + "\n";
                    break;
                case 2: // dNSName
                    subjAltName += nameText + "\n";
                    break;
                case 3: // x400Address
                    subjAltName += nameText + "\n";
                    break;
                case 4: // directoryName
                    subjAltName += "directoryName:" + nameText + "\n";
                    break;
                case 5: // ediPartyName
                    subjAltName += nameText + "\n";
                    break;
                case 6: // uniformResourceIdentifier
                    subjAltName += nameText + "\n";
                    break;
                case 7: // iPAddress
                    subjAltName += nameText + "\n";
                    break;
                case 8: // registeredID
                    subjAltName += "registeredID " + nameText + "\n";
                    break;
                default:
                    throw new Exception("SubjectAltName of unknown type.");
            }
        }

        return subjAltName;
    }

    public static byte[] getIpAsArrayOfByte(String ipAsAText) throws UnknownHostException
    {
        InetAddress ia = null;

        ia = InetAddress.getByName(ipAsAText);

        return ia.getAddress();
    }

    /**
     * Accepts either PEM text or bare Base64. Any decoding or parsing failure inside the try makes
     * it return null instead of throwing.
     */
    public static X509Certificate loadCertFromBase64(String certBase64) {

        X509Certificate cert = null;

        String certStr = certBase64;

        int p = certStr.indexOf("-----BEGIN CERTIFICATE-----");

        if (p != -1) {

            String s = "-----BEGIN CERTIFICATE-----";

            // skip the header and the character following it
            certStr = certStr.substring(p + s.length() + 1);
        }

        String s4 = "-----END CERTIFICATE-----";

        int p4 = certStr.indexOf(s4);

        if (p4 != -1) {

            // The end marker and everything after it are cut off; without a marker, the whole
            // remaining text is decoded.
            certStr = certStr.substring(0, p4);
        }

        try {

            byte[] certBin = Base64.decode(certStr);

            if (certBin != null) {

                cert = loadCertFromBytes(certBin);
            }
        }
        catch (Exception e)
        {
            //TODO: hacer log de este mensaje de error
            cert = null;
        }

        return cert;
    }

    /**
     * Reads only the first certificate in the bytes. An empty array fails with the message "Error
     * X.509 certificate structure". Each CertificateException, including the expired and
     * not-yet-valid subclasses, is rethrown as a plain Exception whose message is the prefix plus
     * "- " and the original message, without the cause attached.
     */
    public static X509Certificate loadCertFromBytes(byte[] certBin) throws Exception
    {
        String errorPrefix = "Error X.509 certificate ";

        try
        {
            X509Certificate cert = null;

            //////// se carga el certificado desde el array de bytes ///////////

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(certBin);

            if (bais.available() > 0)
            {
                cert = (X509Certificate) cf.generateCertificate(bais);
            }
            else
            {
                throw new Exception(errorPrefix + "structure");
            }

            return cert;
        }
        catch (CertificateExpiredException ex)
        {
            throw new Exception(errorPrefix + "- " + ex.getMessage());
        }
        catch (CertificateNotYetValidException ex)
        {
            throw new Exception(errorPrefix + "- " + ex.getMessage());
        }
        catch (CertificateException ex)
        {
            throw new Exception(errorPrefix + "- " + ex.getMessage());
        }
    }

    /**
     * Skips a fixed 4 bytes: the tag and length of the outer OCTET STRING and of the inner
     * KeyIdentifier OCTET STRING. This holds only while both lengths fit in one byte. For example,
     * a 20-byte identifier arrives as 04 16 04 14 followed by 20 bytes, 24 bytes in all, and the
     * bytes at offsets 4 to 23 are returned.
     */
    public static byte[] getSubjectKeyIdentifier (X509Certificate certificate)
    {
        if (certificate == null)
        {
            return null;
        }

        byte[] subjectKeyIdentifierValue = certificate.getExtensionValue("2.5.29.14");

        if (subjectKeyIdentifierValue != null)
        {
            byte[] keyIdentifier = copyByteArray(subjectKeyIdentifierValue, 4, subjectKeyIdentifierValue.length - 4);

            return keyIdentifier;
        }

        return null;
    }

    public static byte[] getAuthorityKeyIdentifier (X509Certificate certificate)
    {
        if (certificate == null)
        {
            return null;
        }

        byte[] authorityKeyIdentifierValue = certificate.getExtensionValue("2.5.29.35");

        if (authorityKeyIdentifierValue != null)
        {
            // Unwraps the OCTET STRING and walks the SEQUENCE, returning only the content of the
            // [0] keyIdentifier field, or null when that field is absent.
            try
            {
                DerValue outer = new DerValue(authorityKeyIdentifierValue);
                DerValue seq = new DerValue(outer.getOctetString());

                while (seq.data.available() > 0)
                {
                    DerValue field = seq.data.getDerValue();

                    // keyIdentifier is an implicitly tagged primitive [0]. The constructed [1]
                    // authorityCertIssuer and the [2] serial number are therefore passed over, and
                    // if no [0] field exists the loop ends and null is returned.
                    if (field.isContextSpecific((byte) 0) && !field.isConstructed())
                    {
                        return field.getDataBytes();
                    }
                }
            }
            catch (IOException e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * The result array is allocated before the null check, so a negative length (a source shorter
     * than the offset) throws NegativeArraySizeException. An offset or length beyond the source
     * makes System.arraycopy throw.
     */
    private static byte[] copyByteArray (byte[] srcArray, int offset, int length)
    {
        byte[] dstArray = new byte[length];

        if (srcArray == null)
        {
            return null;
        }

        System.arraycopy(srcArray, offset, dstArray, 0, length);

        return dstArray;
    }

    /**
     * Returns null when the extension is absent, and a null certificate throws. The decoded bytes
     * start at offset 2, skipping the OCTET STRING tag and a one-byte length, which fits only
     * values under 128 bytes. The rest is decoded as a SEQUENCE OF Attribute, and the result is
     * copied through the Vector into an array in extension order.
     */
    public static Attribute[] getSubjectDirectoryAttributes (X509Certificate cert)
    {
        Attribute[] attributeArray = null;

        Vector attributeList = new Vector();

        // se carga el valor de la extensión
        byte[] extValue = cert.getExtensionValue("2.5.29.9");

        if (extValue != null)
        {
            byte[] derAttributes = ByteUtils.subArray (extValue, 2, extValue.length);

            ASN1SequenceOf attributesASeq = new ASN1SequenceOf(Attribute.class);

            ASN1Tools.derDecode(derAttributes, attributesASeq);

            for (int i = 0; i < attributesASeq.size(); i++)
            {
                attributeList.add (i, (Attribute)attributesASeq.get(i));
            }

            attributeArray = new Attribute[attributeList.size()];

            for (int i = 0; i < attributeList.size(); i++)
            {
                attributeArray[i] = (Attribute) attributeList.get (i);
            }
        }
        return attributeArray;
    }

    /**
     * Always returns a two-element array. Index 0 holds the first value of attribute
     * 1.2.804.2.1.1.1.11.1.4.1.1 and index 1 that of 1.2.804.2.1.1.1.11.1.4.2.1. An element stays
     * null when its attribute or the whole extension is missing, and a later duplicate overwrites
     * an earlier one.
     */
    public static String[] getSubjectDirectoryAttributesUA(X509Certificate cert)
    {
        String[] attr = new String[2];

        Attribute[] attrs = getSubjectDirectoryAttributes(cert);
        Attribute attr2;
        String typeValue;

        if (attrs != null)
        {
            for(int i = 0; i < attrs.length; i++)
            {
                attr2 = attrs[i];

                typeValue = attr2.getOID().toString();

                if (typeValue.equals("1.2.804.2.1.1.1.11.1.4.1.1"))
                {
                    // The cast assumes a PrintableString value; any other ASN.1 type throws
                    // ClassCastException.
                    attr[0] = (String) ((ASN1PrintableString) attr2.valueAt(0)).getValue();
                }
                else if (typeValue.equals("1.2.804.2.1.1.1.11.1.4.2.1"))
                {
                    attr[1] = (String) ((ASN1PrintableString) attr2.valueAt(0)).getValue();
                }
            }
        }

        return attr;
    }

    /**
     * A null certificate throws NullPointerException here, before the lookup.
     */
    public static String getIssuerDNField (X509Certificate certificate, String DNPart) throws InvalidNameException
    {
        return getPrincipalField (certificate.getIssuerDN(), DNPart);
    }

    public static String getSubjectDNField (X509Certificate certificate, String DNPart) throws InvalidNameException
    {
        return getPrincipalField (certificate.getSubjectDN(), DNPart);
    }

    /**
     * Parses the principal's name as an LDAP DN and returns the value of the first RDN whose type
     * exactly equals DNPart (case-sensitive), or "" if none matches or parsing fails. getRdns
     * lists RDNs from right to left, so for "OU=a,OU=b,C=c" and DNPart "OU" the result is "b".
     */
    public static String getPrincipalField (Principal principal, String DNPart)
    {
        String field = "";

        String dn = principal.getName();

        try
        {
            LdapName ldapDN = new LdapName(dn);
            List rdns;
            Rdn rdn;

            rdns = ldapDN.getRdns();

            Iterator it = rdns.iterator();

            while (it.hasNext())
            {
                rdn = (Rdn)it.next();

                if (rdn.getType().equals(DNPart))
                {
                    field = rdn.getValue().toString();

                    break;
                }
            }
        }
        catch (Exception ex)
        {

        }

        return field;
    }

}
