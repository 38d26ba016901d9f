/*
 * Tracks whether file transfer and chat are on. Its setters only mark the object changed when a
 * value differs and do not call notifyObservers. addObserver still gives each non-null new
 * observer one immediate update.
 */
package com.galsario.remote.bean;

import java.util.Observable;
import java.util.Observer;

public class TransferChatState extends Observable {

  private boolean fileTransfer;
  private boolean chat;

  public void setChat(boolean chat) {
    if (this.chat != chat) {
      this.chat = chat;
      setChanged();
    }
  }

  @Override
  public void addObserver(Observer observer) {
    if (observer != null) {
      super.addObserver(observer);
      observer.update(this, null);
    }
  }

  public void setFileTransfer(boolean fileTransfer) {
    if (this.fileTransfer != fileTransfer) {
      this.fileTransfer = fileTransfer;
      setChanged();
    }
  }

  public boolean isChat() {
    return chat;
  }

  public boolean isFileTransfer() {
    return fileTransfer;
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer();
    // hashCode is not overridden here, so this is the identity hash in hex, giving text such as
    // <1b6d3586 filetransfer:true chat:false>.
    sb.append("<").append(Integer.toHexString(hashCode()));
    sb.append(" filetransfer:" + fileTransfer);
    sb.append(" chat:" + chat);
    sb.append(">");
    return sb.toString();
  }
}
