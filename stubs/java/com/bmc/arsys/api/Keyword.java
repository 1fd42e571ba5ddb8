// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** The $KEYWORD$ values a field can be set to; each prints as its $KEYWORD$ text. */
public enum Keyword {
    AR_KEYWORD_APPLICATION("APPLICATION"),
    AR_KEYWORD_BROWSER("BROWSER"),
    AR_KEYWORD_CLIENT_TYPE("CLIENT-TYPE"),
    AR_KEYWORD_DATABASE("DATABASE"),
    AR_KEYWORD_DATE_ONLY("DATE"),
    AR_KEYWORD_DEFAULT("DEFAULT"),
    AR_KEYWORD_GROUPIDS("GROUPIDS"),
    AR_KEYWORD_GROUPS("GROUPS"),
    AR_KEYWORD_HARDWARE("HARDWARE"),
    AR_KEYWORD_LASTCOUNT("LASTCOUNT"),
    AR_KEYWORD_LASTID("LASTID"),
    AR_KEYWORD_LOCALE("LOCALE"),
    AR_KEYWORD_OPERATION("OPERATION"),
    AR_KEYWORD_OS("OS"),
    AR_KEYWORD_ROLES("ROLES"),
    AR_KEYWORD_SCHEMA("SCHEMA"),
    AR_KEYWORD_SCHEMA_ALIAS("SCHEMA-ALIAS"),
    AR_KEYWORD_SERVER("SERVER"),
    AR_KEYWORD_SERVERTIMESTAMP("SERVER-TIMESTAMP"),
    AR_KEYWORD_TCPPORT("TCPPORT"),
    AR_KEYWORD_TIME_ONLY("TIME"),
    AR_KEYWORD_TIMESTAMP("TIMESTAMP"),
    AR_KEYWORD_USER("USER"),
    AR_KEYWORD_VERSION("VERSION"),
    AR_KEYWORD_WEEKDAY("WEEKDAY");

    private final String text;

    Keyword(String text) {
        this.text = text;
    }

    public String toString() {
        return "$" + text + "$";
    }
}
