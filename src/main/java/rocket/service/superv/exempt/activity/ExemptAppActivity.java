/*
 * Package names come from the PackageManager, sorted. The file at ConfigDefaults.exemptAppListPath
 * sets the starting checks, and every tap rewrites that whole file from the list's checked state.
 */
package rocket.service.superv.exempt.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.config.ConfigDefaults;
import app.util.FileUtils;

/**
 * Lists the installed apps with a check each. The checked ones are saved, one package a line, and
 * the proxy service leaves them out of the VPN at its next start.
 */
public class ExemptAppActivity extends Activity implements AdapterView.OnItemClickListener {
    public final List<String> packages = new ArrayList<>();
    public ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            packages.add(app.packageName);
        }
        // sort(null) uses natural String order. onCreate and onItemClick both index packages by
        // list position, so this order must stay fixed while the activity lives.
        packages.sort(null);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, packages));
        // Saved names of apps no longer installed match no row. The rewrite on the next tap drops
        // them from the file.
        Set<String> exempt = FileUtils.readLines(ConfigDefaults.exemptAppListPath());
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, exempt.contains(packages.get(i)));
        }
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The file is rebuilt from every position instead of toggling one line, so it always
        // matches what is checked. An empty selection writes an empty file.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < packages.size(); i++) {
            if (list.isItemChecked(i)) {
                text.append(packages.get(i)).append('\n');
            }
        }
        FileUtils.write(text.toString(), ConfigDefaults.exemptAppListPath());
        // The activity is not finished here. The result reaches the caller only when the user
        // leaves.
        setResult(RESULT_OK);
    }
}
