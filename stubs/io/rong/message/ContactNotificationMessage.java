// Stand-in for RongCloud IM's ContactNotificationMessage (friend-request notice body); the
// stand-in IM server sends no messages, so none is ever made.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {}
