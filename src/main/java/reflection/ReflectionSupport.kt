/*
 * Formats a constructor as the declaring class's full name, '#', its simple name and the simple
 * parameter type names, e.g. a.Foo#Foo(int, String).
 */
package reflection

import java.lang.reflect.Constructor

object ReflectionSupport {
    /**
     * The constructor as its class name and parameter types, like Foo#Foo(int).
     */
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + "#" + constructor.declaringClass.simpleName + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
