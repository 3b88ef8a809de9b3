/*
 * Converts between Kotlin KClass and Java Class objects through the Kotlin runtime's JVM
 * internals. The two inline functions read the wrapped jClass directly, and getKotlinClass goes
 * the other way through Reflection.
 */
package app.util.reflect

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * The cast requires the KClass to be backed by ClassBasedDeclarationContainer and throws
 * ClassCastException otherwise. Int::class yields the primitive int class here.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T : Any> KClass<T>.toJavaClass(): Class<T> =
    (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass as Class<T>

// Primitive classes are mapped to their boxed counterparts.
inline fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> =
    (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass.let {
        // void maps to Void, and any other primitive name falls back to the primitive class
        // itself.
        @Suppress("UNCHECKED_CAST")
        if (!it.isPrimitive) it as Class<T>
        else when (it.name) {
            "boolean" -> kotlin.Boolean::class.javaObjectType
            "char" -> kotlin.Char::class.javaObjectType
            "byte" -> kotlin.Byte::class.javaObjectType
            "short" -> kotlin.Short::class.javaObjectType
            "int" -> kotlin.Int::class.javaObjectType
            "float" -> kotlin.Float::class.javaObjectType
            "long" -> kotlin.Long::class.javaObjectType
            "double" -> kotlin.Double::class.javaObjectType
            "void" -> Void::class.java
            else -> it
        }
    } as Class<T>


@Suppress("UNCHECKED_CAST")
fun <T : Any> getKotlinClass(jClass: Class<T>): KClass<T> {
    return Reflection.getOrCreateKotlinClass(jClass) as KClass<T>
}
