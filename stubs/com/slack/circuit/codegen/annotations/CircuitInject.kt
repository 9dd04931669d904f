// Stand-in for Slack's Circuit (not served here): only what this app calls.
package com.slack.circuit.codegen.annotations

import com.slack.circuit.runtime.screen.Screen
import kotlin.reflect.KClass

/**
 * Marks a presenter factory or a Ui function as serving [screen] in [scope]. Nothing reads it
 * here and no code is generated: the factories are written by hand.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class CircuitInject(val screen: KClass<out Screen>, val scope: KClass<*>)
