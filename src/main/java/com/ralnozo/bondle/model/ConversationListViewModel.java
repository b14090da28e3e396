/*
 * Wraps a UIConversation for one row of the conversation list. The constructor copies the base
 * values one by one through getters and setters. The class then adds a conversation icon, an
 * organization icon, last-activity date and action labels, and invitation state, all of which stay
 * null or false until callers set them.
 */
package com.ralnozo.bondle.model;

import android.graphics.drawable.Drawable;

import com.amulyakhare.textdrawable.TextDrawable;

public class ConversationListViewModel extends UIConversation {

    private TextDrawable conversationIcon;

    private String lastActivityDateLabel;

    private String lastActivityActionLabel;

    private Drawable organizationIcon;

    private String invitationLabel;

    /**
     * Set separately from invitationLabel, so the flag and its label can disagree unless callers
     * set both.
     */
    private boolean isInvitation;

    /**
     * The copy is made field by field, so a value added to UIConversation is carried over only if
     * a matching set call is added here. The favorite flag is read through isFavorite, while the
     * other values use get methods.
     */
    public ConversationListViewModel(UIConversation uiConversation){
        super();
        this.setId(uiConversation.getId());
        this.setTopic(uiConversation.getTopic());
        this.setLatest(uiConversation.getLatest());
        this.setState(uiConversation.getState());
        this.setOpen(uiConversation.getOpen());
        this.setAccepted(uiConversation.getAccepted());
        this.setSubscribed(uiConversation.getSubscribed());
        this.setOwner(uiConversation.getOwner());
        this.setCreatorName(uiConversation.getCreatorName());
        this.setCreatorAvatar(uiConversation.getCreatorAvatar());
        this.setInviterName(uiConversation.getInviterName());
        this.setInviterAvatar(uiConversation.getInviterAvatar());
        this.setInvitationTime(uiConversation.getInvitationTime());
        this.setCreationTime(uiConversation.getCreationTime());
        this.setAppliedTemplateId(uiConversation.getAppliedTemplateId());
        this.setAppliedTemplateName(uiConversation.getAppliedTemplateName());
        this.setOrganizationBrandName(uiConversation.getOrganizationBrandName());
        this.setOrganizationColor(uiConversation.getOrganizationColor());
        this.setOrganizationLogo(uiConversation.getOrganizationLogo());
        this.setPurpose(uiConversation.getPurpose());
        this.setFavorite(uiConversation.isFavorite());
    }

    public TextDrawable getConversationIcon() {
        return conversationIcon;
    }

    public void setConversationIcon(TextDrawable conversationIcon) {
        this.conversationIcon = conversationIcon;
    }

    public Drawable getOrganizationIcon() {
        return organizationIcon;
    }

    public void setOrganizationIcon(Drawable organizationIcon) {
        this.organizationIcon = organizationIcon;
    }

    public String getLastActivityDateLabel() {
        return lastActivityDateLabel;
    }

    public void setLastActivityDateLabel(String lastActivityDateLabel) {
        this.lastActivityDateLabel = lastActivityDateLabel;
    }

    public String getLastActivityActionLabel() {
        return lastActivityActionLabel;
    }

    public void setLastActivityActionLabel(String lastActivityActionLabel) {
        this.lastActivityActionLabel = lastActivityActionLabel;
    }

    public boolean isInvitation() {
        return isInvitation;
    }

    public void setInvitation(boolean invitation) {
        isInvitation = invitation;
    }

    public String getInvitationLabel() {
        return invitationLabel;
    }

    public void setInvitationLabel(String invitationLabel) {
        this.invitationLabel = invitationLabel;
    }
}
