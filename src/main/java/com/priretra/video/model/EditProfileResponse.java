/*
 * Reply to a profile edit, read with LoginResponse's message, status and user record.
 */
package com.priretra.video.model;

public class EditProfileResponse extends LoginResponse {
}
