/*
 * Holds, in one mutable object, a client-side snapshot of a session: the signed-in user, the open
 * and closed conversation lists, the conversation in focus with its topics, milestones,
 * participants and files, plus the selected task, milestone, participant and file with their
 * comment lists. Each accessor is a plain read or write of one field, with no checks, copying or
 * change notices, so callers alone keep the values consistent with each other. The fields have
 * package access, so code in the same package can bypass the accessors. Object fields start as
 * null, and the longs and booleans start as 0 and false until set.
 */
package com.ralnozo.bondle.websocket;

import com.ralnozo.bondle.model.Conversation;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.Milestone;
import com.ralnozo.bondle.model.Participant;
import com.ralnozo.bondle.model.Task;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.User;

import java.util.List;

public class State {
    User me;
    /**
     * The id, currentConversation and the two selected ids are separate fields. Nothing here keeps
     * them naming the same conversation, so setting one leaves the others unchanged.
     */
    String conversationId;
    List<Conversation> openConversations;
    List<Conversation> closedConversations;
    /**
     * Both timestamps are primitive longs, so 0 means never set. Nothing in this class fixes their
     * unit or compares them.
     */
    long lastRefreshed;
    long lastReceived;
    String selectedOpenConversationId;
    String selectedClosedConversationId;
    Conversation currentConversation;
    /**
     * The field shares its name with the getter isOwner(), while the setter is named setOwner().
     * Its default is false.
     */
    boolean isOwner;
    boolean open;
    List<Topic> conversationTopics;
    /**
     * The filter is stored next to the topic list, but nothing here applies it.
     * getConversationTopics() returns the list exactly as stored.
     */
    String topicFilter;
    List<Milestone> conversationMilestones;
    Task task;
    /**
     * Task comments and file comments share the FileNote element type but are separate lists, so
     * changing one never affects the other.
     */
    List<FileNote> taskComments;
    Milestone milestone;
    List<Participant> conversationParticipants;
    Participant participant;
    List<File> conversationFiles;
    File file;
    String folderId;
    List<FileNote> fileComments;

    public User getMe() {
        return me;
    }

    public void setMe(User me) {
        this.me = me;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public List<Conversation> getOpenConversations() {
        return openConversations;
    }

    /**
     * Stores the caller's list reference itself rather than a copy. Later changes to that list
     * show through getOpenConversations(), and the same holds for every list setter in this class.
     */
    public void setOpenConversations(List<Conversation> openConversations) {
        this.openConversations = openConversations;
    }

    public List<Conversation> getClosedConversations() {
        return closedConversations;
    }

    public void setClosedConversations(List<Conversation> closedConversations) {
        this.closedConversations = closedConversations;
    }

    public long getLastRefreshed() {
        return lastRefreshed;
    }

    public void setLastRefreshed(long lastRefreshed) {
        this.lastRefreshed = lastRefreshed;
    }

    public long getLastReceived() {
        return lastReceived;
    }

    public void setLastReceived(long lastReceived) {
        this.lastReceived = lastReceived;
    }

    public String getSelectedOpenConversationId() {
        return selectedOpenConversationId;
    }

    public void setSelectedOpenConversationId(String selectedOpenConversationId) {
        this.selectedOpenConversationId = selectedOpenConversationId;
    }

    public String getSelectedClosedConversationId() {
        return selectedClosedConversationId;
    }

    public void setSelectedClosedConversationId(String selectedClosedConversationId) {
        this.selectedClosedConversationId = selectedClosedConversationId;
    }

    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    public void setCurrentConversation(Conversation currentConversation) {
        this.currentConversation = currentConversation;
    }

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * Writes the isOwner field directly. It has no link to participant or
     * conversationParticipants, so ownership must be set separately whenever those change.
     */
    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<Topic> getConversationTopics() {
        return conversationTopics;
    }

    public void setConversationTopics(List<Topic> conversationTopics) {
        this.conversationTopics = conversationTopics;
    }

    public String getTopicFilter() {
        return topicFilter;
    }

    public void setTopicFilter(String topicFilter) {
        this.topicFilter = topicFilter;
    }

    public List<Milestone> getConversationMilestones() {
        return conversationMilestones;
    }

    public void setConversationMilestones(List<Milestone> conversationMilestones) {
        this.conversationMilestones = conversationMilestones;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public List<FileNote> getTaskComments() {
        return taskComments;
    }

    public void setTaskComments(List<FileNote> taskComments) {
        this.taskComments = taskComments;
    }

    public Milestone getMilestone() {
        return milestone;
    }

    public void setMilestone(Milestone milestone) {
        this.milestone = milestone;
    }

    public List<Participant> getConversationParticipants() {
        return conversationParticipants;
    }

    public void setConversationParticipants(List<Participant> conversationParticipants) {
        this.conversationParticipants = conversationParticipants;
    }

    public Participant getParticipant() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public List<File> getConversationFiles() {
        return conversationFiles;
    }

    public void setConversationFiles(List<File> conversationFiles) {
        this.conversationFiles = conversationFiles;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public List<FileNote> getFileComments() {
        return fileComments;
    }

    public void setFileComments(List<FileNote> fileComments) {
        this.fileComments = fileComments;
    }
}
