package com.telnovia.desktop.core.annotations;

public enum Suppressions {
    /**
     * The lone semicolon ends the empty constant list, and it is required before the static fields
     * that follow.
     */
    ;
    /**
     * The unchecked operation is known to be safe.
     */
    public static final String UNCHECKED_SAFE = "unchecked";
    /**
     * Inherited from a 3rd party class with RAWTYPES
     */
    public static final String RAWTYPES_INHERITED = "rawtypes";
    /**
     * The alternative to using the deprecated entity has not been implemented yet.
     * When the alternative is present the code is suppliant of the Deprecated elements but
     * the archtect / project is aware of the need to replace with a modern implementation.
     */
    public static final String DEPRECATION_COMPAT = "deprecation";
    /**
     * NOTE: If possible offer an alternative, or note below why not
     * Taking on a 'tech debit' in deference to a new implementation.
     * Possible reasons for tech debit include:
     * a) it remains undecided which of two components should completely replace the
     *    deprecated element.
     * b) active risk reduction.
     * The usage of deprecated is kept narrowly suppressed, and new occurances are watchfully
     * scrutinized by the architects.
     */
    public static final String DEPRECATION_TECHDEBT = "deprecation";
    /**
     * The alternative to using the restricted entity has not been implemented yet.
     * When the alternative is present the code is suppliant of the Restricted API elements but
     * the archtect / project is aware of the need to replace with a supported, public implementation.
     */
    public static final String RESTRICTION_NO_ALTERNATIVE = "restriction";
    /**
     * This is tech-debt that forcing case exhaustion on otherwise complexity-avoidant enums
     * The enum's usage is cohesive to the class.
     * The architects might or might not want to reduce the complexity of the NPath.
     */
    public static final String INCOMPLETE_SWITCH_TECHDEBT = "incomplete-switch";
}
