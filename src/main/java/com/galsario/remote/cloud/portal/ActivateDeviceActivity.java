package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.bean.UrlLaunchBean;
import com.galsario.remote.cloud2.CloudManager;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskResult;
import com.galsario.remote.pad.v2.R;
import com.galsario.remote.security.HashUtils;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Spid;

/**
 * The enterprise server's device activation: the activation code (typed, or given by the sign-in link) is sent
 * with the account typed on the sign-in screen; an accepted code goes on to the initial password.
 */
public class ActivateDeviceActivity extends Activity implements View.OnClickListener,
		CloudAccessTask.CaTaskStatusListener {
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_frame);
		((TextView) findViewById(R.id.pannel_title)).setText(R.string.activate_diag_success_title);
		codeText = (EditText) findViewById(R.id.code_text);
		UrlLaunchBean bean = getIntent().getExtras() == null ? null
				: (UrlLaunchBean) getIntent().getExtras().getSerializable("STE_URL_BEAN");
		if (bean != null && !TextUtils.isEmpty(bean.getActivation()))
			codeText.setText(bean.getActivation());
		findViewById(R.id.continue_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String code = codeText.getText().toString().trim();
		try {
			String email = Common.getTempEmail(Common.getPrefs(this));
			CloudAccessTask task = CloudManager.getInstance(this).createTask(CloudManager.API_ACTIVATE,
					new Spid(email).getValue(), ByteUtils.toHexString(HashUtils.digestDefault(code.getBytes())), 0);
			task.setStatusListener(this);
			task.start();
		} catch (Exception e) {
			codeText.setError(getString(R.string.activate_diag_invalid_code_text));
		}
	}

	@Override
	public void onCancelled(CloudAccessTask task) {
	}

	@Override
	public void onStatusChanged(CloudAccessTask task, final TaskResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.apiState == 200 || result.apiState == 202) {
					Intent intent = new Intent(ActivateDeviceActivity.this, InitPasswordActivity.class);
					intent.putExtra("ONE_TIME_PWD", codeText.getText().toString().trim());
					startActivity(intent);
					finish();
				} else {
					codeText.setError(TextUtils.isEmpty(result.message)
							? getString(R.string.activate_diag_invalid_code_text) : result.message);
				}
			}
		});
	}
}
