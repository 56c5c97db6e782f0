/*
 * Declares an empty class with no fields or methods.
 */
package com.norneren.client.more;

public class PublishMoneyActivity {
}
