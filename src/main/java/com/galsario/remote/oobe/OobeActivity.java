/*
 * Hosts the setup flow. It inflates a layout holding a navigation host and keeps that host's
 * NavController for up navigation. It also creates the activity-scoped OobeViewModel that the step
 * fragments share, seeding it with a device count taken from the launching intent.
 */
package com.galsario.remote.oobe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.galsario.remote.ResourceIds;

import databinding.ActivityOobeBinding;

public class OobeActivity extends AppCompatActivity {

    private ActivityOobeBinding binding;
    private NavController navController;
    private OobeViewModel viewModel;

    @Override
    public boolean onSupportNavigateUp() {
        // The nav graph handles up first. The default behaviour is used when there is no
        // controller or nothing to pop.
        return (navController != null && navController.navigateUp()) || super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityOobeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.id.oobe_nav_host_fragment);
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
        }

        // Scoped to this activity, so a fragment that asks ViewModelProvider(getActivity()) for
        // OobeViewModel gets this same instance.
        viewModel = new ViewModelProvider(this).get(OobeViewModel.class);
        if (getIntent() != null) {
            // A missing extra yields 0.
            final int initialDeviceCount = getIntent().getIntExtra("EXTRA_INITIAL_DEVICE_COUNT", 0);
            viewModel.setInitialDeviceCount(initialDeviceCount);
        }
    }
}
