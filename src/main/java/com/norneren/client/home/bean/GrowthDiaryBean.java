/*
 * Declares an empty class with no fields or methods.
 */
package com.norneren.client.home.bean;

public class GrowthDiaryBean {
}
