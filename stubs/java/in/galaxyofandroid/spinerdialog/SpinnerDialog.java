/*
 * showSpinerDialog copies the items into the adapter's list and keeps a second list of their
 * original indices, and each filter pass rebuilds both in step, so a tapped row reports its text
 * together with its index in the caller's list. The listener field is read at click time, so it
 * can be bound before or after the dialog is shown.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Stands in for the SpinnerDialog of the in.galaxyofandroid.spinerdialog library: a searchable
 * list dialog. An EditText filters the list (case-insensitive substring); tapping an item calls
 * the bound listener and closes the dialog. The list is read when the dialog is shown, so changes
 * the caller makes to it in place show up.
 */
public class SpinnerDialog {

    private final Activity context;
    private final ArrayList<String> items;
    private final String title;
    private OnSpinerItemClick onSpinerItemClick;

    public SpinnerDialog(Activity context, ArrayList<String> items, String title) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        final ArrayList<String> shown = new ArrayList<String>(items);
        final ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, shown);

        EditText search = new EditText(context);
        search.setHint(title);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String filter = s.toString().toLowerCase();
                shown.clear();
                positions.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).toLowerCase().contains(filter)) {
                        shown.add(items.get(i));
                        positions.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSpinerItemClick != null) {
                    onSpinerItemClick.onClick(shown.get(position), positions.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
