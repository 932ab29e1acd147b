package fr.telrobex.ludo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.telrobex.ludo.R;
import fr.telrobex.ludo.event.offline.OfflineErrorReadyEvent;
import fr.telrobex.ludo.event.offline.OfflineReloadEvent;
import fr.telrobex.ludo.event.playlist.OfflineVideosLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment handling the error state of the offline videos: shown when the offline list could not
 * be loaded or is empty, hidden when a list arrives.
 */
public class ErrorOfflineFragment extends Fragment {

	@BindView(R.id.offline_error_container)
	LinearLayout mContainer;

	@BindView(R.id.offline_error_message)
	TextView mMessageTextView;

	@BindView(R.id.offline_error_reload_button)
	Button mReloadButton;

	/**
	 * Whether the last offline load failed; kept so that a start shows its error again.
	 */
	private boolean mHasError = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_error_offline, container, false);
		ButterKnife.bind(this, viewRoot);

		return viewRoot;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().post(new OfflineErrorReadyEvent());
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// An error that came before the views, or before leaving the screen, shows until a list arrives.
		if (mHasError) {
			show();
		} else {
			hide();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@OnClick(R.id.offline_error_reload_button)
	public void onReloadButtonClick() {
		EventBus.getDefault().post(new OfflineReloadEvent());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OfflineVideosLoadedEvent event) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		mHasError = event.getError() != null;
		if (mHasError) {
			show();
		} else {
			hide();
		}
	}

	private void show() {
		if (mMessageTextView != null) {
			mMessageTextView.setText(R.string.offline_empty_message);
		}

		if (mContainer != null) {
			mContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hide() {
		if (mContainer != null) {
			mContainer.setVisibility(View.GONE);
		}
	}
}
