package com.jalvono.delphi.obu.util.roboguice.module;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Bindings every app module starts from: the default values injected by name, and the calls to
 * the @PostInjection methods.
 */
public abstract class BaseModule extends AbstractModule {

    @Override
    protected void configure() {
        // Loaded values are distinct String instances: Guice 3 injects each instance binding once per identical
        // instance, so equal literals bound under several names would leave all but one uninjected.
        Names.bindProperties( binder(), loadDefaults() );

        // Calls each public @PostInjection method once the object it belongs to is injected.
        bindListener( Matchers.any(), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                for ( final Method method : type.getRawType().getMethods() ) {
                    if ( method.isAnnotationPresent( PostInjection.class ) ) {
                        encounter.register( new InjectionListener<I>() {
                            @Override
                            public void afterInjection(I injectee) {
                                try {
                                    method.invoke( injectee );
                                } catch ( IllegalAccessException e ) {
                                    throw new IllegalStateException( e );
                                } catch ( InvocationTargetException e ) {
                                    throw new IllegalStateException( e.getCause() );
                                }
                            }
                        } );
                    }
                }
            }
        } );
    }

    private static Properties loadDefaults() {
        Properties defaults = new Properties();
        InputStream in = BaseModule.class.getResourceAsStream( "defaults.properties" );
        try {
            defaults.load( in );
            in.close();
        } catch ( IOException e ) {
            throw new IllegalStateException( e );
        }
        return defaults;
    }
}
