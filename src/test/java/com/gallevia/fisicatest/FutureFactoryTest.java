/*
 * Checks that FutureFactory.newFuture returns a distinct CompletableFuture on each call, and that
 * none is completed yet; it runs as plain JUnit without Robolectric.
 */
package com.gallevia.fisicatest;

import static org.junit.Assert.*;

import app.futures.FutureFactory;

import java.util.concurrent.CompletableFuture;

/** app.futures.FutureFactory: plain JUnit, no Android needed. */
public class FutureFactoryTest {

    @org.junit.Test
    public void cadaLlamadaDaUnFuturoNuevoSinCompletar() {
        CompletableFuture<?> primero = FutureFactory.newFuture();
        CompletableFuture<?> segundo = FutureFactory.newFuture();

        assertNotSame(primero, segundo);
        assertFalse(primero.isDone());
        assertFalse(segundo.isDone());
    }
}
