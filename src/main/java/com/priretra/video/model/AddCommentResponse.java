/*
 * Reply to adding a comment: only VideoFunctionResponse's message and status.
 */
package com.priretra.video.model;

public class AddCommentResponse extends VideoFunctionResponse {
}
