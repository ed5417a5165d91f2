package com.syvitia.sdk.compliance.bean;

/**
 * Text set for time-of-day restrictions; unlike the duration texts there is no placeholder
 * substitution.
 */
public class IGGComplianceTimeRestrictionText {

    private String alertText = "";//弹窗提示文案
    private String executedText = "";//执行结果提示文案
    private String restrictedText="";//限制提示文案

    /**
     * Null arguments overwrite the empty-string defaults and are later returned as null.
     */
    public IGGComplianceTimeRestrictionText(String alertText,String executedText,String restrictedText){
        this.alertText = alertText;
        this.executedText = executedText;
        this.restrictedText = restrictedText;
    }

    /**
     * Return alert prompts.
     *
     * @return The alert prompts
     */
    public String alert() {
        return alertText;
    }

    /**
     * Return prompts of event executed.
     *
     * @return The prompts of event executed.
     */
    public String executed() {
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
