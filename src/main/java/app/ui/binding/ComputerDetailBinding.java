/*
 * Holds typed references to the child views of the computer detail layout, so screen code can
 * reach them without doing its own lookups. Callers get an instance from one of the two inflate
 * methods, which inflate AppResources.Layout.computerDetail and pass the root to bind, or they
 * call bind directly on a hierarchy that already exists. bind looks up each required id under the
 * root in a fixed order and stops at the first id that finds nothing, throwing a
 * NullPointerException that names it. Only when every lookup succeeds does it call the private
 * constructor. The root must be a CoordinatorLayout, and getRoot hands it back to the caller. The
 * object keeps no state beyond the view references fixed at construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galsario.remote.AppResources;

/**
 * Implements ViewBinding so the result can be used wherever that interface is expected; the class
 * is final and its constructor private, so instances come only through bind, whose checks ensure
 * no field is null.
 */
public final class ComputerDetailBinding implements ViewBinding {
    /**
     * The inflated layout root, kept private so it is reached only through getRoot, which returns
     * it with its concrete CoordinatorLayout type.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Each public field is final and set once by the constructor, so a binding always points at
     * the views of the hierarchy it was built from; inflating again gives a new, unrelated set of
     * views and a new binding.
     */
    @NonNull
    public final ConstraintLayout basicInfoLayout;

    @NonNull
    public final TextView clearCredentialsAction;

    /**
     * collapseToolbar, headToolbar and toolbarLayout use Material and AppCompat classes, so the
     * views under these ids must be those classes or subclasses, or bind throws ClassCastException
     * at the matching assignment.
     */
    @NonNull
    public final CollapsingToolbarLayout collapseToolbar;

    @NonNull
    public final TextView computerName;

    @NonNull
    public final TextView computerNote;

    @NonNull
    public final TextView deleteAction;

    @NonNull
    public final TextView detailInfoTitle;

    /**
     * Declared as Button, so bind accepts only a Button or subclass under this id; a different
     * widget type fails with ClassCastException rather than the missing-view message.
     */
    @NonNull
    public final Button disconnectBtn;

    @NonNull
    public final ConstraintLayout headLayout;

    /**
     * This is the AndroidX appcompat Toolbar, not android.widget.Toolbar, so the layout must use
     * that class (or a subclass) for this id.
     */
    @NonNull
    public final Toolbar headToolbar;

    @NonNull
    public final ImageView iconComputer;

    /**
     * Declared as TextView, so bind requires a TextView or subclass under this id.
     */
    @NonNull
    public final TextView iconView;

    @NonNull
    public final ConstraintLayout legacyItemLayout;

    /**
     * legacySpinner, quicSpinner and resolutionSpinner are typed as Spinner, so callers can set
     * adapters and selection listeners on them without casting.
     */
    @NonNull
    public final Spinner legacySpinner;

    /**
     * Typed as plain View, the loosest type in this class: any widget with this id satisfies bind,
     * and callers get only View methods without a cast.
     */
    @NonNull
    public final View lineOfShowMore;

    @NonNull
    public final TextView normalRebootAction;

    @NonNull
    public final ConstraintLayout quicItemLayout;

    @NonNull
    public final Spinner quicSpinner;

    /**
     * The only ImageButton field; a plain ImageView under this id would fail bind's cast, because
     * ImageView is not an ImageButton.
     */
    @NonNull
    public final ImageButton renameComputer;

    @NonNull
    public final ConstraintLayout resolutionItemLayout;

    @NonNull
    public final Spinner resolutionSpinner;

    @NonNull
    public final TextView restartSrsAction;

    @NonNull
    public final TextView safeRebootAction;

    @NonNull
    public final TextView shortcutAction;

    /**
     * shortcutLayout and showMore are containers; bind checks only that they exist, not what
     * children they hold.
     */
    @NonNull
    public final LinearLayout shortcutLayout;

    @NonNull
    public final FrameLayout showMore;

    /**
     * The title and value TextViews are each bound on their own; because lookups follow
     * alphabetical field order, every title is checked before any value field.
     */
    @NonNull
    public final TextView titleAccount;

    @NonNull
    public final TextView titleActivity;

    @NonNull
    public final TextView titleDeviceName;

    @NonNull
    public final TextView titleGroup;

    @NonNull
    public final TextView titleHistory;

    @NonNull
    public final TextView titleIp;

    @NonNull
    public final TextView titleLanIp;

    @NonNull
    public final TextView titleLegacy;

    @NonNull
    public final TextView titleOsVersion;

    @NonNull
    public final TextView titleQuic;

    @NonNull
    public final TextView titleResolution;

    @NonNull
    public final TextView titleStatus;

    @NonNull
    public final TextView titleUser;

    @NonNull
    public final TextView titleVersion;

    @NonNull
    public final AppBarLayout toolbarLayout;

    /**
     * update, updateStatus and updatingProgress are three distinct views of different types
     * (TextView, ImageView, ProgressBar), each with its own id and its own null check in bind.
     */
    @NonNull
    public final TextView update;

    @NonNull
    public final ImageView updateStatus;

    @NonNull
    public final ProgressBar updatingProgress;

    @NonNull
    public final TextView upgradeAction;

    @NonNull
    public final TextView valueAccount;

    @NonNull
    public final TextView valueActivity;

    @NonNull
    public final TextView valueDeviceName;

    @NonNull
    public final TextView valueGroup;

    @NonNull
    public final TextView valueHistory;

    @NonNull
    public final TextView valueIp;

    @NonNull
    public final TextView valueLanIp;

    /**
     * A separate TextView from valueLanIp with its own id; a layout that holds only one of the two
     * fails bind.
     */
    @NonNull
    public final TextView valueLanIpDetail;

    @NonNull
    public final TextView valueOsVersion;

    @NonNull
    public final TextView valueStatus;

    @NonNull
    public final TextView valueUser;

    @NonNull
    public final TextView valueVersion;

    @NonNull
    public final TextView vaultAction;

    /**
     * Last field in declaration order and the last view bind checks, so it is reported missing
     * only when every other required view was found.
     */
    @NonNull
    public final Button wakeupComputer;

    /**
     * Called only from bind, after every lookup has returned non-null, which is what backs the
     * NonNull annotations on the fields. The parameters follow field order, so adding a view means
     * changing the field list, this signature, the assignments and the call in bind together.
     */
    private ComputerDetailBinding(@NonNull CoordinatorLayout rootView,
            @NonNull ConstraintLayout basicInfoLayout, @NonNull TextView clearCredentialsAction,
            @NonNull CollapsingToolbarLayout collapseToolbar, @NonNull TextView computerName,
            @NonNull TextView computerNote, @NonNull TextView deleteAction,
            @NonNull TextView detailInfoTitle, @NonNull Button disconnectBtn,
            @NonNull ConstraintLayout headLayout, @NonNull Toolbar headToolbar,
            @NonNull ImageView iconComputer, @NonNull TextView iconView,
            @NonNull ConstraintLayout legacyItemLayout, @NonNull Spinner legacySpinner,
            @NonNull View lineOfShowMore, @NonNull TextView normalRebootAction,
            @NonNull ConstraintLayout quicItemLayout, @NonNull Spinner quicSpinner,
            @NonNull ImageButton renameComputer, @NonNull ConstraintLayout resolutionItemLayout,
            @NonNull Spinner resolutionSpinner, @NonNull TextView restartSrsAction,
            @NonNull TextView safeRebootAction, @NonNull TextView shortcutAction,
            @NonNull LinearLayout shortcutLayout, @NonNull FrameLayout showMore,
            @NonNull TextView titleAccount, @NonNull TextView titleActivity,
            @NonNull TextView titleDeviceName, @NonNull TextView titleGroup,
            @NonNull TextView titleHistory, @NonNull TextView titleIp,
            @NonNull TextView titleLanIp, @NonNull TextView titleLegacy,
            @NonNull TextView titleOsVersion, @NonNull TextView titleQuic,
            @NonNull TextView titleResolution, @NonNull TextView titleStatus,
            @NonNull TextView titleUser, @NonNull TextView titleVersion,
            @NonNull AppBarLayout toolbarLayout, @NonNull TextView update,
            @NonNull ImageView updateStatus, @NonNull ProgressBar updatingProgress,
            @NonNull TextView upgradeAction, @NonNull TextView valueAccount, @NonNull TextView valueActivity,
            @NonNull TextView valueDeviceName, @NonNull TextView valueGroup,
            @NonNull TextView valueHistory, @NonNull TextView valueIp,
            @NonNull TextView valueLanIp, @NonNull TextView valueLanIpDetail,
            @NonNull TextView valueOsVersion, @NonNull TextView valueStatus,
            @NonNull TextView valueUser, @NonNull TextView valueVersion,
            @NonNull TextView vaultAction, @NonNull Button wakeupComputer) {
        // Plain reference assignments: the binding neither creates nor owns views, it only points
        // into the hierarchy that inflate or the caller built.
        this.rootView = rootView;
        this.basicInfoLayout = basicInfoLayout;
        this.clearCredentialsAction = clearCredentialsAction;
        this.collapseToolbar = collapseToolbar;
        this.computerName = computerName;
        this.computerNote = computerNote;
        this.deleteAction = deleteAction;
        this.detailInfoTitle = detailInfoTitle;
        this.disconnectBtn = disconnectBtn;
        this.headLayout = headLayout;
        this.headToolbar = headToolbar;
        this.iconComputer = iconComputer;
        this.iconView = iconView;
        this.legacyItemLayout = legacyItemLayout;
        this.legacySpinner = legacySpinner;
        this.lineOfShowMore = lineOfShowMore;
        this.normalRebootAction = normalRebootAction;
        this.quicItemLayout = quicItemLayout;
        this.quicSpinner = quicSpinner;
        this.renameComputer = renameComputer;
        this.resolutionItemLayout = resolutionItemLayout;
        this.resolutionSpinner = resolutionSpinner;
        this.restartSrsAction = restartSrsAction;
        this.safeRebootAction = safeRebootAction;
        this.shortcutAction = shortcutAction;
        this.shortcutLayout = shortcutLayout;
        this.showMore = showMore;
        this.titleAccount = titleAccount;
        this.titleActivity = titleActivity;
        this.titleDeviceName = titleDeviceName;
        this.titleGroup = titleGroup;
        this.titleHistory = titleHistory;
        this.titleIp = titleIp;
        this.titleLanIp = titleLanIp;
        this.titleLegacy = titleLegacy;
        this.titleOsVersion = titleOsVersion;
        this.titleQuic = titleQuic;
        this.titleResolution = titleResolution;
        this.titleStatus = titleStatus;
        this.titleUser = titleUser;
        this.titleVersion = titleVersion;
        this.toolbarLayout = toolbarLayout;
        this.update = update;
        this.updateStatus = updateStatus;
        this.updatingProgress = updatingProgress;
        this.upgradeAction = upgradeAction;
        this.valueAccount = valueAccount;
        this.valueActivity = valueActivity;
        this.valueDeviceName = valueDeviceName;
        this.valueGroup = valueGroup;
        this.valueHistory = valueHistory;
        this.valueIp = valueIp;
        this.valueLanIp = valueLanIp;
        this.valueLanIpDetail = valueLanIpDetail;
        this.valueOsVersion = valueOsVersion;
        this.valueStatus = valueStatus;
        this.valueUser = valueUser;
        this.valueVersion = valueVersion;
        this.vaultAction = vaultAction;
        this.wakeupComputer = wakeupComputer;
    }

    /**
     * Satisfies ViewBinding.getRoot with a narrower return type, so callers that need
     * CoordinatorLayout behaviour get it without a cast; each call returns the same object.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Form for when there is no parent: the root is inflated detached, so no parent's layout
     * parameters are applied to it, and the caller must add getRoot to a container itself.
     */
    @NonNull
    public static ComputerDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, because addView is then called on it
     * and a null parent throws NullPointerException.
     */
    @NonNull
    public static ComputerDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. With a non-null parent the inflater still builds
        // layout parameters for the root from it, but the returned view is the layout root itself
        // rather than parent, which is what bind needs.
        View root = inflater.inflate(AppResources.Layout.computerDetail, parent, false);
        // Attaching by hand after inflation keeps root equal to the layout root in both cases;
        // addView uses the layout parameters set during inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so if a view is missing the exception is thrown after
        // root has already been added to parent.
        return bind(root);
    }

    /**
     * Works on a hierarchy inflated elsewhere, as long as its root is a CoordinatorLayout and
     * every required id lies beneath it; the lookups only read the hierarchy and do not change it.
     */
    @NonNull
    public static ComputerDetailBinding bind(@NonNull View rootView) {
        // Every required child view must be present; the first missing one is reported by name.
        int id;
        // A labeled block stands in for a loop: each failed lookup breaks out past the return, so
        // control reaches the throw below only with id holding the id that failed. The label
        // shares its name with the String declared after the block, which Java allows because
        // labels and variables are separate namespaces.
        missingId: {
            // id is set before each lookup, so at a break it names the view just tried. For
            // example, if the layout lacks quicSpinner, every check through quicItemLayout passes,
            // id is set to AppResources.Id.quicSpinner, the lookup returns null, and that name
            // appears in the message.
            id = AppResources.Id.basicInfoLayout;
            // findChildViewById is generic, so its result is cast to the declared variable type at
            // this assignment; a view that has the right id but the wrong class throws
            // ClassCastException here instead of reaching the missing-view message.
            ConstraintLayout basicInfoLayout = ViewBindings.findChildViewById(rootView, id);
            if (basicInfoLayout == null) {
                break missingId;
            }

            id = AppResources.Id.clearCredentialsAction;
            TextView clearCredentialsAction = ViewBindings.findChildViewById(rootView, id);
            if (clearCredentialsAction == null) {
                break missingId;
            }

            id = AppResources.Id.collapseToolbar;
            CollapsingToolbarLayout collapseToolbar = ViewBindings.findChildViewById(rootView, id);
            if (collapseToolbar == null) {
                break missingId;
            }

            id = AppResources.Id.computerName;
            TextView computerName = ViewBindings.findChildViewById(rootView, id);
            if (computerName == null) {
                break missingId;
            }

            id = AppResources.Id.computerNote;
            TextView computerNote = ViewBindings.findChildViewById(rootView, id);
            if (computerNote == null) {
                break missingId;
            }

            id = AppResources.Id.deleteAction;
            TextView deleteAction = ViewBindings.findChildViewById(rootView, id);
            if (deleteAction == null) {
                break missingId;
            }

            id = AppResources.Id.detailInfoTitle;
            TextView detailInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (detailInfoTitle == null) {
                break missingId;
            }

            id = AppResources.Id.disconnectBtn;
            Button disconnectBtn = ViewBindings.findChildViewById(rootView, id);
            if (disconnectBtn == null) {
                break missingId;
            }

            id = AppResources.Id.headLayout;
            ConstraintLayout headLayout = ViewBindings.findChildViewById(rootView, id);
            if (headLayout == null) {
                break missingId;
            }

            id = AppResources.Id.headToolbar;
            Toolbar headToolbar = ViewBindings.findChildViewById(rootView, id);
            if (headToolbar == null) {
                break missingId;
            }

            id = AppResources.Id.iconComputer;
            ImageView iconComputer = ViewBindings.findChildViewById(rootView, id);
            if (iconComputer == null) {
                break missingId;
            }

            id = AppResources.Id.iconView;
            TextView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = AppResources.Id.legacyItemLayout;
            ConstraintLayout legacyItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (legacyItemLayout == null) {
                break missingId;
            }

            id = AppResources.Id.legacySpinner;
            Spinner legacySpinner = ViewBindings.findChildViewById(rootView, id);
            if (legacySpinner == null) {
                break missingId;
            }

            id = AppResources.Id.lineOfShowMore;
            // Because the variable is a plain View, this lookup accepts any view class, so only
            // absence can fail it.
            View lineOfShowMore = ViewBindings.findChildViewById(rootView, id);
            if (lineOfShowMore == null) {
                break missingId;
            }

            id = AppResources.Id.normalRebootAction;
            TextView normalRebootAction = ViewBindings.findChildViewById(rootView, id);
            if (normalRebootAction == null) {
                break missingId;
            }

            id = AppResources.Id.quicItemLayout;
            ConstraintLayout quicItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (quicItemLayout == null) {
                break missingId;
            }

            id = AppResources.Id.quicSpinner;
            Spinner quicSpinner = ViewBindings.findChildViewById(rootView, id);
            if (quicSpinner == null) {
                break missingId;
            }

            id = AppResources.Id.renameComputer;
            ImageButton renameComputer = ViewBindings.findChildViewById(rootView, id);
            if (renameComputer == null) {
                break missingId;
            }

            id = AppResources.Id.resolutionItemLayout;
            ConstraintLayout resolutionItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (resolutionItemLayout == null) {
                break missingId;
            }

            id = AppResources.Id.resolutionSpinner;
            Spinner resolutionSpinner = ViewBindings.findChildViewById(rootView, id);
            if (resolutionSpinner == null) {
                break missingId;
            }

            id = AppResources.Id.restartSrsAction;
            TextView restartSrsAction = ViewBindings.findChildViewById(rootView, id);
            if (restartSrsAction == null) {
                break missingId;
            }

            id = AppResources.Id.safeRebootAction;
            TextView safeRebootAction = ViewBindings.findChildViewById(rootView, id);
            if (safeRebootAction == null) {
                break missingId;
            }

            id = AppResources.Id.shortcutAction;
            TextView shortcutAction = ViewBindings.findChildViewById(rootView, id);
            if (shortcutAction == null) {
                break missingId;
            }

            id = AppResources.Id.shortcutLayout;
            LinearLayout shortcutLayout = ViewBindings.findChildViewById(rootView, id);
            if (shortcutLayout == null) {
                break missingId;
            }

            id = AppResources.Id.showMore;
            FrameLayout showMore = ViewBindings.findChildViewById(rootView, id);
            if (showMore == null) {
                break missingId;
            }

            // Title fields are checked from here in alphabetical order, ahead of all value fields;
            // when several views are missing only the first in this order is reported, e.g. with
            // both titleQuic and valueIp absent the message names titleQuic and valueIp is never
            // looked up.
            id = AppResources.Id.titleAccount;
            TextView titleAccount = ViewBindings.findChildViewById(rootView, id);
            if (titleAccount == null) {
                break missingId;
            }

            id = AppResources.Id.titleActivity;
            TextView titleActivity = ViewBindings.findChildViewById(rootView, id);
            if (titleActivity == null) {
                break missingId;
            }

            id = AppResources.Id.titleDeviceName;
            TextView titleDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (titleDeviceName == null) {
                break missingId;
            }

            id = AppResources.Id.titleGroup;
            TextView titleGroup = ViewBindings.findChildViewById(rootView, id);
            if (titleGroup == null) {
                break missingId;
            }

            id = AppResources.Id.titleHistory;
            TextView titleHistory = ViewBindings.findChildViewById(rootView, id);
            if (titleHistory == null) {
                break missingId;
            }

            id = AppResources.Id.titleIp;
            TextView titleIp = ViewBindings.findChildViewById(rootView, id);
            if (titleIp == null) {
                break missingId;
            }

            id = AppResources.Id.titleLanIp;
            TextView titleLanIp = ViewBindings.findChildViewById(rootView, id);
            if (titleLanIp == null) {
                break missingId;
            }

            id = AppResources.Id.titleLegacy;
            TextView titleLegacy = ViewBindings.findChildViewById(rootView, id);
            if (titleLegacy == null) {
                break missingId;
            }

            id = AppResources.Id.titleOsVersion;
            TextView titleOsVersion = ViewBindings.findChildViewById(rootView, id);
            if (titleOsVersion == null) {
                break missingId;
            }

            id = AppResources.Id.titleQuic;
            TextView titleQuic = ViewBindings.findChildViewById(rootView, id);
            if (titleQuic == null) {
                break missingId;
            }

            id = AppResources.Id.titleResolution;
            TextView titleResolution = ViewBindings.findChildViewById(rootView, id);
            if (titleResolution == null) {
                break missingId;
            }

            id = AppResources.Id.titleStatus;
            TextView titleStatus = ViewBindings.findChildViewById(rootView, id);
            if (titleStatus == null) {
                break missingId;
            }

            id = AppResources.Id.titleUser;
            TextView titleUser = ViewBindings.findChildViewById(rootView, id);
            if (titleUser == null) {
                break missingId;
            }

            id = AppResources.Id.titleVersion;
            TextView titleVersion = ViewBindings.findChildViewById(rootView, id);
            if (titleVersion == null) {
                break missingId;
            }

            id = AppResources.Id.toolbarLayout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = AppResources.Id.update;
            TextView update = ViewBindings.findChildViewById(rootView, id);
            if (update == null) {
                break missingId;
            }

            id = AppResources.Id.updateStatus;
            ImageView updateStatus = ViewBindings.findChildViewById(rootView, id);
            if (updateStatus == null) {
                break missingId;
            }

            id = AppResources.Id.updatingProgress;
            ProgressBar updatingProgress = ViewBindings.findChildViewById(rootView, id);
            if (updatingProgress == null) {
                break missingId;
            }

            id = AppResources.Id.upgradeAction;
            TextView upgradeAction = ViewBindings.findChildViewById(rootView, id);
            if (upgradeAction == null) {
                break missingId;
            }

            id = AppResources.Id.valueAccount;
            TextView valueAccount = ViewBindings.findChildViewById(rootView, id);
            if (valueAccount == null) {
                break missingId;
            }

            id = AppResources.Id.valueActivity;
            TextView valueActivity = ViewBindings.findChildViewById(rootView, id);
            if (valueActivity == null) {
                break missingId;
            }

            id = AppResources.Id.valueDeviceName;
            TextView valueDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (valueDeviceName == null) {
                break missingId;
            }

            id = AppResources.Id.valueGroup;
            TextView valueGroup = ViewBindings.findChildViewById(rootView, id);
            if (valueGroup == null) {
                break missingId;
            }

            id = AppResources.Id.valueHistory;
            TextView valueHistory = ViewBindings.findChildViewById(rootView, id);
            if (valueHistory == null) {
                break missingId;
            }

            id = AppResources.Id.valueIp;
            TextView valueIp = ViewBindings.findChildViewById(rootView, id);
            if (valueIp == null) {
                break missingId;
            }

            id = AppResources.Id.valueLanIp;
            TextView valueLanIp = ViewBindings.findChildViewById(rootView, id);
            if (valueLanIp == null) {
                break missingId;
            }

            id = AppResources.Id.valueLanIpDetail;
            TextView valueLanIpDetail = ViewBindings.findChildViewById(rootView, id);
            if (valueLanIpDetail == null) {
                break missingId;
            }

            id = AppResources.Id.valueOsVersion;
            TextView valueOsVersion = ViewBindings.findChildViewById(rootView, id);
            if (valueOsVersion == null) {
                break missingId;
            }

            id = AppResources.Id.valueStatus;
            TextView valueStatus = ViewBindings.findChildViewById(rootView, id);
            if (valueStatus == null) {
                break missingId;
            }

            id = AppResources.Id.valueUser;
            TextView valueUser = ViewBindings.findChildViewById(rootView, id);
            if (valueUser == null) {
                break missingId;
            }

            id = AppResources.Id.valueVersion;
            TextView valueVersion = ViewBindings.findChildViewById(rootView, id);
            if (valueVersion == null) {
                break missingId;
            }

            id = AppResources.Id.vaultAction;
            TextView vaultAction = ViewBindings.findChildViewById(rootView, id);
            if (vaultAction == null) {
                break missingId;
            }

            // Final lookup; reaching the return below means all fifty-nine child views were found.
            id = AppResources.Id.wakeupComputer;
            Button wakeupComputer = ViewBindings.findChildViewById(rootView, id);
            if (wakeupComputer == null) {
                break missingId;
            }

            // No earlier step tests the root's class, so a root of another ViewGroup type can pass
            // every lookup and then fail here with ClassCastException.
            return new ComputerDetailBinding((CoordinatorLayout) rootView, basicInfoLayout,
                    clearCredentialsAction, collapseToolbar, computerName, computerNote,
                    deleteAction, detailInfoTitle, disconnectBtn, headLayout, headToolbar,
                    iconComputer, iconView, legacyItemLayout, legacySpinner, lineOfShowMore,
                    normalRebootAction, quicItemLayout, quicSpinner, renameComputer, resolutionItemLayout,
                    resolutionSpinner, restartSrsAction, safeRebootAction, shortcutAction,
                    shortcutLayout, showMore, titleAccount, titleActivity, titleDeviceName,
                    titleGroup, titleHistory, titleIp, titleLanIp, titleLegacy, titleOsVersion,
                    titleQuic, titleResolution, titleStatus, titleUser, titleVersion, toolbarLayout,
                    update, updateStatus, updatingProgress, upgradeAction, valueAccount, valueActivity,
                    valueDeviceName, valueGroup, valueHistory, valueIp, valueLanIp, valueLanIpDetail,
                    valueOsVersion, valueStatus, valueUser, valueVersion, vaultAction,
                    wakeupComputer);
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name so the message shows a readable name rather than a number, and it throws
        // Resources.NotFoundException if rootView's resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers of bind and inflate see a layout that lacks a required view at bind time as this
        // NullPointerException, not later when the missing field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
