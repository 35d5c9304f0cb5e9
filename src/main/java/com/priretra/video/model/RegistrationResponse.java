/*
 * Reply to Registration; the id in its user record names the new account.
 */
package com.priretra.video.model;

public class RegistrationResponse extends LoginResponse {
}
