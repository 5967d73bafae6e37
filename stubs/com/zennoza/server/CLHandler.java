/*
 * Stand-in for the back-office server the app talks to, which can't be had here: what answers one
 * URL method (mobile.<Controller>,<method>).
 */
package com.zennoza.server;

/**
 * Answers one request: read it from req, write the reply body to out exactly as
 * CLFocusController.handleResponse parses it for req.getReqType(). Throw CLRequest.CLRefused to
 * answer with an HTTP error instead (the app then calls the callback's handleError()).
 */
@FunctionalInterface
public interface CLHandler
{
	void handle(CLRequest req, CLReply out) throws Exception;
}
