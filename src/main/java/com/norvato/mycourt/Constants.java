package com.norvato.mycourt;

public class Constants {
    /** Web root of the court's website, whose case search page CaseHistory loads. */
    public static final String baseUrl = "https://www.supremecourt.gov.bd/web/";
}
