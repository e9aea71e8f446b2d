/*
 * Supplies a factory interface and an allocator that reaches the JVM's Unsafe through reflection
 * once, when its single INSTANCE is built. Every later allocate goes through allocateInstance.
 */
package instances

fun interface InstanceFactory {
    fun create(): Any?
}

/**
 * Creates objects without running a constructor, as the JVM's Unsafe does.
 */
class InstanceAllocator private constructor() {
    private val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    private val allocateInstance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)

    /**
     * An interface or an abstract class can't be created, and fails with InstantiationException.
     */
    fun allocate(type: Class<*>): Any = try {
        allocateInstance.invoke(unsafe, type)
    } catch (error: java.lang.reflect.InvocationTargetException) {
        // Unwraps the reflective wrapper, so callers see the allocator's own exception, such as
        // InstantiationException.
        throw error.cause!!
    }

    companion object {
        @JvmField
        val INSTANCE = InstanceAllocator()
    }
}
