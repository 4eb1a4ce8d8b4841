package screens

import app.interactor.AccountLanguageListener
import com.fenrivex.AppContainer
import java.lang.reflect.Proxy
import testing.AppTestRunner

/**
 * Creates an account with a subscription on the backend stand-in, signs in through the app's auth repository
 * and selects the main profile, as the sign-in screen does.
 */
fun signIn(email: String, password: String = "secret-pass1") {
    AppTestRunner.backend.store.run { account(email) ?: createAccount(email, password) }
    AppTestRunner.backend.setSubscription(email, "fenrivex_news_plus_eur")
    AppContainer.instance.authRepository.login(email, password).blockingAwait()
    AppContainer.instance.getUserFromNetworkInteractor.loadUser().blockingGet()
    val selected = AppContainer.instance.selectProfileInteractor
        .switchProfile(AppContainer.instance.userRepository.defaultProfile, RecordingView(AccountLanguageListener::class.java).view).test()
    Screens.runUntil { selected.completions() + selected.errorCount() > 0 }
    selected.assertComplete()
}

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
