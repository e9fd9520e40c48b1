package kotlin.b

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Java class of this KClass, with primitive types mapped to their wrapper classes
public val <T : Any> KClass<T>.a: Class<T>
    get() {
        // This cast assumes the KClass implementation is class-based.
        val javaClass = (this as ClassBasedDeclarationContainer).jClass
        if (!javaClass.isPrimitive) return javaClass as Class<T>
        // Primitive classes map to their wrappers. For example, int maps to Integer, so boxed
        // values match the returned class.
        return when (javaClass.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> javaClass
        } as Class<T>
    }
