package com.lj.fjw.util

import java.lang.reflect.Modifier

/**
 * A form's fields as request params: each instance field name to its value, nulls included.
 */
object ObjectToMap {

    fun getObjectToMap(obj: Any?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        // null gives an empty map.
        if (obj == null) return map
        var type: Class<*>? = obj.javaClass
        // Superclasses are walked too. putIfAbsent keeps the subclass's value when a parent
        // declares the same name.
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                map.putIfAbsent(field.name, field.get(obj))
            }
            type = type.superclass
        }
        return map
    }
}
