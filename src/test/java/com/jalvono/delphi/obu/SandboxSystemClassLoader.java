package com.jalvono.delphi.obu;

/**
 * The JVM's system class loader during tests (surefire's -Djava.system.class.loader). The support library's
 * resources wrapper is built with Android's deprecated Resources constructor, which loads framework classes
 * named in XML (e.g. the progress spinner's drawable) through ClassLoader.getSystemClassLoader(): on a phone that
 * is the framework's own loader, here it would give the plain class path's copy, foreign to Robolectric's
 * sandbox. On a sandbox thread, this loader hands framework classes to the sandbox instead.
 */
public class SandboxSystemClassLoader extends ClassLoader {

    private static final ThreadLocal<Boolean> DELEGATING = new ThreadLocal<>();

    public SandboxSystemClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        if ((name.startsWith("android.") || name.startsWith("com.android.internal."))
                && sandbox != null && sandbox != this && DELEGATING.get() == null
                && sandbox.getClass().getName().startsWith("org.robolectric.")) {
            DELEGATING.set(Boolean.TRUE);
            try {
                return sandbox.loadClass(name);
            } finally {
                DELEGATING.remove();
            }
        }
        return super.loadClass(name, resolve);
    }
}
