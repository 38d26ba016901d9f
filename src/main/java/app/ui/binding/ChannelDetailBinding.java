/*
 * Wraps the inflated channel_detail layout and holds a typed reference to each required view in
 * it, so callers reach views through fields instead of repeated lookups. Either inflate method
 * inflates the layout without attaching it, adds it to the parent only when asked, then hands the
 * root to bind. bind looks up each id under the root in a fixed order and wraps every included row
 * in a CheckItemBinding. It calls the private constructor only when all ids are found; the first
 * id that is not found ends the search and is reported in a NullPointerException. The object holds
 * no state beyond these final references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ChannelDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the root to LinearLayoutCompat, so the
   * layout's top element must be that type, or bind throws ClassCastException after all lookups
   * have passed.
   */
  @NonNull
  private final LinearLayoutCompat root;

  /**
   * Included rows such as this one are held as nested CheckItemBinding objects rather than plain
   * views. Their inner views are reached through the nested binding, whose root is the view found
   * under this id.
   */
  @NonNull
  public final CheckItemBinding active;

  @NonNull
  public final CheckItemBinding android;

  @NonNull
  public final Button btReset;

  @NonNull
  public final Button btShowResult;

  /**
   * Plain View fields like this one are looked up without a narrower type, so any view class under
   * this id in the layout satisfies them.
   */
  @NonNull
  public final View channelDivider;

  @NonNull
  public final CheckItemBinding closed;

  @NonNull
  public final CheckItemBinding expired;

  @NonNull
  public final View fakeEmpty;

  @NonNull
  public final CheckItemBinding inQueue;

  @NonNull
  public final CheckItemBinding integration;

  @NonNull
  public final View integrationLine;

  @NonNull
  public final CheckItemBinding ios;

  @NonNull
  public final LinearLayout llChannelContainer;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final CheckItemBinding mac;

  @NonNull
  public final CheckItemBinding noDevice;

  @NonNull
  public final CheckItemBinding primaryTech;

  @NonNull
  public final CheckItemBinding sosCall;

  @NonNull
  public final View sosCallLine;

  @NonNull
  public final CheckItemBinding supportForm;

  @NonNull
  public final View supportFormLine;

  @NonNull
  public final TextView tvChannelTitle;

  @NonNull
  public final CheckItemBinding waiting;

  @NonNull
  public final CheckItemBinding windows;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, which is why
   * every argument can be non-null. The argument order must match the call in bind.
   */
  private ChannelDetailBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CheckItemBinding active, @NonNull CheckItemBinding android,
      @NonNull Button btReset, @NonNull Button btShowResult, @NonNull View channelDivider,
      @NonNull CheckItemBinding closed, @NonNull CheckItemBinding expired,
      @NonNull View fakeEmpty, @NonNull CheckItemBinding inQueue,
      @NonNull CheckItemBinding integration, @NonNull View integrationLine,
      @NonNull CheckItemBinding ios, @NonNull LinearLayout llChannelContainer,
      @NonNull LinearLayout llItemContainer, @NonNull CheckItemBinding mac,
      @NonNull CheckItemBinding noDevice, @NonNull CheckItemBinding primaryTech,
      @NonNull CheckItemBinding sosCall, @NonNull View sosCallLine,
      @NonNull CheckItemBinding supportForm, @NonNull View supportFormLine,
      @NonNull TextView tvChannelTitle, @NonNull CheckItemBinding waiting,
      @NonNull CheckItemBinding windows) {
    // Stores the LinearLayoutCompat that bind cast from the inflated root; getRoot returns this
    // same object.
    this.root = rootView;
    this.active = active;
    this.android = android;
    this.btReset = btReset;
    this.btShowResult = btShowResult;
    this.channelDivider = channelDivider;
    this.closed = closed;
    this.expired = expired;
    this.fakeEmpty = fakeEmpty;
    this.inQueue = inQueue;
    this.integration = integration;
    this.integrationLine = integrationLine;
    this.ios = ios;
    this.llChannelContainer = llChannelContainer;
    this.llItemContainer = llItemContainer;
    this.mac = mac;
    this.noDevice = noDevice;
    this.primaryTech = primaryTech;
    this.sosCall = sosCall;
    this.sosCallLine = sosCallLine;
    this.supportForm = supportForm;
    this.supportFormLine = supportFormLine;
    this.tvChannelTitle = tvChannelTitle;
    this.waiting = waiting;
    this.windows = windows;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  /**
   * Same as inflate(inflater, null, false): the view gets no parent and no layout parameters from
   * one.
   */
  @NonNull
  public static ChannelDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static ChannelDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for that parent type, while false
    // keeps it from attaching the view; attaching is left to addView below.
    View root = inflater.inflate(AppResources.Layout.channel_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the returned root in both cases, so an attached root and a detached root are
    // checked the same way.
    return bind(root);
  }

  @NonNull
  public static ChannelDetailBinding bind(@NonNull View rootView) {
    // id holds the lookup that failed when the block is left by break.
    int id;
    // Leaving this labelled block by break jumps straight to the error path below. The normal path
    // leaves it only through the return at its end.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. If both android and closed are
      // absent, only android is named in the exception.
      id = AppResources.Id.active;
      View active = ViewBindings.findChildViewById(rootView, id);
      if (active == null) {
        break missingId;
      }
      // The nested binding is created right after its view is found, so any exception from
      // CheckItemBinding.bind surfaces before later ids are looked up.
      CheckItemBinding binding_active = CheckItemBinding.bind(active);

      id = AppResources.Id.android;
      View android = ViewBindings.findChildViewById(rootView, id);
      if (android == null) {
        break missingId;
      }
      CheckItemBinding binding_android = CheckItemBinding.bind(android);

      id = AppResources.Id.bt_reset;
      // findChildViewById returns the declared type through a generic cast. A view with this id
      // that is not a Button therefore fails with ClassCastException here, not with the missing-id
      // error.
      Button btReset = ViewBindings.findChildViewById(rootView, id);
      if (btReset == null) {
        break missingId;
      }

      id = AppResources.Id.bt_show_result;
      Button btShowResult = ViewBindings.findChildViewById(rootView, id);
      if (btShowResult == null) {
        break missingId;
      }

      id = AppResources.Id.channel_divider;
      // Divider and line views are required like every other id, even though they are held only as
      // plain View.
      View channelDivider = ViewBindings.findChildViewById(rootView, id);
      if (channelDivider == null) {
        break missingId;
      }

      id = AppResources.Id.closed;
      View closed = ViewBindings.findChildViewById(rootView, id);
      if (closed == null) {
        break missingId;
      }
      CheckItemBinding binding_closed = CheckItemBinding.bind(closed);

      id = AppResources.Id.expired;
      View expired = ViewBindings.findChildViewById(rootView, id);
      if (expired == null) {
        break missingId;
      }
      CheckItemBinding binding_expired = CheckItemBinding.bind(expired);

      id = AppResources.Id.fake_empty;
      View fakeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fakeEmpty == null) {
        break missingId;
      }

      id = AppResources.Id.in_queue;
      View inQueue = ViewBindings.findChildViewById(rootView, id);
      if (inQueue == null) {
        break missingId;
      }
      CheckItemBinding binding_inQueue = CheckItemBinding.bind(inQueue);

      id = AppResources.Id.integration;
      View integration = ViewBindings.findChildViewById(rootView, id);
      if (integration == null) {
        break missingId;
      }
      CheckItemBinding binding_integration = CheckItemBinding.bind(integration);

      id = AppResources.Id.integration_line;
      View integrationLine = ViewBindings.findChildViewById(rootView, id);
      if (integrationLine == null) {
        break missingId;
      }

      id = AppResources.Id.ios;
      View ios = ViewBindings.findChildViewById(rootView, id);
      if (ios == null) {
        break missingId;
      }
      CheckItemBinding binding_ios = CheckItemBinding.bind(ios);

      id = AppResources.Id.ll_channel_container;
      LinearLayout llChannelContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChannelContainer == null) {
        break missingId;
      }

      id = AppResources.Id.ll_item_container;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = AppResources.Id.mac;
      View mac = ViewBindings.findChildViewById(rootView, id);
      if (mac == null) {
        break missingId;
      }
      CheckItemBinding binding_mac = CheckItemBinding.bind(mac);

      id = AppResources.Id.no_device;
      View noDevice = ViewBindings.findChildViewById(rootView, id);
      if (noDevice == null) {
        break missingId;
      }
      CheckItemBinding binding_noDevice = CheckItemBinding.bind(noDevice);

      id = AppResources.Id.primary_tech;
      View primaryTech = ViewBindings.findChildViewById(rootView, id);
      if (primaryTech == null) {
        break missingId;
      }
      CheckItemBinding binding_primaryTech = CheckItemBinding.bind(primaryTech);

      id = AppResources.Id.sos_call;
      View sosCall = ViewBindings.findChildViewById(rootView, id);
      if (sosCall == null) {
        break missingId;
      }
      CheckItemBinding binding_sosCall = CheckItemBinding.bind(sosCall);

      id = AppResources.Id.sos_call_line;
      View sosCallLine = ViewBindings.findChildViewById(rootView, id);
      if (sosCallLine == null) {
        break missingId;
      }

      id = AppResources.Id.support_form;
      View supportForm = ViewBindings.findChildViewById(rootView, id);
      if (supportForm == null) {
        break missingId;
      }
      CheckItemBinding binding_supportForm = CheckItemBinding.bind(supportForm);

      id = AppResources.Id.support_form_line;
      View supportFormLine = ViewBindings.findChildViewById(rootView, id);
      if (supportFormLine == null) {
        break missingId;
      }

      id = AppResources.Id.tv_channel_title;
      TextView tvChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelTitle == null) {
        break missingId;
      }

      id = AppResources.Id.waiting;
      View waiting = ViewBindings.findChildViewById(rootView, id);
      if (waiting == null) {
        break missingId;
      }
      CheckItemBinding binding_waiting = CheckItemBinding.bind(waiting);

      id = AppResources.Id.windows;
      View windows = ViewBindings.findChildViewById(rootView, id);
      if (windows == null) {
        break missingId;
      }
      CheckItemBinding binding_windows = CheckItemBinding.bind(windows);

      // The root cast happens only here, after every id was found. For each CheckItemBinding field
      // the constructor receives the nested binding, not the raw row view.
      return new ChannelDetailBinding((LinearLayoutCompat) rootView, binding_active,
          binding_android, btReset, btShowResult, channelDivider, binding_closed, binding_expired,
          fakeEmpty, binding_inQueue, binding_integration, integrationLine, binding_ios,
          llChannelContainer, llItemContainer, binding_mac, binding_noDevice, binding_primaryTech,
          binding_sosCall, sosCallLine, binding_supportForm, supportFormLine, tvChannelTitle,
          binding_waiting, binding_windows);
    }
    // Reached only through break. getResourceName turns the failing int id into its full resource
    // name, so the message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
