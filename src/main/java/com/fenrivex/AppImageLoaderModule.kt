/*
 * Glide module that routes image loads through an OkHttp client and adds SVG support. GlideUrl
 * requests are fetched by OkHttp with a TLS setup from TlsConfigurator, 60-second timeouts and an
 * interceptor that attaches a cookie header taken from the AuthRepository. InputStreams are
 * decoded into SVG objects and transcoded to PictureDrawable. Glide logging is switched on.
 */
package com.fenrivex

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.auth.AuthRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.caverock.androidsvg.SVG
import http.HeaderConfig
import http.HeaderInterceptor
import imageloading.GlideModuleBase
import okhttp3.OkHttpClient
import svg.SvgDecoder
import svg.SvgDrawableTranscoder
import tls.TlsConfigurator
import java.io.InputStream
import java.util.concurrent.TimeUnit

class AppImageLoaderModule : GlideModuleBase() {
    /**
     * The repository is looked up once, when Glide constructs the module, so AppContainer must
     * already be usable at that point.
     */
    private val appComponent: AuthRepository = AppContainer.get().authRepository

    /**
     * The header value is passed as a lambda, so sessionId is read whenever the interceptor
     * invokes it rather than fixed when the list is built.
     */
    private val headers = listOf(
        HeaderConfig("cookie", { appComponent.sessionId }),
    )

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Connect, read, write and whole-call limits are each 60 seconds, so one slow image
        // request can take up to a minute before it fails.
        registry.append(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(TlsConfigurator.apply(OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor(headers = headers))
            )
                .build()))
            .register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogEnabled(true)
    }
}
