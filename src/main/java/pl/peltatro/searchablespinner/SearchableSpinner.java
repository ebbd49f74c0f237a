/*
 * Replaces the Spinner's dropdown with a dialog holding a search field above a list. On each tap,
 * performClick copies the adapter's items and shows them all, then narrows the list as the user
 * types, by case-insensitive substring. Picking a row maps it back to its index in the full list,
 * selects that index in the spinner and closes the dialog.
 */
package pl.peltatro.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose tap opens a dialog with a search field over the adapter's items. The item picked
 * there comes back through a SpinnerItemCallback and is selected in the spinner.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The items are copied on every tap, so changes to the spinner's adapter since the last
        // open show up.
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            items.add(getAdapter().getItem(i));
        }
        // shown backs the dialog's list and is filtered in place, while items keeps the full order
        // used to find the spinner position.
        final List<Object> shown = new ArrayList<>(items);
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);
        final SpinnerItemCallback<Object> callback = new SpinnerItemCallback<Object>() {
            @Override
            public void onItemSelected(Object item, int position) {
                setSelection(position);
            }
        };

        EditText searchField = new EditText(getContext());
        searchField.setHint("Search");
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchField);
        layout.addView(listView);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout)
                .setNegativeButton("Close", null).show();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.clear();
                for (Object item : items) {
                    // Example: "civil app" matches "Civil Appeal". Empty text matches every item,
                    // so clearing the field restores the whole list.
                    if (item.toString().toLowerCase().contains(s.toString().toLowerCase())) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list; indexOf converts it to the adapter's
                // position. If two items are equal, the first one's position is used.
                Object item = shown.get(position);
                callback.onItemSelected(item, items.indexOf(item));
                dialog.dismiss();
            }
        });
        // super.performClick is not called, so the Spinner's own dropdown never opens.
        return true;
    }
}
