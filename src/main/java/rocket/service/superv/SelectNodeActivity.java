/*
 * Reads the server info cached under key "2", parses it with NetUtil.parseEnvelope and shows its
 * nodes in a plain list. Each row is labelled through CountryResources from the node's country
 * code.
 */
package rocket.service.superv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ads.AdUtils;
import app.ads.CountryResources;
import app.ads.MediaVariant;
import app.ads.NetUtil;

/**
 * Lists the nodes of the cached server info; a tap returns that node under "node" with RESULT_OK.
 */
public class SelectNodeActivity extends Activity implements AdapterView.OnItemClickListener {
    public ArrayList<MediaVariant> nodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseEnvelope gives an empty node list for blank or broken text, so with nothing cached
        // this goes to the empty-text branch instead of failing.
        nodes = NetUtil.parseEnvelope(AdUtils.readStoredValue(this, "2")).nodes;
        if (nodes.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.no_servers);
            setContentView(empty);
            return;
        }
        ListView list = new ListView(this);
        // nodes is kept as a field so that onItemClick can map a row position straight back to its
        // node.
        list.setAdapter(new ArrayAdapter<MediaVariant>(this, android.R.layout.simple_list_item_1, nodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills in the node's toString, which is then replaced. This relies
                // on simple_list_item_1 being a bare TextView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                String code = getItem(position).countryCode;
                Integer name = CountryResources.nameResByCountry.get(code);
                Integer flag = CountryResources.flagByCountry.get(code);
                // A code missing from both maps shows the raw code and no icon, since 0 clears the
                // left drawable.
                row.setText(name == null ? code : getString(name));
                row.setCompoundDrawablesWithIntrinsicBounds(flag == null ? 0 : flag, 0, 0, 0);
                return row;
            }
        });
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For this putExtra to compile, MediaVariant must be Parcelable or Serializable. finish
        // right after setResult hands the node to the caller's onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("node", nodes.get(position)));
        finish();
    }
}
