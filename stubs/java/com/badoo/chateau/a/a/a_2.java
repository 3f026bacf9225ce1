// Stand-in for Chateau's base conversation (not served), under the obfuscated names the app uses:
// a() is the id, b() the display name, c() the unread count.
package com.badoo.chateau.a.a;

public class a_2 {

    private final String id;
    private final String name;
    private final int unreadCount;

    public a_2(String id, String name, int unreadCount) {
        this.id = id;
        this.name = name;
        this.unreadCount = unreadCount;
    }

    public String a() {
        return id;
    }

    public String b() {
        return name;
    }

    public int c() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "Conversation{id='" + id + "', name='" + name + "', unread=" + unreadCount + '}';
    }
}
