package com.syvitia.sdk.compliance.bean;

/**
 * Holds the play-time text templates; the staged and alert texts may contain a {passed}
 * placeholder that is filled with a minute count.
 */
public class IGGComplianceDurationRestrictionText {

    private String stagedText = "";//阶段性提示
    private String alertText = "";//弹窗提示文案
    private String executedText = "";//执行结果提示文案
    private String restrictedText="";//限制提示文案

    /**
     * Arguments are stored as given, so a null replaces the empty-string defaults; stagedOf and
     * alertOf guard against that, executed and restrcied do not.
     */
    public IGGComplianceDurationRestrictionText(String stagedText,String alertText,String executedText,String restrictedText){
        this.stagedText = stagedText;
        this.alertText = alertText;
        this.executedText = executedText;
        this.restrictedText = restrictedText;
    }

    /**
     * Return stage prompts under the specified time.
     *
     * @param duration Duration of game time.
     * @return The stage prompts of the specified time
     */
    public String stagedOf(int duration) {
        if (stagedText == null) {
            return "";
        }
        // Every {passed} occurrence is replaced, e.g. "played {passed} min" with 30 gives "played
        // 30 min"; a template without the token comes back unchanged.
        return stagedText.replace("{passed}", duration + "");
    }
    /**
     * Return stage prompts with specified time for 30 minutes.
     *
     * @return The stage prompts of the specified time
     */
    public String stagedOf30Mintutes() {
        return stagedOf(30);
    }

    /**
     * Return stage prompts with specified time for 60 minutes.
     *
     * @return The stage prompts of the specified time
     */
    public String stagedOf60Mintutes() {
        return stagedOf(60);
    }

    /**
     * Return stage prompts with specified time for 120 minutes.
     *
     * @return The stage prompts of the specified time
     */
    public String stagedOf120Mintutes() {
        return stagedOf(120);
    }

    /**
     * Return alert prompts under the specified time.
     *
     * @param duration Duration of game time.
     * @return The alert prompts
     */
    public String alertOf(int duration) {
        if (alertText == null) {
            return "";
        }
        // Same substitution as stagedOf, e.g. alertOf(59) turns "{passed}" into "59".
        return alertText.replace("{passed}", duration + "");
    }

    /**
     * Return alert prompts with specified time for 59 minutes.
     *
     * @return The alert prompts of the specified time
     */
    public String alertOf59Minutes() {
        return alertOf(59);
    }

    /**
     * Return alert prompts with specified time for 89 minutes.
     *
     * @return The alert prompts of the specified time
     */
    public String alertOf89Minutes() {
        return alertOf(89);
    }

    /**
     * Return alert prompts with specified time for 179 minutes.
     *
     * @return The alert prompts of the specified time
     */
    public String alertOf179Minutes() {
        return alertOf(179);
    }

    /**
     * Return prompts of event executed.
     *
     * @return The prompts of event executed.
     */
    public String executed() {
        // Returned as stored, so this may be null if the constructor received null.
        return executedText;
    }

    /**
     * Return prompts of game restricted.
     *
     * @return The prompts of game restricted
     */
    public String restrcied() {
        return restrictedText;
    }
}
