// Stand-in for Flutter's vsync waiter: the frame period it keeps and the engine it tells the
// display's refresh rate.
package io.flutter.view;

public class VsyncWaiter {
    /** Nanoseconds per frame. */
    public long refreshPeriodNanos;
    public final Engine flutterJNI = new Engine();

    /** Flutter's JNI side, which keeps the refresh rate the engine renders at. */
    public static class Engine {
        public float refreshRateFPS;

        public void setRefreshRateFPS(float refreshRateFPS) {
            this.refreshRateFPS = refreshRateFPS;
        }
    }
}
