/*
 * Describes one conversation as a list entry: invitation, creator, template and organization
 * details, the latest message and a ConversationState. Identity rests on topic and id together,
 * through equals and hashCode, while toString returns only the topic. compareTo places favorites
 * before non-favorites. Within each group it sorts by the latest message's getUt value from
 * largest to smallest. So when two favorites or two non-favorites are compared, both need a
 * non-null latest message.
 */
package com.ralnozo.bondle.model;

import java.util.Objects;

public class UIConversation implements Comparable<UIConversation> {

    /**
     * Boxed Booleans here and below can be null, which means unset and is separate from true and
     * false; unboxing a null one throws NullPointerException.
     */
    private Boolean open;

    private Boolean accepted;

    private Boolean subscribed;

    /**
     * Boxed Long, like creationTime, so null means no value was set.
     */
    private Long invitationTime;

    private String inviterName;

    private String inviterAvatar;

    private String id;

    private String topic;

    private UnifiedMessage latest;

    /**
     * Held by reference, so the getter returns this same instance and changes made through it show
     * up here.
     */
    private ConversationState state;

    private String owner;

    private String creatorName;

    private String creatorAvatar;

    private Long creationTime;

    private String appliedTemplateId;

    private String appliedTemplateName;

    /**
     * Kept as one string; this class does not parse it.
     */
    private String features;

    /**
     * Primitive flags such as pro and favorite default to false, unlike the boxed fields above,
     * which default to null.
     */
    private boolean pro;

    private String organizationBrandName;

    private String organizationColor;

    private String organizationLogo;

    /**
     * Drives the first step of compareTo: any favorite sorts ahead of any non-favorite.
     */
    private boolean favorite;

    private String purpose;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public UnifiedMessage getLatest() {
        return latest;
    }

    public void setLatest(UnifiedMessage latest) {
        this.latest = latest;
    }

    public ConversationState getState() {
        return state;
    }

    public void setState(ConversationState state) {
        this.state = state;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getInviterName() {
        return inviterName;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getInviterAvatar() {
        return inviterAvatar;
    }

    public void setInviterAvatar(String inviterAvatar) {
        this.inviterAvatar = inviterAvatar;
    }

    public Long getInvitationTime() {
        return invitationTime;
    }

    public void setInvitationTime(Long invitationTime) {
        this.invitationTime = invitationTime;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getAppliedTemplateId() {
        return appliedTemplateId;
    }

    public void setAppliedTemplateId(String appliedTemplateId) {
        this.appliedTemplateId = appliedTemplateId;
    }

    public String getAppliedTemplateName() {
        return appliedTemplateName;
    }

    public void setAppliedTemplateName(String appliedTemplateName) {
        this.appliedTemplateName = appliedTemplateName;
    }

    public String getOrganizationBrandName() {
        return organizationBrandName;
    }

    public void setOrganizationBrandName(String organizationBrandName) {
        this.organizationBrandName = organizationBrandName;
    }

    public String getOrganizationColor() {
        return organizationColor;
    }

    public void setOrganizationColor(String organizationColor) {
        this.organizationColor = organizationColor;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    @Override
    public String toString() {
        // Returns just the topic, which may be null.
        return topic;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof UIConversation)) return false;
        else {
            UIConversation conversation = (UIConversation) obj;
            // A null topic or id is equal only to a null topic or id.
            return Objects.equals(topic, conversation.getTopic()) && Objects.equals(id, conversation.getId());
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash code.
        // Changing topic or id while the object is a key in a HashSet or HashMap makes that entry
        // unreachable.
        return Objects.hash(topic, id);
    }

    @Override
    public int compareTo(UIConversation o) {
        // Both are favorites: the operands are reversed, so this sorts first when its value is
        // larger. For example, if this holds 20 and o holds 10, 10 compared with 20 gives a
        // negative result, putting this first.
        if (o.isFavorite() && this.isFavorite()) {
            return o.getLatest().getUt().compareTo(this.latest.getUt());
        } else if (o.isFavorite()) {
            return 1_000_000;
        } else if (this.isFavorite()) {
            return -100_000;
        } else {
            return o.getLatest().getUt().compareTo(this.latest.getUt());
        }
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
