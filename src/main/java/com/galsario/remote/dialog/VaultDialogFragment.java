/*
 * A full-frame dialog listing VaultEntry items under a search box, which hands the chosen entry to
 * an OnVaultItemSelectedListener. Items arrive through newInstance and are held only in a field.
 * onViewCreated wires the search filter, the close button, the action button and the empty-state
 * link, then fills a VaultItemAdapter. The action button starts disabled and follows the adapter's
 * selection callback. Typing filters the stored list through VaultUtils.filterComputers, so each
 * keystroke starts from the full list and clearing the text brings it back.
 */
package com.galsario.remote.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.binding2.SearchBarBinding2;
import resources.AppResourceIds;

import com.galsario.remote.adapters.RecyclerViewAdapters.VaultItemAdapter;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.vault.VaultEntry;
import com.galsario.remote.vault.VaultUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultDialogFragment extends DialogFragment {
    public static final String TAG = "GalsarioVaultDialog";
    private final Logger logger = LoggerFactory.getLogger("ST-Vault");
    private SearchBarBinding2 binding;
    /**
     * The unfiltered entries. Filtering shows what VaultUtils.filterComputers returns and does not
     * reassign this field.
     */
    private List<VaultEntry> vaultItems;
    private OnVaultItemSelectedListener listener;

    private VaultItemAdapter adapter;

    public static VaultDialogFragment newInstance(List<VaultEntry> items) {
        VaultDialogFragment fragment = new VaultDialogFragment();
        fragment.setVaultItems(items);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, AppResourceIds.Style.vault_dialog_theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SearchBarBinding2.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void setVaultItems(List<VaultEntry> vaults) {
        this.vaultItems = vaults;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The adapter is assigned later in onViewCreated, before the user can type, so it
                // is set by the first text change. The keyword is passed on even when there are no
                // items to filter.
                adapter.setKeyword(editable.toString());
                if(vaultItems != null && !vaultItems.isEmpty()) {
                    adapter.setItems(VaultUtils.filterComputers(vaultItems, editable.toString()));
                }
            }
        });

        binding.clearButton.setOnClickListener(clearButtonView -> {
            dismiss();
        });

        binding.emptyText.setOnClickListener((v) -> {
            try {
                // The URL is looked up at click time. Any exception from the lookup chain or from
                // startActivity is logged instead of propagating.
                String opUrl = FeatureViewModel.getInstance().getFeatureSet().getProducts().getDetails().url;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(opUrl);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                logger.error("open url error!", e);
            }
        });

        // Stays disabled until the adapter reports a selected position.
        binding.actionButton.setEnabled(false);

        binding.actionButton.setOnClickListener(clearButtonView -> {
            dismiss();
            if (listener != null) {
                // The item is read from the adapter after dismiss(). It may be null when nothing is
                // selected, since this handler does not check the selection.
                listener.onItemSelected(adapter.getSelectedItem());
            }
        });

        adapter = new VaultItemAdapter(getContext());
        adapter.setListener(position -> {
            // Position -1 means nothing is selected, which disables the action button again.
            binding.actionButton.setEnabled(position != -1);
        });
        binding.listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.listView.setAdapter(adapter);
        // With no items the list is hidden and the footer text shown. Typing still updates the
        // keyword but never calls setItems.
        if (vaultItems == null || vaultItems.isEmpty()) {
            binding.footerText.setVisibility(View.VISIBLE);
            binding.listView.setVisibility(View.GONE);
        } else {
            adapter.setItems(vaultItems);
        }
    }

    public void setOnItemSelectedListener(OnVaultItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnVaultItemSelectedListener {
        void onItemSelected(VaultEntry item);
    }
}
