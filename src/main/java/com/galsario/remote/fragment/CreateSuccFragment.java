/*
 * Shows a single confirmation screen after account creation succeeds. It inflates the shared
 * account frame, replaces its content panel with the success layout and sets the title. The next
 * button then pops this fragment off the activity's back stack.
 */
package com.galsario.remote.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSuccFragment extends Fragment  implements OnClickListener{

	public static final String TAG = "CreateSuccFragment";
	private final Logger logger = LoggerFactory.getLogger("ST-Main");
	
	private LinearLayout panelContent;
	private Button nextButton;
	private TextView title;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The frame is inflated without attaching it, because the fragment manager adds the
		// returned root to the container itself.
		View root = inflater.inflate(R.layout.account_frame, container, false);

		panelContent = (LinearLayout) root.findViewById(R.id.pannel_content);
		// Clears whatever the frame layout puts in the content panel, so only the success content
		// fills it in both directions.
		panelContent.removeAllViews();
		LinearLayout linearContent = (LinearLayout) inflater.inflate(R.layout.account_content_create_success, null);
		panelContent.addView(linearContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews(view);
		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {

		title = (TextView) view.findViewById(R.id.pannel_title);
		nextButton = (Button) view.findViewById(R.id.next_btn);
		
		title.setText(R.string.oobe_create_diag_success_text);
		
		nextButton.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Only the next button is registered with this listener, so any other id falls through and
		// does nothing.
		switch(v.getId()){
		case R.id.next_btn:
			goBack();
			break;
		}
		
	}
	
	private void goBack(){
		// getActivity() is null once the fragment is detached, so a late click is ignored.
		if(getActivity()!=null){
			getActivity().getFragmentManager().popBackStack();
		}
	}

}
