/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.pritevo.anycam.api.bean;

public class SearchError {
	
}
