// Stand-in for Chateau's base conversation (not served): getId() is the id, getName() the display
// name, getUnreadCount() the unread count.
package com.badoo.chateau.data.models;

public class BaseConversation {

    private final String id;
    private final String name;
    private final int unreadCount;

    public BaseConversation(String id, String name, int unreadCount) {
        this.id = id;
        this.name = name;
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "Conversation{id='" + id + "', name='" + name + "', unread=" + unreadCount + '}';
    }
}
