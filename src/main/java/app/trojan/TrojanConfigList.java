package app.trojan;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.FileUtils;

import app.config.ConfigDefaults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocket.service.superv.TrojanConfig;
import rocket.service.superv.TrojanURLParseResult;

import com.google.gson.Gson;

/**
 * Configs live as a JSON array in the file at path. load() always builds a fresh list from disk
 * (null when the file cannot be read) and save() rewrites the whole file.
 */
public class TrojanConfigList implements ConfigStore {
    /**
     * The file that load reads and save rewrites. Each call opens it anew, so nothing is cached
     * between calls.
     */
    public final String path;
    /**
     * dirty, title and timestamp are only set by the constructor; no method in this class reads
     * them.
     */
    public boolean dirty;
    public String title;
    public long timestamp;

    public TrojanConfigList(String configPath, boolean dirty, String title, long timestamp) {
        this.path = configPath;
        this.dirty = dirty;
        this.title = title;
        this.timestamp = timestamp;
    }


    /**
     * Builds export text from a fresh load. Each config becomes an object with remarks, server,
     * server_port, sni, password and verify; the array sits under "configs", and the text is
     * indented by two spaces. Unlike the bare array in the file, this is wrapped in an object. An
     * unreadable file raises JSONException instead of exporting an empty list.
     */
    public final String toJson() throws JSONException {
        StringBuilder builder = new StringBuilder();
        List<TrojanConfig> configList = this.load();
        if (configList == null) {
            throw new JSONException("Unreadable config list");
        }
        JSONArray array_items = new JSONArray();


        JSONException e;
        int counter = 0;
        for (final TrojanConfig config : configList) {
            JSONObject item = new JSONObject();
            try {
                item.put("remarks", config.getRemoteServerRemark());
                item.put("server", config.getRemoteAddr());
                item.put("server_port", config.getRemotePort());
                item.put("sni", config.getSNI());
                item.put("password", config.getPassword());
                item.put("verify", config.getVerifyCert());
                // counter advances only after every field was put, so a config that fails is
                // printed and left out without leaving a gap in the array.
                array_items.put(counter++, item);
            } catch (JSONException jsone) {
                e = jsone;
                e.printStackTrace();
            }
        }
        JSONObject data_json = new JSONObject();
        try {
            data_json.put("configs", array_items);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        builder.append(data_json.toString(2));


        return builder.toString();
    }

    public List<TrojanConfig> load() {
        List<TrojanConfig> list;

        File file = new File(this.path);


        // A missing file counts as an empty list, not a failure, so importUrls still merges into
        // it and saves.
        if (file.exists() == false){
            list = Collections.emptyList();
        }
        else {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                // The whole file goes into one buffer sized by its length and is decoded with the
                // platform default charset.
                byte[] buffer = new byte[(int) file.length()];
                fileInputStream.read(buffer);
                String resultString = new String(buffer);
                JSONArray array = new JSONArray(resultString);
                list = new ArrayList(array.length());

                for (int counter = 0; counter < array.length(); ++counter) {
                    JSONObject object = array.getJSONObject(counter);
                    // Each element is turned back into text because TrojanConfig.fromJSON takes a
                    // string.
                    String json = object.toString();
                    TrojanConfig tmp = new TrojanConfig();
                    tmp.fromJSON(json);
                    list.add(tmp);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // null, not an empty list, so that no caller saves over a file it could not read
                return null;
            }
        }

        // A new ArrayList, so callers may modify it.
        return new ArrayList(list);
    }


    public final void importUrls(String inputContent) {
        HashMap<String, TrojanConfig> importedById = new HashMap<>(60);
        ArrayList<TrojanURLParseResult> trojans = new ArrayList<>(5);
        List<TrojanConfig> configs = new ArrayList(5);
        String[] dataStr = inputContent.split("\\R+");
        int count2 = dataStr.length;
        int count = 0;

        while (count < count2) {
            String data = dataStr[count];
            TrojanURLParseResult result = null;
            URI inputUri = null;
            try {
                inputUri = new URI(data);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            if (inputUri != null) {
                String scheme = inputUri.getScheme();
                if (scheme != null && scheme.equals("trojan")) {
                    String host = inputUri.getHost();
                    // getPort gives -1 when the URL has no port, and that -1 is stored as it is.
                    int port = inputUri.getPort();
                    String userInfo = inputUri.getUserInfo();
                    String fragmentStr = inputUri.getFragment();

                    if (fragmentStr != null && fragmentStr.length() > 0) {

                        // Removes code points outside the listed categories from the decoded
                        // remark, such as symbols (\p{S}) and control characters that are not
                        // whitespace.
                        final String cleanedFragmentStr = fragmentStr.
                                replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");

                        fragmentStr = cleanedFragmentStr;
                    }
                    result = new TrojanURLParseResult();
                    result.host = host;
                    result.port = port;
                    result.password = userInfo;
                    result.serverRemark = fragmentStr;
                }
            }

            if (result != null) {
                trojans.add(result);
            }

            ++count;
        }

        TrojanConfig config;
        for (final TrojanURLParseResult trojanURL : trojans) {
            config = null;
            TrojanConfig defaultConfig = ConfigDefaults.config;
            if (defaultConfig != null && trojanURL != null) {
                Gson mapper = new Gson();
                // The defaults go through a Gson round trip, so each import works on its own copy
                // and ConfigDefaults.config itself is not changed.
                config = mapper.fromJson(mapper.toJson(defaultConfig), TrojanConfig.class);
                TrojanURLParseResult urlParseResult = mapper.fromJson(mapper.toJson(trojanURL), TrojanURLParseResult.class);
                config.setRemoteAddr(urlParseResult.host);
                config.setRemotePort(urlParseResult.port);
                config.setPassword(urlParseResult.password);
                String serverRemark = urlParseResult.serverRemark;
                // An empty or missing remark keeps the remark copied from the defaults.
                if (serverRemark != null && serverRemark.length() > 0) {
                    config.setRemoteServerRemark(urlParseResult.serverRemark);
                }
            }

            configs.add(config);
        }

        TrojanConfig config_row;
        // The put runs in the update clause after each next(), so every config is keyed by its
        // identifier. Among imports that share one, the last wins.
        for (final Iterator<TrojanConfig> iterator = configs.iterator(); iterator.hasNext(); importedById.put(config_row.getIdentifier(), config_row)) {
            config_row = iterator.next();
        }

        List<TrojanConfig> configList = this.load();
        // A file that load could not read is left as it is, and nothing is imported.
        if (configList == null) {
            return;
        }
        final int size = configList.size();


        TrojanConfig config2;
        int counter;
        // An existing entry with a matching identifier is replaced in place and keeps its
        // position. Removing it from importedById leaves only new configs there.
        for (counter = 0; counter < size; ++counter) {
            config2 = configList.get(counter);
            String identifier = config2.getIdentifier();
            if (importedById.containsKey(identifier)) {
                // overwrites an value
                config2 = importedById.remove(identifier);
                configList.set(counter, config2);
            }
        }
        Collection<TrojanConfig> collectedConfigs = importedById.values();
        if (collectedConfigs.size() > 0) {
            List ms = new ArrayList(collectedConfigs);
            // The new configs left in importedById are sorted by TrojanConfigComparator, highest
            // identifier first, which replaces the HashMap's unspecified order. They are then
            // appended after all existing entries.
            Collections.sort(ms, TrojanConfigComparator.instance);
            configList.addAll(ms);
        }

        // The merged list is written whole, even when nothing was imported.
        this.save(configList);

    }

    /**
     * Reads the stream as UTF-8 in 4096-char chunks until read returns -1. An IOException prints
     * its trace and returns null instead of partial text. Closing the reader also closes
     * inputStream.
     */
    public final String readStream(InputStream inputStream) {
        StringBuilder sbInputBuilder = new StringBuilder();

        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            int bytesRead;

            while ((bytesRead = inputStreamReader.read(buffer)) != -1) {
                sbInputBuilder.append(buffer, 0, bytesRead);
            }
            // inputStreamReader will be closed automatically
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return sbInputBuilder.toString();
    }

    /**
     * Serializes each config through generateTrojanConfigJSON, parsed into a JSONObject, and
     * writes the array text to path with FileUtils.write. It then reads the file back and logs its
     * length.
     */
    public void save(List<TrojanConfig> configList) {
        String configPath = this.path;
        JSONArray referenceConfig = new JSONArray();

        Iterator<TrojanConfig> iter = configList.iterator();
        JSONException exc;

        while(true) {
            if (!iter.hasNext()) {
                // Reached only when every config was added, so the write is skipped whenever any
                // config fails.
                FileUtils.write(referenceConfig.toString(), configPath);
                break;
            }
            TrojanConfig conf = iter.next();
            try {
                referenceConfig.put(new JSONObject(conf.generateTrojanConfigJSON()));
                continue;
            } catch (JSONException exc_) {
                exc = exc_;
            }
            // a config that cannot be serialized aborts the save
            exc.printStackTrace();
            break;
        }

        String filename = this.path;
        File file = new File(filename);


        // The reread runs after an aborted save too, and then logs the size of the file as it was
        // before. A file that does not exist prints a FileNotFoundException trace instead.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            fileInputStream.read(buffer);
            String resultString = new String(buffer);
            // the saved file holds passwords, so only its size is logged
            Log.v("TrojanConfigList", "Saved config list, " + resultString.length() + " chars");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
