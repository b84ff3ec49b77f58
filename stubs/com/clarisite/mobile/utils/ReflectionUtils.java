// Stand-in for the host SDK, which no registry serves: the reflection helper the plug-in calls.
package com.clarisite.mobile.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class ReflectionUtils {

    private static final ReflectionUtils instance = new ReflectionUtils();

    public static ReflectionUtils getInstance() {
        return instance;
    }

    /**
     * The methods of type that take a parameter of paramType.
     */
    public Collection<Object> getMethodsByParamsFromObject(Class<?> type, Class<?> paramType) {
        Collection<Object> methods = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (Arrays.asList(method.getParameterTypes()).contains(paramType)) {
                methods.add(method);
            }
        }
        return methods;
    }
}
