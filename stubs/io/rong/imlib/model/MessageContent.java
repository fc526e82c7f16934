// Stand-in for RongCloud IM's MessageContent: base type of a message body.
package io.rong.imlib.model;

public abstract class MessageContent {}
