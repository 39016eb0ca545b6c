// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * States of a SIP PUBLISH, reported to its FYSipCore.PublishListener.
 */
public enum PublishState {
    Progress, Ok, Error
}
