package com.jalvono.delphi.obu;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;

/**
 * On a phone SSLCertificateSocketFactory makes sockets of the platform's TLS provider; under Robolectric its
 * sockets come from the JVM's provider and fail its cast to the platform's socket class (ClassCastException to
 * OpenSSLSocketImpl), so no https request gets through. This hands out the JVM's own factory, which verifies
 * certificates and host names as the phone's does.
 */
@Implements(SSLCertificateSocketFactory.class)
public class JvmSslSocketFactory {

    @Implementation
    protected static SocketFactory getDefault(int handshakeTimeoutMillis) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
