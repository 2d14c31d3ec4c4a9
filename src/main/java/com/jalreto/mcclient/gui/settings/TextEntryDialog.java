package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;

/**
 * A Dialog that contains a user-editable text preference representation. It
 * retrieves a String-value for the Preference. The initial value is set on construction time, its current
 * value can be accessed by using <code>getValue</code>.
 */
public final class TextEntryDialog
    extends PreferenceDialog {

    /**
     * Tag field, only used for debugging this class
     */
    private String tag = "TextEntryDialog";

    /**
     * Constant for no resource set
     */
    public static final int NO_RESOURCE = -1;

    /**
     * Constant for subtitle id
     */
    private static final int SUBTITLE_ID = R.id.dialogSubtitle;

    /**
     * Constant for bottom text id
     */
    private static final int BOTTOM_TEXT_ID = R.id.dialogTextBottom;

    /**
     * Constant for edit text id
     */
    private static final int EDIT_TEXT_ID = R.id.dialogEditText;

    /// The inflated dialog view
    private View view;

    /// The EditText which contains the user-entered value
    private EditText editText;

    /// The text which was entered initially and now is displayed inside
    /// the EditText.
    private String initialText;

    /**
     * Constructor. Sets up the dialog with the given layout, texts and input types.
     * @param pContext
     * @param pLayoutId
     * @param pTitleId
     * @param pSubtitleId
     * @param pBottomTextId
     * @param pPreference
     * @param pInitialText
     * @param pInputTypes
     */
    public TextEntryDialog(Context pContext, Preference pPreference,
            int pLayoutId, int pTitleId, int pSubtitleId, int pBottomTextId,
            String pInitialText, InputType[] pInputTypes) {
        // super creates the builder first, which setupViews needs in order to attach the content
        // view.
        super(pContext, pPreference, pTitleId);

        // setup dialog
        setupViews(pContext, pLayoutId, pSubtitleId, pBottomTextId, pInitialText, pInputTypes);
    }

    /**
     * Sets up this dialog: Inflates the needed view, edittext and textviews within this view. Sets given
     * layout. Subtitle and bottom text are only shown if their resource ids are not <code>NO_RESOURCE</code>.
     * Note, that the bottom text is intended as some kind of hint to the user. It will usually be shown below
     * the <code>EditText</code>.
     * When set initially via this method, the given String value will also be displayed inside the
     * <code>EditText</code>.
     * @param pContext
     * @param pLayoutId
     * @param pSubtitleId
     * @param pBottomTextId
     * @param pInitialText
     * @param pInputTypes
     */
    private void setupViews(Context pContext, int pLayoutId, int pSubtitleId,
            int pBottomTextId, String pInitialText, InputType[] pInputTypes) {

        // The layout is inflated without a parent and then set as the dialog's content view. It
        // must contain the edit text id. The subtitle and bottom text ids are needed only when
        // their resource ids are passed; otherwise findViewById returns null here.
        view = LayoutInflater.from(pContext).inflate(pLayoutId, null);
        builder.setView(view);

        // Passing NO_RESOURCE keeps the subtitle in whatever visibility the layout gives it.
        if (pSubtitleId != NO_RESOURCE) {
            TextView subtitle = (TextView) view.findViewById(SUBTITLE_ID);
            // setText(int) treats the id as a string resource.
            subtitle.setText(pSubtitleId);
            subtitle.setVisibility(View.VISIBLE);
        }

        // Passing NO_RESOURCE keeps the bottom text in whatever visibility the layout gives it.
        if (pBottomTextId != NO_RESOURCE) {
            TextView bottomText = (TextView) view.findViewById(BOTTOM_TEXT_ID);
            bottomText.setText(pBottomTextId);
            bottomText.setVisibility(View.VISIBLE);
        }

        initialText = pInitialText;

        editText = (EditText) view.findViewById(EDIT_TEXT_ID);
        // getValue reads the current EditText content, not initialText.
        editText.setText(initialText);

        // A null or empty array keeps the layout's input type. Each setInputType replaces the
        // previous one, so the last listed type wins. For example, {PASSWORD, PHONE_NUMBER} gives
        // a phone keypad without masking.
        if ((pInputTypes != null) && (pInputTypes.length > 0)) {
            for (int i = 0; i < pInputTypes.length; i++) {
                switch (pInputTypes[i]) {
                case POSITIVE_NUMBER:
                    // Decimal input is allowed, but the signed flag is not set, so no minus sign
                    // is offered.
                    editText
                            .setInputType(EditorInfo.TYPE_CLASS_NUMBER
                                    | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case PHONE_NUMBER:
                    editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                    break;
                case PASSWORD:
                    // The password variation masks the entered text.
                    editText.setInputType(EditorInfo.TYPE_CLASS_TEXT
                            | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Sets tag for diagnostics
     * @param pTag tag to be set
     */
    private void setTag(String pTag) {
        tag = pTag;
    }

    /**
     * Gets tag for diagnostics
     * @return current tag
     */
    private String getTag() {
        return tag;
    }

    /**
     * Returns the value of this dialog to be stored in the preferences with Preference.setValue(). Note that
     * this value is not (!) the value which is displayed in the preferences list, but the stored one, that is
     * a no translatable, simple, user-entered String-value.
     */
    public final String getValue() {
        // Reads the field at call time, so it returns the edited text whether the dialog was
        // confirmed or cancelled.
        return editText.getText().toString();
    }
}
