package com.garbelix.sdk.blacklistedword;

/**
 * Values of the user-generated-content (blacklisted word) check.
 */
public class GPCUserGeneratedContentConst {

    /**
     * The verdict on one text: publish it, publish it and have it reviewed, or hold it back.
     */
    public enum GPCUserGeneratedContentDetectSuggestion {
        Pass,
        Review,
        Block
    }

    /**
     * What the user's policy asks for a scenario: no check (None), or a check of every text
     * (Detect). The server sends the value as a number.
     */
    public enum GPCUserGeneratedContentPolicyType {
        /**
         * These numbers must match what the server sends, since getByValue maps from them.
         */
        None(0),
        Detect(1);

        private final int value;

        GPCUserGeneratedContentPolicyType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give None.
         */
        public static GPCUserGeneratedContentPolicyType getByValue(int value) {
            for (GPCUserGeneratedContentPolicyType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // So any value other than 0 or 1 turns checking off rather than throwing.
            return None;
        }
    }
}
