/*
 * Runs a background polling loop that, while a user is logged in, fetches the latest events every
 * 30 seconds and stores those that count as messages. Start and stop requests arrive as intents
 * through onStartCommand. startEventService creates a HandlerThread whose EventHandler runs each
 * poll, making the network call on that thread and handing the results to the shared database
 * handler, which then schedules the next poll. Combined comment/like events get their counts added
 * to the stored copy, and a joke string is picked by the total from fixed count ranges. Each
 * successful batch is then passed to TransitionManager listeners.
 */
package com.solrinia.t2333.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Event;
import com.solrinia.t2333.bean.EventList;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.TransitionMessage;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.EventDBHelper;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.TransitionManager;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpStatus;

public class MainService extends Service {
	private static final String TAG = "MainService";
	private static final String ACTION_STOP_SERVICE = "action.stop.service";
	private static final String ACTION_START_SERVICE = "action.start.service";
	private static final int WHAT_RUN_EVENT_SERVICE = 2;
	private static final int WHAT_QUIT = 1;
	private static final int RUN_EVENT_SERVER_INTERVAL = 30 * 1000;

	private boolean mIsDestroyed;

	private IBinder mBinder;

	/**
	 * Guarded by the synchronized start and stop methods, so repeated start requests do not create
	 * a second HandlerThread while one is running.
	 */
	private boolean mIsEventServiceRunning;
	private Handler mEventHandler;
	private List<JokeMessage> mJokeMessageList;

	/**
	 * One count range, start inclusive and end exclusive, with the joke strings that may be shown
	 * for it.
	 */
	private static class JokeMessage {
		public int getStart() {
			return start;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public int[] getJokedResIds() {
			return jokedResIds;
		}
		public void setJokedResIds(int[] jokedResIds) {
			this.jokedResIds = jokedResIds;
		}
		private int start;
		private int end;
		private int[] jokedResIds;
		/**
		 * For the range 500..1000, a count of 999 matches and 1000 falls to the next range.
		 */
		public boolean isBetweenRegion(int count) {
			return start <= count && count < end;
		}
	}

	/**
	 * 请求Service启动
	 */
	public static void requestStartService(Context context) {
		Intent intent = new Intent(ACTION_START_SERVICE);
		intent.setClass(context, MainService.class);
		context.startService(intent);
	}

	public static void requestStopService(Context context) {
		Intent intent = new Intent(ACTION_STOP_SERVICE);
		intent.setClass(context, MainService.class);
		context.startService(intent);
	}

	/**
	 * 停止Service
	 */
	public void stopService() {
		stopEventService();
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mIsDestroyed = false;
		mBinder = new LocalBinder();
		initJokeMessageList();
	}

	private void initJokeMessageList() {
		mJokeMessageList = new ArrayList<MainService.JokeMessage>();
		// Ranges must stay ascending with the lowest first, because randomJokeMessageResId reads
		// its minimum from the first entry. The last range reaches up to just below
		// Integer.MAX_VALUE.
		addJokeMessages(500, 1000, R.string.message_joked_500_1, R.string.message_joked_500_2, R.string.message_joked_500_3);
		addJokeMessages(1000, 2000, R.string.message_joked_1000_1, R.string.message_joked_1000_2, R.string.message_joked_1000_3);
		addJokeMessages(2000, 5000, R.string.message_joked_2000_1, R.string.message_joked_2000_2, R.string.message_joked_2000_3);
		addJokeMessages(5000, 9000, R.string.message_joked_5000_1, R.string.message_joked_5000_2);
		addJokeMessages(9000, Integer.MAX_VALUE, R.string.message_joked_9000_1, R.string.message_joked_9000_2, R.string.message_joked_9000_3);
	}

	private void addJokeMessages(int start, int end, int... resIds) {
		JokeMessage jokeMessage = new JokeMessage();
		jokeMessage.setStart(start);
		jokeMessage.setEnd(end);
		jokeMessage.setJokedResIds(resIds);
		mJokeMessageList.add(jokeMessage);
	}
	
	/**
	 * Returns a string resource ID, or -1 when no range matches. Counts below the first start,
	 * 500, return -1 at once. For a count of 1500 the loop skips 500..1000, matches 1000..2000 and
	 * returns one of its three IDs, picked by a generator seeded with the current time.
	 */
	private int randomJokeMessageResId(int count) {
		JokeMessage jokeMessage;
		int minCount = mJokeMessageList.get(0).getStart();
		if (count < minCount) {
			return -1;
		}
		for (Iterator<JokeMessage> iterator = mJokeMessageList.iterator(); iterator.hasNext();) {
			jokeMessage = iterator.next();
			if (jokeMessage.isBetweenRegion(count)) {
				Random random = new Random(System.currentTimeMillis());
				int index = random.nextInt(jokeMessage.getJokedResIds().length);
				return jokeMessage.getJokedResIds()[index];
			}
		}
		return -1;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "onStartCommand intent: " + intent);
		// A null intent is what the system delivers when it recreates a START_STICKY service, so
		// the loop is restarted without any action.
		if (intent == null) {
			// Service自动重启
			startEventService();
		} else {
			String action = intent.getAction();
			if (ACTION_STOP_SERVICE.equals(action)) {
				stopService();
			} else if (ACTION_START_SERVICE.equals(action)) {
				startEventService();
			}
		}
		return START_STICKY;
	}

	public synchronized void startEventService() {
		LogUtils.d(TAG, "startEventService mIsEventServiceRunning: %b, ", mIsEventServiceRunning);
		// Nothing starts without a logged-in user; a later start request or sticky restart checks
		// again. The first poll runs one interval after the start, not at once.
		if (!mIsEventServiceRunning && UserManager.getInstance().hasLogin()) {
			mIsEventServiceRunning = true;
			HandlerThread handlerThread = new HandlerThread("Event Handler");
			handlerThread.start();
			mEventHandler = new EventHandler(handlerThread.getLooper());
			runEventServiceDelayed(mEventHandler);
		}
	}

	public synchronized void stopEventService() {
		if (mIsEventServiceRunning) {
			mEventHandler.sendEmptyMessage(WHAT_QUIT);
			// The flag is cleared here at once, so a later start builds a new thread and handler
			// instead of reusing this one.
			mIsEventServiceRunning = false;
		}
	}

	private void runEventService(final Handler eventHandler) {
		// Runs on the event thread and blocks it with a synchronous request made with arguments
		// DEFAULT_PAGE_SIZE and 0.
		IRequest request = RequestClient.listEvents(Constants.DEFAULT_PAGE_SIZE, 0);
		IntKeyEntry<EventList> intKeyEntry = request.executeSync(EventList.class);
		LogUtils.d(TAG, "  runEventService : " + intKeyEntry.getValue());
		// Only an HTTP 200 with a non-empty list is handled. Any other result, including an empty
		// page, just schedules the next poll.
		if (intKeyEntry.getKey() == HttpStatus.SC_OK && intKeyEntry.getValue() != null && !ListUtils.isEmpty(intKeyEntry.getValue().getDataList())) {
			final List<Event> eventList = intKeyEntry.getValue().getDataList();
			Handler databaseHandler = ThreadPoolManager.getDatabaseHandler();
			// The next poll is scheduled only after the database work finishes, so a cycle never
			// asks for new events before the last batch is stored.
			databaseHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						handleEvents(eventList);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rescheduled on this cycle's handler even if handleEvents throws. Once its
					// looper has quit, this send is refused, which ends the cycle.
					runEventServiceDelayed(eventHandler);
				}
			});
		} else {
			runEventServiceDelayed(eventHandler);
		}
	}

	private void runEventServiceDelayed(Handler eventHandler) {
		eventHandler.sendEmptyMessageDelayed(WHAT_RUN_EVENT_SERVICE, RUN_EVENT_SERVER_INTERVAL);
	}

	/**
	 * Runs on the database handler thread. An event is stored only if it is a combined
	 * comment/like message, a new-popular event for the current user's post, or a COMMENT_AT
	 * event. hasNeedShowMessage becomes true once any event is stored.
	 */
	private void handleEvents(List<Event> eventList) {
		EventDBHelper eventDBHelper = DBHelperManager.getInstance().getEventDBHelper();
		boolean hasNeedShowMessage = false;
		for (Event event : eventList) {
			String opType = event.getOpType();
			boolean isMessage = false;
			if (event.isComboMessage()) {
				isMessage = true;
				// The stored event for the same object, if any, gives the new event its ID and its
				// running totals.
				Event localEvent = eventDBHelper.queryByObj(event.getObjId(), event.getObjType());
				int comments = 0;
				int likes = 0;
				// A new-comment event adds one comment, and any other combined event adds one
				// like. For example, a stored event with 2 comments and 3 likes plus a new comment
				// gives 3 and 3, a total of 6. That is below 500, so the -1 result leaves no joke
				// text.
				if (Event.OP_TYPE_COMMENT_NEW.equals(opType)) {
					comments = 1;
				} else {
					likes = 1;
				}
				if (localEvent != null) {
					event.setEventId(localEvent.getEventId());
					comments += localEvent.getComments();
					likes += localEvent.getLikes();
				}
				int jokedResId = randomJokeMessageResId(comments + likes);
				event.setComments(comments);
				event.setLikes(likes);
				if (jokedResId > 0) {
					event.setJokeMessage(getString(jokedResId));
				}
			} else if (Event.OP_TYPE_NEW_POPULAR.equals(opType)) {
				Post post = (Post) event.getObject();
				// The object of this event type is cast to Post. It counts as a message only when
				// the post's user ID equals the logged-in user's ID.
				if (post.getUser_id().equals(UserManager.getInstance().getUserId())) {
					isMessage = true;
				}
			} else if (Event.OP_TYPE_COMMENT_AT.equals(opType)) {
				isMessage = true;
			}
			if (isMessage) {
				eventDBHelper.updateOrCreate(event);
				hasNeedShowMessage = true;
			}
		}
		// 通知监听者
		TransitionMessage transitionMessage = new TransitionMessage(TransitionManager.TYPE_EVENTS);
		// Listeners get the whole batch, including events that were not stored, plus whether any
		// event was stored.
		transitionMessage.putExtra(TransitionManager.EXTRA_EVENTS, eventList);
		transitionMessage.putExtra(TransitionManager.EXTRA_HAS_NEED_SHOW_EVENT, hasNeedShowMessage);
		TransitionManager.getInstance().notifyTransitionListener(transitionMessage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "onDestroy");
		// stopEventService does nothing here if stopService already stopped the loop.
		stopEventService();
		releaseDBHelper();
		mIsDestroyed = true;
	}

	public boolean isDestroyed() {
		return mIsDestroyed;
	}
	
	public class LocalBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public synchronized void prepareDBHelper() {
	}

	private synchronized void releaseDBHelper() {
		DBHelperManager.getInstance().releaseDBHelpers();
	}

	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "EventHandler handleMessage what: %d", msg.what);
			switch (msg.what) {
			case WHAT_QUIT:
				// Quitting the looper ends the HandlerThread and drops any poll still queued on
				// it.
				getLooper().quit();
				break;
			case WHAT_RUN_EVENT_SERVICE:
				// The handler passes itself, so every reschedule in this cycle lands on the same
				// handler.
				runEventService(this);
				break;
			default:
				break;
			}
		}

	}
}
