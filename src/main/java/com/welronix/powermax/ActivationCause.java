package com.welronix.powermax;

/**
 * Reason for a status notification
 */
enum ActivationCause 
{
	/**
	 * Passed to BootService.notifyStatus with each status notification.
	 */
	BATTLOW,	// Battery level is near the configured threshold
	AUTOACTSOONLOW,	// Low-battery activation is pending
	AUTOACTLOCK,
}
