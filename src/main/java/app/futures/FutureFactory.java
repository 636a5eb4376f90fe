package app.futures;

import java.util.concurrent.CompletableFuture;

/**
 *
 * FutureFactory class creates future
 */

public  abstract class FutureFactory {

  /**
   * Each call returns a new, not yet completed, raw-typed CompletableFuture.
   */
  public static CompletableFuture newFuture() {

    return new CompletableFuture();
  }
}
