/*
 * Wraps one private greenrobot EventBus for the meet screens, separate from the library's default
 * bus, so only objects registered here receive what is posted here. register and unregister keep a
 * list of subscribers, so each one is added to the bus once and removed only if it was added. post
 * hands any object to the bus. The nested event classes share a code and a payload from BaseEvent
 * and differ only in the extra public fields they carry.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.ParticipantEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class MeetEventBus {
    /**
     * Its own instance rather than EventBus.getDefault(), so posts here never reach subscribers of
     * the default bus.
     */
    private static final EventBus eventBus = new EventBus();
    /**
     * Mirrors the bus's subscribers and is matched by equals, so it holds one entry per
     * subscriber.
     */
    private static ArrayList<Object> registeredObjects = new ArrayList<>();

    /**
     * Private, so subscribers take one of the public subclasses; greenrobot delivers to methods
     * whose parameter type is the posted class or one of its supertypes.
     */
    private static class BaseEvent {
        private int code;
        private Object payload;

        protected BaseEvent(int code) {
            this.code = code;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return this.payload;
        }

        public int getCode() {
            return this.code;
        }
    }

    public static class DataEvent extends BaseEvent {
        public Object data;

        public DataEvent(int code) {
            super(code);
        }
    }

    public static class EmptyEvent extends BaseEvent {
        public EmptyEvent(int code) {
            super(code);
        }
    }

    public static class PayloadEvent extends BaseEvent {
        public Object payload2;

        public PayloadEvent(int code) {
            super(code);
        }
    }

    public static class ProtectedEvent extends BaseEvent {
        public Object payload3;

        protected ProtectedEvent(int code) {
            super(code);
        }
    }

    public static class SimpleEvent extends BaseEvent {
        public SimpleEvent(int code) {
            super(code);
        }
    }

    public static class StateEvent extends BaseEvent {
        public ParticipantEntity meetingBinder;
        public Object state;

        public StateEvent(int code) {
            super(code);
        }
    }

    public static class TaggedEvent extends BaseEvent {
        public Object tag;

        public TaggedEvent(int code) {
            super(code);
        }
    }

    public static class TripleDataEvent extends BaseEvent {
        public Object first;
        public Object second;
        public Object third;

        public TripleDataEvent(int code) {
            super(code);
        }
    }

    private static EventBus getEventBus() {
        return eventBus;
    }

    public static void register(Object subscriber) {
        // greenrobot throws when the same subscriber registers twice, so a repeat call here does
        // nothing instead.
        if (registeredObjects.indexOf(subscriber) == -1) {
            getEventBus().register(subscriber);
            registeredObjects.add(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // An object that was never registered is skipped, which keeps the list and the bus in
        // step.
        if (registeredObjects.indexOf(subscriber) != -1) {
            getEventBus().unregister(subscriber);
            registeredObjects.remove(subscriber);
        }
    }

    /**
     * With the default thread mode, as in MeetDetailFragment's subscriber, the handler runs on the
     * posting thread.
     */
    public static void post(Object event) {
        getEventBus().post(event);
    }
}
