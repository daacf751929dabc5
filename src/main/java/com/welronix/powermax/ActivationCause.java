package com.welronix.powermax;

/**
 * Reason for a status notification; passed to BootService.notifyStatus and buildNotification to
 * pick the notification's texts.
 */
enum ActivationCause 
{
	BATTLOW,	// Battery level is near the configured threshold
	AUTOACTSOONLOW,	// Low-battery activation is pending
	AUTOACTLOCK,
}
