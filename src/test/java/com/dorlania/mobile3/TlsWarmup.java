package com.dorlania.mobile3;

import javax.net.ssl.SSLContext;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: initialises the JDK's own TLS classes before the first test, outside
 * Robolectric's sandbox. Robolectric puts Conscrypt first among the security providers, and the
 * JDK's TLS (which the stand-in servers use) fails to initialise after that.
 */
public class TlsWarmup extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
        jdk.init(null, null, null);
        jdk.createSSLEngine();
    }
}
