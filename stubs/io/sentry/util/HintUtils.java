// Stand-in for Sentry's SDK, whose published jar lacks the obfuscated helpers the callbacks call.
package io.sentry.util;

import io.sentry.ILogger;

public final class HintUtils {
    /** Called with a hint that is not of the class that was looked for. */
    public interface SentryHintFallback {
        void accept(Object hint, Class<?> clazz);
    }

    public interface SentryNullableConsumer<T> {
        void accept(T value);
    }

    /** Logs that the hint is not of the class. */
    public static void a(ILogger logger, Object hint, Class<?> clazz) {
        logger.log((hint == null ? "null" : hint.getClass().getCanonicalName()) + " is not " + clazz.getCanonicalName());
    }

    /** Hands the hint to the consumer all the same. */
    public static <T> void b(SentryNullableConsumer<T> consumer, Object hint, Class<?> clazz) {
        consumer.accept((T) hint);
    }
}
