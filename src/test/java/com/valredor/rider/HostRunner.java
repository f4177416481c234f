package com.valredor.rider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the phone's class loading of org.apache.http: all of it from the app's
 * HttpClient. Robolectric's android-all holds a few older classes of that package (the SSL socket
 * factory among them) that would otherwise take the place of the app's and break its
 * DefaultHttpClient over HTTPS.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.").build();
    }
}
