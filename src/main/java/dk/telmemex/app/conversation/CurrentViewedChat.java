/*
 * Wraps a chat id in a typed payload whose type field names the wrapper class.
 */
package dk.telmemex.app.conversation;

public class CurrentViewedChat {

    public String type = "CurrentViewedChat";
    public final ChatData data = new ChatData();

    public CurrentViewedChat(String chatId) {
        data.chatId = chatId;
    }

    private class ChatData {
        public String chatId;
    }
}
