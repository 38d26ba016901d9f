/*
 * Binds the session_notes layout, whose root is a LinearLayout, to eleven typed fields. These
 * include two EditText inputs, a counter TextView for each, a send ImageButton, a ProgressBar and
 * several other TextViews. inflate creates the views and passes the root to bind. bind fetches
 * each id in a fixed order and throws, naming the first id not found. The constructor's parameter
 * order follows bind's lookup order, not the order the fields are declared in, so the two must
 * change together.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SessionNotesBinding
  implements ViewBinding
{
  @NonNull
  public final LinearLayoutCompat actionLayout;
  
  @NonNull
  public final ImageView backIcon;
  
  @NonNull
  public final TextView contentTitleText;
  
  @NonNull
  public final ProgressBar loadingProgress;
  
  @NonNull
  public final TextView notesWordCounterText;
  
  @NonNull
  public final ImageButton sendButton;
  
  @NonNull
  public final EditText sessionNotesInput;
  
  /**
   * This is the root LinearLayout, kept private and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;
  
  @NonNull
  public final EditText subjectInput;
  
  @NonNull
  public final TextView subjectText;
  
  @NonNull
  public final TextView subjectWordCounterText;
  
  @NonNull
  public final TextView titleText;
  
  /**
   * Parameters of the same type (two EditText, five TextView) are told apart only by position.
   * Swapping two of them still compiles but binds the wrong widget to a field.
   */
  private SessionNotesBinding(@NonNull LinearLayout rootView, @NonNull ImageView backIcon, @NonNull EditText sessionNotesInput, @NonNull EditText subjectInput, @NonNull LinearLayoutCompat actionLayout, @NonNull ProgressBar loadingProgress, @NonNull ImageButton sendButton, @NonNull TextView titleText, @NonNull TextView contentTitleText, @NonNull TextView notesWordCounterText, @NonNull TextView subjectText, @NonNull TextView subjectWordCounterText)
  {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.sessionNotesInput = sessionNotesInput;
    this.subjectInput = subjectInput;
    this.actionLayout = actionLayout;
    this.loadingProgress = loadingProgress;
    this.sendButton = sendButton;
    this.titleText = titleText;
    this.contentTitleText = contentTitleText;
    this.notesWordCounterText = notesWordCounterText;
    this.subjectText = subjectText;
    this.subjectWordCounterText = subjectWordCounterText;
  }
  
  @NonNull
  public static SessionNotesBinding bind(@NonNull View rootView) {
    // id is updated before every lookup. For example, if back, et_session_notes and et_subject are
    // found but layout_action is not, id is still layout_action when control reaches the throw.
    int id = AppResources.Id.back;
    ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
    if (backIcon != null)
    {
      id = AppResources.Id.et_session_notes;
      EditText sessionNotesInput = ViewBindings.findChildViewById(rootView, id);
      if (sessionNotesInput != null)
      {
        id = AppResources.Id.et_subject;
        EditText subjectInput = ViewBindings.findChildViewById(rootView, id);
        if (subjectInput != null)
        {
          id = AppResources.Id.layout_action;
          LinearLayoutCompat actionLayout = ViewBindings.findChildViewById(rootView, id);
          if (actionLayout != null)
          {
            // loadingProgress comes from the loading id, and sendButton comes from the send id
            // below.
            id = AppResources.Id.loading;
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress != null)
            {
              id = AppResources.Id.send;
              ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
              if (sendButton != null)
              {
                id = AppResources.Id.title;
                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null)
                {
                  id = AppResources.Id.tv_content_title;
                  TextView contentTitleText = ViewBindings.findChildViewById(rootView, id);
                  if (contentTitleText != null)
                  {
                    id = AppResources.Id.tv_notes_word_counter;
                    TextView notesWordCounterText = ViewBindings.findChildViewById(rootView, id);
                    if (notesWordCounterText != null)
                    {
                      id = AppResources.Id.tv_subject;
                      TextView subjectText = ViewBindings.findChildViewById(rootView, id);
                      if (subjectText != null)
                      {
                        id = AppResources.Id.tv_subject_word_counter;
                        TextView subjectWordCounterText = ViewBindings.findChildViewById(rootView, id);
                        if (subjectWordCounterText != null)
                        {
                          // This is reached only when all eleven lookups succeed. The root must be
                          // a LinearLayout for the cast to succeed.
                          return new SessionNotesBinding((LinearLayout)rootView, backIcon, sessionNotesInput, subjectInput, actionLayout, loadingProgress, sendButton, titleText, contentTitleText, notesWordCounterText, subjectText, subjectWordCounterText);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the failing numeric id into its resource name, so the exception says
    // which view is missing.
    Resources resources = rootView.getResources();
    String missingId = resources.getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static SessionNotesBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static SessionNotesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The inflater never attaches, so bind receives this layout's root and not parent.
    View view = inflater.inflate(AppResources.Layout2.session_notes, parent, false);
    if (attachToParent) {
      // With attachToParent set to true, a null parent makes this call throw.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public LinearLayout getRoot()
  {
    return this.rootView;
  }
}
