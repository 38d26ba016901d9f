package com.galsario.remote;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.pad.v2.R;

/**
 * Started by StCrashHandler after an uncaught exception: shows the stack trace of the "StackTrace"
 * extra and lets the user mail it or close the screen.
 */
public class CrashReportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_report);

        final String stackTrace = getIntent().getStringExtra("StackTrace");
        ((TextView) findViewById(R.id.crash_trace)).setText(stackTrace);
        findViewById(R.id.crash_send).setOnClickListener(v -> {
            EmailHelper.sendEmail(this, stackTrace, true, getString(R.string.crash_report_subject), null);
            finish();
        });
        findViewById(R.id.crash_close).setOnClickListener(v -> finish());
    }
}
