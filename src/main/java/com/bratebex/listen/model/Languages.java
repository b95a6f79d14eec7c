/*
 * Wraps a list of Language entries and finds one by code, matching case-insensitively and
 * returning null when the code, the list or a match is missing.
 */
package com.bratebex.listen.model;

import java.util.ArrayList;

public class Languages {

	public ArrayList<Language> languages;
	
	public Language getLanguage(String language_code) {
		
		if (language_code != null && languages != null) {
			for (Language language : languages) {
				if (language != null 
					&& language.code != null && language.code.equalsIgnoreCase(language_code))
					return language;
			}
		}
		return null;
	}
    
}
