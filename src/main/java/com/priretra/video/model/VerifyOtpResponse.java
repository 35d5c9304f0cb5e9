/*
 * Reply to OTP verification, read with LoginResponse's message, status and user record.
 */
package com.priretra.video.model;

public class VerifyOtpResponse extends LoginResponse {
}
