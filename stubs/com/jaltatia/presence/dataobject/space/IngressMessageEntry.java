/*
 * Stand-in for the maker's presence server space entry IngressMessageEntry, which no registry serves: an instant
 * message an application sends, to the recipients' presence handles; the server hands it on as an EgressMessageEntry
 * to each recipient and takes it.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.ChatState;
import com.jaltatia.presence.dataobject.constants.MessageType;

import java.util.Set;

public class IngressMessageEntry {
    private String fromUserHandle;
    private String fromUserId;
    private String threadId;
    private Set<String> recipientsHandles;
    private MessageType messageType;
    private String directedToHandle;
    private String body;
    private ChatState chatState;
    private Long timestamp;
    private String nodeId;

    public void setFromUserHandle(String fromUserHandle) {
        this.fromUserHandle = fromUserHandle;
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

    public MessageType getMessageType() {
        return messageType;
    }

    public void xsetMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void xsetDirectedToHandle(String directedToHandle) {
        this.directedToHandle = directedToHandle;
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

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
