/*
 * Holds the texts, contact and click actions that StatusBarFragment.bindState and bindActions read
 * to fill the bar. A StatusBarModelBuilder collects values through its public fields or its fluent
 * setters, and the StatusBarModel constructor copies each into a final field, so changes to the
 * builder afterwards do not reach a model already built. Nothing is validated: any field may be
 * null. The fragment treats null or empty texts as absent and calls perform() on the actions of
 * the controls it wires.
 */
package org.linphone.fragments;

import app.core.Contact;

public final class StatusBarModel {
    
    /**
     * One-method callback that the fragment runs when a control is tapped; as a functional
     * interface it can be supplied as a lambda or a method reference.
     */
    public interface StatusBarAction {
        void perform();
    }

    /**
     * A null or empty title, call info or call time is not written to the bar by the fragment; a
     * null or empty subtitle clears the subtitle view.
     */
    public final String title;
    public final String subtitle;
    public final String callInfo;
    public final String callTime;
    /**
     * Passed to AvatarLoader only when non-null; null leaves the default avatar in place.
     */
    public final Contact avatar;
    
    /**
     * Read by the fragment's click handlers, which call perform() on the returned action without a
     * null check.
     */
    public final StatusBarAction sideMenuAction;
    public final StatusBarAction backAction;
    public final StatusBarAction closeAction;
    public final StatusBarAction callPauseAction;
    public final StatusBarAction callInfoAction;
    public final StatusBarAction shareAction;
    public final StatusBarAction trashAction;
    public final StatusBarAction contactEditAction;
    public final StatusBarAction plusAction;
    public final StatusBarAction dotsHorizontalAction;
    public final StatusBarAction dotsVerticalAction;
    public final StatusBarAction cancelAction;
    public final StatusBarAction editAction;
    public final StatusBarAction blockAction;
    public final StatusBarAction deleteAction;
    public final StatusBarAction selectAllAction;
    public final StatusBarAction deselectAllAction;
    public final StatusBarAction sideCallAction;

    /**
     * Copies every builder field once. The builder is neither kept nor cleared, so one builder can
     * produce several models, each holding the references the builder had at that moment.
     */
    public StatusBarModel(StatusBarModelBuilder builder) {
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.callInfo = builder.callInfo;
        this.callTime = builder.callTime;
        this.avatar = builder.avatar;
        this.sideMenuAction = builder.sideMenuAction;
        this.backAction = builder.backAction;
        this.closeAction = builder.closeAction;
        this.callPauseAction = builder.callPauseAction;
        this.callInfoAction = builder.callInfoAction;
        this.shareAction = builder.shareAction;
        this.trashAction = builder.trashAction;
        this.contactEditAction = builder.contactEditAction;
        this.plusAction = builder.plusAction;
        this.dotsHorizontalAction = builder.dotsHorizontalAction;
        this.dotsVerticalAction = builder.dotsVerticalAction;
        this.cancelAction = builder.cancelAction;
        this.editAction = builder.editAction;
        this.blockAction = builder.blockAction;
        this.deleteAction = builder.deleteAction;
        this.selectAllAction = builder.selectAllAction;
        this.deselectAllAction = builder.deselectAllAction;
        this.sideCallAction = builder.sideCallAction;
    }

    /**
     * Getters return the final fields as stored; the fragment reads the model only through them.
     */
    public StatusBarAction getBackAction() {
        return backAction;
    }

    public StatusBarAction getBlockAction() {
        return blockAction;
    }

    public StatusBarAction getSideCallAction() {
        return sideCallAction;
    }

    public String getCallInfo() {
        return callInfo;
    }

    public StatusBarAction getCallInfoAction() {
        return callInfoAction;
    }

    public StatusBarAction getCallPauseAction() {
        return callPauseAction;
    }

    public String getCallTime() {
        return callTime;
    }

    public StatusBarAction getCancelAction() {
        return cancelAction;
    }

    public StatusBarAction getCloseAction() {
        return closeAction;
    }

    public Contact getAvatar() {
        return avatar;
    }

    public StatusBarAction getContactEditAction() {
        return contactEditAction;
    }

    public StatusBarAction getDeleteAction() {
        return deleteAction;
    }

    public StatusBarAction getDeselectAllAction() {
        return deselectAllAction;
    }

    public StatusBarAction getDotsHorizontalAction() {
        return dotsHorizontalAction;
    }

    public StatusBarAction getDotsVerticalAction() {
        return dotsVerticalAction;
    }

    public StatusBarAction getEditAction() {
        return editAction;
    }

    public StatusBarAction getPlusAction() {
        return plusAction;
    }

    public StatusBarAction getSelectAllAction() {
        return selectAllAction;
    }

    public StatusBarAction getShareAction() {
        return shareAction;
    }

    public StatusBarAction getSideMenuAction() {
        return sideMenuAction;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public StatusBarAction getTrashAction() {
        return trashAction;
    }

    /**
     * Mutable holder with no validation, where every field starts as null. Setters exist for some
     * fields and return this for chaining; the others, such as closeAction or shareAction, are
     * assigned through the public fields directly before the model is constructed.
     */
    public static class StatusBarModelBuilder {

        public String title;
        public String subtitle;
        public String callInfo;
        public String callTime;
        public Contact avatar;
        public StatusBarAction sideMenuAction;
        public StatusBarAction backAction;
        public StatusBarAction closeAction;
        public StatusBarAction callPauseAction;
        public StatusBarAction callInfoAction;
        public StatusBarAction shareAction;
        public StatusBarAction trashAction;
        public StatusBarAction contactEditAction;
        public StatusBarAction plusAction;
        public StatusBarAction dotsHorizontalAction;
        public StatusBarAction dotsVerticalAction;
        public StatusBarAction cancelAction;
        public StatusBarAction editAction;
        public StatusBarAction blockAction;
        public StatusBarAction deleteAction;
        public StatusBarAction selectAllAction;
        public StatusBarAction deselectAllAction;
        public StatusBarAction sideCallAction;

        public StatusBarModelBuilder() { }

        /**
         * Same as the no-argument constructor followed by setTitle(title).
         */
        public StatusBarModelBuilder(String title) {
            this.title = title;
        }

        /**
         * Each setter overwrites the previous value, null included, and returns the same builder
         * instance.
         */
        public StatusBarModelBuilder setBackAction(StatusBarAction backAction) {
            this.backAction = backAction;
            return this;
        }

        public StatusBarModelBuilder setSideCallAction(StatusBarAction sideCallAction) {
            this.sideCallAction = sideCallAction;
            return this;
        }

        public StatusBarModelBuilder setCallInfo(String callInfo) {
            this.callInfo = callInfo;
            return this;
        }

        public StatusBarModelBuilder setCallInfoAction(StatusBarAction callInfoAction) {
            this.callInfoAction = callInfoAction;
            return this;
        }

        public StatusBarModelBuilder setCancelAction(StatusBarAction cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        public StatusBarModelBuilder setAvatar(Contact avatar) {
            this.avatar = avatar;
            return this;
        }

        public StatusBarModelBuilder setContactEditAction(StatusBarAction contactEditAction) {
            this.contactEditAction = contactEditAction;
            return this;
        }

        public StatusBarModelBuilder setDeleteAction(StatusBarAction deleteAction) {
            this.deleteAction = deleteAction;
            return this;
        }

        public StatusBarModelBuilder setDeselectAllAction(StatusBarAction deselectAllAction) {
            this.deselectAllAction = deselectAllAction;
            return this;
        }

        public StatusBarModelBuilder setDotsVerticalAction(StatusBarAction dotsVerticalAction) {
            this.dotsVerticalAction = dotsVerticalAction;
            return this;
        }

        public StatusBarModelBuilder setEditAction(StatusBarAction editAction) {
            this.editAction = editAction;
            return this;
        }

        public StatusBarModelBuilder setSelectAllAction(StatusBarAction selectAllAction) {
            this.selectAllAction = selectAllAction;
            return this;
        }

        public StatusBarModelBuilder setSideMenuAction(StatusBarAction sideMenuAction) {
            this.sideMenuAction = sideMenuAction;
            return this;
        }

        /**
         * A null or empty value makes bindState clear the subtitle text, which keeps it hidden for
         * codes 505 and 506.
         */
        public StatusBarModelBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public StatusBarModelBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

    }

}
