package testing

import app.core.RetrofitApiProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubs.backend.BackendServer

/**
 * Runs a test the way the app runs: the backend stand-in listens on loopback and the app's base-URL
 * setting points at it before Robolectric creates AppApplication; the device key store is there.
 * The stand-in and these helpers are shared with the sandbox, so a test reaches the same server.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        backend
        FakeAndroidKeyStore.install()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubs.backend")
            .doNotAcquirePackage("testing")
            .build()

    companion object {
        val backend: BackendServer by lazy {
            BackendServer.launch(0).also { System.setProperty(RetrofitApiProvider.BASE_URL_PROPERTY, it.baseUrl) }
        }
    }
}
