/*
 * Maps monitoring events through a shared EventMapper and records how long each mapping took. kind
 * is fixed at construction: 0 maps view events, 1 action, 2 resource, 3 error, and any other value
 * long-task events. Each branch casts the input and serializes it to JSON. It converts and
 * normalizes that JSON, then passes a label, the raw event, the normalized form and an
 * EventDecoder to mapper.timed. The elapsed nanoseconds then go to the mapper's recorder.
 */
package app.core;

import events.ActionEvent;
import events.LongTaskEvent;
import events.ErrorEvent;
import events.ViewEvent;
import events.ResourceEvent;

import bridge.EventMapper;

import mapping.Handler;

import util.EventTypeNamer;

public final class TimedEventMapper implements Handler {
    public final EventMapper mapper;
    // selects which event type this instance maps
    public final int kind;

    public TimedEventMapper(EventMapper mapper, int kind) {
        this.kind = kind;
        this.mapper = mapper;
    }

    // each branch records how long the mapping call took
    @Override
    public Object handle(Object event) {
        // An event whose type does not match kind fails with ClassCastException at the cast,
        // before any timing starts.
        switch (this.kind) {
            case 0: {
                ViewEvent viewEvent = (ViewEvent) event;
                long start = System.nanoTime();
                // The label names the mapping step. The mapper receives both the original event
                // and its normalized JSON form.
                ViewEvent mappedEvent = (ViewEvent) mapper.timed(
                        "mapViewEvent",
                        viewEvent,
                        EventMapper.normalize(EventTypeNamer.convert(viewEvent.toJson())),
                        new EventDecoder(1));
                // view events fall back to the original when nothing is returned
                ViewEvent result = mappedEvent != null ? mappedEvent : viewEvent;
                // Elapsed time covers JSON conversion and the mapping call. For example, a start
                // of 1,000 and an end of 251,000 nanoseconds records 250,000.
                long elapsed = System.nanoTime() - start;
                ((DurationRecorder) mapper.recorder).record(elapsed);
                return result;
            }
            case 1: {
                ActionEvent actionEvent = (ActionEvent) event;
                long start = System.nanoTime();
                // Unlike the view branch, a null from the mapper is returned as is for action,
                // resource, error and long-task events.
                Object result = mapper.timed(
                        "mapActionEvent",
                        actionEvent,
                        EventMapper.normalize(EventTypeNamer.convert(actionEvent.toJson())),
                        new EventDecoder(4));
                long elapsed = System.nanoTime() - start;
                ((DurationRecorder) mapper.recorder).record(elapsed);
                return result;
            }
            case 2: {
                ResourceEvent resourceEvent = (ResourceEvent) event;
                long start = System.nanoTime();
                Object result = mapper.timed(
                        "mapResourceEvent",
                        resourceEvent,
                        EventMapper.normalize(EventTypeNamer.convert(resourceEvent.toJson())),
                        new EventDecoder(3));
                long elapsed = System.nanoTime() - start;
                ((DurationRecorder) mapper.recorder).record(elapsed);
                return result;
            }
            case 3: {
                ErrorEvent errorEvent = (ErrorEvent) event;
                long start = System.nanoTime();
                Object result = mapper.timed(
                        "mapErrorEvent",
                        errorEvent,
                        EventMapper.normalize(EventTypeNamer.convert(errorEvent.toJson())),
                        new EventDecoder(2));
                long elapsed = System.nanoTime() - start;
                ((DurationRecorder) mapper.recorder).record(elapsed);
                return result;
            }
            // Any kind outside 0 to 3, including negative values, treats the event as a long task.
            default: {
                LongTaskEvent longTaskEvent = (LongTaskEvent) event;
                long start = System.nanoTime();
                Object result = mapper.timed(
                        "mapLongTaskEvent",
                        longTaskEvent,
                        EventMapper.normalize(EventTypeNamer.convert(longTaskEvent.toJson())),
                        new EventDecoder(0));
                long elapsed = System.nanoTime() - start;
                ((DurationRecorder) mapper.recorder).record(elapsed);
                return result;
            }
        }
    }
}
