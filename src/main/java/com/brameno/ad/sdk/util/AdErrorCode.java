package com.brameno.ad.sdk.util;

/**
 * An error that occurs when attempting to interact with the ad.
 */
public enum AdErrorCode {

	/**
	 * No ad is available.
	 */
	NO_AD,

	/**
	 * An error reported by the ad server.
	 */
	AD_SERVER_ERROR,

	/**
	 * There was a network connectivity error.
	 */
	NETWORK_ERROR,
	/**
	 * Generic Ad Error
	 */
	AD_ERROR,
	/**
	 * Timeout Error
	 */
	ERROR_TIMEOUT,
	/**
	 * Invalid PlacementId Error
	 */
	INVALID_PLACEMENT_ERROR,
	/**
	 * Invalid App Id Error
	 */
	INVALID_APPID_ERROR,
	/**
	 * VPAID Template load Error
	 */
	VPAID_TEMPLATE_LOAD_ERROR,
	/**
	 * AD Request TimeOut
	 */
	AD_REQUEST_TIMEOUT_ERROR,
	/**
	 * VPAID Template load TimeOut
	 */
	VPAID_TEMPLATE_TIMEOUT_ERROR,
	/**
	 * Ad Loaded Timeout
	 */
	AD_LOADED_TIMEOUT_ERROR,
	/**
	 * Start Ad Timeout
	 */
	START_AD_TIMEOUT_ERROR,

	/**
	 * Constants are only appended at the end, so the ordinal() values of existing codes stay the
	 * same.
	 */
	AD_ALREADY_EXISTS
}
