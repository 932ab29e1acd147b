/*
 * Shows or hides an error panel in response to ErrorEvent messages on the EventBus, and on a
 * reload click, once the network is back, asks the host activity to load its content again. The
 * fragment is registered from onCreate until onStop and registered again in each onStart, so
 * events can reach it before its views are bound. A lock flag, set by error types 0 and 5 and
 * cleared by type 4, keeps the panel visible through onStart and type 1 events. After its view is
 * created it posts ErrorReadyEvent to signal that the panel's views are bound.
 */
package fr.telrobex.ludo.ui.fragment;

import android.content.Intent;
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
import fr.telrobex.ludo.event.error.ErrorEvent;
import fr.telrobex.ludo.event.error.ErrorReadyEvent;
import fr.telrobex.ludo.event.news.LoadNewsEvent;
import fr.telrobex.ludo.event.playlist.LoadHeroPlaylistEvent;
import fr.telrobex.ludo.manager.LudoNetworkManager;
import fr.telrobex.ludo.ui.activity.HeroActivity;
import fr.telrobex.ludo.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment handling error state
 */
public class ErrorFragment extends Fragment {

	/**
	 * While true, neither onStart nor an error of type 1 hides the panel.
	 */
	private boolean isLockedError = false;

	@BindView(R.id.error_layout)
	LinearLayout mErrorLayout;

	@BindView(R.id.error_reload_button)
	Button mErrorReloadButton;

	@BindView(R.id.error_title)
	TextView mErrorTitle;

	@BindView(R.id.error_message)
	TextView mErrorMessage;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering this early means events may arrive before onCreateView has bound the views,
		// which is why show, hide and setErrorMessage check them for null.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_error, container, false);
		ButterKnife.bind(this, viewRoot);

		return viewRoot;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().post(new ErrorReadyEvent());
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop unregisters, so later starts must register again; the check avoids a second
		// registration on the first start, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Every start begins with the error hidden unless it is locked; a new ErrorEvent must show it again.
		if (!isLockedError) {
			hide();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@OnClick(R.id.error_reload_button)
	public void refreshOnErrorClicked(View view) {
		final LudoNetworkManager lNetworkManager = LudoNetworkManager.getInstance(getContext());
		// checkNetwork refreshes the value that the static isNetworkAvailable then reads; with no
		// network the click does nothing and the panel stays.
		lNetworkManager.checkNetwork();

		if (!LudoNetworkManager.isNetworkAvailable()) {
			return;
		}

		// A hero screen reloads its playlist from the hero id and deep-link flag in its launch
		// intent (the id is null if the extra is absent); any other host reloads the news.
		if (getActivity() instanceof HeroActivity) {
			Intent intent = getActivity().getIntent();
			String heroId = intent.getStringExtra("heroId");
			Boolean fromDeepLink = intent.getBooleanExtra("fromDeepLink", false);

			EventBus.getDefault().post(new LoadHeroPlaylistEvent(heroId, fromDeepLink));
		} else {
			EventBus.getDefault().post(new LoadNewsEvent());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ErrorEvent errorEvent) {
		// Events can still arrive while the fragment is detached or its activity is finishing;
		// they are dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}


		// Types 0 and 5 lock the error and show it with a reload button, but only in HeroActivity
		// and MainActivity respectively. Type 2 shows it without a button and without locking.
		// Type 2 uses the connectivity text through setErrorMessage's default branch. Types not
		// listed, such as 3, are ignored.
		switch (errorEvent.getErrorType()) {
			case 0:
				isLockedError = true;
				if (getActivity() instanceof HeroActivity) {
					setErrorMessage(0);
					this.show(true);
				}
				break;
			case 1:
				if(!isLockedError) {
					hide();
				}
				break;
			case 2:
				setErrorMessage(2);
				this.show(false);
				break;
			case 4:
				isLockedError = false;
				break;
			case 5:
				isLockedError = true;
				if (getActivity() instanceof MainActivity) {
					setErrorMessage(5);
					this.show(true);
				}
				break;
		}
	}

	private void setErrorMessage(int errorType) {
		if(mErrorMessage == null)
			return;

		// Type 1 keeps this empty text, clearing the message.
		CharSequence errorString ="";

		switch (errorType) {
			case 0 :
				errorString = getResources().getText(R.string.no_hero_videos_msg2);
				break;
			case 1 :
				break;
			case 3 :
				errorString = getResources().getText(R.string.offline_empty_message);
				break;
			case 5 :
				errorString = getResources().getText(R.string.error_heroes_list_unknown_message);
				break;
			default :
				errorString = getResources().getText(R.string.error_connectivity);
				break;
		}

		mErrorMessage.setText(errorString);
	}


	/**
	 * GONE rather than INVISIBLE, so a hidden reload button takes no space in the layout.
	 */
	private void show(boolean showReloadButton) {
		if (mErrorTitle != null) {
			mErrorTitle.setVisibility(View.VISIBLE);
		}

		if (mErrorMessage != null) {
			mErrorMessage.setVisibility(View.VISIBLE);
		}

		if (mErrorReloadButton != null) {
			mErrorReloadButton.setVisibility(showReloadButton ? View.VISIBLE : View.GONE);
		}

		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the container is hidden; title and message keep the visibility show gave them.
	 */
	private void hide() {
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.GONE);
		}
	}
}
