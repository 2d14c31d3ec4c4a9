/*
 * Binds call-log rows to list items and fills in contact names in the background. bindView looks
 * each number up in contactCache. On a miss it stores the ContactInfo.EMPTY placeholder and queues
 * a PendingCallInfo, and a cached entry whose name, type or label differs from the row's stored
 * values is queued again. The worker thread in run drains pendingQueue, queries PhoneLookup,
 * caches each result and writes it back to the call log. When the queue empties after a change, it
 * posts MSG_REFRESH to AdapterHandler so the list rebinds on that handler's thread; the worker
 * itself is started through MSG_RESTART one second after the first draw.
 */
package com.jalreto.mcclient.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;

final class RecentCallsAdapter
extends ResourceCursorAdapter
implements View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener, Runnable {

	/**
	 * Message codes handled by AdapterHandler: 2 calls start(), 1 calls notifyDataSetChanged().
	 */
	private static final int MSG_RESTART = 2;
	private static final int MSG_REFRESH = 1;
	final HistoryFragment fragment;
	/**
	 * True between the bindView that registers the pre-draw listener and the next onPreDraw, so
	 * the delayed MSG_RESTART is posted once.
	 */
	private boolean firstDrawPending;
	
	/**
	 * Map from number to ContactInfo, shared by the UI side (bindView, getContactInfo, clearCache)
	 * and the worker (lookupContact); every access locks the map itself. A value of
	 * ContactInfo.EMPTY marks a number that is already queued or has no match.
	 */
	HashMap contactCache;
	private Drawable incomingIcon;
	private Drawable outgoingIcon;
	private Drawable missedIcon;
	private CharSequence[] phoneTypeLabels;
	/**
	 * Keeps isEmpty false until RecentCallsQueryHandler delivers a cursor and clears it, so no
	 * empty state shows while the query is running.
	 */
	private boolean suppressEmpty = true;
	/**
	 * FIFO of PendingCallInfo; it is also the monitor the worker waits on and enqueue notifies.
	 */
	private final LinkedList pendingQueue;
	private Thread workerThread;
	/**
	 * Volatile so the loop in run sees stop() without taking a lock.
	 */
	private volatile boolean stopped;
	private CharArrayBuffer buffer1 = new CharArrayBuffer(128);
	private CharArrayBuffer buffer2 = new CharArrayBuffer(128);
	private Handler handler;
	/**
	 * Holds this adapter once bindView has registered it as a pre-draw listener; nothing here
	 * resets it, so registration happens a single time.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	/**
	 * Starts with a null cursor and auto-requery on, so rows appear only after changeCursor is
	 * called. The AdapterHandler is bound to the constructing thread's Looper, so its messages run
	 * on that thread.
	 */
	public RecentCallsAdapter(HistoryFragment fragment) {
		super(fragment.getActivity(), R.layout.recent_calls_list_item, null, true);
		handler = new AdapterHandler(this);
		pendingQueue = new LinkedList();
		contactCache = new HashMap();
		this.fragment = fragment;
		incomingIcon = fragment.getResources().getDrawable(
				R.drawable.ic_call_log_list_incoming_call);
		outgoingIcon = fragment.getResources().getDrawable(
				R.drawable.ic_call_log_list_outgoing_call);
		missedIcon = fragment.getResources().getDrawable(
				R.drawable.ic_call_log_list_missed_call);
		phoneTypeLabels = fragment.getResources().getTextArray(
				android.R.array.phoneTypes);
	}

	// Writes the looked-up contact data back into the call log when it differs from the cached values
	private static void updateCallLog(PendingCallInfo callPendingInfo,
			ContactInfo contactInfo) {
		// Writes only when the looked-up name, label or type differs from what the row already
		// stored. The update matches on the number string, so every call-log row for that number
		// is rewritten at once. Failures are logged rather than thrown, which keeps the worker
		// running.
		if (!TextUtils.equals(callPendingInfo.name, contactInfo.displayName) || !TextUtils.equals(callPendingInfo.numberLabel, contactInfo.numberLabel) || callPendingInfo.numberType != contactInfo.numberType) {
			ContentValues values = new ContentValues(3);
			values.put("name", contactInfo.displayName);
			values.put("numbertype", Integer.valueOf(contactInfo.numberType));
			values.put("numberlabel", contactInfo.numberLabel);
			try {
				HistoryFragment.contentResolver.update(CallLog.Calls.CONTENT_URI, values, "number=?",
						new String[] {callPendingInfo.number});
			} catch (Exception e) {
				StringUtils.logException("RecentCallsListFragment",
						"Exception while updating call info", e);
			}
		}
	}

	/**
	 * Called from bindView; notifyAll wakes the worker if it is waiting on the queue. newName,
	 * newNumberType and newNumberLabel are the row's stored values, which updateCallLog later
	 * compares against the lookup.
	 */
	private void enqueue(String phoneNum, int position, String newName,
			int newNumberType, String newNumberLabel) {
		PendingCallInfo pendingCallInfo = new PendingCallInfo();
		pendingCallInfo.number = phoneNum;
		pendingCallInfo.position = position;
		pendingCallInfo.name = newName;
		pendingCallInfo.numberType = newNumberType;
		pendingCallInfo.numberLabel = newNumberLabel;
		synchronized (pendingQueue) {
			pendingQueue.add(pendingCallInfo);
			pendingQueue.notifyAll();
		}
	}

	private static boolean comparePhoneNumbers(CharArrayBuffer firstCall,
			CharArrayBuffer secondCall) {
		return PhoneNumberUtils.compare(new String(firstCall.data, 0, firstCall.sizeCopied),
				new String(secondCall.data, 0, secondCall.sizeCopied));
	}

	/**
	 * Returns true when the list should be refreshed. A cached real entry returns true without any
	 * query. For a missing or EMPTY entry it queries PhoneLookup, reads only the first row
	 * (columns 0 to 4 as id, name, type, label, number) and caches it. If there is no match or the
	 * cursor is null, the result is false and the EMPTY placeholder stays, so bindView does not
	 * queue that number again.
	 */
	private boolean lookupContact(PendingCallInfo callPendingInfo) {
		ContactInfo contactInfo;
		synchronized (contactCache) {
			contactInfo = (ContactInfo)contactCache.get(callPendingInfo.number);
		}
		boolean changed = true;
		if (contactInfo == null || contactInfo == ContactInfo.EMPTY) {
			changed = false;
			boolean bool;
			Cursor phoneLookupCursor = HistoryFragment.contentResolver.query(
					Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(callPendingInfo.number)),
							HistoryFragment.phoneLookupProjection, null, null, null);
			if (phoneLookupCursor != null) {
				if (phoneLookupCursor.moveToFirst()) {
					contactInfo = new ContactInfo();
					contactInfo.contactId = phoneLookupCursor.getLong(0);
					contactInfo.displayName = phoneLookupCursor.getString(1);
					contactInfo.numberType = phoneLookupCursor.getInt(2);
					contactInfo.numberLabel = phoneLookupCursor.getString(3);
					contactInfo.number = phoneLookupCursor.getString(4);
					contactInfo.cachedLabel = null;
					synchronized (contactCache) {
						contactCache.put(callPendingInfo.number, contactInfo);
					}
					bool = true;
				} else {
					bool = false;
				}
				phoneLookupCursor.close();
				changed = bool;
			}
			// The call log is rewritten only when the lookup produced a non-empty display name.
			if (contactInfo != null && !StringUtils.isEmpty(contactInfo.displayName)) {
				updateCallLog(callPendingInfo, contactInfo);
			}
		}
		return changed;
	}

	public final ContactInfo getContactInfo(String cacheKey) {
		synchronized (contactCache) {
			return (ContactInfo) contactCache.get(cacheKey);
		}
	}

	/**
	 * Reached through MSG_RESTART; each call creates a fresh minimum-priority thread, and stop()
	 * signals only the most recently started one.
	 */
	public final void start() {
		stopped = false;
		workerThread = new Thread(this);
		workerThread.setPriority(Thread.MIN_PRIORITY);
		workerThread.start();
	}

	final void setSuppressEmpty(boolean paramBoolean) {
		suppressEmpty = paramBoolean;
	}

	/**
	 * The flag is set before the interrupt because run swallows the InterruptedException from its
	 * wait and relies on the flag to exit.
	 */
	public final void stop() {
		stopped = true;
		if (workerThread != null)
			workerThread.interrupt();
	}

	@Override
	public final void bindView(View paramView, Context paramContext,
			Cursor localCursor) {
		// Column 1 is used as the number and cache key, and columns 5 to 7 as the name, number
		// type and label already stored in the row.
		ViewHolder viewHolder = (ViewHolder) paramView.getTag();
		String number = localCursor.getString(1);
		ContactInfo contactInfo;
		String phoneNumber = localCursor.getString(5);
		int numberType = localCursor.getInt(6);
		String phoneNumberLabel = localCursor.getString(7);
		// The call button carries the raw number, so onClick and onLongClick can dial it from the
		// tag.
		viewHolder.callButton.setTag(number);
		synchronized (contactCache) {
			contactInfo = (ContactInfo) contactCache.get(number);
		}
		String formattedNumber = null;
		// On the first sight of a number, the EMPTY placeholder goes in before enqueueing, so
		// rebinding the same row does not queue it twice.
		if (contactInfo == null) {
			contactInfo = ContactInfo.EMPTY;
			synchronized (contactCache) {
				contactCache.put(number, contactInfo);
			}
			enqueue(number, localCursor.getPosition(), phoneNumber, numberType,
					phoneNumberLabel);
		} else if (contactInfo == ContactInfo.EMPTY) {
		} else {
			// A real cache entry whose name, type or label disagrees with the row's stored values
			// is queued again so updateCallLog can write the newer values. The formatted number is
			// computed once and kept in cachedLabel.
			if (!TextUtils.equals(contactInfo.displayName,
					phoneNumber)
					|| (contactInfo.numberType != numberType)
					|| (!TextUtils.equals(contactInfo.numberLabel, phoneNumberLabel)))
				enqueue(number, localCursor.getPosition(), phoneNumber,
						numberType, phoneNumberLabel);
			if (contactInfo.cachedLabel == null)
				contactInfo.cachedLabel = HistoryFragment.formatNumber(contactInfo.number);
			formattedNumber = contactInfo.cachedLabel;
		}
		String contactName = contactInfo.displayName;
		int type = contactInfo.numberType;
		String label = contactInfo.numberLabel;
		// When there is no contact name yet, the name stored in the row is shown instead, with the
		// row's own type, label and formatted number.
		if ((TextUtils.isEmpty(contactName)) && (!TextUtils.isEmpty(phoneNumber))) {
			contactName = phoneNumber;
			type = numberType;
			label = phoneNumberLabel;
			formattedNumber = HistoryFragment.formatNumber(number);
		}
		viewHolder.callButton.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(contactName)) {
			viewHolder.nameView.setText(contactName);
			viewHolder.labelView.setVisibility(View.VISIBLE);
			CharSequence displayLabel = Contacts.Phones.getDisplayLabel(paramContext,
					type, label, phoneTypeLabels);
			viewHolder.numberView.setVisibility(View.VISIBLE);
			viewHolder.numberView.setText(formattedNumber);
			if (!TextUtils.isEmpty(displayLabel)) {
				viewHolder.labelView.setText(displayLabel);
				viewHolder.labelView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.labelView.setVisibility(View.GONE);
			} 
		}
		else {
			// Rows whose number is -1 or -2 get the unknown or private label and a hidden call
			// button.
			if (number.equals("-1")) {
				String unknown = fragment.getString(R.string.unknown);
				viewHolder.nameView.setText(unknown);
				viewHolder.callButton.setVisibility(View.INVISIBLE);
			}else if (number.equals("-2")){
				String privateNum = fragment.getString(R.string.private_num);
				viewHolder.nameView.setText(privateNum);
				viewHolder.callButton.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.nameView.setText(HistoryFragment.formatNumber(number));
			}
			viewHolder.numberView.setVisibility(View.GONE);
			viewHolder.labelView.setVisibility(View.GONE);
		} 
		long date = localCursor.getLong(2);
		// Shows time relative to the moment of binding, at minute resolution and in abbreviated
		// form.
		viewHolder.dateView.setText(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		if (viewHolder.typeIcon != null)
			switch (localCursor.getInt(4)) {
			case 3:
				viewHolder.typeIcon.setImageDrawable(missedIcon);
				break;
			case 1:
				viewHolder.typeIcon.setImageDrawable(incomingIcon);
				break;
			case 2:
				viewHolder.typeIcon.setImageDrawable(outgoingIcon);
				break;
			}
		// Registers on the first bound view's tree only, and the resulting onPreDraw schedules the
		// worker start.
		if (preDrawListener == null) {
			firstDrawPending = true;
			preDrawListener = this;
			paramView.getViewTreeObserver().addOnPreDrawListener(this);
		}
	}

	public final void clearCache() {
		synchronized (contactCache) {
			contactCache.clear();
		}
	}

	@Override
	public final boolean isEmpty() {
		if (suppressEmpty)
			return false;
		return super.isEmpty();
	}

	@Override
	public final View newView(Context paramContext, Cursor paramCursor,
			ViewGroup paramViewGroup) {
		// Builds the ViewHolder once per inflated view, so bindView avoids repeated findViewById.
		// Clicks on the row go to EmptyClickListener, which does nothing, while the call button
		// dials.
		View localView = super.newView(paramContext, paramCursor,
				paramViewGroup);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.nameView = (TextView) localView.findViewById(R.id.line1);
		viewHolder.labelView = (TextView) localView.findViewById(R.id.label);
		viewHolder.numberView = (TextView) localView.findViewById(R.id.number);
		viewHolder.dateView = (TextView) localView.findViewById(R.id.date);
		viewHolder.typeIcon = (ImageView) localView.findViewById(R.id.call_type_icon);
		viewHolder.callButton = localView.findViewById(R.id.call_icon);
		viewHolder.callButton.setOnClickListener(this);
		viewHolder.callButton.setOnLongClickListener(this);
		localView.setOnClickListener(new EmptyClickListener(this));
		localView.setTag(viewHolder);
		return localView;
	}

	@Override
	public final void onClick(View paramView) {
		fragment.callNumber((String) paramView.getTag(),false);
	}

	@Override
	protected final void onContentChanged() {
		// Content changes are routed to the fragment's refresh instead of the adapter's default
		// requery.
		fragment.refresh();
	}

	@Override
	public final boolean onLongClick(View paramView) {
		// The true flag separates a long press from the plain click handled in onClick.
		return fragment.callNumber((String) paramView.getTag(),true);
	}

	@Override
	public final boolean onPreDraw() {
		// Delays the worker start by one second after the first draw; returning true means the
		// draw is never cancelled.
		if (firstDrawPending) {
			handler.sendEmptyMessageDelayed(MSG_RESTART, 1000L);
			firstDrawPending = false;
		}
		return true;
	}

	@Override
	public final void run() {
		// changed records that a lookup since the last refresh returned true. The refresh is
		// posted only once the queue is empty, so a burst of 20 lookups yields one
		// notifyDataSetChanged rather than 20. The one-second wait bounds how long a stop can go
		// unnoticed if no interrupt arrives.
		boolean changed = false;
		while ((!stopped) && (!Thread.interrupted())) {
			PendingCallInfo callPendingInfo = null;
			synchronized (pendingQueue) {
				if (!pendingQueue.isEmpty()) {
					callPendingInfo = (PendingCallInfo) pendingQueue
							.removeFirst();
				} else {
					if (changed) {
						handler.sendEmptyMessage(MSG_REFRESH);
						changed = false;
					}
					try {
						pendingQueue.wait(1000L);
					} catch (InterruptedException localInterruptedException) {
					}
				}
			}
			// The lookup runs outside the queue lock, so enqueue is not blocked while the content
			// query runs.
			if ((callPendingInfo != null)&&lookupContact(callPendingInfo))
				changed = true;
		}
	}
}
