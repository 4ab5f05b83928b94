/*
 * Stand-in for the ADTECH mobile ad SDK (an ad service): it serves no real ad. Only the members the app calls.
 */
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
	NO_CONFIGURATION
}
