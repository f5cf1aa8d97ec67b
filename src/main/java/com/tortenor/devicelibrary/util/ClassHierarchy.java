package com.tortenor.devicelibrary.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reflection helper for installing a feature under every interface it implements.
 */
public final class ClassHierarchy {

    private ClassHierarchy() {
    }

    /**
     * Every interface of the class and of its superclasses, including the interfaces those extend,
     * each listed once. For example a class implementing Connectable gives Connectable and
     * Observable.
     */
    public static Class<?>[] getAllInterfaces(Class<?> type) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Class<?> anInterface : current.getInterfaces()) {
                addWithSuperInterfaces(anInterface, interfaces);
            }
        }
        return interfaces.toArray(new Class<?>[0]);
    }

    private static void addWithSuperInterfaces(Class<?> anInterface, Set<Class<?>> interfaces) {
        if (interfaces.add(anInterface)) {
            for (Class<?> superInterface : anInterface.getInterfaces()) {
                addWithSuperInterfaces(superInterface, interfaces);
            }
        }
    }
}
