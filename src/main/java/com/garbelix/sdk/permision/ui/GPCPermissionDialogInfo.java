/*
 * The texts are set only through the nested Builder. Texts never set stay null and reach
 * AlertDialog as they are when showDialog builds the dialog.
 */
package com.garbelix.sdk.permision.ui;

/**
 * Texts of one permission dialog.
 */
public class GPCPermissionDialogInfo {
    private String title;
    private String message;
    private String negativeBtnText;
    private String positiveBtnText;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNegativeBtnText() {
        return negativeBtnText;
    }

    public String getPositiveBtnText() {
        return positiveBtnText;
    }

    public static class Builder {
        /**
         * Each builder fills one instance, and build returns that same object. A setter called
         * after build therefore changes the info already returned, so use a new Builder for each
         * dialog.
         */
        private final GPCPermissionDialogInfo info = new GPCPermissionDialogInfo();

        public Builder title(String title) {
            info.title = title;
            return this;
        }

        public Builder message(String message) {
            info.message = message;
            return this;
        }

        public Builder negativeBtnText(String text) {
            info.negativeBtnText = text;
            return this;
        }

        public Builder positiveBtnText(String text) {
            info.positiveBtnText = text;
            return this;
        }

        public GPCPermissionDialogInfo build() {
            return info;
        }
    }
}
