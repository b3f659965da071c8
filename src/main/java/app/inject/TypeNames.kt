/*
 * Maps each KClass to its platform class name, filling the map on first lookup.
 */
package app.inject

import org.koin.mp.KoinPlatformTools as PlatformTools
import kotlin.reflect.KClass

private val typeNameCache = PlatformTools.safeHashMap<KClass<*>, String>()
/**
 * Overwrites any cached entry with a fresh name.
 */
fun KClass<*>.computeTypeName() = PlatformTools.getClassName(this).also { typeNameCache[this] = it }

val KClass<*>.cachedTypeName get() = typeNameCache[this] ?: computeTypeName()
