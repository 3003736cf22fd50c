// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: a message body.
package com.easemob.chat;

public abstract class MessageBody {
}
