/*
 * Extension functions that assign a mutable property by resolving its type from Koin: the default
 * context's root scope, a given Koin's root scope, or an explicit scope.
 */
package app.inject

import org.koin.core.Koin
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools as PlatformTools
import kotlin.reflect.KMutableProperty0

/**
 * Fails if no global Koin context has been started.
 */
inline fun <reified T : Any> KMutableProperty0<T>.injectProperty() {
    set(PlatformTools.defaultContext().get().scopeRegistry.rootScope.get<T>())
}

inline fun <reified T : Any> KMutableProperty0<T>.injectPropertyWith(koin: Koin) {
    set(koin.scopeRegistry.rootScope.get<T>())
}

inline fun <reified T : Any> KMutableProperty0<T>.injectPropertyFromScope(scope: Scope) {
    set(scope.get<T>())
}
