/*
 * Edits a list of exception numbers stored as one string under "exception_numbers" in the
 * "FMCNumberSettings" settings. The numbers are joined by "-" with a trailing separator. The list
 * is read when the activity object is constructed. The add button splits the text field on commas
 * or dashes and appends any new entries, and each delete button removes the row at the index held
 * in its tag. Every change rewrites the whole stored string and refreshes ExceptionNumbersAdapter.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExceptionNumbers extends Activity implements View.OnClickListener{

    private boolean changed;
    private EditText numberInput;
    private Button addButton;
    private ListView listView;

    public static final String TAG = "ExceptionNumbers";
    public static int selectedPosition = 0;

    /**
     * Loaded when the object is constructed, before onCreate runs, so SipService.getContext must
     * already be usable.
     */
    final ArrayList exceptionNumbers = loadNumbers();

    public static final String SEPARATOR = "-";

    public static ArrayList loadNumbers() {

        ArrayList result = new ArrayList();

        String rawNumbers = SettingsConfig.getStringValue(SipService.getContext(), "FMCNumberSettings", "exception_numbers");

        if (!StringUtils.isEmpty(rawNumbers) ){

            // Commas are turned into "-", so "123,456-789" yields three entries. split() drops
            // trailing empty strings, so the stored trailing "-" adds no entry.
            rawNumbers = rawNumbers.replaceAll(",", SEPARATOR);
            String[] settings = rawNumbers.split(SEPARATOR);

            for (String setting : settings) {
                result.add(setting);
            }
        }

        return result;
    }

    public static void addNumber(String number) {
        // Saves starting from an empty list, so the stored value becomes only the numbers in the
        // argument.
        saveNumbers(number, new ArrayList());
    }

    private static void saveNumbers(String numbers, ArrayList exceptionNumbers) {

        // Only the whole input is trimmed, not each piece. For example, "1 - 2" keeps its inner
        // spaces.
        numbers = numbers.trim();
        numbers = numbers.replaceAll(",", SEPARATOR);

        for (String str : numbers.split(SEPARATOR)) {
            // Duplicates are skipped, so adding "5-5" to an empty list stores only "5".
            if (!exceptionNumbers.contains(str)) {
                exceptionNumbers.add(str);
            }
        }

        Iterator it = exceptionNumbers.iterator();
        String number;
        String destiny = "";

        while (it.hasNext()) {
            number = (String) it.next();
            // Produces, for example, "1-2-" for the entries [1, 2].
            destiny += number + SEPARATOR;
        }

        SettingsConfig.putString(SipService.getContext(), "FMCNumberSettings", "exception_numbers", destiny);
    }

    @Override
    public void onClick(View view) {
        if(view == addButton) {
                String number = numberInput.getText().toString();

                if (!StringUtils.isEmpty(number) ) {
                    saveNumbers(number, exceptionNumbers);
                    ((ExceptionNumbersAdapter)listView.getAdapter()).notifyDataSetChanged();
                    numberInput.setText("");
                    changed = true;
                }
        }
        else if  (view.getId() ==R.id.ButtonDelete)
        {                   
            // The button's tag is read as the index of the entry to remove.
            int i = Integer.parseInt(view.getTag().toString());
            exceptionNumbers.remove(i);

            Iterator it = exceptionNumbers.iterator();
            String number;
            String destiny = "";

             while (it.hasNext()) {

                number = (String) it.next();
                destiny += number+SEPARATOR;
            }

            SettingsConfig.putString(SipService.getContext(), "FMCNumberSettings",
            "exception_numbers", destiny);

            ((ExceptionNumbersAdapter)listView.getAdapter()).notifyDataSetChanged();
            changed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_numbers);

        numberInput = (EditText) findViewById (R.id.EditText01);
        addButton = (Button) findViewById (R.id.Button01);
        addButton.setOnClickListener(this);

        listView = (ListView)this.findViewById(R.id.list);
        listView.setAdapter(new ExceptionNumbersAdapter(this, this));
    }
}
