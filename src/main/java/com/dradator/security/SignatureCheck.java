package com.dradator.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SignatureCheck {

    /**
     * Obtiene la huella SHA1 del certificado con el que está firmada la app.
     * @param context Contexto de ejecución
     * @return Huella SHA1 de la firma de la app, o "INVALID" si no se puede obtener
     */
    public static String getSignatureSHA1(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            // Signing info is read on P and later, and the older signatures field on earlier
            // releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo != null) {
                    // Only the first signer is hashed. An empty array throws and is caught, giving
                    // "INVALID".
                    return getSHA1(packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray());
                }
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    return getSHA1(packageInfo.signatures[0].toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "INVALID";
    }

    /**
     * Genera la huella SHA1 del certificado recibido.
     * @param signatureBytes Certificado codificado
     * @return SHA1 en hexadecimal con los bytes separados por ':', o "INVALID" si falla
     */
    private static String getSHA1(byte[] signatureBytes) {
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signatureBytes));
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] sha1Key = messageDigest.digest(certificate.getEncoded());
            StringBuilder hexStringBuilder = new StringBuilder();

            for (byte sha1Byte : sha1Key) {
                // The mask stops sign extension: byte -1 would give "FFFFFFFF" instead of "FF".
                // Single digits are padded, so 0x0A becomes "0A".
                String hexConverted = Integer.toHexString(0xFF & sha1Byte).toUpperCase();
                if (hexConverted.length() == 1) {
                    hexStringBuilder.append("0");
                }
                hexStringBuilder.append(hexConverted).append(":");
            }
            // This drops the trailing colon. SHA-1 always gives 20 bytes, so the result is 59
            // characters (40 hex digits and 19 colons).
            hexStringBuilder.setLength(hexStringBuilder.length() - 1);
            return hexStringBuilder.toString();
        } catch (Exception e) {
            return "INVALID";
        }
    }

}
