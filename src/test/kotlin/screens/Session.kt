package screens

import app.download.DownloadState
import app.interactor.AccountLanguageListener
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.MagazineDocument
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertTrue
import java.io.File
import java.lang.reflect.Proxy
import testing.AppTestRunner

/**
 * Creates an account with a subscription (unless not [subscribed]) on the backend stand-in, signs in through the
 * app's auth repository and selects the main profile, as the sign-in screen does.
 */
fun signIn(email: String, password: String = "secret-pass1", subscribed: Boolean = true) {
    AppTestRunner.backend.store.run { account(email) ?: createAccount(email, password) }
    if (subscribed) AppTestRunner.backend.setSubscription(email, "fenrivex_news_plus_eur")
    AppContainer.instance.authRepository.login(email, password).blockingAwait()
    AppContainer.instance.getUserFromNetworkInteractor.loadUser().blockingGet()
    val selected = AppContainer.instance.selectProfileInteractor
        .switchProfile(AppContainer.instance.userRepository.defaultProfile, RecordingView(AccountLanguageListener::class.java).view).test()
    Screens.runUntil { selected.completions() + selected.errorCount() > 0 }
    selected.assertComplete()
}

/** The issue the backend serves under [title], fetched as the magazine screen fetches it. */
fun servedIssue(title: String = "Northern Trails 02/2025"): MagazineDocument = AppContainer.instance.getMagazineDocumentFromNetworkInteractor
    .getMagazineDocument(AppTestRunner.backend.store.catalogue.issues.first { it.title == title }.hash).blockingGet().value

/** The download state and file of [document] as the app keeps them. */
fun fileMeta(document: MagazineDocument) = AppContainer.instance.documentsRepository.getFileMetaData(document.id, document.pdfUrl ?: "")

/** Downloads [document] as the magazine screen does and waits until its file is complete; returns its folder. */
fun downloadIssue(document: MagazineDocument): File {
    AppContainer.instance.downloadInteractor.checkStorageAndDownload(document).blockingGet()
    assertTrue(Screens.runUntil { fileMeta(document).downloadProgress.state == DownloadState.completed })
    return fileMeta(document).outputFile
}

/** Runs a read of the app's databases off the main thread, as the app's presenters do. */
fun <T : Any> io(read: () -> T): T = Single.fromCallable(read).subscribeOn(Schedulers.io()).blockingGet()

/** The events the backend recorded of [type] (read as text: the backend's Gson classes live outside the sandbox). */
fun received(type: String): List<JsonObject> = (AppTestRunner.backend.events() as List<*>)
    .map { JsonParser().parse(it.toString()).asJsonObject }.filter { it["type"]?.asString == type }

/** A screen's view interface that records each call the presenter makes (name to arguments). */
class RecordingView<V>(type: Class<V>) {
    val calls: MutableList<Pair<String, List<Any?>>> = java.util.Collections.synchronizedList(mutableListOf())
    val view: V = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        calls += method.name to args.orEmpty().toList()
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    })

    fun args(name: String) = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }
}
