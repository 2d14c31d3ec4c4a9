/*
 * Provides a twelve-key dialpad fragment whose buttons, hardware keys and options menu edit a
 * digits field and hand numbers to SipService to call. Button clicks play a DTMF tone and inject
 * key events into the field, and the fragment's text watcher then updates the background, the
 * label and which buttons are enabled. onResume creates the tone generator under toneLock and may
 * prefill the field from the host's dial or view intent. onPause releases the generator and
 * restores the saved volume stream. Static MCClient flags select an OTA mode with an OK button,
 * and Back key handling and onDestroy reset those flags.
 */
package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

public class TwelveKeyDialerFragment extends Fragment implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener

{
	/**
	 * Intent extra that onResume reads to set addCallMode.
	 */
	static final String ADD_CALL_MODE_EXTRA = "add_call_mode";
	static final String SEND_EMPTY_FLASH_EXTRA = "com.android.phone.extra.SEND_EMPTY_FLASH";
	private static final String TAG = "TwelveKeyDialer";

	/**
	 * Volume passed to ToneGenerator, on its 0 to 100 scale.
	 */
	private static final int TONE_VOLUME = 80;
	/**
	 * Tones play on the ring stream, and onResume points the activity's volume keys at that
	 * stream.
	 */
	private static final int TONE_STREAM = AudioManager.STREAM_RING;
	/**
	 * Static, so every instance shares it: it holds the activity's previous volume stream while
	 * the dialer has redirected it, or -1 when onPause has nothing to restore.
	 */
	private static int savedVolumeControlStream = -1;

	/**
	 * Menu ids; the items are only created when the host activity is not MCClient.
	 */
	private static final int MENU_ADD_TO_CONTACTS = 1;
	private static final int MENU_PAUSE = 2;
	private static final int MENU_WAIT = 3;

	private View dialButton;
	private View okButton;
	private EditText digits;
	private View deleteButton;
	private TextView dialerLabel;
	private MenuItem addToContactsItem;
	private MenuItem pauseItem;
	private MenuItem waitItem;
	private View rootView;
	/**
	 * normalBackground is shown while the digits field has text, emptyBackground while it is
	 * empty.
	 */
	private Drawable normalBackground;
	private Drawable emptyBackground;
	/**
	 * Read from the system dtmf_tone setting in each onResume.
	 */
	private boolean dtmfToneEnabled;
	private ToneGenerator toneGenerator;
	/**
	 * Guards toneGenerator and savedVolumeControlStream across onResume, onPause and playDtmfTone.
	 */
	private Object toneLock = new Object();
	private boolean addCallMode;
	private View dialpad;
	private View plusDialDeleteRow;
	private View plusButton;

	private void addFormattingWatcher()
	{
		digits.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}

	private static int getLayoutId()
	{
		return R.layout.twelve_key_dialer;
	}

	/**
	 * Runs after every edit of the digits field, because onActivityCreated registers this fragment
	 * as a watcher, and also directly from setFormattedNumber; it ignores editable and reads the
	 * field length instead.
	 */
	@Override
	public void afterTextChanged(Editable editable)
	{
		boolean notEmpty = digits.length() != 0;
		if (notEmpty)
		{
			digits.setBackgroundDrawable(normalBackground);
			dialerLabel.setVisibility(View.GONE);
		}
		else
		{
			// The cursor stays hidden until the field is tapped while it holds text; see the
			// digits case in onClick.
			digits.setCursorVisible(false);
			digits.setBackgroundDrawable(emptyBackground);
			dialerLabel.setVisibility(View.VISIBLE);
		}
		// Keeps delete, and OK when it is idle, enabled only while digits are present.
		updateButtonStates();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
	}

	/**
	 * Strips hyphens and then either places the call at once (direct false) or asks SipService for
	 * call options (direct true). It returns false only when StringUtils.isEmpty rejects the
	 * number. For example, 555-0100 is sent as 5550100.
	 */
	private boolean dial(String number, boolean direct)
	{
		boolean handled = false;

		if (StringUtils.isEmpty(number))
		{
			handled = false;

		}
		else
		{
			// remove any hyphens from the number
			String strippedNumber = number.replaceAll("-", "");

			// uiActivity stays non-null only under DialtactsActivity, so only that host is
			// finished after an immediate call.
			Activity uiActivity = this.getActivity();

			if (!(uiActivity instanceof DialtactsActivity))
			{
				uiActivity = null;
			}

			if (!direct)
			{
				SipService.getInstance().call(strippedNumber);
				// if this is the top activity close it
				if (uiActivity != null)
				{
					uiActivity.finish();
				}
			}
			else
			{
				// The host activity is always passed as the first context; uiActivity is null here
				// when the host is not a DialtactsActivity.
				SipService.getInstance().showCallOptions(strippedNumber,
						this.getActivity(), uiActivity);

			}

			handled = true;
		}
		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance and its fields across activity re-creation; onCreateView still
		// rebuilds the views each time.
		setRetainInstance(true);
		// Registers afterTextChanged on the field that onCreateView created earlier in the
		// lifecycle; it needs dialerLabel and the backgrounds that onCreateView also sets.
		digits.addTextChangedListener(this);
	}

	@Override
	public void onClick(View view)
	{

		// Keypad buttons play a tone and then inject the matching key into the digits field; the
		// tone numbers follow ToneGenerator's DTMF constants, where 10 is star and 11 is pound.
		switch (view.getId())
		{
		case R.id.one:
			playDtmfTone(1);
			sendKeyDown(KeyEvent.KEYCODE_1);
			break;
		case R.id.two:
			playDtmfTone(2);
			sendKeyDown(KeyEvent.KEYCODE_2);
			break;
		case R.id.three:
			playDtmfTone(3);
			sendKeyDown(KeyEvent.KEYCODE_3);
			break;
		case R.id.four:
			playDtmfTone(4);
			sendKeyDown(KeyEvent.KEYCODE_4);
			break;
		case R.id.five:
			playDtmfTone(5);
			sendKeyDown(KeyEvent.KEYCODE_5);
			break;
		case R.id.six:
			playDtmfTone(6);
			sendKeyDown(KeyEvent.KEYCODE_6);
			break;
		case R.id.seven:
			playDtmfTone(7);
			sendKeyDown(KeyEvent.KEYCODE_7);
			break;
		case R.id.eight:
			playDtmfTone(8);
			sendKeyDown(KeyEvent.KEYCODE_8);
			break;
		case R.id.nine:
			playDtmfTone(9);
			sendKeyDown(KeyEvent.KEYCODE_9);
			break;
		case R.id.star:
			playDtmfTone(10);
			sendKeyDown(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.zero:
			playDtmfTone(0);
			sendKeyDown(KeyEvent.KEYCODE_0);
			break;
		case R.id.pound:
			playDtmfTone(11);
			sendKeyDown(KeyEvent.KEYCODE_POUND);
			break;
		// plus button items
		case R.id.plusButton:

			// Plus is inserted without any tone.
			sendKeyDown(KeyEvent.KEYCODE_PLUS);
			break;

		case R.id.dialButton:

		{
			// A dialable entry is called and the field cleared; any other entry makes the button
			// recall the most recent outgoing number from the call log.
			boolean isValidNumber = StringUtils
					.isDialable(digits.getText().toString());

			if (isValidNumber)
			{

				dial(digits.getText().toString(), false);
				// reset the digits
				digits.getText().clear();

			}
			else

			{
				// fill in the last called number
				Cursor empRecs = null;

				// Selects outgoing calls only; Calls.DEFAULT_SORT_ORDER sorts newest first, so the
				// first row is the last dialled number, and the same variable is then reused to
				// hold that result.
				String lastCall = "type = '" + Calls.OUTGOING_TYPE + "'";

				try
				{

					empRecs = this.getActivity().getContentResolver()
							.query(Calls.CONTENT_URI, null, lastCall,
									null, Calls.DEFAULT_SORT_ORDER);

					// If the query returns null, the exception lands in the catch below and an
					// empty string is appended.
					if (empRecs.moveToFirst())
					{

						lastCall = empRecs
								.getString(empRecs.getColumnIndex(Calls.NUMBER));

					}
					else
					{
						FileLogger.logDebug("TwelveKeyDialer",
								"no outgoing call log entry was found");
						lastCall = "";
					}

				}
				catch (Exception e)
				{

					StringUtils.logException("TwelveKeyDialer",
							"failed to retrieve last called number", e);
					lastCall = "";
				}
				finally
				{

					if (empRecs != null)
					{

						empRecs.close();
					}
				}

				// Appends to whatever the field already holds rather than replacing it.
				digits.append(lastCall);
			}
			break;
		}

		case R.id.okButton:
		{
			// OK button, visible in OTA mode: it dials without the dialable check and always
			// clears the field.
			dial(digits.getText().toString(), false);
			// reset the digits
			digits.getText().clear();

			break;
		}


		case R.id.deleteButton:
		{
			// Delete goes through the field's key listener, so it removes the character before the
			// cursor, just like a hardware delete key.
			sendKeyDown(KeyEvent.KEYCODE_DEL);
			break;
		}

		case R.id.digits:
		{
			// Tapping the field shows the cursor again only when it holds text, reversing
			// afterTextChanged hiding it when empty.
			if (digits.length() != 0)
				digits.setCursorVisible(true);
			break;
		}

		}
	}

	private void appendLastCalledNumber()
	{
		Cursor empRecs = null;

		String lastCall = "type = '" + Calls.OUTGOING_TYPE + "'";

		try
		{

			empRecs = this.getActivity().getContentResolver()
					.query(Calls.CONTENT_URI, null, lastCall,
							null, Calls.DEFAULT_SORT_ORDER);

			if (empRecs.moveToFirst())
			{

				lastCall = empRecs
						.getString(empRecs.getColumnIndex(Calls.NUMBER));

			}
			else
			{
				FileLogger.logDebug("TwelveKeyDialer",
						"no outgoing call log entry was found");
				lastCall = "";
			}

		}
		catch (Exception e)
		{

			StringUtils.logException("TwelveKeyDialer",
					"failed to retrieve last called number", e);
			lastCall = "";
		}
		finally
		{

			if (empRecs != null)
			{

				empRecs.close();
			}
		}

		digits.append(lastCall);
	}

	/**
	 * Items exist only outside MCClient; onPrepareOptionsMenu and onOptionsItemSelected apply the
	 * same host check, since the item fields are not set otherwise.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if (!(getActivity() instanceof MCClient))
		{
			addToContactsItem = menu.add(Menu.NONE, MENU_ADD_TO_CONTACTS,
					Menu.NONE, "add to contacts").setIcon(
					android.R.drawable.ic_menu_add);
			pauseItem = menu.add(Menu.NONE, MENU_PAUSE, Menu.NONE, "pause")
					.setIcon(android.R.drawable.ic_menu_preferences);
			waitItem = menu.add(Menu.NONE, MENU_WAIT, Menu.NONE, "wait")
					.setIcon(android.R.drawable.ic_menu_agenda);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.twelve_key_dialer, container,
				false);

        // root - registered for key events
		rootView.setOnKeyListener(this);
		Resources resources = getResources();
		// Both drawables are cached here for afterTextChanged to swap between.
		normalBackground = resources
				.getDrawable(R.drawable.btn_dial_textfield_normal);
		emptyBackground = resources
				.getDrawable(R.drawable.btn_dial_textfield);

		// digits
		digits = (EditText) rootView.findViewById(R.id.digits);
		// DialerKeyListener limits typed input to dialer characters, and sendKeyDown depends on
		// this listener to act on injected keys.
		digits.setKeyListener(DialerKeyListener.getInstance());
		digits.setOnClickListener(this);
		digits.setOnKeyListener(this);
		// Formats the number while it is typed, which may insert separators such as hyphens; dial
		// and the Enter key strip hyphens again.
		digits.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// dialer title label
		dialerLabel = (TextView) rootView.findViewById(R.id.dialerLabel);

		// OTA ok button
		if (MCClient.otaPending)
		{

			// In OTA mode the label shows the brand name, and the OK button replaces the dial
			// button.
			dialerLabel.setText(MCClient.brandName);
			rootView.findViewById(R.id.dialButton)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.okButton).setVisibility(
					View.VISIBLE);
		}
		else
		{

			dialerLabel.setText(R.string.app_name);
		}

		// label text size depends on the length of the label
		if (dialerLabel.length() > 33)
		{

			// A label over 33 characters gets size 16, one of 28 to 33 gets 18, and a shorter one
			// gets 22; for example, a 30-character brand name is shown at 18.
			dialerLabel.setTextSize(16);

		}
		else if (dialerLabel.length() >= 28)
		{

			dialerLabel.setTextSize(18);

		} else
		{

			dialerLabel.setTextSize(22);

		}
		
		// Made visible here, and afterTextChanged hides it again once digits are entered.
		dialerLabel.setVisibility(View.VISIBLE);

		View one = rootView.findViewById(R.id.one);
		if (one != null)
		{
			// the keypad buttons may be missing from the layout
			one.setOnClickListener(this);
			// Long presses are registered on one, for voicemail, and on zero; onLongClick has no
			// case for zero, so that press returns false and stays unconsumed.
			one.setOnLongClickListener(this);
			rootView.findViewById(R.id.two).setOnClickListener(this);
			rootView.findViewById(R.id.three).setOnClickListener(this);
			rootView.findViewById(R.id.four).setOnClickListener(this);
			rootView.findViewById(R.id.five).setOnClickListener(this);
			rootView.findViewById(R.id.six).setOnClickListener(this);
			rootView.findViewById(R.id.seven).setOnClickListener(this);
			rootView.findViewById(R.id.eight).setOnClickListener(this);
			rootView.findViewById(R.id.nine).setOnClickListener(this);
			rootView.findViewById(R.id.star).setOnClickListener(this);

			View zero = rootView.findViewById(R.id.zero);
			zero.setOnClickListener(this);
			zero.setOnLongClickListener(this);
			rootView.findViewById(R.id.pound).setOnClickListener(this);
		} // if ( one != null)

		// plus dial delete row
		plusDialDeleteRow = rootView.findViewById(R.id.plusDialDelete);
		// Plus, dial, OK and delete are looked up inside the plusDialDelete row, so that row must
		// be in the layout.
		plusButton = plusDialDeleteRow.findViewById(R.id.plusButton);
		plusButton.setOnClickListener(this);
		dialButton = plusDialDeleteRow.findViewById(R.id.dialButton);
		okButton = plusDialDeleteRow.findViewById(R.id.okButton);
		dialButton.setOnClickListener(this);
		// A long press on dial opens call options instead of calling, and a long press on delete
		// clears the whole field.
		dialButton.setOnLongClickListener(this);
		okButton.setOnClickListener(this);
		deleteButton = plusDialDeleteRow.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);

		dialpad = rootView.findViewById(R.id.dialpad);

		// Without an onscreen pad, the field uses the phone input type; with one, TYPE_NULL keeps
		// the soft keyboard away, so input comes from the pad buttons and hardware keys.
		if (dialpad == null)
		{
			// no onscreen dialpad, use the phone input type
			int expectedInputType = InputType.TYPE_CLASS_PHONE;
			digits.setInputType(expectedInputType);
		}
		else
		{
			// the onscreen dialpad is used
			final int newInputType = InputType.TYPE_NULL;
			digits.setInputType(newInputType);
		}

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Clears the static OTA state shared with MCClient so that the next dialer opens in normal
		// mode.
		FileLogger.logInfo(TAG,
				"onDestroy is called in TwelveKeydialer");
		// onDestroy we need to reset OTA values
		MCClient.otaPending = false;
		MCClient.brandName = "";

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id)
	{
		// The row is cast to ChooserItem; the three ITEM_ID values are accepted without any
		// action, and any other id is only logged.
		ChooserItem click = (ChooserItem) parent.getItemAtPosition(position);

		if (click != null)
		{
			switch (click.itemId)
			{
			case DialpadChooserAdapter.ITEM_ID_FIRST:
			case DialpadChooserAdapter.ITEM_ID_SECOND:
			case DialpadChooserAdapter.ITEM_ID_THIRD:
				break;
			default:
				Log.w(TAG,
						"onItemClick: unexpected itemId: " + click.itemId);
				break;
			}
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		// Serves two views: on the digits field, Back resets OTA and desk phone state and Enter
		// calls the typed number; on the root view, it handles the Call, 1 and Back keys. It
		// returns true only where it consumes the event.
		boolean handled = false;
		if (view.getId() == R.id.digits)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:

				// The Back resets run once per press, on key down; Back is never consumed here, so
				// the host still handles it.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
				{
					break;
				}

				if (DialtactsActivity.initialized)
				{
					// The **42 sequence goes through SipService only once DialtactsActivity
					// reports it is initialized.
					SipService.getInstance().sendDtmf("**42", -1);
				}

				// reset OTA defaults
				if (MCClient.otaPending)
				{
					// Leaving OTA mode also clears the pending feature's DTMF sequence and the
					// brand name.
					SipService.getInstance().pendingFeature.setDtmfSequence("");
					MCClient.otaPending = false;
					MCClient.brandName = "";
				}

				// clear the desk phone setting while it is still unset
				if ("to set".equalsIgnoreCase(Settings2.getDeskPhoneNumber()))
				{

					// A desk phone setting that still holds the literal "to set", in any case, is
					// replaced with an empty value.
					SettingsConfig.setDeskPhone(getActivity(), "");

				}

				break;

			case KeyEvent.KEYCODE_ENTER:
			{
				// Enter key up is consumed without any action, so only key down dials.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
				{
					handled = true;
					break;
				}
				String number = digits.getText().toString();
				String formattedNumber = number;

				// Hyphens from the formatter are stripped, so 555-0100 becomes 5550100; unlike
				// dial, this path neither finishes the host nor clears the field.
				if (StringUtils.isEmpty(number) == false)
				{
					// if number has a Hyphen then remove it
					if (number.contains("-"))
					{

						formattedNumber = number.replaceAll("-", "");
					}
				}

				if (!StringUtils.isEmpty(formattedNumber))
				{
					SipService.getInstance().call(formattedNumber);
				}

				// Enter is consumed even when the field is empty.
				handled = true;
				break;
			}

			default:
				break;
			}
		}
		else if (view.getId() == rootView.getId())
		{
			// On the root view, every Call key down is consumed. Holding the key at least the
			// long-press timeout tries a voice command, and key up dials and then clears the
			// field.
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_CALL:
				switch (event.getAction())
				{
				case KeyEvent.ACTION_DOWN:
					// a long press of the call key starts a voice command
					long callDownTime = SystemClock.uptimeMillis()
							- event.getDownTime();
					// Time is measured from the event's original down time, so only a repeated
					// down event of a held key can reach the timeout; for example, with a 500 ms
					// timeout, a repeat arriving 600 ms after the press qualifies.
					if (callDownTime >= ViewConfiguration.getLongPressTimeout())
					{
						Intent voiceIntent = new Intent(
								Intent.ACTION_VOICE_COMMAND);
						voiceIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							startActivity(voiceIntent);
						}
						catch (ActivityNotFoundException e)
						{
							// no voice command activity available
						}
					}

					// Consumed whether or not a voice activity started; a missing voice activity
					// is ignored.
					return true;

				case KeyEvent.ACTION_UP:
				{
					String number = digits.getText().toString();

					handled = dial(number, false);
					// reset the digits
					digits.getText().clear();
					// Returns dial's result, which is false for an empty field, after clearing the
					// field.
					return handled;
				}

				default:
					// Other Call key actions leave the inner switch here and fall into the 1 key
					// case below.
					break;
				}
				// fall through
			case KeyEvent.KEYCODE_1:
				// Key down on 1 is consumed. Other actions fall through into the Back handling,
				// which acts only on key down, so they end unhandled.
				switch (event.getAction())
				{
				case KeyEvent.ACTION_DOWN:
					return true;

				default:
					break;
				}
				// fall through
			case KeyEvent.KEYCODE_BACK:

				// Repeats the digits-field Back reset: the DTMF code, the OTA state and the desk
				// phone setting; the event is still left unhandled.
				switch (event.getAction())
				{
				case KeyEvent.ACTION_DOWN:

					if (DialtactsActivity.initialized)
					{
						SipService.getInstance().sendDtmf("**42", -1);
					}

					// reset OTA defaults
					if (MCClient.otaPending)
					{
						SipService.getInstance().pendingFeature.setDtmfSequence("");
						MCClient.otaPending = false;
						MCClient.brandName = "";
					}

					// clear the desk phone setting while it is still unset
					if ("to set".equalsIgnoreCase(Settings2.getDeskPhoneNumber()))
					{

						SettingsConfig.setDeskPhone(getActivity(), "");

					}

					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean onLongClick(View view)
	{
		// Starts as true, so each listed button consumes its long press; only unlisted views
		// return false.
		boolean handled = true;
		Editable text = this.digits.getText();
		switch (view.getId())
		{
		case R.id.one:
			try
			{
				// try to call voice mail
				SipService.getInstance().callVoiceMail();

			}
			catch (IllegalStateException ise)

			{
				// An IllegalStateException from the voicemail call is logged, and the long press
				// still counts as handled.
				FileLogger.logInfo(
						TAG,
						"onPreferenceTreeClick(): exception while trying to call voice mail.");
				FileLogger.logException(ise);

			}
		
			break;

		case R.id.dialButton:
		{
			// Acts only on a dialable entry, showing call options through dial(number, true) and
			// then clearing the field; a non-dialable entry still returns true.
			if (StringUtils.isDialable(digits.getText().toString()))
			{
				handled = dial(digits.getText().toString(), true);
				digits.getText().clear();
			}
			break;
		}

		case R.id.deleteButton:
		{
			text.clear();
			// Drops the pressed state left from the long press once the field is cleared.
			deleteButton.setPressed(false);

			break;
		}

		default:
		{
			handled = false;
			break;
		}
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pause inserts ',' and wait inserts ';' at the cursor. Add to contacts is not handled
		// here, so the intent that onPrepareOptionsMenu attached to it runs instead.
		boolean handled = false;
		if (!(getActivity() instanceof MCClient))
		{
			switch (item.getItemId())
			{
			case MENU_PAUSE:
				insertAtCursor(",");
				handled = true;
				break;
			case MENU_WAIT:
				insertAtCursor(";");
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled;
	}

	private void insertAtCursor(final String text)
	{
		// Bounds are ordered first, since start may come after end. A caret gets the text inserted
		// at it; a range is replaced and the cursor placed after the new character. For example,
		// selecting 2..5 in 5551234 and inserting ',' gives 55,234 with the cursor at 3. With no
		// selection (-1), the text is added at the end.
		int selectionStart = digits.getSelectionStart();
		int selectionEnd = digits.getSelectionEnd();
		final int min = Math.min(selectionStart, selectionEnd);
		final int max = Math.max(selectionStart, selectionEnd);
		final Editable editable = digits.getText();
		if (min != -1)
		{
			if (min == max)
			{
				editable.replace(min, min, text);
			}
			else
			{
				editable.replace(min, max, text);
				digits.setSelection(min + 1);
			}
		}
		else
		{
			int length = digits.length();
			editable.replace(length, length, text);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Under toneLock, so playDtmfTone never reaches a released generator.
		synchronized (toneLock)
		{
			if (toneGenerator != null)
			{
				toneGenerator.release();
				toneGenerator = null;
			}
			// -1 means onResume did not change the activity's stream.
			if (savedVolumeControlStream != -1)
			{
				getActivity().setVolumeControlStream(savedVolumeControlStream);
				savedVolumeControlStream = -1;
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (!(getActivity() instanceof MCClient))
		{
			// This local digits shadows the field and holds its text. With no visible characters,
			// all three items hide; otherwise add to contacts gets an insert-or-edit intent that
			// carries the text.
			Editable digits = this.digits.getText();
			if (digits == null || !TextUtils.isGraphic(digits))
			{
				addToContactsItem.setVisible(false);
				pauseItem.setVisible(false);
				waitItem.setVisible(false);
			}
			else
			{
				Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
				intent.putExtra("phone", this.digits.getText());
				intent.setType("vnd.android.cursor.item/person");
				addToContactsItem.setIntent(intent);
				addToContactsItem.setVisible(true);
				String number = digits.toString();
				int selectionStart = this.digits.getSelectionStart();
				int selectionEnd = this.digits.getSelectionEnd();
				// At position 0, both pause and wait hide; elsewhere pause shows and wait depends
				// on isValidInsertPosition. With no selection, only wait is updated, checked at
				// the end of the text.
				if (selectionStart != -1)
				{
					if (selectionStart > selectionEnd)
					{
						int tmp = selectionStart;
						selectionStart = selectionEnd;
						selectionEnd = tmp;
					}
					if (selectionStart != 0)
					{
						pauseItem.setVisible(true);
						waitItem.setVisible(isValidInsertPosition(selectionStart,
								selectionEnd, number));
					}
					else
					{
						pauseItem.setVisible(false);
						waitItem.setVisible(false);
					}
				}
				else
				{
					int length = number.length();
					waitItem.setVisible(isValidInsertPosition(length, length, number));
				}
			}
		}
	}

	// a wait character may not follow or precede another wait character
	private static boolean isValidInsertPosition(int start, final int end,
			final String s)
	{
		// Both callers pass a start of at least 1, so charAt(start - 1) stays in range. A caret
		// must have no ';' on either side; a range is only checked before start, with both ends
		// inside the string. For example, "123;" with the caret at 4 is refused because charAt(3)
		// is ';'.
		return (start == end ? start <= s.length() && s.charAt(start - 1) != ';' && (s.length() <= start || s.charAt(start) != ';') : start <= s.length() && end <= s.length() && s.charAt(start - 1) != ';');
	}

	@Override
	public void onResume()
	{
		super.onResume();

		ContentResolver contentResolver = getActivity().getContentResolver();
		// A missing setting counts as 1, so tones stay on by default.
		dtmfToneEnabled = Settings.System.getInt(contentResolver, "dtmf_tone",
				1) == 1;

		synchronized (toneLock)
		{
			// Creates the generator once and, if the activity's volume stream is not the ring
			// stream, saves that stream and switches to the ring stream. If creation fails, the
			// generator stays null, and playDtmfTone then only logs.
			if (toneGenerator == null)
			{
				try
				{
					toneGenerator = new ToneGenerator(TONE_STREAM,
							TONE_VOLUME);
					if (getActivity().getVolumeControlStream() != TONE_STREAM)
					{
						savedVolumeControlStream = getActivity()
								.getVolumeControlStream();
						getActivity().setVolumeControlStream(TONE_STREAM);
					}
				}
				catch (RuntimeException e)
				{
					Log.w(TAG,
							"Exception caught while creating local tone generator: "
									+ e);
					toneGenerator = null;
				}
			}
		}

		// Prefill runs only under a DialtactsActivity whose takePendingUri is non-null. For
		// ACTION_DIAL or ACTION_VIEW, a tel URI supplies the number directly, while a person or
		// phone item is queried for its number column and the first row is used.
		if (getActivity() instanceof DialtactsActivity
				&& ((DialtactsActivity) getActivity()).takePendingUri() != null)
		{
			Intent intent = getActivity().getIntent();
			intent.getBooleanExtra("ignore-state", false);

			addCallMode = false;
			String action = intent.getAction();
			if (Intent.ACTION_DIAL.equals(action)
					|| Intent.ACTION_VIEW.equals(action))
			{
				addCallMode = intent.getBooleanExtra(ADD_CALL_MODE_EXTRA,
						false);
				// see if we were passed a number
				Uri uri = intent.getData();
				if (uri != null)
				{
					if ("tel".equals(uri.getScheme()))
					{
						// get the phone number

						setFormattedNumber(uri.getSchemeSpecificPart());

					}
					else
					{
						String type = intent.getType();
						if ("vnd.android.cursor.item/person".equals(type)
								|| "vnd.android.cursor.item/phone".equals(type))
						{
							// get the phone number from the provider
							// cursor
							Cursor c = getActivity().getContentResolver()
									.query(intent.getData(),
											new String[] { "number" },
											null, null, null);

							if (c != null)
							{
								if (c.moveToFirst())
								{

									String num = c.getString(0);

									setFormattedNumber(num);
								}
								c.close();
							}
						}
					}
				}

			}

		}

		// update the buttons state after all of the work is done
		updateButtonStates();
	}

	private void setFormattedNumber(String number)
	{
		// get the phone number from the number, strip off
		// any uri clutter
		String num = PhoneNumberUtils.formatNumber(PhoneNumberUtils
				.extractNetworkPortion(number));

		// extractNetworkPortion keeps only the dialable characters, and formatNumber formats them;
		// an empty result leaves the field untouched.
		if (!TextUtils.isEmpty(num))
		{
			Editable text = this.digits.getText();
			// Replaces the whole field and then calls afterTextChanged directly; the registered
			// watcher also fires on this replace.
			this.digits.getText().replace(0, this.digits.getText().length(),
					num);
			afterTextChanged(text);
		}
	}

	private boolean handleIntent()
	{
		Intent intent = getActivity().getIntent();

		boolean ignore = intent
				.getBooleanExtra("ignore-state", false);

		addCallMode = false;
		String action = intent.getAction();
		if (Intent.ACTION_DIAL.equals(action)
				|| Intent.ACTION_VIEW.equals(action))
		{
			addCallMode = intent
					.getBooleanExtra(ADD_CALL_MODE_EXTRA, false);
			// see if we were passed a number
			Uri uri = intent.getData();
			if (uri != null)
			{
				if ("tel".equals(uri.getScheme()))
				{
					// get the phone number

					setFormattedNumber(uri.getSchemeSpecificPart());

				}
				else
				{
					String type = intent.getType();
					if ("vnd.android.cursor.item/person".equals(type)
							|| "vnd.android.cursor.item/phone".equals(type))
					{
						// get the phone number from the provider cursor
						Cursor c = getActivity().getContentResolver()
								.query(intent.getData(),
										new String[] { "number" },
										null, null, null);

						if (c != null)
						{
							if (c.moveToFirst())
							{
								setFormattedNumber(c.getString(0));
							}
							c.close();
						}
					}
				}
			}
		}
		return ignore;
	}

	private void sendKeyDown(int key)
	{
		// Action 0 is KeyEvent.ACTION_DOWN, and only this down event is sent, which is enough for
		// the key listener to insert or delete.
		KeyEvent event = new KeyEvent(0, key);
		digits.onKeyDown(key, event);
	}

	private void playDtmfTone(int number)
	{
		// Plays a 100 ms tone only when the setting is on and the ringer is normal; silent and
		// vibrate modes keep the keypad quiet.
		if (dtmfToneEnabled)
		{
			final AudioManager audio = (AudioManager) getActivity()
					.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audio.getRingerMode();
			if (ringerMode != AudioManager.RINGER_MODE_SILENT
					&& ringerMode != AudioManager.RINGER_MODE_VIBRATE)
			{
				synchronized (toneLock)
				{
					// Null after a failed creation in onResume or after onPause; the key press
					// itself still reaches the field.
					if (toneGenerator == null)
					{
						FileLogger.logInfo(TAG,
								"playTone: mToneGenerator == null, tone: "
										+ number);
					}
					else
					{
						toneGenerator.startTone(number, 100);
					}
				}
			}
		}
	}

	private void updateButtonStates()
	{
		// Dial is always enabled. OK is disabled while SipService reports busy and otherwise
		// follows whether the field has digits, as delete does.
		boolean itemsState = (digits.length() != 0);

		// Exceptions from SipService are swallowed here so that the delete button below is still
		// updated.
		try
		{

			if (dialButton != null)
			{
				dialButton.setEnabled(true);
			}

			if (okButton != null)
			{
				if (SipService.getInstance().isBusy())
				{
					okButton.setEnabled(false);

				}
				else
				{

					okButton.setEnabled(itemsState);
				}
			}

		}
		catch (Exception e)
		{

		}

		deleteButton.setEnabled(itemsState);
	}
}
