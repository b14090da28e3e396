// Stand-in for the Datadog SDK 1.x com.datadog.android.tracing.AndroidTracer: builds OpenTracing's no-op tracer.
package com.datadog.android.tracing;

import io.opentracing.Tracer;
import io.opentracing.noop.NoopTracerFactory;

public class AndroidTracer {

    public static class Builder {
        public Tracer build() {
            return NoopTracerFactory.create();
        }
    }
}
