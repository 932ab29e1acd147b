/*
 * Deletes the on-disk segment files of videos whose recorded state is Expired, and starts a run at
 * most once every fifteen minutes. clean() hands off to a Handler on the main looper, which merges
 * calls: if a run message is already queued the call is dropped, otherwise the message is sent at
 * once or delayed until fifteen minutes after the last run. When the message is handled, the run
 * time is stamped and a background task walks the disc root directory, turns each entry name into
 * a video id, reads its state and deletes numbered segments from index 0 up to the first missing
 * one.
 */
package fr.telrobex.player.offline.clean;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.offline.utils.OfflinePathUtils;
import fr.telrobex.player.util.logger.Log;

import java.io.File;

public class DataCleaner {

	private static final String LOG_TAG = DataCleaner.class.getSimpleName();

	private final CleanHandler mCleanHandler;
	
	public DataCleaner(OfflineConfig config) {
		
		this.mCleanHandler = new CleanHandler(config);
	}

	public void clean() {

		Log.v(LOG_TAG, "Call clean process.");
		this.mCleanHandler.call();
	}

	private class CleanHandler extends Handler {

		private static final int MESSAGE_EXEC = 1;
		/**
		 * Fifteen minutes: 15 * 60 * 1000 = 900,000 ms.
		 */
		private static final long MIN_INTERVAL_MS = 15L * 60L * 1000L;

		private final OfflineConfig mOfflineConfig;

		/**
		 * 0 means no run has started yet. It is set when the message is handled, not when the
		 * background task finishes.
		 */
		private long mLastTimeExecuted;

		public CleanHandler(OfflineConfig config) {

			// Bound to the main looper, so handleMessage and every read or write of
			// mLastTimeExecuted inside it run on the main thread.
			super(Looper.getMainLooper());
			this.mLastTimeExecuted = 0;
			this.mOfflineConfig = config;
		}

		public void call() {
			
			if(this.hasMessages(MESSAGE_EXEC) == false) {
				
				// Example: the last run started at T and clean() is called at T + 5 min. T +
				// 900,000 ms is not earlier than now, so the message is delayed by about 10
				// minutes.
				if(this.mLastTimeExecuted == 0L || (this.mLastTimeExecuted + MIN_INTERVAL_MS) < System.currentTimeMillis()) {
					
					this.sendEmptyMessage(MESSAGE_EXEC);
				}
				else {
					
					Log.v(LOG_TAG, "Call delayed to respect min interval.");
					// The else branch only runs when last + interval >= now, so the delay is zero
					// or positive.
					this.sendEmptyMessageDelayed(MESSAGE_EXEC, this.mLastTimeExecuted + MIN_INTERVAL_MS - System.currentTimeMillis());
				}
			}
			else {
				
				Log.v(LOG_TAG, "Call already in queue.");
			}	
		}

		/**
		 * Stamps the start time before starting the task, so the interval counts from the start of
		 * a run, not from its end.
		 */
		@Override
		public void handleMessage(Message msg) {

			try {

				if(msg.what == MESSAGE_EXEC) {

					this.mLastTimeExecuted = System.currentTimeMillis();
					new CleanTask(this.mOfflineConfig).execute();
				}
			}
			catch(Exception e) {

				Log.w(LOG_TAG, "Error on dwonlaod progress handler.", e);
			}
		}
	}

	/**
	 * Static, so a running task holds no reference to the enclosing DataCleaner.
	 */
	private static class CleanTask extends AsyncTask<Void, Void, Void> {

		private final OfflineConfig mOfflineConfig;
		private final StateRecorder mStateRecorder;
		
		public CleanTask(OfflineConfig config) {

			this.mOfflineConfig = config;
			this.mStateRecorder = StateRecorder.with(mOfflineConfig);
		}

		/**
		 * THREAD_PRIORITY_MORE_FAVORABLE is negative, so the worker runs slightly above plain
		 * background priority. Any exception stops the rest of the walk and is only logged.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			try {

				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

				Log.v(LOG_TAG, "Execute clean process");
				File f = new File(OfflinePathUtils.getRootPath(this.mOfflineConfig, OfflinePathUtils.Type.Disc));
				if(f.exists()) {
					
					File[] videos = f.listFiles();
					for(File video : videos) {
						
						// Entry names hold ".at." where the video id has '@'. Turning it back
						// gives the id that StateRecorder and the segment path builder expect.
						String videoId = video.getName().replace(".at.", "@");
						FtvOffline.VideoState state = this.mStateRecorder.readVideoState(videoId);
						Log.v(LOG_TAG, videoId + " video, state found as " + state);
						if(state == FtvOffline.VideoState.Expired) {
							
							Log.v(LOG_TAG, "Clean data for " + videoId);
							int index = 0;
							File segment = new File(OfflinePathUtils.getSegmentFilePath(this.mOfflineConfig, OfflinePathUtils.Type.Disc, videoId, index));
							Log.v(LOG_TAG, "exist " + segment.exists() + " - " + segment.getAbsolutePath());
							// Segments must be numbered contiguously from 0. The loop stops at the
							// first missing index, so segments after a gap are left. The video's
							// directory entry itself is not removed.
							while(segment.exists()) {
								
								try {
									
									if(segment.delete() == false) {
										
										Log.w(LOG_TAG, "Error deleting segment return false.");
									}
								}
								catch(Exception e) {
									
									Log.w(LOG_TAG, "Error deleting segment.", e);
								}
								finally{
									// This sits in finally, so the index moves on even when delete
									// returns false or throws. Otherwise the loop would retry the
									// same file forever.
									index++;
									segment = new File(OfflinePathUtils.getSegmentFilePath(this.mOfflineConfig, OfflinePathUtils.Type.Disc, videoId, index));
								}
							}
						}
					}
				}
			}
			catch(Exception e) {
				
				Log.w(LOG_TAG, "Error on clean process.", e);
			}

			return null;
		}
	}
}
