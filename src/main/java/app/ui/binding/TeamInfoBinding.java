/*
 * Binds the team_info layout, a TableLayout with TextViews under the ids section_txt,
 * team_display_txt, team_name_txt and team_role_txt. inflate builds the tree, and bind looks up
 * each id in that order, throwing a NullPointerException naming the first absent one. The private
 * constructor runs only when all four are found, so each field of a binding is non-null. getRoot
 * returns the TableLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class TeamInfoBinding implements ViewBinding {
    @NonNull
    private final TableLayout rootView;

    /**
     * Bound from id section_txt; this and the other fields replace the txt suffix with Text.
     */
    @NonNull
    public final TextView sectionText;

    @NonNull
    public final TextView teamDisplayText;

    @NonNull
    public final TextView teamNameText;

    @NonNull
    public final TextView teamRoleText;

    /**
     * Parameters arrive in the order bind passes them. All four are TextView, so reordering either
     * side would silently swap texts.
     */
    private TeamInfoBinding(@NonNull final TableLayout rootView, @NonNull final TextView sectionTxt,
                            @NonNull final TextView teamDisplayTxt, @NonNull final TextView teamNameTxt,
                            @NonNull final TextView teamRoleTxt) {
        this.rootView = rootView;
        this.sectionText = sectionTxt;
        this.teamDisplayText = teamDisplayTxt;
        this.teamNameText = teamNameTxt;
        this.teamRoleText = teamRoleTxt;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TeamInfoBinding inflate(@NonNull final LayoutInflater inflater) {
        // Detached inflate; the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TeamInfoBinding inflate(@NonNull final LayoutInflater inflater,
                                          @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater's attaching stays off so bind receives the layout root. attachToParent true
        // triggers addView and requires a non-null parent.
        final View root = inflater.inflate(AppResources.Layout2.team_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TeamInfoBinding bind(@NonNull final View rootView) {
        // Local names drop the Txt suffix of the ids; they map to fields by argument position in
        // the constructor call below.
        final TextView section = ViewBindings.findChildViewById(rootView, AppResources.Id.section_txt);
        if (section == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.section_txt)));
        }
        final TextView teamDisplay = ViewBindings.findChildViewById(rootView, AppResources.Id.team_display_txt);
        if (teamDisplay == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.team_display_txt)));
        }
        final TextView teamName = ViewBindings.findChildViewById(rootView, AppResources.Id.team_name_txt);
        if (teamName == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.team_name_txt)));
        }
        final TextView teamRole = ViewBindings.findChildViewById(rootView, AppResources.Id.team_role_txt);
        if (teamRole == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.team_role_txt)));
        }
        // The cast fails with ClassCastException if the layout root is not a TableLayout.
        return new TeamInfoBinding((TableLayout) rootView, section, teamDisplay, teamName, teamRole);
    }
}
