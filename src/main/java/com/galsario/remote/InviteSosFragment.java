/*
 * Shows a dialog for viewing and editing SOS message templates that NoteViewModel loads and saves
 * for the logged-in account. Four LiveData observers turn list, create, update and delete results
 * into progress-dialog changes and calls to updateDetail, which is the one place that switches the
 * form between view and edit mode from isEditing and selectedServer. A selectedServer of null
 * stands for a brand-new template and an id of 0 for an unsaved duplicate; both are saved through
 * createNote, and all others through updateNote. UserPrefs keeps the last shown template id so
 * that list reloads and leaving edit mode can reselect it. onCreateView must create preference and
 * the popups before registering observers, since the list observer uses both.
 */
package com.galsario.remote;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ComposeBinding;
import app.ui.binding.ListBinding;
import app.ui.binding.MenuActionsBinding;

import com.galsario.remote.adapters.RecyclerViewAdapters.SelectableItemAdapter;
import com.galsario.remote.bean.SosTemplate;
import com.galsario.remote.bean.SosTemplateSet;
import com.galsario.remote.dialog.CommonDialog;
import com.galsario.remote.dialog.ServerListActionProgressDialog;
import com.galsario.remote.login.LoginView;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.ResourceUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives row taps from the template-list popup through onItemClick.
 */
public class InviteSosFragment extends DialogFragment implements SelectableItemAdapter.OnItemClickListener {

    public static final String    TAG = "InviteSOSFragment";
    private final       Logger    log = LoggerFactory.getLogger("ST-Remote");
    /**
     * Per-account store of the last shown template id, created in onCreateView before any observer
     * is registered.
     */
    private             UserPrefs preference;
    /**
     * When true, updateDetail shows the editable name, subject and text fields and the save
     * button, and list results leave the form untouched.
     */
    private             boolean   isEditing;
    /**
     * Set from each list result as remainingCustomizations > 0; it only gates the duplicate
     * action.
     */
    private             boolean   hasPrevPages;
    /**
     * True unless remainingCustomizations + 1 equals maxCustomizationCount; together with
     * isCustomized it gates the delete action.
     */
    private             boolean   hasMorePages;

    /**
     * Template currently shown or edited: null while composing a new template, id 0 for an unsaved
     * duplicate. Change checks compare the three fields against it.
     */
    private             SosTemplate     selectedServer;
    private             ComposeBinding  binding;
    private             NoteViewModel   viewModel;

    /**
     * Both popups are built once in setupPopups; the duplicate and delete handlers inside
     * actionPopup are rebound by updateDetail for each template shown.
     */
    private             PopupWindow actionPopup;
    private             PopupWindow serverPopup;
    /**
     * Backs the template-list popup. Its items end with the id -1 new-template entry, which
     * onItemClick recognises by position rather than by id.
     */
    private             SelectableItemAdapter serverAdapter;

    /**
     * Handles fetchNotes results: picks the template to show, fills in blank names, and hands the
     * list plus a trailing new-template entry to the adapter.
     */
    private final Observer<Resource<SosTemplateSet>> serverListObserver = new Observer<Resource<SosTemplateSet>>() {
        @Override
        public void onChanged(Resource<SosTemplateSet> result) {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    dismissProgressDialog();
                    hasPrevPages = result.data.remainingCustomizations > 0;
                    // Example: with maxCustomizationCount 5, remaining 4 makes this false and
                    // remaining 2 makes it true; remaining 0 also makes hasPrevPages false.
                    hasMorePages = result.data.remainingCustomizations + 1 != result.data.maxCustomizationCount;
                    // Copied into a new list so the entry appended below does not go into
                    // result.data.templates; the template objects themselves are shared.
                    List<SosTemplate> bacBeans = new ArrayList<>(result.data.templates);
                    int id = preference.getTempId();
                    // Falls back to the first template when no id matches the stored one. There is
                    // no break, so if ids repeat the last match wins.
                    SosTemplate select = bacBeans.isEmpty() ? null : bacBeans.get(0);
                    for (SosTemplate bacBean : bacBeans) {
                        if (bacBean.id == id) {
                            select = bacBean;
                        }
                        // Blank names get a display name, the default name for built-in templates
                        // and the untitled name for customized ones. The objects are changed in
                        // place, so the names also stay on the objects in result.data.
                        if (!bacBean.isCustomized && StringUtils.isEmpty(bacBean.name)) {
                            bacBean.name = getString(R.string.sos_template_default_name);
                        }
                        if (bacBean.isCustomized && StringUtils.isEmpty(bacBean.name)) {
                            bacBean.name = getString(R.string.sos_template_untitled);
                        }

                    }
                    // Skipped while editing so that a refresh or reload does not wipe text the
                    // user is typing.
                    if (!isEditing) {
                        updateDetail(select);
                    }
                    // Last entry of the list creates a new template
                    bacBeans.add(new SosTemplate(-1, getString(R.string.sos_template_new), null, null, null, false));
                    // select is null only when the list is empty; then no id is stored or marked
                    // in the adapter.
                    if (select != null) {
                        preference.setTempId(select.id);
                        serverAdapter.setSelectedId(select.id);
                    }

                    serverAdapter.setItems(bacBeans, hasPrevPages);
                    break;
                default:
                    dismissProgressDialog();
            }
        }
    };

    /**
     * Registered on getDeleteData, so it handles deleteNote results. Clearing the value with
     * setValue(null) re-enters this observer, but the null check returns at once, and an observer
     * registered later is not handed the old result.
     */
    private final Observer<Resource<Boolean>> saveObserver = new Observer<Resource<Boolean>>() {
        @Override
        public void onChanged(Resource<Boolean> result) {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    // With 0 stored, the next list result can only match a template whose id is 0,
                    // and otherwise falls back to the first one.
                    preference.setTempId(0);
                    viewModel.getDeleteData().setValue(null);
                    dismissProgressDialog();
                    break;
                default:
                    dismissProgressDialog();
            }
        }
    };
    private final String discardTag    = "DISCARD_TAG";
    private final DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming discard drops the typed text. updateDetail refills the fields from
            // selectedServer in view mode, or clears them when it is null.
            isEditing = false;
            updateDetail(selectedServer);
        }
    };
    private final String saveFailedTag    = "SAVE_FAILED_TAG";
    private final DialogInterface.OnClickListener saveFailedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Retry re-runs the save button handler, which reads the fields again and picks create
            // or update from selectedServer.
            binding.saveButton.performClick();
        }
    };    private final String deleteTag    = "DELETE_TAG";
    private final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the template held in selectedServer at the moment of confirmation, by its
            // id; the result goes to saveObserver.
            viewModel.deleteNote(((RemoteApp) getActivity().getApplicationContext()).getComponentProvider().get(), selectedServer.id);
        }
    };

    /**
     * Registered on getCreateData, so it handles createNote results. The value is cleared whether
     * the call succeeds or fails, so a recreated view is not handed it again.
     */
    private final Observer<Resource<SosTemplate>> deleteObserver = new Observer<Resource<SosTemplate>>() {
        @Override
        public void onChanged(Resource<SosTemplate> result) {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    preference.setTempId(result.data.id);
                    viewModel.getCreateData().setValue(null);
                    dismissProgressDialog();
                    isEditing = false;
                    // Success shows the newly created template in view mode; updateDetail also
                    // makes it the selectedServer.
                    updateDetail(result.data);
                    break;
                default:
                    viewModel.getCreateData().setValue(null);
                    // Any status other than LOADING or SUCCESS offers the retry dialog.
                    showSaveFailedDialog();
                    dismissProgressDialog();
            }
        }
    };

    /**
     * Handles updateNote results the same way, keeping the returned template as selectedServer so
     * later change checks compare against the saved values.
     */
    private final Observer<Resource<SosTemplate>> updateObserver = new Observer<Resource<SosTemplate>>() {
        @Override
        public void onChanged(Resource<SosTemplate> result) {
            if (result == null) {
                return;
            }
            switch (result.status) {
                case LOADING:
                    showProgressDialog();
                    break;
                case SUCCESS:
                    preference.setTempId(result.data.id);
                    viewModel.getUpdateData().setValue(null);
                    dismissProgressDialog();
                    isEditing = false;
                    selectedServer = result.data;
                    updateDetail(selectedServer);
                    break;
                default:
                    viewModel.getUpdateData().setValue(null);
                    showSaveFailedDialog();
                    dismissProgressDialog();
            }
        }
    };
    /**
     * One progress dialog is shared by every request, and the tag check stops a second one being
     * stacked when LOADING arrives again. executePendingTransactions makes the fragment findable
     * by tag at once for the next show or dismiss. Any exception from showing is logged and
     * swallowed.
     */
    private void showProgressDialog() {
        if (getChildFragmentManager().findFragmentByTag("ServerListActionProgressDialog") == null) {
            DialogFragment progressDialog = new ServerListActionProgressDialog();
            try {
                progressDialog.show(getChildFragmentManager(),
                                  "ServerListActionProgressDialog");
                getChildFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                log.error("showProgressDialog exception:\n", e);
            }

        }
    }

    /**
     * Shown at most once at a time per tag. Cancel passes a null listener and only closes the
     * dialog, while retry goes to saveFailedListener.
     */
    private void showSaveFailedDialog() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(saveFailedTag) == null) {
            DialogFragment dialog = new CommonDialog.Builder().setTitle(getString(R.string.save_failed_title))
                                                            .setMessage(getString(R.string.save_failed_message))
                                                            .setNegativeButton(getString(common.R.string.cancel), null)
                                                            .setPositiveButton(getString(R.string.retry), saveFailedListener)
                                                            .create();
            try {
                dialog.show(manager, saveFailedTag);
                manager.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }

        }
    }

    /**
     * dismiss() may leave the fragment added until its transaction runs, so it is also removed
     * synchronously while still added, and commitNowAllowingStateLoss does this even after state
     * has been saved. Otherwise a quick LOADING could still find the old tag and show no new
     * dialog.
     */
    private void dismissProgressDialog() {
        try {
            DialogFragment progressFragment = (DialogFragment) getChildFragmentManager()
                    .findFragmentByTag("ServerListActionProgressDialog");

            if (progressFragment != null) {
                progressFragment.dismiss();
                if (progressFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction()
                        .remove(progressFragment)
                        .commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            log.error("dismissProgressDialog exception:\n", e);
        }
    }

    /**
     * Builds both focusable popups for the current view. The list popup's RecyclerView uses
     * serverAdapter, which reports taps to onItemClick, so this must run before serverListObserver
     * writes to the adapter.
     */
    private void setupPopups() {
        ListBinding binding_server = ListBinding.inflate(getLayoutInflater(), null, false);
        serverPopup = new PopupWindow(binding_server.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        serverPopup.setElevation(40f);
        MenuActionsBinding bindingAction = MenuActionsBinding.inflate(getLayoutInflater(), null, false);
        actionPopup = new PopupWindow(bindingAction.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        actionPopup.setElevation(40f);
        RecyclerView rv_servers = binding_server.getRoot().findViewById(R.id.template_list);
        rv_servers.setLayoutManager(new LinearLayoutManager(getActivity()));
        serverAdapter = new SelectableItemAdapter(getContext(), this);
        rv_servers.setAdapter(serverAdapter);
    }

    /**
     * Returns early while no view exists. It records the template as selectedServer before
     * anything else, so the text watchers fired by the setText calls below compare the fields with
     * this template.
     */
    private void updateDetail(SosTemplate template) {
        if (binding == null) {
            return;
        }
        selectedServer = template;
        // Edit mode hides the view header, more button, footer and refresh button and shows the
        // name field, edit header and save button; view mode does the reverse.
        binding.subjectEdit.setEnabled(isEditing);
        binding.contentEdit.setEnabled(isEditing);

        binding.viewHeader.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        binding.moreButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);

        binding.nameEdit.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        binding.editHeader.setVisibility(isEditing ? View.VISIBLE : View.GONE);

        binding.viewFooter.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        binding.refreshButton.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        binding.saveButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);

        // These starting states do not last: each setText below fires the text watchers, and
        // updateSaveButtons then sets both copy buttons from the field text.
        binding.copySubjectButton.setEnabled(template != null && !StringUtils.isEmpty(template.getSubject()));
        binding.copyContentButton.setEnabled(template != null && !StringUtils.isEmpty(template.getText()));

        // Fields are cleared first, so a null template leaves them empty instead of keeping the
        // previous template's text.
        binding.subjectEdit.setText("");
        binding.contentEdit.setText("");
        binding.nameEdit.setText("");
        // View mode always shows the template title; edit mode shows the new-template title for
        // null and the edit title otherwise.
        binding.titleText.setText(!isEditing ?
                R.string.sos_template_title :
                null == template ? R.string.sos_template_new :
                        R.string.sos_template_edit_title);

        if (template != null) {
            // This stores the id of every template shown, except 0 for an unsaved copy.
            if (template.id != 0) {
                preference.setTempId(template.id);
            }
            binding.templateSelector.setText(StringUtils.isEmpty(template.getName()) ? getString(R.string.sos_template_untitled) : template.name);
            binding.subjectEdit.setText(template.getSubject());
            binding.contentEdit.setText(template.getText());
            // Only customized templates offer the edit button.
            binding.editButton.setVisibility(template.isCustomized() ? View.VISIBLE : View.GONE);
            binding.nameEdit.setText(template.name);

            if (actionPopup != null) {
                View view  = actionPopup.getContentView()
                                        .findViewById(R.id.action_duplicate);
                // The handler captures this call's template, which is why it is rebound each time
                // a template is shown.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        isEditing = true;
                        // Start editing an unsaved copy of the current template
                        String newName = (StringUtils.isEmpty(template.name) ? getString(R.string.sos_template_default_name) : template.name) + " " + getString(R.string.copy_suffix);
                        // Example: a template named "Home" gives "Home", a space and the copy
                        // suffix, and a blank name starts from the default name. Id 0 with
                        // isCustomized true makes the save button call createNote for it.
                        SosTemplate bacBean = new SosTemplate(0,
                                newName,
                                template.subject,
                                template.text,
                                null,
                                true);
                        updateDetail(bacBean);
                    }
                });
                // Duplicating needs hasPrevPages, meaning remainingCustomizations above 0.
                view.setEnabled(hasPrevPages);

                view = actionPopup.getContentView()
                                  .findViewById(R.id.action_delete);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionPopup.dismiss();
                        showDeleteDialog();
                    }
                });
                // Delete needs a customized template and hasMorePages.
                view.setEnabled(template.isCustomized && hasMorePages);

            }
        }
    }

    /**
     * Runs from the three text watchers. The local flag is true when the form is all blank or
     * matches selectedServer field for field, and save is enabled only in the opposite case.
     * Example: the shown subject is "S" and the user types "S2", so save turns on; erasing back to
     * "S" turns it off.
     */
    private void updateSaveButtons() {

        String name = binding.nameEdit.getText()
                               .toString();
        String subject = binding.subjectEdit.getText()
                                  .toString();
        String text = binding.contentEdit.getText()
                 .toString();
        boolean enable = (StringUtils.isEmpty(name) && StringUtils.isEmpty(subject) && StringUtils.isEmpty(
                text)) ||
                (selectedServer != null &&
                        ObjectsExt.nullSafeEquals(selectedServer.name, name) &&
                        ObjectsExt.nullSafeEquals(selectedServer.subject, subject) &&
                        ObjectsExt.nullSafeEquals(selectedServer.text, text));

        binding.saveButton.setEnabled(!enable);
        // Copy buttons follow the text in the fields, not the stored template.
        binding.copySubjectButton.setEnabled(!StringUtils.isEmpty(subject));
        binding.copyContentButton.setEnabled(!StringUtils.isEmpty(text));
    }

    /**
     * Confirmation goes to deleteListener, and the tag check keeps repeated taps from stacking
     * dialogs.
     */
    private void showDeleteDialog() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(deleteTag) == null) {
            DialogFragment dialog = new CommonDialog.Builder().setTitle(getString(R.string.delete_template_title))
                                                            .setMessage(getString(R.string.delete_template_message))
                                                            .setNegativeButton(getString(common.R.string.cancel), null)
                                                            .setPositiveButton(getString(design.R.string.delete), deleteListener)
                                                            .create();
            try {
                dialog.show(manager, deleteTag);
                manager.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }

        }
    }

    /**
     * Shows f under tag unless a fragment with that tag is already present, logging and swallowing
     * any failure.
     */
    private void showDialog(DialogFragment f, final String tag) {
        log.trace("tag:{}", tag);
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(tag) != null) {
            log.trace("tag:{} already in stack", tag);
            return;
        }
        try {
            f.show(manager, tag);
            manager.executePendingTransactions();
        } catch (Exception e) {
            log.error("showDialog exception:\n", e);
        }
    }

    /**
     * Offered by the back button and the back key when the fields differ from selectedServer;
     * cancel keeps the user in edit mode.
     */
    private void showDiscardDialog() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(discardTag) == null) {
            DialogFragment dialog = new CommonDialog.Builder().setTitle(getString(R.string.discard_changes_title))
                                                 .setMessage(getString(R.string.discard_changes_message))
                                                 .setNegativeButton(getString(common.R.string.cancel), null)
                                                 .setPositiveButton(getString(R.string.discard), discardListener)
                                                 .create();
            try {
                dialog.show(manager, discardTag);
                manager.executePendingTransactions();
            } catch (Exception e) {
                log.warn("Exception:\n", e);
            }

        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.sos_dialog_style);
    }

    @Override
    public void onItemClick(int position) {
        // The last adapter position is the appended new-template entry. Any other row shows its
        // template without changing isEditing.
        if (position != serverAdapter.getItemCount() - 1) {
            SosTemplate bacBeans = (SosTemplate) serverAdapter.getItems().get(position);
            updateDetail(bacBeans);
        } else {
            // A new template means edit mode with no template, so updateDetail clears the fields
            // and shows the new-template title.
            isEditing = true;
            selectedServer = null;
            updateDetail(null);
        }
        serverPopup.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restored before the observers are registered, so a list result arriving while isEditing
        // is true leaves the form alone.
        if (savedInstanceState != null) {
            isEditing = savedInstanceState.getBoolean("isEdit", false);
            selectedServer = (SosTemplate) savedInstanceState.getSerializable(SosTemplate.class.getSimpleName());
        }

        binding = ComposeBinding.inflate(inflater, container, false);
        LoginView loginView = ((RemoteApp) getActivity().getApplication()).getLoginView();
        // Scoped to the logged-in account, so each account keeps its own last template id.
        preference = new UserPrefs(getActivity().getApplicationContext(), loginView.getAccount());
        setupPopups();
        // Scoped to this fragment, so the ViewModel and its LiveData outlive view recreation,
        // while the view lifecycle owner detaches the observers when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(NoteViewModel.class);
        viewModel.getNotesData().observe(getViewLifecycleOwner(), serverListObserver);
        viewModel.getDeleteData().observe(getViewLifecycleOwner(), saveObserver);
        viewModel.fetchNotes(((RemoteApp) getActivity().getApplicationContext()).getComponentProvider().get());
        // Create results go to deleteObserver and update results to updateObserver.
        viewModel.getCreateData().observe(getViewLifecycleOwner(),deleteObserver);
        viewModel.getUpdateData().observe(getViewLifecycleOwner(), updateObserver);
        binding.templateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-marks the stored id so the highlighted row matches the shown template, then
                // anchors the popup's top-left corner at the selector's bottom-left corner in
                // window coordinates.
                int[] pos = new int[]{0, 0};
                binding.templateSelector.getLocationInWindow(pos);
                serverAdapter.setSelectedId(preference.getTempId());
                serverPopup.showAtLocation(binding.templateSelector, Gravity.TOP | Gravity.LEFT,
                        pos[0], binding.templateSelector.getHeight() + pos[1]);
            }
        });
        binding.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the shown template in place; updateDetail switches the controls and
                // refills the fields.
                isEditing = true;
                updateDetail(selectedServer);
            }
        });

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode back either leaves edit mode or asks whether to discard; in view
                // mode it closes the dialog.
                if (isEditing) {
                    String name = binding.nameEdit.getText()
                                           .toString();
                    String subject = binding.subjectEdit.getText()
                                              .toString();
                    String text = binding.contentEdit.getText()
                                           .toString();

                    // Leave edit mode directly only when nothing was changed
                    if ((selectedServer == null &&
                            StringUtils.isEmpty(name) &&
                            StringUtils.isEmpty(subject) &&
                            StringUtils.isEmpty(
                                    text)) ||
                            ((selectedServer != null && ObjectsExt.nullSafeEquals(
                                    selectedServer.name,
                                    name) &&
                                    ObjectsExt.nullSafeEquals(selectedServer.subject, subject) &&
                                    ObjectsExt.nullSafeEquals(selectedServer.text, text)))) {
                        isEditing = false;
                        // Leaving a new-template or duplicate edit reselects the stored id, or else
                        // the first list entry. The adapter items include the appended "new template" entry.
                        if ((selectedServer == null || selectedServer.id == 0) && serverAdapter.getItems() != null &&
                                !serverAdapter.getItems()
                                              .isEmpty()) {
                            List<SosTemplate> bacBeans = new ArrayList<>(
                                    serverAdapter.getItems());

                            int id = preference.getTempId();
                            selectedServer = bacBeans.isEmpty() ? null : bacBeans.get(0);
                            for (SosTemplate bacBean : bacBeans) {
                                if (bacBean.id == id) {
                                    selectedServer = bacBean;
                                    break;
                                }
                            }
                        }
                        // selectedServer can still be null here when the adapter has no items,
                        // which shows an empty form in view mode.
                        updateDetail(selectedServer);
                    } else {
                        showDiscardDialog();
                    }
                } else {
                    InviteSosFragment.this.dismiss();
                }
            }
        });

        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareServer does nothing when no template is shown.
                shareServer(selectedServer);
            }
        });

        binding.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Gravity.RIGHT, x is an offset from the window's right edge. Example: a
                // window 1080 wide and a button 120 wide at left 900 give 1080 - 120 - 900 = 60,
                // which lines the popup up with the button's right edge; y is the button's bottom.
                int[] pos = new int[]{0, 0};
                binding.moreButton.getLocationInWindow(pos);
                actionPopup.showAtLocation(binding.moreButton, Gravity.TOP | Gravity.RIGHT,
                        getActivity().getWindow()
                            .getDecorView()
                            .getWidth() - binding.moreButton.getWidth() - pos[0],
                        binding.moreButton.getHeight() + pos[1]);
            }
        });

        binding.copyContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text in the field, which in edit mode may differ from the saved
                // template.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", binding.contentEdit.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        binding.copySubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("subject", binding.subjectEdit.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        binding.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetching keeps the current selection through the stored id, and the result
                // does not touch the form while editing.
                viewModel.fetchNotes(((RemoteApp)getContext().getApplicationContext()).getComponentProvider().get());
            }
        });

        // Every field change rechecks whether the form differs from selectedServer, including the
        // setText calls in updateDetail.
        binding.nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtons();
                super.afterTextChanged(s);
            }
        });

        binding.subjectEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtons();
                super.afterTextChanged(s);
            }
        });

        binding.contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtons();
                super.afterTextChanged(s);
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name is saved as the untitled name.
                String name       = StringUtils.isEmpty(binding.nameEdit.getText().toString()) ?
                                            getString(R.string.sos_template_untitled) :
                                            binding.nameEdit.getText().toString();

                // Templates without a server id are created, others are updated
                if(selectedServer == null || selectedServer.id == 0) {
                    viewModel.createNote(((RemoteApp)getActivity().getApplicationContext()).getComponentProvider().get(),
                                         name,
                                         binding.subjectEdit.getText().toString(),
                                         binding.contentEdit.getText().toString());
                } else {
                    // Compares the raw name field, so clearing the name of a template named "A"
                    // counts as a change and is sent with the untitled name.
                    if (ObjectsExt.nullSafeEquals(selectedServer.name, binding.nameEdit.getText().toString()) && ObjectsExt.nullSafeEquals(selectedServer.subject, binding.subjectEdit.getText().toString()) && ObjectsExt.nullSafeEquals(selectedServer.text, binding.contentEdit.getText().toString())) {
                        // Nothing changed, so edit mode is left without sending a request.
                        isEditing = false;
                        updateDetail(selectedServer);
                        return;
                    }
                    // Success arrives in updateObserver, and failure shows the retry dialog.
                    viewModel.updateNote(((RemoteApp)getActivity().getApplicationContext()).getComponentProvider().get(),
                                         selectedServer.id,
                                         name,
                                         binding.subjectEdit.getText().toString(),
                                         binding.contentEdit.getText().toString());
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // SosTemplate goes in as a Serializable, so an unsaved duplicate or the current selection
        // survives recreation; onCreateView reads both values back.
        outState.putBoolean("isEdit", isEditing);
        outState.putSerializable(SosTemplate.class.getSimpleName(), selectedServer);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back key leaves edit mode instead of closing the dialog
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isEditing) {
                        String name = binding.nameEdit.getText().toString();
                        String subject = binding.subjectEdit.getText().toString();
                        String text = binding.contentEdit.getText().toString();
                        // Uses the same unchanged test as the back button: a null template needs
                        // all three fields blank, and otherwise all three must match it.
                        if (!((selectedServer == null && StringUtils.isEmpty(name) && StringUtils.isEmpty(subject) && StringUtils.isEmpty(text)) ||
                                (selectedServer != null && ObjectsExt.nullSafeEquals(selectedServer.name, name) &&
                                        ObjectsExt.nullSafeEquals(selectedServer.subject, subject) &&
                                        ObjectsExt.nullSafeEquals(selectedServer.text, text)))) {
                            showDiscardDialog();
                            // Returning true consumes the key so the dialog stays open.
                            return true;
                        }
                        isEditing = false;
                        // Reselection works the same way as in the back button handler.
                        if ((selectedServer == null || selectedServer.id == 0) && serverAdapter.getItems() != null &&
                                !serverAdapter.getItems()
                                              .isEmpty()) {
                            List<SosTemplate> bacBeans = new ArrayList<>(
                                    serverAdapter.getItems());

                            int id = preference.getTempId();
                            selectedServer = bacBeans.isEmpty() ? null : bacBeans.get(0);
                            for (SosTemplate bacBean : bacBeans) {
                                if (bacBean.id == id) {
                                    selectedServer = bacBean;
                                    break;
                                }
                            }
                        }
                        updateDetail(selectedServer);
                        return true;
                    }
                    // Other keys, and back in view mode, fall through to the dialog's default
                    // handling, where back closes it.
                    return false;
                }
            });
        }
        if (dialog != null && dialog.getWindow() != null) {
            View decorView = dialog.getWindow().getDecorView();
            // Dark status-bar icons in light mode, light ones in night mode.
            androidx.core.view.WindowCompat.getInsetsController(dialog.getWindow(), decorView)
                    .setAppearanceLightStatusBars(!ResourceUtils.isNightMode(dialog.getContext()));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Popups were positioned from the old layout, so they are closed rather than left
        // misplaced.
        if(serverPopup != null && serverPopup.isShowing()) {
            serverPopup.dismiss();
        }

        if(actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }


    /**
     * Sends the template's subject and text as plain text through a chooser titled with the app
     * name; a null template is ignored.
     */
    public void shareServer(SosTemplate tempBean) {
        if (tempBean != null) {
            String appName = getString(R.string.app_name);
            String chooseTitle = String.format(getString(R.string.share_chooser_title),
                                               appName);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                 tempBean.getSubject());
            shareIntent.putExtra(Intent.EXTRA_TEXT, tempBean.getText());
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            shareIntent = Intent.createChooser(shareIntent, chooseTitle);
            try {
                // When no app can receive the share, the exception is logged and a toast is shown.
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                log.warn("Exception:\n", e);
                Toast.makeText(getContext(), R.string.no_share_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
