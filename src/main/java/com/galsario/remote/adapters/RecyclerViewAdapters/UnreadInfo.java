package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.NonNull;

import com.galsario.chat.database.ChatMessage;

/**
 * the class is used to report the unread message information
 * */
public class UnreadInfo {
  /**
   * Count of unread messages. newestMessage is the latest of them and is non-null when built by
   * the constructor.
   */
  public int unreadCount ;

  public ChatMessage newestMessage;

  public UnreadInfo(int _count , @NonNull ChatMessage _msg){
       unreadCount = _count;
       newestMessage = _msg;
  }

}
