/*
 * Maps a small set of integer ids onto UserPrefs calls for the PreferenceStore interface. Ids 1
 * and 2 write the normal and SOS recording folders, and ids 1 to 13 read recording, version,
 * timeout, sort and toggle settings.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.AccountItem;

 public class UserPrefsStore implements PreferenceStore {
     private final UserPrefs prefs;

     public UserPrefsStore(Context ctx, AccountItem account) {
         prefs = new UserPrefs(ctx, account);
     }

     @Override
     public SharedPreferences getSharedPreferences() {
         return prefs.getSharedPreferences();
     }

     @Override
     public void set(int resId, Object value) {
         switch (resId) {
             // Any other id, or a value that is not a String, is not stored; a non-String value
             // fails the cast.
             case 1: // recording folder
                 prefs.setRecordingFolder(false, (String) value);
                 break;
             case 2: // SOS recording folder
                 prefs.setRecordingFolder(true, (String) value);
                 break;
         }
     }

     @Override
     public Object getValue(int resId, Object defValue) {
         // Any id outside 1 to 13 returns null; defValue is not consulted.
         Object value = null;

         switch (resId) {
             case 1:
                 value = prefs.getRecordingFolder(false);
                 break;
             case 2:
                 value = prefs.getRecordingFolder(true);
                 break;
             case 3:
                 value = prefs.getRecordingSize(false);
                 break;
             case 4:
                 value = prefs.getRecordingSize(true);
                 break;
             case 5:
                 value = prefs.isRecordingEnabled(false);
                 break;
             case 6:
                 value = prefs.isRecordingEnabled(true);
                 break;
             case 7:
                 value = prefs.getVersion();
                 break;
             case 8:
                 // The stored timeout string is parsed here, so the default "30" yields 30.
                 value = Integer.valueOf(prefs.getSessionTimeout());
                 break;
             case 9:
                 value = prefs.getSortTypeIndex();
                 break;
             case 10:
                 value = prefs.isLaunchOnStartupEnabled(true);
                 break;
             case 11:
                 value = prefs.isNotificationEnabled(true);
                 break;
             case 12:
                 value = prefs.isSecureModeEnabled(true);
                 break;
             case 13:
                 value = prefs.isAutoConnectEnabled(true);
                 break;
         }
         return value;
     }
 }
