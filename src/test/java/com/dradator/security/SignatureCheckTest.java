/*
 * Tests SignatureCheck.getSignatureSHA1 against signers planted in Robolectric's package manager.
 * Each test installs a PackageInfo under the app's own package name, holding both a legacy
 * signatures array and a SigningInfo list. It then expects the known SHA-1 fingerprint or
 * "INVALID". The tests pin which source is read: signingInfo at the default SDK level, the
 * signatures field below P.
 */
package com.dradator.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

    // Self-signed by openssl; FINGERPRINT is `openssl x509 -fingerprint -sha1` of it.
    private static final byte[] CERTIFICATE = Base64.decode("MIIBbTCCAROgAwIBAgIUFtBwmzTFzgyMo8PyWeVyr1oKNUAwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYwNTIyMjFaFw0zNjEyMTMwNTIyMjFaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATNlkjuSXwvkDoL/ryQ0RFNHLgtRCETtcFuPcBnY/lR84C/XFJDm87lvzTIu4WHhkPAV1lDZJGmyY2TU3fcGy1Eo1MwUTAdBgNVHQ4EFgQUUzYbZv8nv+yh6OQPqAQ/M5vsDmMwHwYDVR0jBBgwFoAUUzYbZv8nv+yh6OQPqAQ/M5vsDmMwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiBMCwAKh+CV7MBnlwB/1dghhF0Ud4IH/RA2+j/ZaAy7vwIhAJBrFR0uMf2Isk8i0BghH8NfPNBkZ4k3UoEoz7pE6YPu", Base64.DEFAULT);
    private static final String FINGERPRINT = "20:68:EF:DF:B5:D8:43:8B:35:B1:61:1C:30:DA:EC:EA:3D:63:08:D2";

    private static final Signature SIGNER = new Signature(CERTIFICATE);
    /**
     * Three bytes that cannot be parsed as a certificate, used where the expected result is
     * "INVALID".
     */
    private static final Signature NOT_A_CERTIFICATE = new Signature(new byte[] {1, 2, 3});

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * signatures fills the legacy field and apkContentsSigners fills signingInfo, so one call can
     * make the two sources disagree.
     */
    private String fingerprintOf(Signature[] signatures, Signature... apkContentsSigners) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = context.getPackageName();
        packageInfo.signatures = signatures;
        packageInfo.signingInfo = new SigningInfo();
        shadowOf(packageInfo.signingInfo).setSignatures(apkContentsSigners);
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        return SignatureCheck.getSignatureSHA1(context);
    }

    @Test
    public void givesTheFingerprintOfTheFirstSigner() {
        // The legacy field is null, so the fingerprint must come from signingInfo, and only its
        // first entry is used.
        assertEquals(FINGERPRINT, fingerprintOf(null, SIGNER, NOT_A_CERTIFICATE));
    }

    @Test
    public void readsTheSignaturesFieldBeforeP() {
        // Forces the pre-P path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            assertEquals(FINGERPRINT, fingerprintOf(new Signature[] {SIGNER}, NOT_A_CERTIFICATE));
            // An empty legacy array gives "INVALID" even though signingInfo holds a valid signer.
            assertEquals("INVALID", fingerprintOf(new Signature[0], SIGNER));
        } finally {
            // The reset is in finally so a failed assertion cannot leave the lowered level for
            // later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void givesInvalidWithoutAReadableSigner() {
        assertEquals("INVALID", fingerprintOf(null));
        // At the default level the valid legacy signer is ignored, and the unreadable first
        // signingInfo entry gives "INVALID".
        assertEquals("INVALID", fingerprintOf(new Signature[] {SIGNER}, NOT_A_CERTIFICATE));
    }
}
