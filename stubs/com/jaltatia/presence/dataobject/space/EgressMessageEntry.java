/*
 * Stand-in for the maker's presence server space entry EgressMessageEntry, which no registry serves: an instant
 * message (or the error given back for one) on its way to one user.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.ChatState;
import com.jaltatia.presence.dataobject.constants.MessageType;

import java.util.Set;

public class EgressMessageEntry {
    private String toUserId;
    private String fromUserId;
    private String threadId;
    private Set<String> recipientsHandles;
    private String body;
    private ChatState chatState;
    private MessageType messageType;

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public Set<String> getRecipientsHandles() {
        return recipientsHandles;
    }

    public void setRecipientsHandles(Set<String> recipientsHandles) {
        this.recipientsHandles = recipientsHandles;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public ChatState getChatState() {
        return chatState;
    }

    public void setChatState(ChatState chatState) {
        this.chatState = chatState;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }
}
