// Stand-in of the EaseMob 2.x SDK (com.easemob), which no registry serves: an event with its data.
package com.easemob;

public class EMNotifierEvent {
    public enum Event {EventNewMessage, EventOfflineMessage, EventConversationListChanged}

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
