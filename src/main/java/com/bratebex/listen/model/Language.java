package com.bratebex.listen.model;

/**
 * One entry of the language list, found by its code.
 */
public class Language {

	public String code;

	public LanguageStrings strings;

}
