package com.belrazo.binder.common.event;

import com.belrazo.binder.ui.conversation.BinderEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder screens' events, posted on the app's one bus (EventBus.getDefault()): subscribers with @Subscribe
 * methods (registered there) get them there, and each registered BinderEventListener gets the events of its codes through its
 * on...Event methods.
 */
public class BinderEventBus {
    private static final BinderEventBus instance = new BinderEventBus();
    private final List<BinderEventListener> listeners = new CopyOnWriteArrayList<>();

    private BinderEventBus() {
        EventBus.getDefault().register(this);
    }

    public static BinderEventBus getInstance() {
        return instance;
    }

    /** Only BinderEventListeners are kept here: other subscribers register on EventBus.getDefault() themselves. */
    public void register(Object subscriber) {
        if (subscriber instanceof BinderEventListener) {
            listeners.add((BinderEventListener) subscriber);
        }
    }

    public void unregister(Object subscriber) {
        listeners.remove(subscriber);
    }

    public void post(BinderEvent event) {
        EventBus.getDefault().post(event);
    }

    @Subscribe
    public void onEvent(BinderEvent event) {
        for (BinderEventListener l : listeners) {
            switch (event.getType()) {
                case BinderEvent.REFRESH_CONTENT:
                    l.onRefreshContentEvent(event);
                    break;
                case BinderEvent.RESET_CONTENT:
                    l.onResetContentEvent(event);
                    break;
                case BinderEvent.OPEN_CHAT_SESSION:
                    l.onOpenChatSessionEvent(event);
                    break;
                case BinderEvent.TITLE_CHANGED:
                    l.onBinderTitleChanged(event);
                    break;
                case BinderEvent.SUBTITLE_CHANGED:
                    l.onBinderSubtitleChanged(event);
                    break;
                case BinderEvent.MESSAGING_STATE_CHANGED:
                    l.onMessagingStateChanged(event);
                    break;
                case BinderEvent.UPLOAD_FILES:
                    l.onUploadFilesEvent(event);
                    break;
                case BinderEvent.START_CALL:
                    l.onStartCallEvent(event);
                    break;
                case BinderEvent.IMPORT_DESKTOP_FILES:
                    l.onImportDesktopFilesEvent(event);
                    break;
                default:
                    break;
            }
        }
    }
}
