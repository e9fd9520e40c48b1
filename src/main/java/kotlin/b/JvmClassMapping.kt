/*
 * Reads the Java class out of the class-based container behind a KClass and returns it. When that
 * class is primitive, it is swapped for the class chosen by its type name, so a boxed value is an
 * instance of the result: Int::class gives Integer and String::class gives String.
 */
package kotlin.b

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Java class of this KClass, with primitive types mapped to their wrapper classes
public val <T : Any> KClass<T>.a: Class<T>
    get() {
        // This cast assumes the KClass implementation is class-based.
        val javaClass = (this as ClassBasedDeclarationContainer).jClass
        // Any class that is not primitive, including arrays and interfaces, comes back unchanged.
        if (!javaClass.isPrimitive) return javaClass as Class<T>
        // Primitive classes map to their wrappers. For example, int maps to Integer, so boxed
        // values match the returned class.
        return when (javaClass.name) {
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Character::class.java
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Integer::class.java
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "void" -> Void::class.java
            else -> javaClass
        } as Class<T>
    }
