/*
 * Reply to a Google sign-in registration, read with LoginResponse's user record unchanged.
 */
package com.priretra.video.model;

public class GoogleRegiResponse extends LoginResponse {
}
