// Stand-in of the Getui push SDK (com.igexin.sdk.message), which no registry serves: a command result (never sent in-process).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
