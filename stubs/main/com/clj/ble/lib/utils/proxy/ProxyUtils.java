/*
 * Proxies only the interfaces the object's own class declares, not inherited ones; Object methods
 * run at once, other calls are queued and return null at once, and a null object gives null.
 */
package com.clj.ble.lib.utils.proxy;

// Stands in for com.clj.ble.lib (not served by any registry): wraps a callback so that its calls run on the
// main thread, posted through BluetoothContext in the order they were made.

import com.clj.ble.lib.BluetoothContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyUtils {

    public static Object getUIProxy(final Object object) {
        if (object == null) {
            return null;
        }
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(object, args);
                        }
                        BluetoothContext.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(object, args);
                                } catch (InvocationTargetException e) {
                                    if (e.getCause() instanceof RuntimeException) {
                                        throw (RuntimeException) e.getCause();
                                    }
                                    throw new RuntimeException(e.getCause());
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
