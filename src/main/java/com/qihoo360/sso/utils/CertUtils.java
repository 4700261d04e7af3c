package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The public keys of an installed app's signing certificates (Base64 of their encoded form).
 */
public class CertUtils {

    @SuppressWarnings("deprecation")
    public static String[] getPublicKeys(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return null;
            }
            String[] keys = new String[info.signatures.length];
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < info.signatures.length; i++) {
                keys[i] = publicKey(factory, info.signatures[i]);
            }
            return keys;
        } catch (Exception e) {
            return null;
        }
    }

    private static String publicKey(CertificateFactory factory, Signature signature) {
        try {
            X509Certificate cert = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(signature.toByteArray()));
            return Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Not an X.509 certificate: the signature bytes stand for the key.
            return Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP);
        }
    }
}
