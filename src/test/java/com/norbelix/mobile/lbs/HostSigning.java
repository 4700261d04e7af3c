package com.norbelix.mobile.lbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** An installed app carries its signing certificate, which the SDK reads: here the host's self-signed one. */
public final class HostSigning {
    private HostSigning() {
    }

    public static void sign(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        InputStream in = HostSigning.class.getClassLoader().getResourceAsStream("com/qihoo/msearch/activity/host-cert.der");
        ByteArrayOutputStream cert = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            cert.write(buffer, 0, n);
        }
        in.close();
        info.signatures = new Signature[] { new Signature(cert.toByteArray()) };
    }
}
