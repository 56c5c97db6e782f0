/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.norneren.client.ui;

public class Test {
}
